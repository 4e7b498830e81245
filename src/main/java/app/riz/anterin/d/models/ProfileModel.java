/*
 * A read-only set of seven String fields that Gson fills from keys of the same names. Nothing sets
 * them after parsing, and a missing key makes its getter return null.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileModel {

    @SerializedName("nama")
    @Expose
    private String nama;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("telepon")
    @Expose
    private String telepon;

    @SerializedName("job")
    @Expose
    private String job;

    @SerializedName("plat")
    @Expose
    private String plat;

    /**
     * rating is a String, so any numeric display or comparison must parse it first.
     */
    @SerializedName("rating")
    @Expose
    private String rating;

    @SerializedName("foto")
    @Expose
    private String foto;

    public String getNama() {
        return nama;
    }

    public String getEmail() {
        return email;
    }

    public String getTelepon() {
        return telepon;
    }

    public String getJob() {
        return job;
    }

    public String getPlat() {
        return plat;
    }

    public String getRating() {
        return rating;
    }

    public String getFoto() {
        return foto;
    }

}
