/*
 * Sends notelepon, id_item and id_transaksi. The fields use the JSON keys' underscored names as
 * their Java names, and each setter only stores its string, so all three values are sent as given.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HapusMenuRequest {

    @SerializedName("notelepon")
    @Expose
    private String notelepon;

    @SerializedName("id_item")
    @Expose
    private String id_item;

    @SerializedName("id_transaksi")
    @Expose
    private String id_transaksi;

    public void setNotelepon(String notelepon) {
        this.notelepon = notelepon;
    }

    public void setId_item(String id_item) {
        this.id_item = id_item;
    }

    public void setId_transaksi(String id_transaksi) {
        this.id_transaksi = id_transaksi;
    }

}
