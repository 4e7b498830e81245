/*
 * Maps a reply holding a message string and a data array of AllTransaksiModel. Either getter
 * returns null when its key is missing, so callers must check data before iterating over it.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.AllTransaksiModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllTransResponseJson {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private List<AllTransaksiModel> data;

    public String getMessage() {
        return message;
    }

    public List<AllTransaksiModel> getData() {
        return data;
    }

}
