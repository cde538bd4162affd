/*
 * Pairs a title with an int icon and can be written to and rebuilt from a Parcel. writeToParcel
 * writes the title and then the icon, and the Parcel constructor reads them back in that order, so
 * adding a field means changing both.
 */
package ciwi.browser.mini.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchEngineItem implements Parcelable {

    public String title;
    public int icon;

    public SearchEngineItem(Parcel in) {
        this.title = in.readString();
        this.icon = in.readInt();
    }

    public SearchEngineItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeInt(icon);
    }

    /**
     * The static creator Android uses to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<SearchEngineItem> CREATOR = new Creator<SearchEngineItem>() {
        @Override
        public SearchEngineItem createFromParcel(Parcel in) {
            return new SearchEngineItem(in);
        }

        @Override
        public SearchEngineItem[] newArray(int size) {
            return new SearchEngineItem[size];
        }
    };
}
