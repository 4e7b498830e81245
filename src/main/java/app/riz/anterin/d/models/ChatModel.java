/*
 * A read-only chat record that Gson fills from the @SerializedName keys, with no setters. All ten
 * fields are Strings and stay null when their key is absent. It has the same shape as
 * ChatMerModel, with idpelanggan and fotopelanggan where that class has idmerchant and
 * fotomerchant.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatModel {

    @SerializedName("idtrans")
    @Expose
    private String idtrans;

    @SerializedName("idpelanggan")
    @Expose
    private String idpelanggan;

    @SerializedName("iddriver")
    @Expose
    private String iddriver;

    /**
     * tanggal and jam are two separate Strings. Gson does not parse them into a Date, unlike
     * waktu_order in TransaksiModel.
     */
    @SerializedName("tanggal")
    @Expose
    private String tanggal;

    @SerializedName("jam")
    @Expose
    private String jam;

    @SerializedName("level")
    @Expose
    private String level;

    @SerializedName("pesan")
    @Expose
    private String pesan;

    @SerializedName("fotochat")
    @Expose
    private String fotochat;

    @SerializedName("fotodriver")
    @Expose
    private String fotodriver;

    @SerializedName("fotopelanggan")
    @Expose
    private String fotopelanggan;

    public String getIdtrans() {
        return idtrans;
    }

    public String getIdpelanggan() {
        return idpelanggan;
    }

    public String getIddriver() {
        return iddriver;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getJam() {
        return jam;
    }

    public String getLevel() {
        return level;
    }

    public String getPesan() {
        return pesan;
    }

    public String getFotochat() {
        return fotochat;
    }

    public String getFotodriver() {
        return fotodriver;
    }

    public String getFotopelanggan() {
        return fotopelanggan;
    }

}
