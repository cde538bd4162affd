/*
 * Gson model of one config pair, read from the JSON keys "k" and "v".
 */
package bratelio.promo;

import com.google.gson.annotations.SerializedName;

public final class ConfigEntry {
    @SerializedName("k")
    public String key;
    @SerializedName("v")
    public String value;
}
