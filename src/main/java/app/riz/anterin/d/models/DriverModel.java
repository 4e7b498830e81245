/*
 * A read-only record of five String fields that Gson fills from the keys given in @SerializedName.
 * It has no setters, so it only ever comes from parsed JSON, and a missing key makes its getter
 * return null.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverModel {

    @SerializedName("iddriver")
    @Expose
    private String iddriver;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("fullnama")
    @Expose
    private String fullnama;

    @SerializedName("nomorkendaraan")
    @Expose
    private String nomorkendaraan;

    @SerializedName("fotodriver")
    @Expose
    private String fotodriver;

    public String getIddriver() {
        return iddriver;
    }

    public String getToken() {
        return token;
    }

    public String getFullnama() {
        return fullnama;
    }

    public String getNomorkendaraan() {
        return nomorkendaraan;
    }

    public String getFotodriver() {
        return fotodriver;
    }

}
