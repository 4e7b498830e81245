/*
 * Lets the logged-in driver extend their active period by paying through the Duitku SDK, which
 * this activity subclasses. Each of the three plan rows sets a price and a day count, fills the
 * SDK kit through settingMerchant and then calls startPayment. The SDK answers through
 * onSuccessTransaction, onPendingTransaction or onCancelTransaction. On success the payment is
 * reported to the server, the expiry date is moved forward and the app returns to MainActivity; a
 * pending payment is recorded and a push notification is sent. The callbacks read the day count
 * and amount from the fields Waktu and nominaltopup, so a row click must set them before any
 * callback arrives.
 */
package app.riz.anterin.d.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.constants.Constants;
import app.riz.anterin.d.json.FcmResponse;
import app.riz.anterin.d.json.SendFcmRequest;
import app.riz.anterin.d.json.UpdateExpRequest;
import app.riz.anterin.d.json.UpdateExpResponse;
import app.riz.anterin.d.json.WithdrawRequestJson;
import app.riz.anterin.d.json.WithdrawResponseJson;
import app.riz.anterin.d.models.Notif;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import com.duitku.sdk.DuitkuCallback.DuitkuCallbackTransaction;
import com.duitku.sdk.DuitkuClient;
import com.duitku.sdk.DuitkuUtility.BaseKitDuitku;
import com.duitku.sdk.DuitkuUtility.DuitkuKit;
import com.duitku.sdk.Model.ItemDetails;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerpanjangActivity extends DuitkuClient {
    SettingPreference sp;
    /**
     * Merchant order id given to the SDK; it is generated once in onCreate, so every payment
     * started from the same screen instance carries the same id.
     */
    private String InvoiceID;
    private CardView CardNotif;
    private TextView setnotif,kettujuh,ketbulan,kettahun;
    private LinearLayout tujuhhari,satubulan,satutahun;
    /**
     * Flag read by onBackPressed: only the exact string "true" blocks leaving, and the shown code
     * only ever assigns "false".
     */
    String disableback;
    /**
     * Rupiah amount of the last chosen plan; PendingTrx and SuksesTrx send it as the amount, so it
     * must already hold that plan's price when a transaction callback fires.
     */
    int nominaltopup = 0;
    DuitkuKit duitku;
    DuitkuCallbackTransaction callbackKit ;
    /**
     * Day count of the last chosen plan (7, 30 or 360), applied by updateexpire after a successful
     * payment; it stays 0 if no row was clicked.
     */
    private int Waktu = 0;
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perpanjang);
        // permitAll lifts every StrictMode thread check on the main thread, so blocking disk or
        // network work done there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        sp = new SettingPreference(this);
        disableback = "false";
        duitku = new DuitkuKit();
        callbackKit = new DuitkuCallbackTransaction();
        Random rand=new Random();
        // nextDouble() lies in [0, 1), so the id runs from 0 to 9,999,999,999; for example
        // 0.123456789 gives 1234567890. Small draws give fewer than ten digits, because there is
        // no zero padding.
        long randomid = (long)(rand.nextDouble()*10000000000L);
        InvoiceID = String.valueOf(randomid);//generate random id string
        setnotif = findViewById(R.id.setnotif);
        CardNotif = findViewById(R.id.CardNotif);

        tujuhhari = findViewById(R.id.tujuhhari);
        satubulan = findViewById(R.id.satubulan);
        satutahun = findViewById(R.id.satutahun);

        kettujuh = findViewById(R.id.kettujuh);
        ketbulan = findViewById(R.id.ketbulan);
        kettahun = findViewById(R.id.kettahun);
        // java.time needs API 26; on older devices the three labels keep whatever text the layout
        // gives them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Day and year are numeric, and the month is spelled out in the device's default
            // locale, all separated by slashes.
            DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MMMM/yyyy");

            LocalDateTime now = LocalDateTime.now();
            // These locals shadow the row fields only inside this block; the listeners below are
            // still attached to the LinearLayout fields.
            LocalDateTime tujuhhari = now.plusDays(7);
            LocalDateTime satubulan = now.plusDays(30);
            LocalDateTime satutahun = now.plusDays(365);

            kettujuh.setText("Aktif Sampai "+String.format(tujuhhari.format(format)));
            ketbulan.setText("Aktif Sampai "+String.format(satubulan.format(format)));
            kettahun.setText("Aktif Sampai "+String.format(satutahun.format(format)));
        }

        // All three rows follow one path: a fixed price string, Waktu set, the price parsed into
        // nominaltopup, and then either a message in CardNotif for 0 or anything under 10,000, or
        // the SDK is configured and launched. For this row 50000 passes both checks, so the
        // payment starts.
        tujuhhari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Payment is offered only while Constants.DUITKU_STATUS equals "1"; any other
                // value shows the inactive message and nothing else happens.
                if (Constants.DUITKU_STATUS.equals("1")) {
                    String s_amount = "50000";
                    if(!s_amount.isEmpty()){
                        if(s_amount.equals("")){
                            s_amount = "0";
                        }
                        // Set before startPayment so that onSuccessTransaction later extends the
                        // expiry by 7 days.
                        Waktu = 7;
                        nominaltopup = Integer.parseInt(s_amount);

                        if(nominaltopup == 0){
                            CardNotif.setVisibility(View.VISIBLE);
                            setnotif.setText("silahkan masukan jumlah pembayaran");

                        }else if(nominaltopup < 10000){
                            CardNotif.setVisibility(View.VISIBLE);
                            setnotif.setText("Minimal pembayaran Rp 10.000");
                        }else{

                            // settingMerchant must run before startPayment, because it loads the
                            // amount, invoice id and user contact into the kit that the payment
                            // uses.
                            settingMerchant(s_amount);
                            startPayment(PerpanjangActivity.this);
                        }
                    }
                    else{
                        CardNotif.setVisibility(View.VISIBLE);
                        setnotif.setText("nominal cant be empty!");
                    }
                }else{
                    CardNotif.setVisibility(View.VISIBLE);
                    setnotif.setText("Sistem Online Payment Sedang Tidak Aktif!");
                }

            }
        });
        // Same flow for the 30-day plan at 150000.
        satubulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.DUITKU_STATUS.equals("1")) {
                    String s_amount = "150000";
                    if(!s_amount.isEmpty()){
                        if(s_amount.equals("")){
                            s_amount = "0";
                        }
                        Waktu = 30;
                        nominaltopup = Integer.parseInt(s_amount);

                        if(nominaltopup == 0){
                            CardNotif.setVisibility(View.VISIBLE);
                            setnotif.setText("silahkan masukan jumlah pembayaran");

                        }else if(nominaltopup < 10000){
                            CardNotif.setVisibility(View.VISIBLE);
                            setnotif.setText("Minimal pembayaran Rp 10.000");
                        }else{

                            settingMerchant(s_amount);
                            startPayment(PerpanjangActivity.this);
                        }
                    }
                    else{
                        CardNotif.setVisibility(View.VISIBLE);
                        setnotif.setText("nominal cant be empty!");
                    }
                }else{
                    CardNotif.setVisibility(View.VISIBLE);
                    setnotif.setText("Sistem Online Payment Sedang Tidak Aktif!");
                }

            }
        });
        // Same flow for the longest plan at 500000.
        satutahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.DUITKU_STATUS.equals("1")) {
                    String s_amount = "500000";
                    if(!s_amount.isEmpty()){
                        if(s_amount.equals("")){
                            s_amount = "0";
                        }
                        // updateexpire adds 360 days for this row.
                        Waktu = 360;
                        nominaltopup = Integer.parseInt(s_amount);

                        if(nominaltopup == 0){
                            CardNotif.setVisibility(View.VISIBLE);
                            setnotif.setText("silahkan masukan jumlah pembayaran");

                        }else if(nominaltopup < 10000){
                            CardNotif.setVisibility(View.VISIBLE);
                            setnotif.setText("Minimal pembayaran Rp 10.000");
                        }else{

                            settingMerchant(s_amount);
                            startPayment(PerpanjangActivity.this);
                        }
                    }
                    else{
                        CardNotif.setVisibility(View.VISIBLE);
                        setnotif.setText("nominal cant be empty!");
                    }
                }else{
                    CardNotif.setVisibility(View.VISIBLE);
                    setnotif.setText("Sistem Online Payment Sedang Tidak Aktif!");
                }

            }
        });
    }
    /**
     * Builds the new expiry as the current local date plus waktu days, formatted yyyy-MM-dd, and
     * sends it for the logged-in user. It counts from now and not from any earlier expiry; waktu 7
     * always gives seven days from today. Below API 26 no request is made, and the server's answer
     * is only logged.
     */
    private void updateexpire(int waktu){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            User user = BaseApp.getInstance(PerpanjangActivity.this).getLoginUser();
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");

            LocalDateTime now = LocalDateTime.now();
            LocalDateTime then = now.plusDays(waktu);
            // Credentials here are email and password, while PendingTrx and SuksesTrx sign in with
            // phone number and password.
            DriverService driverService = ServiceGenerator.createService(DriverService.class,user.getEmail(), user.getPassword());
            UpdateExpRequest param = new UpdateExpRequest();
            param.setId(user.getId());
            param.setExpire(then.format(format));
            driverService.UpdateExpire(param).enqueue(new Callback<UpdateExpResponse>() {
                @Override
                public void onResponse(Call<UpdateExpResponse> call, Response<UpdateExpResponse> response) {
                    // A successful update only writes a log line; a failed one reaches no UI
                    // either.
                    if (response.isSuccessful() && response.body().getMessage().equalsIgnoreCase("sukses")) {
                        Log.d("ExpireUpdate", response.body().getMessage());
                    }
                }

                @Override
                public void onFailure(Call<UpdateExpResponse> call, Throwable t) {
                    Log.e("ExpireUpdate", t.getMessage());
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        if(!disableback.equals("true")){
            finish();
        }
    }
    /**
     * The first SettingPreference value is used as a regex and removed, then spaces, commas, and
     * every 'R', 'p' and '.' character are removed. If that setting does not occur, "Rp 150.000"
     * becomes "150000". Prepending "" turns a null value into "null".
     */
    public String convertAngka(String value){
        return ("" + value).replaceAll(sp.getSetting()[0], "")
                .replaceAll(" ", "")
                .replaceAll(",", "")
                .replaceAll("[Rp.]", "");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Records a payment still awaiting completion through the withdraw endpoint, with type
     * "topup", the bank name and the SDK reference in the card field. If the body says "success",
     * a notification is pushed and MainActivity is opened with the task cleared; any other message
     * shows a toast. A non-2xx reply does nothing.
     */
    private void PendingTrx(String bank, String Rek) {
        User user = BaseApp.getInstance(PerpanjangActivity.this).getLoginUser();
        WithdrawRequestJson request = new WithdrawRequestJson();
        request.setId(user.getId());
        request.setBank(bank);
        request.setName(user.getFullnama());
        request.setAmount(String.valueOf(nominaltopup));
        request.setCard(Rek);
        request.setNotelepon(user.getNoTelepon());
        request.setEmail(user.getEmail());
        request.setType("topup");
        // Signs in with phone number and password.
        DriverService service = ServiceGenerator.createService(DriverService.class, user.getNoTelepon(), user.getPassword());
        service.withdraw(request).enqueue(new Callback<WithdrawResponseJson>() {
            @Override
            public void onResponse(Call<WithdrawResponseJson> call, Response<WithdrawResponseJson> response) {

                if (response.isSuccessful()) {

                    if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("success")) {
                        Notif notif = new Notif();
                        notif.title = "Topup";
                        notif.message = "Topup requests have been successful, we will send a notification after we confirm";
                        sendNotif(notif);

                        Intent intent = new Intent(PerpanjangActivity.this,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(PerpanjangActivity.this, "error, please check your account data!", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<WithdrawResponseJson> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(PerpanjangActivity.this, "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reports a completed payment through the midtranspay endpoint with the same fields as
     * PendingTrx. It runs while onSuccessTransaction is already closing this screen, so its reply
     * may arrive after finish().
     */
    private void SuksesTrx(String bank, String Rek) {
        User user = BaseApp.getInstance(PerpanjangActivity.this).getLoginUser();
        WithdrawRequestJson request = new WithdrawRequestJson();
        request.setId(user.getId());
        request.setBank(bank);
        request.setName(user.getFullnama());
        request.setAmount(String.valueOf(nominaltopup));
        request.setCard(Rek);
        request.setNotelepon(user.getNoTelepon());
        request.setEmail(user.getEmail());
        request.setType("topup");
        DriverService service = ServiceGenerator.createService(DriverService.class, user.getNoTelepon(), user.getPassword());
        service.midtranspay(request).enqueue(new Callback<WithdrawResponseJson>() {
            @Override
            public void onResponse(Call<WithdrawResponseJson> call, Response<WithdrawResponseJson> response) {

                // The body is read without checking isSuccessful first.
                if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("success")) {
                    Notif notif = new Notif();
                    notif.title = "Topup";
                    notif.message = "Topup requests have been successful, we will send a notification after we confirm";
                    sendNotif(notif);

                    Intent intent = new Intent(PerpanjangActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // onSuccessTransaction has already opened the main screen and finished this one
                    if (!isFinishing()) startActivity(intent);

                } else {
                    android.util.Log.d("TOPUP", "Falure : " + "Gagal Mengirim Request");
                }
            }

            @Override
            public void onFailure(Call<WithdrawResponseJson> call, Throwable t) {
                t.printStackTrace();
                android.util.Log.e("TOPUP", "Falure : " + t.getMessage());
            }
        });
    }
    /**
     * Pushes notif to the logged-in user's own device token through fcmnotif, with the id fixed at
     * "1". It is skipped when no user is logged in, and the reply is only logged.
     */
    private void sendNotif(Notif notif){
        User login = BaseApp.getInstance(PerpanjangActivity.this).getLoginUser();
        if (login != null){
            DriverService service =  ServiceGenerator.createService(DriverService.class, login.getEmail(), login.getPassword());
            SendFcmRequest param = new SendFcmRequest();
            param.setId("1");
            param.setToken(login.getToken());
            param.setData(notif);

            service.fcmnotif(param).enqueue(new Callback<FcmResponse>() {
                @Override
                public void onResponse(Call<FcmResponse> call, Response<FcmResponse> response) {
                    if (response.isSuccessful()){
                        android.util.Log.d("ResultFCM",response.body().getMessage());
                        if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("sukses")){
                            android.util.Log.d("ResultFCM",response.body().getMessage());
                        }

                    }
                }

                @Override
                public void onFailure(Call<FcmResponse> call, Throwable t) {
                    Log.e("TestFCM", t.getMessage());
                }
            });
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed; every key, back included, returns false, so none is
        // reported as handled.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            onBackPressed();
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Calls the SDK's run with this activity on every resume; settingMerchant also calls it
        // before each payment.
        run(PerpanjangActivity.this);
    }


    /**
     * Order on success: report the payment, move the expiry, clear the SDK task, let the
     * superclass handle the callback, then open MainActivity and finish. The two server calls are
     * asynchronous and may finish after this screen is gone.
     */
    @Override
    public void onSuccessTransaction(String status, String reference, String amount, String Code) {

        android.util.Log.d("DuitkuTrx","Transaction"+reference);
        SuksesTrx("Duitku",reference);
        updateexpire(Waktu);

        clearSdkTask();
        super.onSuccessTransaction(status, reference, amount, Code);

        // No task flags are set here, unlike the intents that PendingTrx and SuksesTrx build.
        Intent intent = new Intent(PerpanjangActivity.this,
                MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onPendingTransaction(String status, String reference, String amount, String Code) {
        android.util.Log.d("DuitkuTrx","Transaction"+status);
        PendingTrx("Duitku",reference);
        clearSdkTask();
        super.onPendingTransaction(status, reference, amount, Code);

    }

    @Override
    public void onCancelTransaction(String status, String reference, String amount, String Code) {
        android.util.Log.d("DuitkuTrx","Transaction"+status);
        clearSdkTask();
        super.onCancelTransaction(status, reference, amount, Code);
        finish();

    }
    /**
     * Fills the DuitkuKit with everything startPayment needs: API base and endpoint paths, title,
     * amount, the invoice id, user email, phone and id, expiry period and the callback and return
     * URLs. The amount string is the same fixed price the clicked row stored in nominaltopup.
     */
    private void settingMerchant(String amount){

        User user = BaseApp.getInstance(PerpanjangActivity.this).getLoginUser();
        // Integer.parseInt throws on non-digit text; the callers pass only fixed digit strings.
        int nominal = Integer.parseInt(amount);
        callbackKit.setCallbackFromMerchant(true);
        // pass callback merchant, hint: check DuitkuCallback.java
        run(PerpanjangActivity.this);      //panggil fungsi run
        BaseKitDuitku.setBaseUrlApiDuitku("https://payment.example/api/duitku/"); //KONFIGURASI BASE URL
        BaseKitDuitku.setUrlRequestTransaction("RequestTransaction"); //KONFIGURASI URL REQUEST TRANSAKSI
        BaseKitDuitku.setUrlCheckTransaction("CheckTransaction");  //KONFIGURASI URL CHEK TRANSAKSI
        BaseKitDuitku.setUrlListPayment("ListPayment");       //Konfigurasi URL LIST PAYMENT

        duitku.setTitlePayment("Gopayment");   //NAMA PERUSAHAAN ANDA/DISPLAY YANG AKAN TAMPIL DI D-POP
        duitku.setProductDetails("GoPayment");              //NAMA PRODUK ANDA
        duitku.setPaymentAmount(nominal);                       //NOMINAL PRODUK HANYA BILANGAN BULAT TANPA KOMA (,)
        duitku.setMerchantOrderId(InvoiceID);           //ID INVOICE BERSIFAT UNIK
        duitku.setEmail(user.getEmail());                       //EMAIL USER
        duitku.setPhone(user.getPhone());                       //NO HP USER
        duitku.setAdditionalParam("driver");        //BISA ANDA ISI, BERSIFAT OPTIONAL
        duitku.setMerchantUserInfo(user.getId());       //BERSIFAT OPTIONAL
        duitku.setCustomerVaName("example.driver");              //BERSIFAT OPTIONAL
        duitku.setExpiryPeriod("60");                           //KONFIGURASI EXPIRED SAAT PROSES TRANSKASI BERLANGSUNG MENUNGGU PEMBAYARAN USER
        // One item at quantity 1 priced at the full amount, so the cart total equals the payment
        // amount; for example 150000 × 1 = 150000.
        ItemDetails itemDetails = new ItemDetails(nominal, 1, "topup");  //DETAIL PRODUK YANG AKAN TAMPIL DALAM KRANJANG BELANJA D-POP.  BISA MULTI_ARRAY
        ArrayList<ItemDetails> arrayList = new ArrayList<>();
        arrayList.add(itemDetails);
        duitku.setItemDetails(arrayList);                     //DETAIL PRODUK YANG AKAN TAMPIL DALAM KRANJANG BELANJA D-POP.
        duitku.setCallbackUrl("https://payment.example/api/duitku/callback");     //URL CALLBACK MERCHANT.
        duitku.setReturnUrl("https://payment.example/api/duitku");
    }
}
