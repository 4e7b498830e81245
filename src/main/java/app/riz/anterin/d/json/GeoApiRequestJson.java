/*
 * Sends an id with asal, tujuan and mode, all as strings. Whatever asal and tujuan hold must
 * already be text when their setters are called, and under Gson's defaults an unset field is
 * dropped.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeoApiRequestJson {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("asal")
    @Expose
    private String asal;

    @SerializedName("tujuan")
    @Expose
    private String tujuan;

    @SerializedName("mode")
    @Expose
    private String mode;

    public void setId(String id) {
        this.id = id;
    }

    public void setAsal(String asal) {
        this.asal = asal;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

}
