/*
 * The logged-in account, both a Gson target and a Realm object, so the same class is parsed from
 * JSON and stored in Realm. Utility.DeviceNotif hands its phone number and password to
 * ServiceGenerator as Basic credentials. The password and the wallet balance are the only fields
 * with setters.
 */
package app.riz.anterin.d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class User extends RealmObject {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("no_telepon")
    @Expose
    private String noTelepon;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("fullnama")
    @Expose
    private String fullnama;

    @SerializedName("fotodriver")
    @Expose
    private String fotodriver;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("wallet_saldo")
    @Expose
    private long walletSaldo;

    public String getId() {
        return id;
    }

    public String getNoTelepon() {
        return noTelepon;
    }

    /**
     * Returns the same noTelepon field as getNoTelepon; the two names read one value.
     */
    public String getPhone() {
        return noTelepon;
    }

    public String getPassword() {
        return password;
    }

    /**
     * On a Realm-managed instance, this setter and setWalletSaldo must run inside a Realm write
     * transaction, or Realm throws.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getFullnama() {
        return fullnama;
    }

    public String getFotodriver() {
        return fotodriver;
    }

    public String getToken() {
        return token;
    }

    public String getGender() {
        return gender;
    }

    public long getWalletSaldo() {
        return walletSaldo;
    }

    public void setWalletSaldo(long walletSaldo) {
        this.walletSaldo = walletSaldo;
    }

}
