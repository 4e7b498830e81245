/*
 * Reads only a data array of ItemPesananModel, and that list is null when the key is missing.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.ItemPesananModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PesananResponseJson {

    @SerializedName("data")
    @Expose
    private List<ItemPesananModel> data;

    public List<ItemPesananModel> getData() {
        return data;
    }

}
