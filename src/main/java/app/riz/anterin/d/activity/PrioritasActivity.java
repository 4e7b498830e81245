/*
 * Lets a driver apply for priority status and then confirm the application in a WhatsApp chat. The
 * submit button sends an UpgradeRequest with the user's id and full name and shows the outcome in
 * a notice text. Once the server gives a 2xx answer, the button is turned into an exit button. The
 * confirm card opens a chat with the number in R.string.no_whatsapp and a prefilled message
 * containing the user id.
 */
package app.riz.anterin.d.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.ResponseJson;
import app.riz.anterin.d.json.UpgradeRequest;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrioritasActivity extends AppCompatActivity {
    private Button ajukan;
    private CardView konfirmasi;
    private TextView notifikasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prioritas);
        ajukan = findViewById(R.id.ajukan);
        konfirmasi = findViewById(R.id.konfirmasi);
        notifikasi = findViewById(R.id.notifikasi);
        ajukan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestupgrade();
            }
        });
        konfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User login = BaseApp.getInstance(PrioritasActivity.this).getLoginUser();
                Log.d("CekNomor",login.getNoTelepon());
                String mensaje = "Hallo Kak Saya Ingin Konfirmasi Pengajuan Prioritas Dengan ID Saya : "+login.getId()+" Terimakasih.";
                String numero = getString(R.string.no_whatsapp);
                openWhatsApp(numero,mensaje);
            }
        });
    }

    /**
     * Opens the chat with ACTION_VIEW on a WhatsApp send URL; the target number comes from the
     * caller. If no activity can take the intent, or encoding throws, a toast shows the
     * no_whatsapp string, the same resource used as the number.
     */
    private void openWhatsApp(String numero, String mensaje) {
        try {
            PackageManager packageManager = this.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            // URLEncoder turns spaces into '+' and ':' into "%3A" in the message, while numero is
            // inserted as it is.
            String url = "https://api.whatsapp.com/send?phone=" + numero + "&text=" + URLEncoder.encode(mensaje, "UTF-8");
            // setPackage limits the intent to the WhatsApp app, so resolveActivity returns null
            // when that app is not installed, and no browser is offered instead.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                this.startActivity(i);
            } else {
                Toast.makeText(this, getString(R.string.no_whatsapp), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e("ERROR WHATSAPP", e.toString());
            Toast.makeText(this, getString(R.string.no_whatsapp), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The button is disabled during the call so it cannot be sent twice. A 2xx answer of "sukses"
     * shows a green notice; any other 2xx message shows the failure notice. In both cases the
     * button becomes an exit button. A non-2xx answer or a network failure restores the button
     * text, and its listener still calls requestupgrade.
     */
    private void requestupgrade(){
        ajukan.setText("Mohon Tunggu....");
        ajukan.setEnabled(false);
        User login = BaseApp.getInstance(PrioritasActivity.this).getLoginUser();
        // Signs in with phone number and password.
        DriverService service = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());
        UpgradeRequest param = new UpgradeRequest();
        param.setId(login.getId());
        param.setNama(login.getFullnama());
        service.requpgrade(param).enqueue(new Callback<ResponseJson>() {
            @Override
            public void onResponse(Call<ResponseJson> call, Response<ResponseJson> response) {
                ajukan.setEnabled(true);
                if (response.isSuccessful()){
                    if (response.body().getMessage().equalsIgnoreCase("sukses")){
                        notifikasi.setVisibility(View.VISIBLE);
                        notifikasi.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                        notifikasi.setText("Berhasil Diajukan , Mohon Tunggu Untuk Konfirmasi");
                        ajukan.setText("Keluar");
                        // Replacing the listener means that after one answered request, the next
                        // tap only closes the screen.
                        ajukan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }else{
                        notifikasi.setVisibility(View.VISIBLE);
                        notifikasi.setText("Gagal Pengajuan Atau Sedang Menunggu Konfirmasi");
                        ajukan.setText("Keluar");
                        ajukan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                    // Only reached for 2xx answers; the body is assumed non-null here, as in the
                    // checks above.
                    android.util.Log.d("UpgradeResponse",response.body().getMessage());
                }else{
                    notifikasi.setVisibility(View.VISIBLE);
                    notifikasi.setText("Gagal Pengajuan Atau Sedang Menunggu Konfirmasi");
                    ajukan.setText(R.string.ajukan);
                }
            }

            @Override
            public void onFailure(Call<ResponseJson> call, Throwable t) {
                Log.e("UpgradeResponse",t.getMessage());
                ajukan.setEnabled(true);
                notifikasi.setVisibility(View.VISIBLE);
                notifikasi.setText("Gagal Pengajuan Atau Sedang Menunggu Konfirmasi");
                ajukan.setText(R.string.ajukan);
            }
        });
    }
}
