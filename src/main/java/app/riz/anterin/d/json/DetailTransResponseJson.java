/*
 * Reads a detail reply that arrives as five separate arrays: data of TransaksiModel, pelanggan,
 * itemjasa, datasend and item. Each key maps to its own list and getter. Any key the server leaves
 * out comes back null rather than empty, so a caller must null-check the list it uses before
 * taking an element from it.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.ItemJasamodel;
import app.riz.anterin.d.models.ItemPesananModel;
import app.riz.anterin.d.models.PelangganModel;
import app.riz.anterin.d.models.TransaksiModel;
import app.riz.anterin.d.models.TransaksiSendModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DetailTransResponseJson {

    @SerializedName("data")
    @Expose
    private List<TransaksiModel> data;

    @SerializedName("pelanggan")
    @Expose
    private List<PelangganModel> pelanggan;

    @SerializedName("itemjasa")
    @Expose
    private List<ItemJasamodel> itemjasa;

    @SerializedName("datasend")
    @Expose
    private List<TransaksiSendModel> datasend;

    @SerializedName("item")
    @Expose
    private List<ItemPesananModel> item;

    public List<TransaksiModel> getData() {
        return data;
    }

    public List<PelangganModel> getPelanggan() {
        return pelanggan;
    }

    public List<ItemJasamodel> getItemjasa() {
        return itemjasa;
    }

    public List<TransaksiSendModel> getDatasend() {
        return datasend;
    }

    public List<ItemPesananModel> getItem() {
        return item;
    }

}
