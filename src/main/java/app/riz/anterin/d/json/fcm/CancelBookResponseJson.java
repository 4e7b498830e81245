/*
 * Holds one String, read from the JSON key message into the field mesage; code reading it must use
 * that field name.
 */
package app.riz.anterin.d.json.fcm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelBookResponseJson {

    @SerializedName("message")
    @Expose
    public String mesage;

}
