/*
 * A request body built through write-only setters. Utility.DeviceNotif sets all five fields before
 * passing it to DriverService.OSnotifikasi. Gson writes each field under its @SerializedName key.
 * An unset status goes out as 0, while unset Strings are left out, because Gson skips nulls by
 * default.
 */
package app.riz.anterin.d.onesignal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotifRequestJson {

    @SerializedName("id_pelanggan")
    @Expose
    private String idPelanggan;

    @SerializedName("id_transaksi")
    @Expose
    private String idTransaksi;

    @SerializedName("id_driver")
    @Expose
    private String idDriver;

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("message")
    @Expose
    private String message;

    public void setIdPelanggan(String idPelanggan) {
        this.idPelanggan = idPelanggan;
    }

    public void setIdTransaksi(String idTransaksi) {
        this.idTransaksi = idTransaksi;
    }

    public void setIdDriver(String idDriver) {
        this.idDriver = idDriver;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
