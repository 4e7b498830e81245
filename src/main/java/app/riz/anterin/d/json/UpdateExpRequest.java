/*
 * Sends an id with expire as a string, so the caller decides the form of expire before calling
 * setExpire.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateExpRequest {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("expire")
    @Expose
    private String expire;

    public void setId(String id) {
        this.id = id;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

}
