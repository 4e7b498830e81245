/*
 * Gson fills these two keys and every inherited AllTransaksiModel key from one object, so id and
 * id_transaksi are read separately. Declaring a key here that the parent already declares makes
 * Gson reject the class.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// A waiting transaction: the history row's fields, plus what the dashboard needs to open the order.
public class WaitingTrxModel extends AllTransaksiModel {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("id_pelanggan")
    @Expose
    private String idPelanggan;

    public String getId() {
        return id;
    }

    public String getIdPelanggan() {
        return idPelanggan;
    }

}
