/*
 * Reads a message, a saldo held as a string rather than a number, and a data array of
 * ProfileModel. A missing key makes its getter return null, so check saldo before parsing it.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.ProfileModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetHomeResponseJson {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("saldo")
    @Expose
    private String saldo;

    @SerializedName("data")
    @Expose
    private List<ProfileModel> data;

    public String getMessage() {
        return message;
    }

    public String getSaldo() {
        return saldo;
    }

    public List<ProfileModel> getData() {
        return data;
    }

}
