/*
 * Reads a wallet reply: a data array of WalletModel, the model type that WalletItem binds, plus
 * six totals named totaltunai, totalsaldo, totalhariini, totalmingguini, totalbulanini and
 * totaltahunini. Every total is a string, so a caller must parse it before doing arithmetic. Any
 * key missing from the reply leaves its getter returning null, which has to be checked before
 * either parsing a total or handing data to an adapter.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.WalletModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletResponseJson {

    @SerializedName("data")
    @Expose
    private List<WalletModel> data;

    @SerializedName("totaltunai")
    @Expose
    private String totaltunai;

    @SerializedName("totalsaldo")
    @Expose
    private String totalsaldo;

    @SerializedName("totalhariini")
    @Expose
    private String totalhariini;

    @SerializedName("totalmingguini")
    @Expose
    private String totalmingguini;

    @SerializedName("totalbulanini")
    @Expose
    private String totalbulanini;

    @SerializedName("totaltahunini")
    @Expose
    private String totaltahunini;

    public List<WalletModel> getData() {
        return data;
    }

    public String getTotaltunai() {
        return totaltunai;
    }

    public String getTotalsaldo() {
        return totalsaldo;
    }

    public String getTotalhariini() {
        return totalhariini;
    }

    public String getTotalmingguini() {
        return totalmingguini;
    }

    public String getTotalbulanini() {
        return totalbulanini;
    }

    public String getTotaltahunini() {
        return totaltahunini;
    }

}
