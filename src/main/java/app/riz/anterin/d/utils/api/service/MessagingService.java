/*
 * Receives Firebase Cloud Messaging pushes for the driver side of the app and turns them into
 * notifications, local broadcasts, activity launches and a restart of the FloatingWindow service.
 * onMessageReceived first offers each message to handleGenericPush, which takes any message
 * carrying a push_type and builds its notification from resolveChannelId, resolveSoundUri,
 * ensureChannel, buildTargetIntent and downloadBitmap. Only messages it declines reach
 * messageHandler, which dispatches on the "type" data key. For type "1", an order passes through
 * rejection, balance and gender filters in messageHandler and notification before AdaOrderan
 * broadcasts it, may post an automatic accept through sendMessageToDriver, and starts
 * FloatingWindow. The SettingPreference in sp is read by array index throughout, and the logged-in
 * User from BaseApp gates most branches.
 */
package app.riz.anterin.d.utils.api.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.ChatActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.activity.SplashActivity;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.FcmResponse;
import app.riz.anterin.d.json.SendFcmRequest;
import app.riz.anterin.d.models.OrderFCM;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.service.FloatingWindow;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.api.ServiceGenerator;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The running service keeps its fields between messages, so sp, JenisKelamin, notifManager and
 * mbuilder carry values from one push to the next.
 */
public class MessagingService extends FirebaseMessagingService {

    //notif order
    private String  JenisKelamin = "Male";
    public static final String BROADCAST_ACTION = "app.riz.anterin.d";
    public static final String BROADCAST_ORDER = "order";
    /**
     * Both are built in onCreate, but only intentOrder is sent, by intentToOrder. The same
     * instance is reused, so extras from earlier calls stay on it unless a later bundle overwrites
     * them.
     */
    Intent intent, intentOrder;
    long millisecond;
    SettingPreference sp;
    private static final String CHANNEL_SYSTEM = "channel_system";
    private static final String CHANNEL_CHAT = "channel_chat";
    private static final String CHANNEL_ORDER = "channel_order";
    private static final String CHANNEL_PROMO = "channel_promo";
    /**
     * Action of the local broadcast for data-only pushes. Receivers must register through
     * LocalBroadcastManager, not the system, to get it.
     */
    private static final String PUSH_DATA_ONLY_ACTION = "app.riz.anterin.d.PUSH_DATA_ONLY";

    /**
     * CHANNEL_NAME and CHANNEL_ID are the channel name and id used by NotifikasiHandle.
     */
    private final static String CHANNEL_NAME = "riz.anterin_Channel";
    private final static String CHANNEL_ID = "riz.anterin_Id";
    /**
     * ChatResponse fetches this manager lazily and keeps it for later calls.
     */
    private NotificationManager notifManager;
    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(BROADCAST_ACTION);
        intentOrder = new Intent(BROADCAST_ORDER);
        millisecond = 20000;
        // messageHandler also recreates sp when it is null, so handling does not depend on this
        // line having run.
        sp = new SettingPreference(this);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d("newToken",token);
        // Saved under key "token" in the private preferences file also named "token", which is
        // where getToken_2 reads it back.
        getSharedPreferences("token", MODE_PRIVATE).edit().putString("token", token).apply();
    }

    //ambil token fcm firebase
    public static String getToken_2(Context context) {
        // Returns the string "empty" until onNewToken has stored a token, so callers must compare
        // against that value rather than null.
        return context.getSharedPreferences("token", MODE_PRIVATE).getString("token", "empty");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Any message whose data has a non-blank push_type is taken here and never reaches the
        // type-based handling below, even when posting its notification fails.
        if (handleGenericPush(remoteMessage)) {
            return;
        }
        // Any exception thrown while handling is logged and swallowed, so one bad message does not
        // crash the service. One example is a null getNotification() in NotifikasiHandle.
        try {
            messageHandler(remoteMessage);
        } catch (Exception e) {
            Log.e("MessagingService", "messageHandler error: " + e.getMessage());
        }
    }

    private void messageHandler(RemoteMessage remoteMessage){
        // Most branches below do nothing when no user is logged in. The empty-type and default
        // branches still post a notification.
        User user = BaseApp.getInstance(this).getLoginUser();
        if(sp == null){
            sp = new SettingPreference(this);
        }
        String type = getData(remoteMessage,"type","");
        // A message with no "type" key, or an empty one, is treated as a plain notification.
        if(type.isEmpty()){
            NotifikasiHandle(remoteMessage);
        }else{
            switch (type) {
                case "1":
                    if (user != null) {
                        String incomingIdTransaksi = getData(remoteMessage, "id_transaksi", "");
                        // Drops a type "1" order when setting 31 is "1" and the order's
                        // id_transaksi equals the id stored at index 30, ignoring case. The break
                        // only leaves the switch, so the "Orderan" broadcast below is still sent.
                        if ("1".equalsIgnoreCase(sp.getSetting()[31])
                                && !incomingIdTransaksi.isEmpty()
                                && incomingIdTransaksi.equalsIgnoreCase(sp.getSetting()[30])) {
                            Log.d("OrderFilter", "Order di-skip karena sudah direject sebelumnya: " + incomingIdTransaksi);
                            break;
                        }
                        String resp = getData(remoteMessage,"response","");
                        // A non-empty "response" means this push answers an order rather than
                        // offering one. It plays the alert and restarts MainActivity in a fresh
                        // task.
                        if (!resp.isEmpty()) {
                            playSound();
                            intentCancel();
                        } else {
                            // Setting 1 is either "Unlimited", which skips the price check, or a
                            // number that must exceed the order price. In both cases setting 2
                            // must be "ON" for the order to go on.
                            if("Unlimited".equalsIgnoreCase(sp.getSetting()[1])){
                                if("ON".equalsIgnoreCase(sp.getSetting()[2])){
                                    notification(remoteMessage);
                                }
                            }else{
                                // With setting 1 at "50000", a price of "45000" passes and "50000"
                                // fails, because the comparison is strict. A non-numeric setting
                                // parses to 0, so no positive price passes. A missing or
                                // non-numeric price becomes 0 and passes for any positive balance.
                                double uangBelanja = parseDoubleSafe(sp.getSetting()[1], 0);
                                double price = parseDoubleSafe(getData(remoteMessage,"price","0"), 0);
                                if(uangBelanja > price ){
                                    if("ON".equalsIgnoreCase(sp.getSetting()[2])){
                                        notification(remoteMessage);
                                    }
                                }
                            }
                        }
                    }

                    break;
                case "10":
                    if(user != null){
                        ChatResponse(remoteMessage);
                    }
                    break;
                case "2":
                    if(user != null){
                        chat(remoteMessage);
                    }
                    break;
                case "3":
                    if(user != null){
                        otherHandler(remoteMessage);
                    }
                    break;
                case "4":
                case "5":
                    if(user != null){
                        // The notification is posted first; then intentCancel clears the task and
                        // starts MainActivity.
                        otherHandler2(remoteMessage);
                        intentCancel();
                    }
                    break;
                default:
                    NotifikasiHandle(remoteMessage);
                    break;
            }
            // Sent for every non-empty type, including orders filtered out above, so listeners
            // hear of each typed message whether or not it was shown.
            Intent in = new Intent("Orderan");
            in.putExtra("tipe",type);
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }

    }

    /**
     * Returns the fallback when the message, its data map or the key is missing. For example,
     * getData(msg, "price", "0") on a message without "price" gives "0", so the result is null
     * only if the fallback is null.
     */
    private String getData(RemoteMessage remoteMessage, String key, String fallback) {
        if (remoteMessage == null || remoteMessage.getData() == null) {
            return fallback;
        }
        String value = remoteMessage.getData().get(key);
        return value == null ? fallback : value;
    }

    /**
     * Double.parseDouble throws NumberFormatException for text such as "" or "abc" and
     * NullPointerException for null. Both give the fallback, while "12.5" gives 12.5.
     */
    private double parseDoubleSafe(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private void intentCancel(){
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK removes the
        // activities already in the app's task before MainActivity starts.
        Intent inten = new Intent(getBaseContext(),MainActivity.class);
        inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(inten);
    }

    /**
     * Shows the title and message of a type "4" or "5" push. Tapping it opens SplashActivity in a
     * cleared task.
     */
    private void otherHandler2(RemoteMessage remoteMessage) {
        NotificationCompat.Builder mBuilder;
        String NOTIFICATION_CHANNEL_ID = "notify_001";



        Intent intentpusat = new Intent(getApplicationContext(), SplashActivity.class);
        intentpusat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so both branches set
        // FLAG_IMMUTABLE. Older versions also get FLAG_ONE_SHOT, so the intent can fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intentpusat, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intentpusat, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(remoteMessage.getData().get("title"));
        bigText.bigText(remoteMessage.getData().get("message"));

        // "notify_001" only matters before Android 8. From Android 8 the builder's channel is
        // replaced by "customer" below.
        mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(remoteMessage.getData().get("title"));
        mBuilder.setContentText(remoteMessage.getData().get("message"));
        mBuilder.setStyle(bigText);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "customer";
            // createNotificationChannel does not throw when the id already exists, so this runs on
            // every message.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Channel customer",
                    NotificationManager.IMPORTANCE_HIGH);
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
            mBuilder.setChannelId(channelId);
        }
        // Id 0 is shared with otherHandler, chat and NotifikasiHandle. Each of these replaces
        // whatever notification the others last posted under that id.
        Objects.requireNonNull(notificationManager).notify(0, mBuilder.build());
    }

    /**
     * Builds the same notification as otherHandler2, but for type "3" pushes. Tapping it opens
     * MainActivity, and no restart follows.
     */
    private void otherHandler(RemoteMessage remoteMessage){
        NotificationCompat.Builder mBuilder;
        String NOTIFICATION_CHANNEL_ID = "notify_001";



        Intent intentpusat = new Intent(getApplicationContext(), MainActivity.class);
        intentpusat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intentpusat, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intentpusat, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(remoteMessage.getData().get("title"));
        bigText.bigText(remoteMessage.getData().get("message"));

        mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(remoteMessage.getData().get("title"));
        mBuilder.setContentText(remoteMessage.getData().get("message"));
        mBuilder.setStyle(bigText);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "customer";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Channel customer",
                    NotificationManager.IMPORTANCE_HIGH);
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
            mBuilder.setChannelId(channelId);
        }
        Objects.requireNonNull(notificationManager).notify(0, mBuilder.build());
    }

    /**
     * Shows a type "2" chat message titled with the sender's "name". Tapping it opens ChatActivity
     * with the conversation's ids and tokens.
     */
    private void chat(RemoteMessage remoteMessage){
        String NOTIFICATION_CHANNEL_ID = "notify_001";
        NotificationCompat.Builder mBuilder;
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Sender and receiver are swapped so that ChatActivity opens from the recipient's side:
        // the incoming receiverid becomes this user's senderid.
        intent.putExtra("senderid", remoteMessage.getData().get("receiverid"));
        intent.putExtra("receiverid", remoteMessage.getData().get("senderid"));
        intent.putExtra("name", remoteMessage.getData().get("name"));
        intent.putExtra("tokendriver",remoteMessage.getData().get("tokendriver"));
        // The push's tokenuser is passed under both "tokenku" and "token".
        intent.putExtra("tokenku",remoteMessage.getData().get("tokenuser"));
        intent.putExtra("token",remoteMessage.getData().get("tokenuser"));
        intent.putExtra("pic",remoteMessage.getData().get("pic"));
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 is reused on every call, so FLAG_UPDATE_CURRENT replaces the extras
            // of an existing matching PendingIntent with this message's ids and tokens.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(remoteMessage.getData().get("name"));
        bigText.bigText(remoteMessage.getData().get("message"));

        mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(remoteMessage.getData().get("name"));
        mBuilder.setContentText(remoteMessage.getData().get("message"));
        mBuilder.setStyle(bigText);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "customer";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Channel customer",
                    NotificationManager.IMPORTANCE_HIGH);
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
            mBuilder.setChannelId(channelId);
        }
        Objects.requireNonNull(notificationManager).notify(0, mBuilder.build());
    }



    /**
     * Filters an order offer by gender and forwards it through DataOrder when it passes.
     */
    private void notification(RemoteMessage remoteMessage){
        User user = BaseApp.getInstance(this).getLoginUser();
        if(user == null){
            return;
        }
        // Maps "jenis" as follows: "Laki-Laki" becomes "Male", "Perempuan" becomes "Female", and
        // anything else, including a missing key, becomes "Semua".
        String JenisK = getData(remoteMessage,"jenis","Semua");
        if (JenisK.equalsIgnoreCase("Laki-Laki")) {
            JenisKelamin = "Male";
        } else if(JenisK.equalsIgnoreCase("Perempuan")) {
            JenisKelamin = "Female";
        }else{
            JenisKelamin = "Semua";
        }
        boolean shouldProcessOrder = false;
        String homeValue = getData(remoteMessage,"home","");
        // Home "4" or "2" bypasses the gender filter. Otherwise, setting 21 "0" accepts only
        // orders whose jenis resolved to "Semua", and "1" accepts only orders matching the user's
        // gender, ignoring case. For example, setting "1" with jenis "Perempuan" and gender
        // "female" passes, while setting "0" with jenis "Laki-Laki" is dropped. Any other setting
        // value drops every order the home bypass does not cover.
        if (homeValue.equalsIgnoreCase("4") || homeValue.equalsIgnoreCase("2")) {
            shouldProcessOrder = true;
        } else if (sp.getSetting()[21].equalsIgnoreCase("0") && JenisKelamin.equalsIgnoreCase("Semua")) {
            shouldProcessOrder = true;
        } else if (sp.getSetting()[21].equalsIgnoreCase("1") && JenisKelamin.equalsIgnoreCase(user.getGender())) {
            shouldProcessOrder = true;
        }

        if(shouldProcessOrder){
            DataOrder(remoteMessage);
        }
        Log.d("CekJenis",sp.getSetting()[21]+","+JenisKelamin+","+user.getGender());
    }

    /**
     * Sends the order to in-process receivers under action "Order". Some keys are renamed:
     * kredit_promo becomes "diskon" and reg_id_pelanggan becomes "regid". Absent numeric fields
     * default to "0", home to "1" and jenis to "Semua". AdaOrderan sets the same keys on the
     * FloatingWindow intent, so both lists must stay in step.
     */
    private void SendServiceOrder(RemoteMessage remoteMessage){
        Intent intentOrder = new Intent("Order");
        intentOrder.putExtra("isorder",true);
        intentOrder.putExtra("idtrans",getData(remoteMessage,"id_transaksi",""));
        intentOrder.putExtra("orderfitur",getData(remoteMessage,"order_fitur",""));
        intentOrder.putExtra("startlat",getData(remoteMessage,"start_latitude","0"));
        intentOrder.putExtra("startlng",getData(remoteMessage,"start_longitude","0"));
        intentOrder.putExtra("endlat",getData(remoteMessage,"end_latitude","0"));
        intentOrder.putExtra("endlng",getData(remoteMessage,"end_longitude","0"));
        intentOrder.putExtra("harga",getData(remoteMessage,"harga","0"));
        intentOrder.putExtra("diskon",getData(remoteMessage,"kredit_promo","0"));
        intentOrder.putExtra("biaya",getData(remoteMessage,"biaya","0"));
        intentOrder.putExtra("layanan",getData(remoteMessage,"layanan",""));
        intentOrder.putExtra("distance",getData(remoteMessage,"distance","0"));
        intentOrder.putExtra("pakai_wallet",getData(remoteMessage,"pakai_wallet","false"));
        intentOrder.putExtra("alamatasal",getData(remoteMessage,"alamat_asal",""));
        intentOrder.putExtra("alamattujuan",getData(remoteMessage,"alamat_tujuan",""));
        intentOrder.putExtra("idpelanggan",getData(remoteMessage,"id_pelanggan",""));
        intentOrder.putExtra("idtransmerchant",getData(remoteMessage,"id_trans_merchant",""));
        intentOrder.putExtra("waktuorder",getData(remoteMessage,"waktu_order",""));
        intentOrder.putExtra("tokenmerchant",getData(remoteMessage,"token_merchant",""));
        intentOrder.putExtra("regid",getData(remoteMessage,"reg_id_pelanggan",""));
        intentOrder.putExtra("home",getData(remoteMessage,"home","1"));
        intentOrder.putExtra("tempat",getData(remoteMessage,"tempat",""));
        intentOrder.putExtra("jenis",getData(remoteMessage,"jenis","Semua"));
        intentOrder.putExtra("icon",getData(remoteMessage,"icon",""));
        intentOrder.putExtra("metode",getData(remoteMessage,"metode","0"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentOrder);
    }

    private void DataOrder(RemoteMessage remoteMessage){
        if(getData(remoteMessage,"pakai_wallet","false").equalsIgnoreCase("true")){
            AdaOrderan(remoteMessage);
        }else{
            AdaOrderan(remoteMessage);
        }
    }

    /**
     * Posts an OrderFCM through the backend's fcmnotif call, authenticated with the logged-in
     * user's phone number and password. regIDTujuan is the FCM token of the recipient, and the
     * request id is fixed at "1".
     */
    private void sendMessageToDriver(String regIDTujuan, OrderFCM response){
        SendFcmRequest param;
        User login = BaseApp.getInstance(MessagingService.this).getLoginUser();
        if(login == null){
            return;
        }
        DriverService service = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());
        param= new SendFcmRequest();
        param.setId("1");
        param.setToken(regIDTujuan);
        param.setData(response);
        // The call is asynchronous: it returns at once and the outcome is only logged, so callers
        // get no signal of delivery.
        service.fcmnotif(param).enqueue(new Callback<FcmResponse>() {
            @Override
            public void onResponse(@NonNull Call<FcmResponse> call, @NonNull Response<FcmResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("ServiceFcm", response.body().getMessage());
                    if(Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("sukses")){
                        Log.d("ServiceFcm", response.body().getMessage());
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<FcmResponse> call, @NonNull Throwable t) {
                Log.e("ServiceFcm", t.getMessage());
            }
        });
    }

    /**
     * Broadcasts the order, may answer it automatically, and then shows it in FloatingWindow.
     */
    private void AdaOrderan(RemoteMessage remoteMessage) {
        SendServiceOrder(remoteMessage);
        Log.d("CekFitur",getData(remoteMessage,"reg_id_pelanggan",""));

            // When setting 27 is "1", an accept with response "2" is sent at once. For home "4",
            // the merchant token gets it first, with the invoice built as "INV-" plus id_transaksi
            // and id_trans_merchant ("12" and "7" give "INV-127"). The customer's reg id then gets
            // the same object. Other home values send only to the customer.
            if(sp.getSetting()[27].equalsIgnoreCase("1")){
                User login = BaseApp.getInstance(MessagingService.this).getLoginUser();
                // A login is required because the accept carries the driver's id and the request
                // uses that user's credentials.
                if(login == null){
                    return;
                }
                OrderFCM orderfcm = new OrderFCM();
                orderfcm.id_driver = login.getId();
                orderfcm.id_transaksi = getData(remoteMessage,"id_transaksi","");
                orderfcm.response = "2";
                if(getData(remoteMessage,"home","").equalsIgnoreCase("4")){
                    orderfcm.desc = getString(R.string.foodaccept);
                    orderfcm.id_pelanggan = getData(remoteMessage,"reg_id_pelanggan","");
                    orderfcm.invoice = "INV-"+getData(remoteMessage,"id_transaksi","")+getData(remoteMessage,"id_trans_merchant","");
                    orderfcm.ordertime = getData(remoteMessage,"waktu_order","");
                    sendMessageToDriver(getData(remoteMessage,"token_merchant",""),orderfcm);
                }else{
                    orderfcm.desc = getString(R.string.notification_start);
                }
                sendMessageToDriver(getData(remoteMessage,"reg_id_pelanggan",""),orderfcm);
            }

        Intent intent = new Intent(MessagingService.this, FloatingWindow.class);
        intent.putExtra("isorder",true);
        intent.putExtra("idtrans",getData(remoteMessage,"id_transaksi",""));
        intent.putExtra("orderfitur",getData(remoteMessage,"order_fitur",""));
        intent.putExtra("startlat",getData(remoteMessage,"start_latitude","0"));
        intent.putExtra("startlng",getData(remoteMessage,"start_longitude","0"));
        intent.putExtra("endlat",getData(remoteMessage,"end_latitude","0"));
        intent.putExtra("endlng",getData(remoteMessage,"end_longitude","0"));
        intent.putExtra("harga",getData(remoteMessage,"harga","0"));
        intent.putExtra("pakai_wallet",getData(remoteMessage,"pakai_wallet","false"));
        intent.putExtra("diskon",getData(remoteMessage,"kredit_promo","0"));
        intent.putExtra("biaya",getData(remoteMessage,"biaya","0"));
        intent.putExtra("layanan",getData(remoteMessage,"layanan",""));
        intent.putExtra("distance",getData(remoteMessage,"distance","0"));
        intent.putExtra("alamatasal",getData(remoteMessage,"alamat_asal",""));
        intent.putExtra("alamattujuan",getData(remoteMessage,"alamat_tujuan",""));
        intent.putExtra("idpelanggan",getData(remoteMessage,"id_pelanggan",""));
        intent.putExtra("idtransmerchant",getData(remoteMessage,"id_trans_merchant",""));
        intent.putExtra("waktuorder",getData(remoteMessage,"waktu_order",""));
        intent.putExtra("tokenmerchant",getData(remoteMessage,"token_merchant",""));
        intent.putExtra("regid",getData(remoteMessage,"reg_id_pelanggan",""));
        intent.putExtra("home",getData(remoteMessage,"home","1"));
        intent.putExtra("tempat",getData(remoteMessage,"tempat",""));
        intent.putExtra("jenis",getData(remoteMessage,"jenis","Semua"));
        intent.putExtra("icon",getData(remoteMessage,"icon",""));
        intent.putExtra("metode",getData(remoteMessage,"metode","0"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // stopService ends a started FloatingWindow, so startService creates it again with this
        // order's extras.
        stopService(intent);
        startService(intent);
    }




    /**
     * Merges the bundle into the shared intentOrder and sends it as a system-wide broadcast, not a
     * local one.
     */
    private void intentToOrder(Bundle bundle){
        intentOrder.putExtras(bundle);
        sendBroadcast(intentOrder);
    }

    /**
     * Plays the bundled notifikasi sound once and vibrates for 2000 ms. The completion listener
     * releases each player once playback ends.
     */
    private void playSound(){
        MediaPlayer BG =   MediaPlayer.create(getBaseContext(), R.raw.notifikasi);
        BG.setLooping(false);
        BG.setVolume(100,100);
        BG.setOnCompletionListener(MediaPlayer::release);
        BG.start();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Objects.requireNonNull(v).vibrate(2000);
    }

    /**
     * Cancels this app's notification posted under id 100.
     */
    public void cancelIncomingCallNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Objects.requireNonNull(notificationManager).cancel(100);
    }

    NotificationCompat.Builder mbuilder;
    /**
     * Shows a plain notification from the message's notification payload, so getNotification()
     * must not be null. The whole body runs only on Android 8 and later; on older versions nothing
     * is shown.
     */
    private void NotifikasiHandle(RemoteMessage remoteMessage){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "riz.anterin_Channel";
            String description = "riz.anterin";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mchannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mchannel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mchannel);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            }



            Uri sound = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.notifpoint);

            // String.valueOf turns a null body into the text "null". Html.fromHtml renders tags in
            // the body, in legacy mode for the collapsed text and compact mode for the expanded
            // text.
            mbuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(Html.fromHtml(String.valueOf(remoteMessage.getNotification().getBody()), Html.FROM_HTML_MODE_LEGACY))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                    .setStyle(new NotificationCompat.BigTextStyle().
                            bigText(Html.fromHtml(String.valueOf(remoteMessage.getNotification().getBody()), Html.FROM_HTML_MODE_COMPACT)))
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(sound)
                    .setContentIntent(pendingIntent);

            // This assigns the field notificationManager, not the local variable of the same name
            // declared above.
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);

                //Set notification channel ID, the same ID is required when sending notification
                mbuilder.setChannelId(CHANNEL_ID);
            }
            // Id 0 is shared with chat, otherHandler and otherHandler2, so this replaces their
            // last notification.
            Objects.requireNonNull(notificationManager).notify(0, mbuilder.build());
        }
    }

    /**
     * Handles type "10". It first tells open screens through the "Chat" local broadcast, then
     * posts notification 1004 on channel driver_Id.
     */
    private void ChatResponse(RemoteMessage remoteMessage){
        Log.d("ResponChat",remoteMessage.getData().get("type"));
        Intent intentservice = new Intent("Chat");
        intentservice.putExtra("idtrans",remoteMessage.getData().get("idtrans"));
        intentservice.putExtra("id",remoteMessage.getData().get("id"));
        intentservice.putExtra("nama",remoteMessage.getData().get("nama"));
        intentservice.putExtra("foto",remoteMessage.getData().get("foto"));
        intentservice.putExtra("token",remoteMessage.getData().get("token"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentservice);
        String name = "driver_chat";
        String id = "driver_Id";
        String description = "driver_channel";
        String judul = "Pesan";
        String pesan = remoteMessage.getData().get("message");
        NotificationChannel mChannel;
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder;
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel is created only when missing, so its vibration pattern and light color
            // are set the first time only. Android keeps those channel settings once the channel
            // exists.
            mChannel = notifManager.getNotificationChannel(id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                // The pattern alternates off and on times in milliseconds, starting with a 100 ms
                // wait.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(this, id);

            Intent intent = new Intent(this, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("idtrans",remoteMessage.getData().get("idtrans"));
            intent.putExtra("id",remoteMessage.getData().get("id"));
            intent.putExtra("nama",remoteMessage.getData().get("nama"));
            intent.putExtra("foto",remoteMessage.getData().get("foto"));
            intent.putExtra("token",remoteMessage.getData().get("token"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            }

            // DEFAULT_ALL turns on the default sound, vibration and lights.
            builder.setContentTitle(judul)
                    .setSmallIcon(R.drawable.logo)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentText(pesan)
                    .setTicker(pesan)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // Before Android 8, tapping opens MainActivity rather than ChatActivity and carries no
            // chat extras.
            builder = new NotificationCompat.Builder(this);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            }


            builder.setContentTitle(judul)
                    .setSmallIcon(R.drawable.logo)
                    .setContentText(pesan)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(pesan)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        Notification notification = builder.build();

        // The fixed id 1004 means each new chat notification replaces the previous one instead of
        // stacking.
        notifManager.notify(1004, notification);
    }

    /**
     * Returns true when this method takes the message, which happens whenever the data has a
     * non-blank push_type. Returning false hands the message to messageHandler.
     */
    private boolean handleGenericPush(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        if (data == null || data.isEmpty()) {
            return false;
        }
        String pushType = data.get("push_type");
        if (pushType == null || pushType.trim().isEmpty()) {
            return false;
        }

        String deliveryMode = data.get("delivery_mode");
        // A data-only push posts nothing. Every data entry is copied as a String extra onto a
        // PUSH_DATA_ONLY_ACTION local broadcast.
        if ("data_only".equalsIgnoreCase(deliveryMode) || "data_only".equalsIgnoreCase(pushType)) {
            Intent dataIntent = new Intent(PUSH_DATA_ONLY_ACTION);
            for (String key : data.keySet()) {
                dataIntent.putExtra(key, data.get(key));
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(dataIntent);
            return true;
        }

        // Channel and sound are resolved before the channel is ensured, because on Android 8 and
        // later a channel's sound is fixed when it is created.
        String targetChannel = resolveChannelId(data.get("channel"), pushType);
        Uri soundUri = resolveSoundUri(data.get("sound"));
        ensureChannel(targetChannel, soundUri);

        // The title falls back from data "title" to the notification payload title, then to the
        // app name. The message falls back to the payload body, then to "".
        String title = data.get("title");
        if (title == null || title.trim().isEmpty()) {
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else {
                title = getString(R.string.app_name);
            }
        }

        String message = data.get("message");
        if (message == null || message.trim().isEmpty()) {
            if (remoteMessage.getNotification() != null) {
                message = remoteMessage.getNotification().getBody();
            } else {
                message = "";
            }
        }

        // All data entries are also copied onto the tap intent, so the opened screen can read
        // them.
        Intent targetIntent = buildTargetIntent(data.get("screen"));
        for (String key : data.keySet()) {
            targetIntent.putExtra(key, data.get(key));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        // The request code keeps the low 28 bits of the clock, so it is non-negative and usually
        // differs per message. With FLAG_UPDATE_CURRENT, a shared code would overwrite the extras
        // of earlier notifications' intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                (int) (System.currentTimeMillis() & 0xfffffff),
                targetIntent,
                flags
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, targetChannel)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (soundUri != null) {
            builder.setSound(soundUri);
        }

        // The download runs synchronously, bounded by 5-second connect and read timeouts.
        // FirebaseMessagingService calls onMessageReceived off the main thread, so network access
        // is allowed here. When an image loads, BigPictureStyle replaces the big-text style set
        // above.
        Bitmap largeImage = downloadBitmap(data.get("image_url"));
        if (largeImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(largeImage)
                    .setSummaryText(message));
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns true even without a manager, so messageHandler never sees this message.
        if (manager == null) {
            return true;
        }
        // The default id is the time in seconds: 1,700,000,123,456 ms gives 1,700,000,123. Pushes
        // within the same second therefore share an id, and the later one replaces the earlier. A
        // numeric notification_id overrides this, and an unparseable one is ignored.
        int notifId = (int) (System.currentTimeMillis() / 1000L);
        String customId = data.get("notification_id");
        if (customId != null) {
            try {
                notifId = Integer.parseInt(customId);
            } catch (Exception ignored) {
            }
        }
        // A failure to post is swallowed, and the message still counts as handled.
        try {
            manager.notify(notifId, builder.build());
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Only "chat" and "admin_chat", after trimming and lowercasing, open ChatActivity; null, blank
     * and every other value open MainActivity. CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance of the target instead of stacking a new one.
     */
    private Intent buildTargetIntent(String screen) {
        String nav = screen == null ? "main" : screen.trim().toLowerCase();
        Intent intent;
        if ("chat".equals(nav) || "admin_chat".equals(nav)) {
            intent = new Intent(this, ChatActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * An explicit channel wins over push_type. Channel "channel_promo" with push_type "chat" gives
     * channel_promo, and no channel with push_type "transactional" gives channel_order. Input that
     * matches nothing gives channel_system.
     */
    private String resolveChannelId(String channel, String pushType) {
        if (CHANNEL_CHAT.equalsIgnoreCase(channel)) {
            return CHANNEL_CHAT;
        }
        if (CHANNEL_ORDER.equalsIgnoreCase(channel)) {
            return CHANNEL_ORDER;
        }
        if (CHANNEL_PROMO.equalsIgnoreCase(channel)) {
            return CHANNEL_PROMO;
        }
        if ("chat".equalsIgnoreCase(pushType)) {
            return CHANNEL_CHAT;
        }
        if ("transactional".equalsIgnoreCase(pushType)) {
            return CHANNEL_ORDER;
        }
        if ("promo".equalsIgnoreCase(pushType)) {
            return CHANNEL_PROMO;
        }
        return CHANNEL_SYSTEM;
    }

    /**
     * Does nothing before Android 8, when no manager is available, or when the channel already
     * exists. The sound passed with the first push on a channel therefore stays for every later
     * push on it.
     */
    private void ensureChannel(String channelId, Uri soundUri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel existing = manager.getNotificationChannel(channelId);
        if (existing != null) {
            return;
        }
        String name;
        if (CHANNEL_CHAT.equals(channelId)) {
            name = "Chat";
        } else if (CHANNEL_ORDER.equals(channelId)) {
            name = "Order";
        } else if (CHANNEL_PROMO.equals(channelId)) {
            name = "Promo";
        } else {
            name = "System";
        }
        // Every channel made here has high importance and vibration; only the display name depends
        // on the id.
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        // With a null sound, setSound is not called on the channel.
        if (soundUri != null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(soundUri, attributes);
        }
        manager.createNotificationChannel(channel);
    }

    /**
     * Maps the "sound" key. Absent, blank, "default" or any unknown name gives the system
     * notification sound, and "silent" gives null. "pesan", "notifikasi"/"notification" and
     * "notifpoint" give the matching res/raw file as an android.resource URI.
     */
    private Uri resolveSoundUri(String soundName) {
        if (soundName == null || soundName.trim().isEmpty() || "default".equalsIgnoreCase(soundName)) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if ("silent".equalsIgnoreCase(soundName)) {
            return null;
        }
        if ("pesan".equalsIgnoreCase(soundName)) {
            return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pesan);
        }
        if ("notifikasi".equalsIgnoreCase(soundName) || "notification".equalsIgnoreCase(soundName)) {
            return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifikasi);
        }
        if ("notifpoint".equalsIgnoreCase(soundName)) {
            return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifpoint);
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Returns null for a blank URL and for any connection or decoding failure.
     * BitmapFactory.decodeStream also returns null when the bytes are not an image. The finally
     * block disconnects in every case, after decoding has read the stream.
     */
    private Bitmap downloadBitmap(String imageUrl) {
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
