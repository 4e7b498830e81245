/*
 * Two String fields, tempat and catatan, read by Gson from keys of the same names, with getters
 * only.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemJasamodel {

    @SerializedName("tempat")
    @Expose
    private String tempat;

    @SerializedName("catatan")
    @Expose
    private String catatan;

    public String getTempat() {
        return tempat;
    }

    public String getCatatan() {
        return catatan;
    }

}
