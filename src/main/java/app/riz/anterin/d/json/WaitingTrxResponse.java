/*
 * Maps a reply holding a message and a data array of WaitingTrxModel. A missing key makes its
 * getter return null, so check data before iterating over it.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.WaitingTrxModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WaitingTrxResponse {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private List<WaitingTrxModel> data;

    public String getMessage() {
        return message;
    }

    public List<WaitingTrxModel> getData() {
        return data;
    }

}
