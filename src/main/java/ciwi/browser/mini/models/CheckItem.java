/*
 * Holds a title, a value string and a checked flag, and can be passed through a Parcel.
 * writeToParcel writes the title, then the value, then checked as one byte. The Parcel constructor
 * reads them back in that same order, so the two must stay matched.
 */
package ciwi.browser.mini.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckItem implements Parcelable {

    public String title;
    public String value;
    public boolean checked;

    public CheckItem(Parcel in) {
        this.title = in.readString();
        this.value = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.checked = in.readByte() != 0;
    }

    public CheckItem(String title, String value, boolean checked) {
        this.title = title;
        this.checked = checked;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(value);
        parcel.writeByte((byte) (checked ? 1 : 0));
    }

    /**
     * The static CREATOR field is what Android looks up to rebuild single CheckItem objects and
     * arrays from a Parcel.
     */
    public static final Creator<CheckItem> CREATOR = new Creator<CheckItem>() {
        @Override
        public CheckItem createFromParcel(Parcel in) {
            return new CheckItem(in);
        }

        @Override
        public CheckItem[] newArray(int size) {
            return new CheckItem[size];
        }
    };
}
