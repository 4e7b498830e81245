/*
 * Lets a driver send part of their wallet balance to another driver, found by phone number. Each
 * edit in the search field sends a lookup request, unless the text equals the logged-in user's own
 * phone. The first match fills the recipient fields and the detail card. One of five amount cards
 * sets the shared nominal string. The transfer button checks the balance against that amount and
 * then posts a transfer request with the recipient fields from the latest search. A success reply
 * restarts the app at MainActivity.
 */
package app.riz.anterin.d.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.DatadriverResponse;
import app.riz.anterin.d.json.IdRequestJson;
import app.riz.anterin.d.json.ResponseJson;
import app.riz.anterin.d.json.TransferReuqestJson;
import app.riz.anterin.d.models.DriverModel;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.GlideCircle;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state is shared between the UI listeners and the Retrofit callbacks. The search callback
 * writes the recipient fields, and the transfer request reads them later.
 */
public class TransferSaldoActivity extends AppCompatActivity{
    private EditText CariAkun;
    /**
     * Holds the amount as a digit string, since it goes into the request unchanged. It starts at
     * "1000" and is only ever replaced by one of the five card values.
     */
    private String nominal = "1000";
    private RelativeLayout DetailInfo, rlprogress;
    private LinearLayout NotFound;
    private TextView NamaDriver, PlatNomor, iddriver;
    private ImageView Profil;
    private CardView c1000, c10000, c20000, c50000, c100000;
    private Button BtnTransfer;
    /**
     * Replaced wholesale by each successful search response. It is not appended to, so it always
     * reflects the last reply that arrived.
     */
    private List<DriverModel> datadriver = new ArrayList<>();
    /**
     * IdTujuan and NamaTujuan are set only when a search returns at least one driver.
     * TransferSaldo reads whatever values the latest such search left behind.
     */
    private String IdTujuan,NamaTujuan, TokenDriver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the status bar colour and keeps the screen on while this screen is shown. This
        // happens before setContentView.
        View decorView = getWindow().getDecorView();
        Window window = this.getWindow();
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setContentView(R.layout.activity_kirimsaldo);
        NamaDriver = findViewById(R.id.namadriver);
        PlatNomor = findViewById(R.id.platnomor);
        NotFound = findViewById(R.id.notfound);
        DetailInfo = findViewById(R.id.detailinfo);
        Profil = findViewById(R.id.profildriver);

        iddriver = findViewById(R.id.iddriver);

        c1000 = findViewById(R.id.c1000);
        c10000 = findViewById(R.id.c10000);
        c20000 = findViewById(R.id.c20000);
        c50000 = findViewById(R.id.c50000);
        c100000 = findViewById(R.id.c100000);

        BtnTransfer = findViewById(R.id.btnTf);
        rlprogress = findViewById(R.id.rlprogress);
        // The detail card stays hidden until a search returns a driver.
        DetailInfo.setVisibility(View.GONE);

        CariAkun = findViewById(R.id.txtcari);

        // This user is captured once in onCreate. The text watcher compares every edit against its
        // phone number.
        User loginUser = BaseApp.getInstance(this).getLoginUser();
        CariAkun.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("TextWatcher",CariAkun.getText().toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    Log.d("TextWatcher",CariAkun.getText().toString());

            }
            @Override
            public void afterTextChanged(Editable s) {
                final String Str = CariAkun.getText().toString();
                final String nohpsendiri = loginUser.getPhone();
                if (Str.equals(nohpsendiri)) {
                    Log.d("Invalid", "Tidak Boleh Ke Nohp Sendiri.");
                }else{

                    CariAkun(CariAkun.getText().toString());
                }

            }
        });


             // Each amount card sets nominal to its own value, turns itself yellow and turns the
             // other four gray. After any click, exactly one card is highlighted, and it matches
             // nominal.
             c1000.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nominal = "1000";
                    c1000.setCardBackgroundColor(getResources().getColor(R.color.yellow));
                    c10000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c20000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c50000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c100000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                }
            });

            c10000.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nominal = "10000";
                    c1000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c10000.setCardBackgroundColor(getResources().getColor(R.color.yellow));
                    c20000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c50000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c100000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                }
            });

            c20000.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nominal = "20000";
                    c1000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c10000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c20000.setCardBackgroundColor(getResources().getColor(R.color.yellow));
                    c50000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c100000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                }
            });

            c50000.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nominal = "50000";
                    c1000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c10000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c20000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c50000.setCardBackgroundColor(getResources().getColor(R.color.yellow));
                    c100000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                }
            });

            c100000.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nominal = "100000";
                    c1000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c10000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c20000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c50000.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    c100000.setCardBackgroundColor(getResources().getColor(R.color.yellow));
                }
            });

                BtnTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // nominal always holds one of the five digit strings, so this parse cannot
                        // fail. For example, nominal "20000" with a wallet balance of 15000 shows
                        // the shortfall toast, and no request is sent.
                        Double nilai = Double.parseDouble(nominal);
                        // Reads the login user again at click time instead of reusing the one
                        // captured in onCreate. The balance check therefore uses whatever BaseApp
                        // currently holds.
                        User loginUser = BaseApp.getInstance(TransferSaldoActivity.this).getLoginUser();

                        if(loginUser.getWalletSaldo()<nilai)
                        {
                            Toast.makeText(TransferSaldoActivity.this, "Saldo Tidak Mencukupi Untuk Transaksi Tersebut.", Toast.LENGTH_SHORT).show();
                        }else{
                            TransferSaldo();
                        }
                    }
                });




    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up drivers by the given phone number, sent in the request's id field. The reply
     * updates the UI on the Retrofit callback.
     */
    public void CariAkun(String nohp) {
        User loginuser = BaseApp.getInstance(this).getLoginUser();
        // The service is created per call with the logged-in user's email and password as
        // credentials.
        DriverService api = ServiceGenerator.createService(DriverService.class, loginuser.getEmail(), loginuser.getPassword());
        IdRequestJson request = new IdRequestJson();
        request.setId(nohp);
        api.caridriver(request).enqueue(new Callback<DatadriverResponse>() {
            @Override
            public void onResponse(@NonNull Call<DatadriverResponse> call, @NonNull Response<DatadriverResponse> response) {
                if (response.isSuccessful()) {
                    // On an empty list, the not-found view replaces the detail card, and the
                    // recipient fields keep their previous values.
                    datadriver = response.body().getData();

                    if(datadriver.isEmpty())
                    {
                        DetailInfo.setVisibility(View.GONE);
                        NotFound.setVisibility(View.VISIBLE);

                        Log.d("ResultCari","Tidak Ditemukan");
                    }
                    else
                        {
                         NotFound.setVisibility(View.GONE);
                         DetailInfo.setVisibility(View.VISIBLE);
                         // Only the first driver in the reply is used. Its id and name become the
                         // transfer target, and its details fill the card.
                         IdTujuan = datadriver.get(0).getIddriver();
                         TokenDriver = datadriver.get(0).getToken();
                         NamaTujuan = datadriver.get(0).getFullnama();
                         iddriver.setText(datadriver.get(0).getIddriver());
                        NamaDriver.setText(datadriver.get(0).getFullnama());
                         PlatNomor.setText(datadriver.get(0).getNomorkendaraan());

                            // The photo URL is a fixed base plus the driver's photo file name. The
                            // image is cropped to a circle and sized to 512 by 512. The default
                            // profile image appears while loading and on error.
                            Glide.with(TransferSaldoActivity.this)
                                    .load("https://driver-photos.example/images/fotodriver/" + datadriver.get(0).getFotodriver())
                                    .placeholder(R.drawable.defaultprofile)
                                    .error(R.drawable.defaultprofile)
                                    .dontAnimate()
                                    .transform(new GlideCircle(TransferSaldoActivity.this))
                                    .apply(new RequestOptions().override(512, 512))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(Profil);

                    }



                    // Logs every returned driver's name, including any beyond the first that the
                    // UI ignores.
                    for (int i = 0; i < datadriver.size(); i++) {
                        Log.d("AkunDriver", datadriver.get(i).getFullnama());
                    }
                }
            }

            // A network failure is only logged. The card, the not-found view and the recipient
            // fields stay as they were.
            @Override
            public void onFailure(@NonNull Call<DatadriverResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Log.e("AkunDriver",t.getMessage());
            }
        });
    }



    /**
     * Shows the progress overlay and then sends the transfer. The sender id and name come from the
     * login user, the recipient id and name from the last successful search, and the amount is the
     * nominal string as is.
     */
    public void TransferSaldo() {
        rlprogress.setVisibility(View.VISIBLE);
        User loginuser = BaseApp.getInstance(this).getLoginUser();
        DriverService api = ServiceGenerator.createService(DriverService.class, loginuser.getEmail(), loginuser.getPassword());
        TransferReuqestJson request = new TransferReuqestJson();
        request.setId(loginuser.getId());
        request.setIdtujuan(IdTujuan);
        request.setNominal(nominal);
        request.setNamadriver(loginuser.getFullnama());
        request.setNamatujuan(NamaTujuan);
        api.transfersaldo(request).enqueue(new Callback<ResponseJson>() {
            @Override
            public void onResponse(@NonNull Call<ResponseJson> call, @NonNull Response<ResponseJson> response) {
                if (response.isSuccessful()) {
                    // The overlay is hidden before the reply message is checked, so it clears on
                    // both the success and the refusal path.
                    rlprogress.setVisibility(View.GONE);
                    // A transfer counts as done only when the reply message equals "sukses" in any
                    // letter case. Any other message shows the failure toast and leaves the user
                    // on this screen.
                    if(response.body().getMessage().equalsIgnoreCase("sukses")) {

                        Toast.makeText(TransferSaldoActivity.this, "Transfer Saldo Berhasil.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TransferSaldoActivity.this, MainActivity.class);
                        // Clearing the task makes MainActivity the new root. Back cannot return to
                        // this screen after a completed transfer.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        TransferSaldoActivity.this.finish();
                    }else{
                        Toast.makeText(TransferSaldoActivity.this, "Transfer Saldo Gagal.", Toast.LENGTH_SHORT).show();
                    }


                    // Runs after either branch, so every successful HTTP reply's message is
                    // logged.
                    Log.d("TransferSaldo", response.body().getMessage());
                }else{
                    // A non-2xx reply hides the overlay and shows the failure toast, but keeps the
                    // screen open for another try.
                    rlprogress.setVisibility(View.GONE);
                    Toast.makeText(TransferSaldoActivity.this, "Transfer Saldo Gagal.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseJson> call, @NonNull Throwable t) {
                t.printStackTrace();
                Log.e("TransferSaldo",t.getMessage());
                rlprogress.setVisibility(View.GONE);
                Toast.makeText(TransferSaldoActivity.this, "Transfer Saldo Gagal.", Toast.LENGTH_SHORT).show();
                // Unlike a non-2xx reply, a network failure also closes this screen after the
                // toast.
                TransferSaldoActivity.this.finish();

            }
        });
    }

}
