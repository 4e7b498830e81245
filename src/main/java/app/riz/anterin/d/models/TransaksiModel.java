/*
 * The detail record that Gson builds from one JSON object, read-only through getters. Field names
 * mix snake_case and camelCase, but only the @SerializedName keys matter on the wire. Money
 * arrives in two forms, the long harga and several String amounts. The order time is the only
 * field that Gson converts into a java.util.Date.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TransaksiModel {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("status")
    @Expose
    private int status;

    /**
     * idtransmerchant and id_merchant are separate keys, and each is left null when absent.
     */
    @SerializedName("idtransmerchant")
    @Expose
    private String idtransmerchant;

    @SerializedName("foto_merchant")
    @Expose
    private String foto_merchant;

    @SerializedName("nama_merchant")
    @Expose
    private String nama_merchant;

    @SerializedName("home")
    @Expose
    private String home;

    @SerializedName("kredit_promo")
    @Expose
    private String kreditPromo;

    /**
     * pakai_wallet is a primitive boolean, so an absent key reads as false.
     */
    @SerializedName("pakai_wallet")
    @Expose
    private boolean pakaiWallet;

    @SerializedName("alamat_asal")
    @Expose
    private String alamatAsal;

    @SerializedName("alamat_tujuan")
    @Expose
    private String alamatTujuan;

    /**
     * A missing coordinate defaults to 0.0, so a check against 0.0 cannot tell an absent value
     * from a real one.
     */
    @SerializedName("start_latitude")
    @Expose
    private double startLatitude;

    @SerializedName("start_longitude")
    @Expose
    private double startLongitude;

    @SerializedName("end_latitude")
    @Expose
    private double endLatitude;

    @SerializedName("end_longitude")
    @Expose
    private double endLongitude;

    @SerializedName("token_merchant")
    @Expose
    private String token_merchant;

    /**
     * total_biaya and biaya_akhir are Strings. To go through Double.parseDouble in
     * Utility.currencyTXT, they must hold plain numbers such as "20000".
     */
    @SerializedName("total_biaya")
    @Expose
    private String total_biaya;

    @SerializedName("teleponmerchant")
    @Expose
    private String teleponmerchant;

    @SerializedName("id_merchant")
    @Expose
    private String id_merchant;

    @SerializedName("telepon_penerima")
    @Expose
    private String teleponPenerima;

    @SerializedName("telepon_pengirim")
    @Expose
    private String teleponPengirim;

    @SerializedName("nama_barang")
    @Expose
    private String namaBarang;

    @SerializedName("nama_pengirim")
    @Expose
    private String namaPengirim;

    @SerializedName("nama_penerima")
    @Expose
    private String namaPenerima;

    /**
     * Gson parses this key with the pattern yyyy-MM-dd HH:mm:ss set in ServiceGenerator. A value
     * in any other layout makes Gson throw while parsing, so the whole response fails, not just
     * this field.
     */
    @SerializedName("waktu_order")
    @Expose
    private Date waktuOrder;

    @SerializedName("fitur")
    @Expose
    private String fitur;

    @SerializedName("biaya_akhir")
    @Expose
    private String biaya_akhir;

    /**
     * harga is the only amount held as a number. A JSON value with a fraction, such as 1500.5,
     * makes Gson fail, because it cannot become a long without loss.
     */
    @SerializedName("harga")
    @Expose
    private long harga;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getIdtransmerchant() {
        return idtransmerchant;
    }

    public String getFoto_merchant() {
        return foto_merchant;
    }

    public String getNama_merchant() {
        return nama_merchant;
    }

    public String getHome() {
        return home;
    }

    public String getKreditPromo() {
        return kreditPromo;
    }

    public boolean isPakaiWallet() {
        return pakaiWallet;
    }

    public String getAlamatAsal() {
        return alamatAsal;
    }

    public String getAlamatTujuan() {
        return alamatTujuan;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public String getToken_merchant() {
        return token_merchant;
    }

    public String getTotal_biaya() {
        return total_biaya;
    }

    public String getTeleponmerchant() {
        return teleponmerchant;
    }

    public String getId_merchant() {
        return id_merchant;
    }

    public String getTeleponPenerima() {
        return teleponPenerima;
    }

    public String getTeleponPengirim() {
        return teleponPengirim;
    }

    public String getNamaBarang() {
        return namaBarang;
    }

    public String getNamaPengirim() {
        return namaPengirim;
    }

    public String getNamaPenerima() {
        return namaPenerima;
    }

    public Date getWaktuOrder() {
        return waktuOrder;
    }

    public String getFitur() {
        return fitur;
    }

    public String getBiaya_akhir() {
        return biaya_akhir;
    }

    public long getHarga() {
        return harga;
    }

}
