/*
 * A payload built through write-only setters: id_transaksi and response are set before sending,
 * while type is a public field written directly.
 */
package app.riz.anterin.d.json.fcm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverResponse {

    public int type;

    @SerializedName("id_transaksi")
    @Expose
    private String idTransaksi;

    @SerializedName("response")
    @Expose
    private String response;

    public void setIdTransaksi(String idTransaksi) {
        this.idTransaksi = idTransaksi;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
