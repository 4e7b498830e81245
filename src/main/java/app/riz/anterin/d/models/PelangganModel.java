/*
 * A read-only record that Gson fills from the keys in @SerializedName, with no setters. The field
 * noTelepon maps from the key no_telepon, and the other fields map from keys equal to their names.
 * An absent key leaves its field null.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PelangganModel {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("fullnama")
    @Expose
    private String fullnama;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("foto")
    @Expose
    private String foto;

    @SerializedName("no_telepon")
    @Expose
    private String noTelepon;

    public String getId() {
        return id;
    }

    public String getFullnama() {
        return fullnama;
    }

    public String getToken() {
        return token;
    }

    public String getFoto() {
        return foto;
    }

    public String getNoTelepon() {
        return noTelepon;
    }

}
