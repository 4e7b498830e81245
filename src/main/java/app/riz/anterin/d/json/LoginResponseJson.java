/*
 * Reads a message and a data array of User. getData returns null, not an empty list, when the
 * reply has no data key.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponseJson {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private List<User> data;

    public String getMessage() {
        return message;
    }

    public List<User> getData() {
        return data;
    }

}
