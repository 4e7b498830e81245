/*
 * Gson model for a token-update reply, exposing only its "message" string through getMessage.
 */
package app.riz.anterin.d.onesignal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateTokenResponse {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

}
