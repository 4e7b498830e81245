/*
 * Sends an id together with the current and new passwords. The field newPassword is written under
 * the key new_password because of its annotation. Under Gson's default settings, a setter that was
 * never called leaves its key out of the body.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePassRequestJson {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("new_password")
    @Expose
    private String newPassword;

    public void setId(String id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

}
