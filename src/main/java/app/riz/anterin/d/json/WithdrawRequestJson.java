/*
 * Sends a withdrawal with eight string keys: id, bank, name, amount, card, notelepon, email and
 * type. Because amount is text, a figure such as 100000 is set as "100000". Under Gson's default
 * settings, a setter that is never called leaves its key out entirely, so the receiver sees a
 * missing key rather than a null.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WithdrawRequestJson {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("bank")
    @Expose
    private String bank;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("card")
    @Expose
    private String card;

    @SerializedName("notelepon")
    @Expose
    private String notelepon;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("type")
    @Expose
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setNotelepon(String notelepon) {
        this.notelepon = notelepon;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(String type) {
        this.type = type;
    }

}
