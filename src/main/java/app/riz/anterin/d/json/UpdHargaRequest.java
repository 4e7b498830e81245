/*
 * Sends id_transaksi and total_biaya, with the total as a string. The caller turns the number into
 * text first, for example 25000 into "25000", before setting it.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdHargaRequest {

    @SerializedName("id_transaksi")
    @Expose
    private String id_transaksi;

    @SerializedName("total_biaya")
    @Expose
    private String total_biaya;

    public void setId_transaksi(String id_transaksi) {
        this.id_transaksi = id_transaksi;
    }

    public void setTotal_biaya(String total_biaya) {
        this.total_biaya = total_biaya;
    }

}
