/*
 * Sends a single id key, the same shape as IdRequestJson and GetHomeRequestJson.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletRequestJson {

    @SerializedName("id")
    @Expose
    private String id;

    public void setId(String id) {
        this.id = id;
    }

}
