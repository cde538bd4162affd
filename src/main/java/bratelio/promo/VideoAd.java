package bratelio.promo;

import com.google.gson.annotations.SerializedName;

/**
 * fileUrl is both the download URL and, through AppUtils.toFileName, the cache file name.
 */
public final class VideoAd {
    @SerializedName("name")
    public String name;
    @SerializedName("file_url")
    public String fileUrl;
    @SerializedName("store_url")
    public String storeUrl;
    @SerializedName("bundle_id")
    public String bundleId;
    @SerializedName("need_uuid")
    public boolean needUuid;
    @SerializedName("tracking_link")
    public String trackingLink;
    @SerializedName("tracking_impression")
    public String trackingImpression;
}
