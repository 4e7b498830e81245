/*
 * Four String fields read from the keys in @SerializedName. namaPenerima is a public field with no
 * getter, and the other three are private with getters only.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransaksiSendModel {

    @SerializedName("nama_penerima")
    @Expose
    public String namaPenerima;

    @SerializedName("nama_barang")
    @Expose
    private String namaBarang;

    @SerializedName("catatan")
    @Expose
    private String catatan;

    @SerializedName("telepon_penerima")
    @Expose
    private String teleponPenerima;

    public String getNamaBarang() {
        return namaBarang;
    }

    public String getCatatan() {
        return catatan;
    }

    public String getTeleponPenerima() {
        return teleponPenerima;
    }

}
