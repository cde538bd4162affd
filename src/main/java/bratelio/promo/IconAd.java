/*
 * Gson model of one icon ad: name, icon URL, store URL, bundle ID, tracking link and whether a
 * UUID is needed.
 */
package bratelio.promo;

import com.google.gson.annotations.SerializedName;

public final class IconAd {
    @SerializedName("name")
    public String name;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("store_url")
    public String storeUrl;
    @SerializedName("bundle_id")
    public String bundleId;
    @SerializedName("need_uuid")
    public boolean needUuid;
    @SerializedName("tracking_link")
    public String trackingLink;
}
