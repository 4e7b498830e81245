/*
 * Two static helpers. currencyTXT shows a numeric string in the Indonesian currency format on a
 * TextView. DeviceNotif builds a NotifRequestJson and posts it through DriverService.OSnotifikasi,
 * authenticated as the logged-in User, and only logs the outcome.
 */
package app.riz.anterin.d.utils;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.ResponseJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.onesignal.NotifRequestJson;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import java.text.NumberFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utility {

    // "15000" -> "Rp15.000", the same format as ItemPesananOrder.
    public static void currencyTXT(TextView text, String amount, Context context) {
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        // The in/ID format always ends with a comma and two decimals; dropping ",00" removes them
        // only when they are zero, so 12500.5 stays Rp12.500,50. Double.parseDouble throws on null
        // or non-numeric text.
        text.setText(formatRupiah.format(Double.parseDouble(amount)).replaceAll(",00", ""));
    }

    public static void DeviceNotif(Context context, String idPelanggan, String idTransaksi, String idDriver, int status, String message) {
        User user = BaseApp.getInstance(context).getLoginUser();
        NotifRequestJson request = new NotifRequestJson();
        request.setIdPelanggan(idPelanggan);
        request.setIdTransaksi(idTransaksi);
        request.setIdDriver(idDriver);
        request.setStatus(status);
        request.setMessage(message);
        // Credentials are read from the stored User on every call, so a changed password takes
        // effect on the next request.
        DriverService service = ServiceGenerator.createService(DriverService.class, user.getNoTelepon(), user.getPassword());
        service.OSnotifikasi(request).enqueue(new Callback<ResponseJson>() {
            @Override
            public void onResponse(@NonNull Call<ResponseJson> call, @NonNull Response<ResponseJson> response) {
                // ServiceGenerator delivers this callback on the main thread. A failed HTTP status
                // logs the status message instead of the body.
                Log.d("DeviceNotif", response.isSuccessful() && response.body() != null
                        ? response.body().getMessage() : response.message());
            }

            @Override
            public void onFailure(@NonNull Call<ResponseJson> call, @NonNull Throwable t) {
                Log.e("DeviceNotif", t.getMessage());
            }
        });
    }

}
