/*
 * Gson model of an ad response: a list of video ads, a list of icon ads and a list of key/value
 * config entries.
 */
package bratelio.promo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdResponse {
    @SerializedName("video_ad_list")
    public List<VideoAd> videoAds;
    @SerializedName("icon_ad_list")
    public List<IconAd> iconAds;
    @SerializedName("cnf")
    public List<ConfigEntry> configs;
}
