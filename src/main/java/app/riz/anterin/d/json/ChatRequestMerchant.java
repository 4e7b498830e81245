/*
 * Builds a chat message body with the same keys as ChatRequestJson, except that idmerchant takes
 * the place of idpelanggan. The two classes therefore produce different JSON and cannot be
 * swapped. All seven values are strings passed as given, and under Gson's default settings any
 * field left unset is dropped from the body instead of being sent as null.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatRequestMerchant {

    @SerializedName("idtrans")
    @Expose
    private String idtrans;

    @SerializedName("iddriver")
    @Expose
    private String iddriver;

    @SerializedName("idmerchant")
    @Expose
    private String idmerchant;

    @SerializedName("pesan")
    @Expose
    private String pesan;

    @SerializedName("fotochat")
    @Expose
    private String fotochat;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("type")
    @Expose
    private String type;

    public void setIdtrans(String idtrans) {
        this.idtrans = idtrans;
    }

    public void setIddriver(String iddriver) {
        this.iddriver = iddriver;
    }

    public void setIdmerchant(String idmerchant) {
        this.idmerchant = idmerchant;
    }

    public void setPesan(String pesan) {
        this.pesan = pesan;
    }

    public void setFotochat(String fotochat) {
        this.fotochat = fotochat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

}
