/*
 * Shows an incoming delivery order as a full-screen overlay window from a started service and
 * settles it as accepted, rejected or timed out. onStartCommand copies the intent extras into
 * fields, allAboutLayout builds the view from them and starts a looping sound, a vibration and a
 * countdown, and moveView attaches the view. The first entry of the stored settings, when it
 * equals "ON", selects an auto-accept mode: the buttons are hidden, the accept request is sent at
 * once and the countdown is 10 s instead of 30 s. Every outcome writes flags to SettingPreference,
 * opens MainActivity (or LoginActivity) and calls stopSelf. onDestroy then releases the view, the
 * sound, the countdown and the wake lock taken in onCreate.
 */
package app.riz.anterin.d.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.LoginActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.AcceptRequestJson;
import app.riz.anterin.d.json.AcceptResponseJson;
import app.riz.anterin.d.json.FcmResponse;
import app.riz.anterin.d.json.SendFcmRequest;
import app.riz.anterin.d.models.OrderFCM;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.Utility;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FloatingWindow extends Service {
    /**
     * Rewritten on each countdown tick with the whole seconds left, and with the timeout text when
     * the countdown ends.
     */
    TextView countdown_progress;
    /**
     * Root of the overlay, inflated anew for each order; while non-null it may be attached, so
     * onStartCommand and onDestroy remove it.
     */
    private View mView;
    /**
     * Order fields copied from the intent extras; valueOrDefault keeps them non-null, numeric ones
     * default to "0" and home to "1"; hargatotal holds the computed total as a double string.
     */
    private String idtrans,fitur,iconfitur,orderfitur, ongkir,biayapesanan,diskon, hargatotal, totalharga,jarak,home, alamatasal, alamattujuan, tempat, idpelanggan, idtransmerchant,waktuorder, tokenmerchant, regid;
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Rebuilt in moveView and then changed in place by the drag listener before each
     * updateViewLayout.
     */
    WindowManager.LayoutParams mWindowsParams;
    private MediaPlayer BG;
    private CountDownTimer countDownTimer;
    /**
     * Acquired once in onCreate and released once in onDestroy, so one lock spans every order this
     * service instance shows.
     */
    private PowerManager.WakeLock wl;
    /**
     * getSetting()[0] equal to "ON" selects auto-accept mode; the accept, notif, ready, idtrans
     * and reject values written here are how outcomes are passed on.
     */
    private SettingPreference sp;
    private boolean wasInFocus = true;

    /**
     * Blank means missing: null, "" and whitespace-only such as " " give the default, while any
     * other value is returned untrimmed.
     */
    private String valueOrDefault(String value, String defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Any exception gives the fallback, so "15000" yields 15000.0 while "abc" or null yields 0
     * when 0 is passed.
     */
    private double parseDoubleSafe(String raw, double fallback) {
        try {
            return Double.parseDouble(raw);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Started-only service; binding is refused.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        sp = new SettingPreference(mContext);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when an order arrives; no
        // timeout is given, so the lock is held until onDestroy releases it.
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        wl =pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wl.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The system passes a null intent when it restarts the service; with no extras there is no
        // order to show, so it stops and asks not to be restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        idtrans = valueOrDefault(intent.getStringExtra("idtrans"), "");
        fitur = valueOrDefault(intent.getStringExtra("layanan"), "");
        iconfitur = valueOrDefault(intent.getStringExtra("icon"), "");
        // The "order_fitur" key wins when non-blank; otherwise "orderfitur" is tried, then "".
        orderfitur = valueOrDefault(intent.getStringExtra("order_fitur"), valueOrDefault(intent.getStringExtra("orderfitur"), ""));
        ongkir = valueOrDefault(intent.getStringExtra("harga"), "0");
        diskon = valueOrDefault(intent.getStringExtra("diskon"), "0");
        jarak = valueOrDefault(intent.getStringExtra("distance"), "0");
        // The default "1" is neither "4" nor "5", so allAboutLayout uses its generic layout and
        // total for orders without this extra.
        home = valueOrDefault(intent.getStringExtra("home"), "1");
        tempat = valueOrDefault(intent.getStringExtra("tempat"), "");
        biayapesanan = valueOrDefault(intent.getStringExtra("biaya"), "0");
        alamatasal = valueOrDefault(intent.getStringExtra("alamatasal"), "");
        alamattujuan = valueOrDefault(intent.getStringExtra("alamattujuan"), "");
        iconfitur = valueOrDefault(intent.getStringExtra("icon"), "");
        idpelanggan = valueOrDefault(intent.getStringExtra("idpelanggan"), "");
        idtransmerchant = valueOrDefault(intent.getStringExtra("idtransmerchant"), "");
        waktuorder = valueOrDefault(intent.getStringExtra("waktuorder"), "");
        tokenmerchant = valueOrDefault(intent.getStringExtra("tokenmerchant"), "");
        regid = valueOrDefault(intent.getStringExtra("regid"), "");
        Log.d("CekRegid", "Token : " + regid + "\nIdTrans : " + idtrans);

        // A new order replaces a prompt still showing: its view, looping sound and countdown go.
        if (mView != null)
            mWindowManager.removeView(mView);
        if (BG != null)
            BG.release();
        if (countDownTimer != null)
            countDownTimer.cancel();
        // allAboutLayout must run first: it inflates the mView that moveView attaches and reads.
        allAboutLayout(intent);
        moveView();
        // The default Service result lets the system restart the service, which arrives with the
        // null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The overlay must be taken off the window manager or it would stay on screen after the
        // service ends.
        if (mView != null)
            mWindowManager.removeView(mView);
        // the looping order sound must not outlive the service
        if (BG != null) {
            BG.stop();
            BG.release();
            BG = null;
        }
        // nor the countdown, which would still reject the answered order and reopen MainActivity
        if (countDownTimer != null)
            countDownTimer.cancel();
        // nor the wake lock, which would keep the screen on
        wl.release();
        super.onDestroy();
    }

    private void moveView() {
        // A full-screen translucent overlay; its window type follows the API level, TYPE_PHONE up
        // to Android 7.1 and TYPE_APPLICATION_OVERLAY from 8.0, where it is required.
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
        mWindowsParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
                , Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
                mWindowsParams.gravity = Gravity.CENTER;
        mWindowsParams.y = 0;
        // addView throws if the view is already attached to a window, so any existing attachment
        // is removed first.
        if (mView.getParent() != null) {
            try {
                mWindowManager.removeView(mView);
            } catch (Exception ignored) {}
        }
        mWindowManager.addView(mView, mWindowsParams);
        // Drag handler: startTime is taken when the listener is created, so touches in the first
        // 300 ms are ignored. Later, DOWN records the window and finger positions and MOVE shifts
        // the window by the finger's raw delta; e.g. window (0,0), DOWN at (100,400), MOVE to
        // (130,450) gives x=30, y=50. It always returns false, leaving the event unconsumed.
        mView.setOnTouchListener(new View.OnTouchListener() {
            long startTime = System.currentTimeMillis();
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            public boolean onTouch(View v, MotionEvent event) {
                long endTime = System.currentTimeMillis();
                if (endTime - startTime > 300) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = mWindowsParams.x;
                            initialY = mWindowsParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mWindowsParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            mWindowsParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            mWindowManager.updateViewLayout(mView, mWindowsParams);
                            break;
                    }
                    return false;
                }else {
                    return false;
                }
            }
        });
    }

    /**
     * Turns the view's local drawing rect into screen coordinates by offsetting it by the view's
     * on-screen location, then tests the raw point; a view at (50,200) sized 100x40 contains
     * (60,210) but not (160,210).
     */
    private boolean isViewInBounds(View view, int x, int y) {
        Rect outRect = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    /**
     * Reads the fields set in onStartCommand, so it must run after them; it replaces mView and
     * restarts BG and countDownTimer for the new order.
     */
    private void allAboutLayout(final Intent intent){
        LayoutInflater inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root params are ignored and the window params
        // from moveView apply.
        mView =inflater.inflate(R.layout.layout_float_order, null);
        countdown_progress =mView.findViewById(R.id.countdown_progress);
        LinearLayout llbutton = mView.findViewById(R.id.llbutton);
        LinearLayout lldisance = mView.findViewById(R.id.lldisance);
        LinearLayout llpemesanan = mView.findViewById(R.id.llBiaya);
        LinearLayout lltempat = mView.findViewById(R.id.lltempat);
        TextView txtbelanja = mView.findViewById(R.id.txtBiaya);
        TextView Layanan = mView.findViewById(R.id.Layanan);
        TextView AlamatAsal = mView.findViewById(R.id.alamatasal);
        TextView AlamatTujuan = mView.findViewById(R.id.alamattujuan);
        TextView layanandes = mView.findViewById(R.id.layanandes);
        TextView txtOngkir = mView.findViewById(R.id.txtOngkir);
        TextView distance = mView.findViewById(R.id.distance);
        TextView Totalbiaya = mView.findViewById(R.id.Totalbiaya);
        TextView tOngkir  = mView.findViewById(R.id.tOngkir);
        TextView Tempat  = mView.findViewById(R.id.txtTempat);
        ImageView imagefitur = mView.findViewById(R.id.imagefitur);
        Button AcceptOrder = mView.findViewById(R.id.AcceptOrder);
        Button CancelOrder = mView.findViewById(R.id.CancelOrder);
        // The discount row is hidden only when the text is exactly "0"; "0.0" or "00" keeps it
        // visible.
        if (!diskon.matches("")){
            if (diskon.equalsIgnoreCase("0")) {
                lldisance.setVisibility(View.GONE);
            }
        }
        // Order type "4" shows the order-cost row and "5" shows the place row and relabels the fee
        // row; other types keep the layout's defaults.
        if (home.equalsIgnoreCase("4")){
            llpemesanan.setVisibility(View.VISIBLE);
            Utility.currencyTXT(txtbelanja,biayapesanan,mContext);
        }
        if (home.equalsIgnoreCase("5")){
            lltempat.setVisibility(View.VISIBLE);
            tOngkir.setText("Biaya Pesanan");
            Tempat.setText(tempat);
        }
        // The icon name is appended to the image base path; the placeholder shows while loading
        // and on any load error, including a blank name.
        Picasso.get().load("https://app.example/images/fitur/"+iconfitur).placeholder(R.drawable.placereward).error(R.drawable.placereward).into(imagefitur);
        layanandes.setText("#"+idtrans);
        Layanan.setText(fitur);
        distance.setText(jarak);
        // Unparseable amounts count as 0. For type "4" the total is fee + order cost − discount,
        // e.g. 10000 + 25000 − 5000 = 30000.0; otherwise it is fee − discount, e.g. 10000 − 2000 =
        // 8000.0, stored as the string "8000.0".
        double hrgOngkir = parseDoubleSafe(ongkir, 0);
        double hrgDiskon = parseDoubleSafe(diskon, 0);
        double totalharga;
        if (home.equalsIgnoreCase("4")) {
            double biayabelanja = parseDoubleSafe(biayapesanan, 0);
            totalharga = hrgOngkir + biayabelanja - hrgDiskon;
            hargatotal = String.valueOf(totalharga);
            // For types "4" and "5" the two address labels are filled crosswise: the origin label
            // shows alamattujuan and the destination label shows alamatasal.
            AlamatAsal.setText(alamattujuan);
            AlamatTujuan.setText(alamatasal);
        }else if (home.equalsIgnoreCase("5")){
            totalharga = hrgOngkir - hrgDiskon;
            hargatotal = String.valueOf(totalharga);
            AlamatAsal.setText(alamattujuan);
            AlamatTujuan.setText(alamatasal);
        }else {
            totalharga = hrgOngkir - hrgDiskon;
            hargatotal = String.valueOf(totalharga);
            AlamatAsal.setText(alamatasal);
            AlamatTujuan.setText(alamattujuan);
        }
        Utility.currencyTXT(Totalbiaya, hargatotal, mContext);
        Utility.currencyTXT(txtOngkir, ongkir, mContext);
        // Auto-accept mode hides both buttons; further down the whole button row is hidden too.
        if (sp.getSetting()[0].equalsIgnoreCase("ON")) {
            AcceptOrder.setVisibility(View.GONE);
            CancelOrder.setVisibility(View.GONE);
        }

        AcceptOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getaccept(intent);
            }
        });

        // Reject: records the rejection and stops the service. stopSelf does not end the service
        // at once, so the activity start still runs; NEW_TASK is required to start an activity
        // from a service context.
        CancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp.updateAccept("0");
                markOrderRejectedLocally();
                stopSelf();
                Intent i = new Intent(mContext, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        // In auto mode the accept request is sent while the prompt is still being built; the reply
        // is asynchronous, so the sound and countdown below still start and run until it arrives.
        if (sp.getSetting()[0].equalsIgnoreCase("ON")) {
            llbutton.setVisibility(View.GONE);
            getaccept(intent);
        }
        // The sound loops until a countdown finishes, a new order or onDestroy stops and releases it.
        BG = MediaPlayer.create(getBaseContext(), R.raw.orderan);
        BG.setLooping(true);
        BG.setVolume(100,100);
        BG.start();
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 2000 ms; requireNonNull throws if the device gives no vibrator
        // service.
        Objects.requireNonNull(v).vibrate(2000);
        if (sp.getSetting()[0].equalsIgnoreCase("ON")) {
            // Auto mode gives 10 s. Ticks each second show the whole seconds left, e.g. 9400 ms
            // left shows 9. On finish the order counts as rejected, the sound stops and
            // MainActivity reopens.
            countDownTimer = new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {
                    countdown_progress.setText((millisUntilFinished / 1000 + " detik"));
                }
                public void onFinish() {
                    if (BG != null && BG.isPlaying()) {
                        BG.stop();
                    }
                    countdown_progress.setText("Waktu Habis!");
                    markOrderRejectedLocally();
                    try {
                        stopSelf();
                        // CLEAR_TOP and CLEAR_TASK with NEW_TASK start MainActivity in a fresh
                        // task, dropping any activities left in the old one.
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }else {
            // Manual mode: same handling as the auto-mode countdown, but the driver gets 30 s to
            // tap a button.
            countDownTimer = new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                    countdown_progress.setText((millisUntilFinished / 1000 + " detik"));
                }
                public void onFinish() {
                    if (BG != null && BG.isPlaying()) {
                        BG.stop();
                    }
                    countdown_progress.setText("Waktu Habis!");
                    markOrderRejectedLocally();
                    try {
                        stopSelf();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
    /**
     * Needs a stored login: the phone number and stored password become the API credentials, and
     * the request carries the user id and the current idtrans.
     */
    private void getaccept(Intent intent) {
        final User mUser = BaseApp.getInstance(FloatingWindow.this).getLoginUser();
        // Without a stored user no request can be made, so the driver is sent to login and the
        // prompt closes.
        if (mUser == null) {
            Toast.makeText(mContext, "Sesi login tidak valid.", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(mContext, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            stopSelf();
            return;
        }

        final String nohp = mUser.getNoTelepon();
        final String jwt_token = mUser.getPassword();
        //Membuat Retrofit
        DriverService userService = ServiceGenerator.createService(DriverService.class, nohp, jwt_token);
        AcceptRequestJson param = new AcceptRequestJson();
        param.setId(mUser.getId());
        param.setIdtrans(idtrans);
        // Retrofit on Android delivers these callbacks on the main thread, so the views, toasts
        // and activity starts below run there.
        userService.accept(param).enqueue(new Callback<AcceptResponseJson>() {
            @Override
            public void onResponse(Call<AcceptResponseJson> call, Response<AcceptResponseJson> response) {
                // A non-2xx reply changes nothing, so the prompt and countdown stay and the
                // timeout can still mark the order rejected.
                if (response.isSuccessful()) {
                    Log.d("GetAccept", response.body().getMessage());
                    // Only the message "berhasil", in any case, counts as accepted; every other
                    // message goes to the else branch below.
                    if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("berhasil")) {
                        // the order is taken, so the countdown must not time it out as rejected
                        countDownTimer.cancel();
                        // Auto mode notifies the customer, then waits 5 s with the prompt still
                        // shown before it sets accept "1" and ready "0" and opens MainActivity;
                        // manual mode writes its flags and leaves at once.
                        if (sp.getSetting()[0].equalsIgnoreCase("ON")) {
                            sp.updateNotif("OFF");
                            BaseApp.getInstance(mContext).getLoginUser();
                            Utility.DeviceNotif(mContext, idpelanggan, idtrans, mUser.getId(),2,"Pesanan Kamu Sudah Diterima");
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    sp.updateAccept("1");
                                    sp.UpdateIsReady("0");
                                    Intent i = new Intent(mContext, MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    stopSelf();
                                }
                            }, 5000);
                        }else{
                            sp.updateAccept("0");
                            sp.updateNotif("OFF");
                            sp.UpdateIsReady("0");
                            BaseApp.getInstance(mContext).getLoginUser();
                            Utility.DeviceNotif(mContext, idpelanggan, idtrans, mUser.getId(),2,"Pesanan Kamu Sudah Diterima");
                            Intent i = new Intent(mContext, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            stopSelf();
                        }
                    } else {
                        // Any message containing "cancel" in any case (which covers "canceled")
                        // records the order as rejected with a fixed toast; other messages are
                        // shown as received.
                        sp.updateAccept("0");
                        sp.updateNotif("OFF");
                        String message = response.body().getMessage();
                        if (message != null && (message.equalsIgnoreCase("canceled") || message.toLowerCase().contains("cancel"))) {
                            markOrderRejectedLocally();
                            Toast.makeText(mContext, "Pesanan sudah dibatalkan customer.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                        Intent i = new Intent(mContext, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        stopSelf();
                    }
                }
            }

            @Override
            public void onFailure(Call<AcceptResponseJson> call, Throwable t) {
                // A failed call only resets the notif and accept flags and returns to
                // MainActivity; unlike a timeout, no rejection is recorded.
                Log.d("GetAccept", t.getMessage());
                Toast.makeText(mContext,"Error Connection!",Toast.LENGTH_SHORT).show();
                sp.updateNotif("OFF");
                sp.updateAccept("0");
                Intent i = new Intent(mContext, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                stopSelf();
            }
        });
    }

    /**
     * Stores the current idtrans with the reject flag "1"; called on the reject button, on timeout
     * and when the server says the order was cancelled.
     */
    private void markOrderRejectedLocally() {
        if (sp != null) {
            sp.updateIdtrans(idtrans);
            sp.updateIsreject("1");
        }
    }

    /**
     * Posts a data payload for the given registration token through the API, with id "1"; it sends
     * nothing when no user is stored.
     */
    private void sendMessageToDriver(String RegIDTujuan, OrderFCM response) {
        final User mUser = BaseApp.getInstance(mContext).getLoginUser();
        if (mUser == null) {
            return;
        }

        final String nohp = mUser.getNoTelepon();
        final String jwt_token = mUser.getPassword();
        DriverService userService = ServiceGenerator.createService(DriverService.class, nohp, jwt_token);
        SendFcmRequest param = new SendFcmRequest();
        param.setId("1");
        param.setToken(RegIDTujuan);
        param.setData(response);
        userService.fcmnotif(param).enqueue(new Callback<FcmResponse>() {
            @Override
            public void onResponse(Call<FcmResponse> call, Response<FcmResponse> response) {
                if (response.isSuccessful()) {
                    // The sound stops on any successful HTTP reply, before the message is checked.
                    if (BG.isPlaying()) {BG.stop();}
                    android.util.Log.d("ServiceFcm",response.body().getMessage());
                    if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("sukses")){
                        android.util.Log.d("ServiceFcm",response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<FcmResponse> call, Throwable t) {
                Log.e("ServiceFcm",t.getMessage());
            }
        });
    }
}
