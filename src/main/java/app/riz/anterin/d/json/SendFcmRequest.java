/*
 * Builds a request body with ten keys: id, a target token, a free-form data value, the idtrans and
 * idpelanggan ids, and the display fields title, notifikasi, nama, foto and tipe. Every field
 * except data is a plain string stored as given, and under Gson's defaults any field left unset is
 * dropped.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendFcmRequest {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("token")
    @Expose
    private String token;

    /**
     * This field is typed as Object, so Gson writes whatever the caller passes according to that
     * value's runtime class. A map or a model becomes a nested JSON object, while a string becomes
     * a JSON string.
     */
    @SerializedName("data")
    @Expose
    private Object data;

    @SerializedName("idtrans")
    @Expose
    private String idtrans;

    @SerializedName("idpelanggan")
    @Expose
    private String idpelanggan;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("notifikasi")
    @Expose
    private String notifikasi;

    @SerializedName("nama")
    @Expose
    private String nama;

    @SerializedName("foto")
    @Expose
    private String foto;

    @SerializedName("tipe")
    @Expose
    private String tipe;

    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setIdtrans(String idtrans) {
        this.idtrans = idtrans;
    }

    public void setIdpelanggan(String idpelanggan) {
        this.idpelanggan = idpelanggan;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotifikasi(String notifikasi) {
        this.notifikasi = notifikasi;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

}
