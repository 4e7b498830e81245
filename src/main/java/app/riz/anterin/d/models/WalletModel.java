/*
 * A read-only record of four String fields filled by Gson. jumlah stays text, so it must be parsed
 * before summing, and any absent key makes its getter return null.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletModel {

    @SerializedName("tanggal")
    @Expose
    private String tanggal;

    @SerializedName("jumlah")
    @Expose
    private String jumlah;

    @SerializedName("tipe")
    @Expose
    private String tipe;

    @SerializedName("keterangan")
    @Expose
    private String keterangan;

    public String getTanggal() {
        return tanggal;
    }

    public String getJumlah() {
        return jumlah;
    }

    public String getTipe() {
        return tipe;
    }

    public String getKeterangan() {
        return keterangan;
    }

}
