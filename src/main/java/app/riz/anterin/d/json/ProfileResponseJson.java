/*
 * Reads a message and a data array of ProfileModel, the same pair as GetHomeResponseJson but
 * without saldo. A missing key gives a null list.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.ProfileModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileResponseJson {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private List<ProfileModel> data;

    public String getMessage() {
        return message;
    }

    public List<ProfileModel> getData() {
        return data;
    }

}
