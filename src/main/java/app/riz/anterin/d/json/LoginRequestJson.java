/*
 * Sends no_telepon and password as strings. The field noTelepon is written under the underscored
 * key that its annotation names.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequestJson {

    @SerializedName("no_telepon")
    @Expose
    private String noTelepon;

    @SerializedName("password")
    @Expose
    private String password;

    public void setNoTelepon(String noTelepon) {
        this.noTelepon = noTelepon;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
