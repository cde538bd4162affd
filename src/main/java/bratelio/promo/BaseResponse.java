/*
 * Gson model that holds only the integer "code" field of a response.
 */
package bratelio.promo;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("code")
    public int code;
}
