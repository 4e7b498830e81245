/*
 * Sends two string ids under the keys id and idtrans. It has only setters, so it is filled and
 * written out but never read back.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AcceptRequestJson {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("idtrans")
    @Expose
    private String idtrans;

    public void setId(String id) {
        this.id = id;
    }

    public void setIdtrans(String idtrans) {
        this.idtrans = idtrans;
    }

}
