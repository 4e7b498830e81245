/*
 * A read-only row that Gson fills from the JSON keys named in @SerializedName. There are no
 * setters, so its values only ever come from deserialization. A key absent from the JSON leaves
 * its String field null and its numeric or boolean field at 0, 0.0 or false. WaitingTrxModel
 * extends this class and adds its own keys on top of these.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllTransaksiModel {

    @SerializedName("id_transaksi")
    @Expose
    private String idTransaksi;

    @SerializedName("fitur")
    @Expose
    private String fitur;

    @SerializedName("fullnama")
    @Expose
    private String fullnama;

    @SerializedName("home")
    @Expose
    private String home;

    @SerializedName("totalbiaya")
    @Expose
    private String totalbiaya;

    /**
     * harga is a long while totalbiaya is a String, so only harga can be used in arithmetic
     * without parsing it first.
     */
    @SerializedName("harga")
    @Expose
    private long harga;

    @SerializedName("tanggal")
    @Expose
    private String tanggal;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("metode")
    @Expose
    private String metode;

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("rate")
    @Expose
    private String rate;

    @SerializedName("pakai_wallet")
    @Expose
    private boolean pakaiWallet;

    /**
     * The four coordinates are doubles, and a missing key reads as 0.0, which cannot be told apart
     * from a real zero.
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

    public String getIdTransaksi() {
        return idTransaksi;
    }

    public String getFitur() {
        return fitur;
    }

    public String getFullnama() {
        return fullnama;
    }

    public String getHome() {
        return home;
    }

    public String getTotalbiaya() {
        return totalbiaya;
    }

    public long getHarga() {
        return harga;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getIcon() {
        return icon;
    }

    public String getMetode() {
        return metode;
    }

    public int getStatus() {
        return status;
    }

    public String getRate() {
        return rate;
    }

    public boolean isPakaiWallet() {
        return pakaiWallet;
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

}
