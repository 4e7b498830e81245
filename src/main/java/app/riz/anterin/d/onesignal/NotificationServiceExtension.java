/*
 * Decides how each incoming OneSignal push is shown and what the app does with it, based on the
 * "type" field of its additional data. Order pushes (type "1") pass setting checks before
 * DataOrder reads the nested "data" object and AdaOrderan broadcasts it and starts the
 * FloatingWindow service. Type "5" restarts MainActivity. Chat pushes ("100" and "101") broadcast
 * the sender's fields and register the tap handler that opens a chat screen. The SettingPreference
 * field is set at the top of each call and read by the helpers, so they must run after it is
 * assigned. Every path ends by completing the received event, even after an exception.
 */
package app.riz.anterin.d.onesignal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.ChatActivity;
import app.riz.anterin.d.activity.ChatMerActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.models.OrderFCM;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.service.FloatingWindow;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.Utility;

import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.math.BigInteger;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Handles the remote-notification callback; the only state kept between pushes is the sp field.
 */
public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * Settings store read by array index; assigned at the start of remoteNotificationReceived and
     * then used by DataOrder and AdaOrderan within the same call.
     */
    private SettingPreference sp;

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent osNotificationReceivedEvent) {
        OSNotification notification = osNotificationReceivedEvent.getNotification();
        // Changes go to a mutable copy, and that copy is what gets handed to complete; a push
        // whose branch sets no extender is shown as received.
        OSMutableNotification mutableNotification = notification.mutableCopy();
        // Set before any branch so the helper methods below never read a store left from an
        // earlier push or a null field.
        sp = new SettingPreference(context);
        try {
            JSONObject data = notification.getAdditionalData();

            // Pushes without additional data are displayed unchanged and skip all type handling;
            // returning here avoids null reads below, and complete is still called exactly once.
            if (data == null) {
                osNotificationReceivedEvent.complete(mutableNotification);
                return;
            }

            BaseApp.getInstance(context).getLoginUser();

            // A missing type becomes the empty string, which matches no branch, so such a push is
            // shown as is.
            String type = data.optString("type", "");

            // The order fields live in a nested JSON object under "data", and getJSONObject throws
            // if it is absent, which jumps to the catch before any extender is set.
            if ("1".equals(type)) {
                // Order notification
                if (data != null) {
                    // Setting 1 is either the text "Unlimited", which skips the price check, or a
                    // number compared against the order price in the else branch. Setting 2 must
                    // be "ON" in both cases, otherwise no order handling happens, though the push
                    // is still displayed.
                    if (sp.getSetting()[1].equals("Unlimited")) {
                        if (sp.getSetting()[2].equals("ON")) {
                            // An order whose id equals setting 30 while setting 31 is "1" is only
                            // logged and gets no extender, broadcast or prompt.
                            if (sp.getSetting()[30].equalsIgnoreCase(data.getJSONObject("data").getString("id_transaksi")) && sp.getSetting()[31].equalsIgnoreCase("1")) {
                                Log.d("CekPesanan", "Transaksi Sudah Kamu Tolak");
                            } else {
                                mutableNotification.setExtender(builder -> {
                                    // 0xFF00FF00 is larger than Integer.MAX_VALUE, so
                                    // Integer.parseInt would throw. BigInteger parses it, and
                                    // intValue keeps the low 32 bits, giving the negative int that
                                    // setColor takes as an ARGB value.
                                    int color = new BigInteger("FF00FF00", 16).intValue();
                                    builder.setColor(color);

                                    // Title
                                    SpannableString spannableTitle = new SpannableString(notification.getTitle());
                                    // The span runs from index 0 to the title's length, so every
                                    // character of the title is drawn in red; the body below gets
                                    // the same treatment in blue.
                                    spannableTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, notification.getTitle().length(), 0);
                                    builder.setContentTitle(spannableTitle);

                                    // Body
                                    SpannableString spannableBody = new SpannableString(notification.getBody());
                                    spannableBody.setSpan(new ForegroundColorSpan(Color.BLUE), 0, notification.getBody().length(), 0);
                                    builder.setContentText(spannableBody);

                                    // Timeout
                                    builder.setTimeoutAfter(30000);

                                    // The builder also carries a 30000 ms timeout, so the system
                                    // removes the notification 30 seconds after it is posted if it
                                    // is still showing.
                                    return builder;
                                });
                                // DataOrder catches its own exceptions, so the "Orderan" broadcast
                                // below is still sent even when the order fails to parse or the
                                // prompt fails to start.
                                DataOrder(data.getJSONObject("data"), context);

                                // A local broadcast reaches only receivers registered through
                                // LocalBroadcastManager in this process; tipe carries the raw type
                                // string, which is always "1" here.
                                Intent intent = new Intent("Orderan");
                                intent.putExtra("tipe", data.getString("type"));
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    } else {
                        // parseDouble throws on a non-numeric setting or price, which skips the
                        // order. For example, a setting 1 of "50000" with a price of "40000"
                        // passes, while a price of exactly "50000" fails because the test is
                        // strictly greater.
                        double uangbelanja = Double.parseDouble(sp.getSetting()[1]);
                        double price = Double.parseDouble(Objects.requireNonNull(data.getJSONObject("data").getString("price")));
                        if (uangbelanja > price) {
                            if (sp.getSetting()[2].equals("ON")) {
                                if (sp.getSetting()[30].equalsIgnoreCase(data.getJSONObject("data").getString("id_transaksi")) && sp.getSetting()[31].equalsIgnoreCase("1")) {
                                    Log.d("CekPesanan", "Transaksi Sudah Kamu Tolak");
                                } else {
                                    mutableNotification.setExtender(builder -> {
                                        int color = new BigInteger("FF00FF00", 16).intValue();
                                        builder.setColor(color);

                                        // Title
                                        SpannableString spannableTitle = new SpannableString(notification.getTitle());
                                        spannableTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, notification.getTitle().length(), 0);
                                        builder.setContentTitle(spannableTitle);

                                        // Body
                                        SpannableString spannableBody = new SpannableString(notification.getBody());
                                        spannableBody.setSpan(new ForegroundColorSpan(Color.BLUE), 0, notification.getBody().length(), 0);
                                        builder.setContentText(spannableBody);

                                        // Timeout
                                        builder.setTimeoutAfter(30000);

                                        return builder;
                                    });
                                    DataOrder(data.getJSONObject("data"), context);

                                    Intent intent = new Intent("Orderan");
                                    intent.putExtra("tipe", data.getString("type"));
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }
            } else if ("5".equals(type)) {
                // Type "5" gets the same styling as the order branch, then brings the app back to
                // its main screen.
                mutableNotification.setExtender(builder -> {
                    int color = new BigInteger("FF00FF00", 16).intValue();
                    builder.setColor(color);

                    // Title
                    SpannableString spannableTitle = new SpannableString(notification.getTitle());
                    spannableTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, notification.getTitle().length(), 0);
                    builder.setContentTitle(spannableTitle);

                    // Body
                    SpannableString spannableBody = new SpannableString(notification.getBody());
                    spannableBody.setSpan(new ForegroundColorSpan(Color.BLUE), 0, notification.getBody().length(), 0);
                    builder.setContentText(spannableBody);

                    // Timeout
                    builder.setTimeoutAfter(30000);

                    return builder;
                });

                // FLAG_ACTIVITY_NEW_TASK is needed because this context is not an activity, and
                // CLEAR_TASK finishes the activities in the existing task so MainActivity starts
                // as its new root.
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else if ("100".equals(type)) {
                // Chat notification
                mutableNotification.setExtender(builder -> {
                    int color = new BigInteger("FF00FF00", 16).intValue();
                    builder.setColor(color);

                    // Title
                    SpannableString spannableTitle = new SpannableString(notification.getTitle());
                    spannableTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, notification.getTitle().length(), 0);
                    builder.setContentTitle(spannableTitle);

                    // Body
                    SpannableString spannableBody = new SpannableString(notification.getBody());
                    spannableBody.setSpan(new ForegroundColorSpan(Color.BLUE), 0, notification.getBody().length(), 0);
                    builder.setContentText(spannableBody);

                    // Timeout
                    builder.setTimeoutAfter(30000);

                    return builder;
                });

                // getString throws on any missing key, so a chat push lacking one of these fields
                // skips the broadcast and handler registration but is still displayed with the
                // styling set above.
                String idtrans = data.getString("id_transaksi");
                String idpel = data.getString("idpelanggan");
                String nama = data.getString("nama");
                String foto = data.getString("foto");

                // The "Chat" local broadcast carries the transaction, customer id, name and photo;
                // the token is not included.
                Intent intentservice = new Intent("Chat");
                intentservice.putExtra("idtrans", idtrans);
                intentservice.putExtra("id", idpel);
                intentservice.putExtra("nama", nama);
                intentservice.putExtra("foto", foto);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentservice);

                // The opened handler is app-wide and the latest chat message sets it, so it reads the
                // fields of the notification that was tapped. Only a tap on the "btn_balas" action
                // opens the chat; a tap on the body does nothing here.
                OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenedResult result) {
                        // The null check guards equalsIgnoreCase, which would otherwise throw for
                        // taps that carry no action id.
                        if (result.getAction().getActionId() != null) {
                            if (result.getAction().getActionId().equalsIgnoreCase("btn_balas")) {
                                JSONObject tapped = result.getNotification().getAdditionalData();
                                // The screen is chosen from the tapped push, not from the one that
                                // registered this handler: type "101" opens ChatMerActivity, and
                                // anything else, including "100", opens ChatActivity.
                                Intent toChat = new Intent(context, "101".equals(tapped.optString("type")) ? ChatMerActivity.class : ChatActivity.class);
                                // CLEAR_TOP finishes activities above an existing instance of the
                                // chat screen in its task, and NEW_TASK is required when starting
                                // from a non-activity context.
                                toChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                toChat.putExtra("idtrans", tapped.optString("id_transaksi"));
                                toChat.putExtra("id", tapped.optString("idpelanggan"));
                                toChat.putExtra("nama", tapped.optString("nama"));
                                toChat.putExtra("foto", tapped.optString("foto"));
                                // optString with a null default leaves token null when it is
                                // absent, while the other extras fall back to the empty string.
                                toChat.putExtra("token", tapped.optString("token", null));
                                context.startActivity(toChat);
                            }
                        }
                    }
                });
                // This runs after registration, so a missing "pesan" field throws only once the
                // handler is already in place.
                Log.i("ChatApp", data.getString("pesan"));
            } else if ("101".equals(type)) {
                // Merchant chat notification
                mutableNotification.setExtender(builder -> {
                    int color = new BigInteger("FF00FF00", 16).intValue();
                    builder.setColor(color);

                    // Title
                    SpannableString spannableTitle = new SpannableString(notification.getTitle());
                    spannableTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, notification.getTitle().length(), 0);
                    builder.setContentTitle(spannableTitle);

                    // Body
                    SpannableString spannableBody = new SpannableString(notification.getBody());
                    spannableBody.setSpan(new ForegroundColorSpan(Color.BLUE), 0, notification.getBody().length(), 0);
                    builder.setContentText(spannableBody);

                    // Timeout
                    builder.setTimeoutAfter(30000);

                    return builder;
                });

                String idtrans = data.getString("id_transaksi");
                String idpel = data.getString("idpelanggan");
                String nama = data.getString("nama");
                String foto = data.getString("foto");
                // Unlike the "100" branch, a missing token here throws before the broadcast is
                // sent.
                String token = data.getString("token");

                Intent intentservice = new Intent("Chat");
                intentservice.putExtra("idtrans", idtrans);
                intentservice.putExtra("id", idpel);
                intentservice.putExtra("nama", nama);
                intentservice.putExtra("foto", foto);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentservice);

                // Registers the same handler as the "100" branch, replacing whichever handler was
                // set last.
                OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenedResult result) {
                        if (result.getAction().getActionId() != null) {
                            if (result.getAction().getActionId().equalsIgnoreCase("btn_balas")) {
                                JSONObject tapped = result.getNotification().getAdditionalData();
                                Intent toChat = new Intent(context, "101".equals(tapped.optString("type")) ? ChatMerActivity.class : ChatActivity.class);
                                toChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                toChat.putExtra("idtrans", tapped.optString("id_transaksi"));
                                toChat.putExtra("id", tapped.optString("idpelanggan"));
                                toChat.putExtra("nama", tapped.optString("nama"));
                                toChat.putExtra("foto", tapped.optString("foto"));
                                toChat.putExtra("token", tapped.optString("token", null));
                                context.startActivity(toChat);
                            }
                        }
                    }
                });
                Log.i("ChatApp", data.getString("pesan"));
            }

        } catch (Exception e) {
            Log.e("NotificationExt", "remoteNotificationReceived error: " + e.getMessage());
        }

        // Also reached after the catch, so a push that failed partway is still completed with
        // whatever extender was set before the failure. This line and the early return are the
        // only completions.
        osNotificationReceivedEvent.complete(mutableNotification);
    }

    /**
     * Takes the nested order object and parses its numeric fields before handing off to
     * AdaOrderan. A non-numeric harga or kredit_promo, or biaya for home "4", throws, is logged,
     * and keeps the order from reaching the broadcast and the prompt.
     */
    private void DataOrder(JSONObject remoteMessage, Context context) {
        try {
            if (sp.getSetting()[30].equalsIgnoreCase(remoteMessage.getString("id_transaksi")) && sp.getSetting()[31].equalsIgnoreCase("1")) {
                Log.d("CekPesanan", "Transaksi Sudah Kamu Tolak");
            } else {
                BaseApp baseApp = BaseApp.getInstance(context);
                User login = baseApp.getLoginUser();
                double hrgOngkir = Double.parseDouble(remoteMessage.getString("harga"));
                double hrgDiskon = Double.parseDouble(remoteMessage.getString("kredit_promo"));
                double total;
                // For home "4" the total adds the biaya field: harga "10000", biaya "25000" and
                // kredit_promo "5000" give 10000 + 25000 - 5000 = 30000. Other services give harga
                // minus kredit_promo.
                if (remoteMessage.getString("home").equalsIgnoreCase("4")) { // Jika layanan anterin FOOD
                    double biayabelanja = Double.parseDouble(remoteMessage.getString("biaya"));
                    total = hrgOngkir + biayabelanja - hrgDiskon;
                } else
                    total = hrgOngkir - hrgDiskon;
                // Both outcomes call AdaOrderan, but the pakai_wallet field must still be present,
                // since getString throws without it.
                if (remoteMessage.getString("pakai_wallet").equalsIgnoreCase("true")) {
                    AdaOrderan(remoteMessage, context);
                } else {
                    AdaOrderan(remoteMessage, context);
                }
            }
        } catch (Exception e) {
            Log.e("NotificationExt", "DataOrder error: " + e.getMessage());
        }
    }

    /**
     * Copies the order fields into an "Order" local broadcast under shorter extra names; for
     * example, start_latitude becomes startlat. Any missing key throws before sendBroadcast, so
     * nothing is sent. The exception is logged here rather than passed up, so AdaOrderan still
     * goes on to start the prompt.
     */
    private void SendServiceOrder(JSONObject remoteMessage, Context context) {
        try {
            Intent intent = new Intent("Order");
            intent.putExtra("isorder", true);
            intent.putExtra("idtrans", remoteMessage.getString("id_transaksi"));
            intent.putExtra("orderfitur", remoteMessage.getString("order_fitur"));
            intent.putExtra("startlat", remoteMessage.getString("start_latitude"));
            intent.putExtra("startlng", remoteMessage.getString("start_longitude"));
            intent.putExtra("endlat", remoteMessage.getString("end_latitude"));
            intent.putExtra("endlng", remoteMessage.getString("end_longitude"));
            intent.putExtra("harga", remoteMessage.getString("harga"));
            intent.putExtra("diskon", remoteMessage.getString("kredit_promo"));
            intent.putExtra("biaya", remoteMessage.getString("biaya"));
            intent.putExtra("layanan", remoteMessage.getString("layanan"));
            intent.putExtra("distance", remoteMessage.getString("distance"));
            intent.putExtra("pakai_wallet", remoteMessage.getString("pakai_wallet"));
            intent.putExtra("alamatasal", remoteMessage.getString("alamat_asal"));
            intent.putExtra("alamattujuan", remoteMessage.getString("alamat_tujuan"));
            intent.putExtra("idpelanggan", remoteMessage.getString("id_pelanggan"));
            intent.putExtra("idtransmerchant", remoteMessage.getString("id_trans_merchant"));
            intent.putExtra("waktuorder", remoteMessage.getString("waktu_order"));
            intent.putExtra("tokenmerchant", remoteMessage.getString("token_merchant"));
            intent.putExtra("regid", remoteMessage.getString("reg_id_pelanggan"));
            intent.putExtra("home", remoteMessage.getString("home"));
            intent.putExtra("tempat", remoteMessage.getString("tempat"));
            intent.putExtra("jenis", remoteMessage.getString("jenis"));
            intent.putExtra("icon", remoteMessage.getString("icon"));
            intent.putExtra("metode", remoteMessage.getString("metode"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("NotificationExt", "SendServiceOrder error: " + e.getMessage());
        }
    }

    /**
     * Broadcasts the order, optionally notifies the customer, then starts the FloatingWindow order
     * prompt with the same fields.
     */
    private void AdaOrderan(JSONObject remoteMessage, Context context) {
        try {
            SendServiceOrder(remoteMessage, context);
            // When setting 27 equals "1", an acceptance notice goes to the customer right away;
            // any other value skips straight to the prompt.
            if (sp.getSetting()[27].equalsIgnoreCase("1")) {
                BaseApp baseApp = BaseApp.getInstance(context);
                // If getLoginUser returns null, getId throws, and the catch skips the prompt below
                // as well.
                User login = baseApp.getLoginUser();
                OrderFCM orderfcm = new OrderFCM();
                orderfcm.id_driver = login.getId();
                orderfcm.id_transaksi = remoteMessage.getString("id_transaksi");
                orderfcm.response = "2";
                if (remoteMessage.getString("home").equalsIgnoreCase("4")) {
                    orderfcm.desc = context.getString(R.string.foodaccept);
                    orderfcm.id_pelanggan = remoteMessage.getString("reg_id_pelanggan");
                    // The invoice joins both ids with no separator: id_transaksi "12" and
                    // id_trans_merchant "7" give "INV-127".
                    orderfcm.invoice = "INV-" + remoteMessage.getString("id_transaksi") + remoteMessage.getString("id_trans_merchant");
                    orderfcm.ordertime = remoteMessage.getString("waktu_order");
                } else
                    orderfcm.desc = context.getString(R.string.notification_start);

                String idpelanggan = remoteMessage.getString("reg_id_pelanggan");
                // The notice is addressed by the customer's reg_id_pelanggan and carries the
                // transaction id, the driver id and code 2, the same value as orderfcm.response.
                Utility.DeviceNotif(context, idpelanggan, remoteMessage.getString("id_transaksi"), login.getId(), 2, "Pesanan Kamu Sudah Diterima");
            }

            // A missing key in any extra below throws, and the prompt is not started.
            Intent Order = new Intent(context, FloatingWindow.class);
            Order.putExtra("isorder", true);
            Order.putExtra("idtrans", remoteMessage.getString("id_transaksi"));
            Order.putExtra("orderfitur", remoteMessage.getString("order_fitur"));
            Order.putExtra("startlat", remoteMessage.getString("start_latitude"));
            Order.putExtra("startlng", remoteMessage.getString("start_longitude"));
            Order.putExtra("endlat", remoteMessage.getString("end_latitude"));
            Order.putExtra("endlng", remoteMessage.getString("end_longitude"));
            Order.putExtra("harga", remoteMessage.getString("harga"));
            Order.putExtra("pakai_wallet", remoteMessage.getString("pakai_wallet"));
            Order.putExtra("diskon", remoteMessage.getString("kredit_promo"));
            Order.putExtra("biaya", remoteMessage.getString("biaya"));
            Order.putExtra("layanan", remoteMessage.getString("layanan"));
            Order.putExtra("distance", remoteMessage.getString("distance"));
            Order.putExtra("alamatasal", remoteMessage.getString("alamat_asal"));
            Order.putExtra("alamattujuan", remoteMessage.getString("alamat_tujuan"));
            Order.putExtra("idpelanggan", remoteMessage.getString("id_pelanggan"));
            Order.putExtra("idtransmerchant", remoteMessage.getString("id_trans_merchant"));
            Order.putExtra("waktuorder", remoteMessage.getString("waktu_order"));
            Order.putExtra("tokenmerchant", remoteMessage.getString("token_merchant"));
            Order.putExtra("regid", remoteMessage.getString("reg_id_pelanggan"));
            Order.putExtra("home", remoteMessage.getString("home"));
            Order.putExtra("tempat", remoteMessage.getString("tempat"));
            Order.putExtra("jenis", remoteMessage.getString("jenis"));
            Order.putExtra("icon", remoteMessage.getString("icon"));
            Order.putExtra("metode", remoteMessage.getString("metode"));
            Order.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Started as a service; if the platform refuses the start, the exception goes to the
            // catch below and is only logged.
            context.startService(Order);
        } catch (Exception e) {
            Log.e("NotificationExt", "AdaOrderan error: " + e.getMessage());
        }
    }

}
