/*
 * Sends id and id_pelanggan. The field idPelanggan is written under the underscored key that its
 * annotation names.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetailRequestJson {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("id_pelanggan")
    @Expose
    private String idPelanggan;

    public void setId(String id) {
        this.id = id;
    }

    public void setIdPelanggan(String idPelanggan) {
        this.idPelanggan = idPelanggan;
    }

}
