/*
 * Sends a transfer from id to idtujuan, with nominal and both names as strings. An amount such as
 * 50000 must be turned into the text "50000" before setNominal is called. The names travel next to
 * the ids exactly as set, and under Gson's defaults any field left unset drops out.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransferReuqestJson {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("idtujuan")
    @Expose
    private String idtujuan;

    @SerializedName("nominal")
    @Expose
    private String nominal;

    @SerializedName("namadriver")
    @Expose
    private String namadriver;

    @SerializedName("namatujuan")
    @Expose
    private String namatujuan;

    public void setId(String id) {
        this.id = id;
    }

    public void setIdtujuan(String idtujuan) {
        this.idtujuan = idtujuan;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setNamadriver(String namadriver) {
        this.namadriver = namadriver;
    }

    public void setNamatujuan(String namatujuan) {
        this.namatujuan = namatujuan;
    }

}
