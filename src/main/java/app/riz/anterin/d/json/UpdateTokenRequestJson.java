/*
 * Sends id and reg_id as strings. The value given to setReg_id goes out under the key reg_id
 * exactly as passed.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateTokenRequestJson {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("reg_id")
    @Expose
    private String reg_id;

    public void setId(String id) {
        this.id = id;
    }

    public void setReg_id(String reg_id) {
        this.reg_id = reg_id;
    }

}
