/*
 * Sends id with biaya_akhir as a string, so the caller writes the amount as text before setting
 * it.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateTotalRequest {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("biaya_akhir")
    @Expose
    private String biaya_akhir;

    public void setId(String id) {
        this.id = id;
    }

    public void setBiaya_akhir(String biaya_akhir) {
        this.biaya_akhir = biaya_akhir;
    }

}
