/*
 * A read-only line item that Gson fills from snake_case keys, with field names matching the keys
 * exactly. Every field is a String, the numeric-looking ones included, so quantities and prices
 * must be parsed before any arithmetic.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemPesananModel {

    @SerializedName("id_item")
    @Expose
    private String id_item;

    @SerializedName("nama_item")
    @Expose
    private String nama_item;

    @SerializedName("jumlah_item")
    @Expose
    private String jumlah_item;

    @SerializedName("catatan_item")
    @Expose
    private String catatan_item;

    @SerializedName("total_harga")
    @Expose
    private String total_harga;

    @SerializedName("deskripsi")
    @Expose
    private String deskripsi;

    /**
     * ispromo is a String, not a boolean, so callers compare its text, and a missing key gives
     * null rather than false.
     */
    @SerializedName("ispromo")
    @Expose
    private String ispromo;

    /**
     * harga_item, harga_promo and total_harga arrive as Strings. To pass one to
     * Utility.currencyTXT, it must be text that Double.parseDouble accepts, such as "12500".
     */
    @SerializedName("harga_item")
    @Expose
    private String harga_item;

    @SerializedName("harga_promo")
    @Expose
    private String harga_promo;

    @SerializedName("foto")
    @Expose
    private String foto;

    public String getId_item() {
        return id_item;
    }

    public String getNama_item() {
        return nama_item;
    }

    public String getJumlah_item() {
        return jumlah_item;
    }

    public String getCatatan_item() {
        return catatan_item;
    }

    public String getTotal_harga() {
        return total_harga;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public String getIspromo() {
        return ispromo;
    }

    public String getHarga_item() {
        return harga_item;
    }

    public String getHarga_promo() {
        return harga_promo;
    }

    public String getFoto() {
        return foto;
    }

}
