/*
 * Runs the driver's screen for one active order. It reads the order ids and coordinates from the
 * fragment arguments, loads the transaction from the server with getData, and lets ParseData fill
 * the views. The order then moves through pickup (status 2) and delivery (status 3), and ends in
 * completion or cancellation, after which MainActivity replaces the task. A local WebView page
 * draws the map: Java calls its JavaScript functions to move the driver marker and to draw a route
 * that the server sends as an encoded polyline. GoogleApiClient location fixes move the marker,
 * push the position to the server at most every 3 s, and refresh the route at most every 4 s. Chat
 * badges come from polling the chat endpoints every 5 s and from local broadcasts, and each
 * lifecycle callback starts or stops polling, receivers and location updates behind flags so none
 * runs twice.
 */
package app.riz.anterin.d.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.ChatActivity;
import app.riz.anterin.d.activity.ChatMerActivity;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.item.ItemPesananOrder;
import app.riz.anterin.d.json.AcceptRequestJson;
import app.riz.anterin.d.json.AcceptResponseJson;
import app.riz.anterin.d.json.ChatMerchantResponseJson;
import app.riz.anterin.d.json.ChatRequestJson;
import app.riz.anterin.d.json.ChatRequestMerchant;
import app.riz.anterin.d.json.ChatResponseJson;
import app.riz.anterin.d.json.DetailRequestJson;
import app.riz.anterin.d.json.DetailTransResponseJson;
import app.riz.anterin.d.json.FcmResponse;
import app.riz.anterin.d.json.GeoApiRequestJson;
import app.riz.anterin.d.json.GeoApiResponseJson;
import app.riz.anterin.d.json.HapusMenuRequest;
import app.riz.anterin.d.json.HapusMenuRespon;
import app.riz.anterin.d.json.PesananResponseJson;
import app.riz.anterin.d.json.SendFcmRequest;
import app.riz.anterin.d.json.UpdHargaRequest;
import app.riz.anterin.d.json.UpdHargaResponse;
import app.riz.anterin.d.json.UpdateLocationRequestJson;
import app.riz.anterin.d.json.UpdateLocationResponseJson;
import app.riz.anterin.d.json.UpdateTotalRequest;
import app.riz.anterin.d.json.UpdateTotalResponse;
import app.riz.anterin.d.json.fcm.CancelBookRequestJson;
import app.riz.anterin.d.json.fcm.CancelBookResponseJson;
import app.riz.anterin.d.json.fcm.DriverResponse;
import app.riz.anterin.d.models.ChatMerModel;
import app.riz.anterin.d.models.ChatModel;
import app.riz.anterin.d.models.ItemPesananModel;
import app.riz.anterin.d.models.Notif;
import app.riz.anterin.d.models.OrderFCM;
import app.riz.anterin.d.models.PelangganModel;
import app.riz.anterin.d.models.TransaksiModel;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.FloatingViewService;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.Utility;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is itself the location listener and the connection callback target, because
 * buildGoogleApiClient and startLocationUpdatesIfPossible pass this. Location fixes therefore
 * arrive in onLocationChanged, and the start of updates is driven from onConnected.
 */
public class OrderFragment extends Fragment implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Page loaded into mapWebView. Java calls its functions initOrderMap, updateDriver and
     * renderOrderRoute by name with a null result callback, so if a name differs between the page
     * and this class, that call fails with no sign on the Java side.
     */
    private static final String MAP_ASSET_URL = "file:///android_asset/leaflet_order.html";
    private static final long CHAT_BADGE_POLL_INTERVAL_MS = 5000L;
    /**
     * Minimum gap between two chat sounds. A broadcast and a poll that report the same message
     * within 1.2 s play one sound, not two.
     */
    private static final long CHAT_SOUND_DEBOUNCE_MS = 1200L;
    /**
     * Throttle for UpdateLokasiHosting. With fixes requested every 2–3 s, a fix is sent only once
     * 3000 ms have passed since the last send.
     */
    private static final long LOCATION_PUSH_INTERVAL_MS = 3000L;
    /**
     * Throttle for the route request in onLocationChanged. Each refresh is a server call, so most
     * fixes only move the marker.
     */
    private static final long ROUTE_REFRESH_INTERVAL_MS = 4000L;

    private LinearLayout HubPenerima,HubPengirim, detailkurir;
    private WebView mapWebView;
    /**
     * response holds the status passed in the arguments and is never changed here. onstatus holds
     * the latest status from the server or from AmbilPesanan, and refreshOrderMap prefers onstatus
     * whenever it is set.
     */
    private String datarute,datarutes, idpelanggan, response, onstatus, fitur,tokenpelanggan;
    private double TujuanLat, TujuanLng , AsalLat,AsalLng;
    /**
     * Lokasiku starts from the stored settings. The last known location replaces it, then every
     * fix in onLocationChanged does, and getDriverLatLng uses it as the last fallback.
     */
    private LatLng Lokasiku, pickUpLatLng,destinationLatLng;
    private SettingPreference sp;
    BroadcastReceiver receiver;
    /**
     * REQUEST_PERMISSION_CALL is used for the CALL_PHONE prompts, which are sent through the
     * activity. Their results therefore do not reach onRequestPermissionsResult here, so the user
     * taps the call button again after granting.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084, REQUEST_PERMISSION_CALL=992;
    private TextView txtOrder, txtfitur, Totalbiaya,alamatasal,alamattujuan,chatBadge,chatMerchantBadge,produk,sendername,receivername, TextStatus,txtsubmit ,btnNotif, txtmerchant, txtongkir,txtdiskon,paytipe;
    private LinearLayout Submit,SubmitCancel;
    private RelativeLayout rlprogress;
    /**
     * transaksi and pelanggan are replaced on every successful getData. The click handlers and the
     * order receiver read these fields, so they act on the latest reply.
     */
    private TransaksiModel transaksi;
    private PelangganModel pelanggan;
    public static final int requestCodeForPermission = 12345;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * The item bottom sheet that is currently shown. FinalUpdateTrx dismisses it once the server
     * has accepted the new total.
     */
    private BottomSheetDialog dialog;
    private CardView openmap,InfoNotif, lldetail, openGoogleMap;
    private LinearLayout lldiskon;
    private CardView cardmerchant;
    private ItemPesananOrder itemPesananItem;
    private RecyclerView rvPesnaan;
    /**
     * Set first from the detail reply, then replaced by the reply of DaftarPesanan, which is the
     * list the adapter shows.
     */
    private List<ItemPesananModel> itemList;

    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;
    private ImageView Chat, HubCS, Detail, chatmerchant, callmerchant;
    private String home,idtrans,tokenmerchant;
    public boolean mTracking = false;
    /**
     * mapLoaded becomes true in onPageFinished. Every JavaScript call checks it, because a call
     * made before the page defines its functions would be lost. isLocationUpdatesActive stops
     * updates from being requested twice on the same client.
     */
    private  boolean mapLoaded = false, isLocationUpdatesActive = false;
    /**
     * onLocationChanged sets both fields to the same fix, and getDriverLatLng reads mLocation
     * first.
     */
    private Location mLocation, mLastLocation;
    private  MediaPlayer mp;
    private Context context;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * The registration flags make the repeated register and unregister calls in onStart, onResume,
     * onPause and onDestroy harmless: each call only acts when the state really changes.
     */
    private boolean orderReceiverRegistered = false;
    private boolean chatReceiverRegistered = false;
    /**
     * Both timestamps start at 0, so the first fix sends the position and requests a route at
     * once.
     */
    private long lastLocationPushAt = 0L;
    private long lastRouteRefreshAt = 0L;
    /**
     * There are two separate main-thread handlers, so onDestroy can clear the CekTerdekat loop
     * with removeCallbacksAndMessages(null) without touching the polling chain, and
     * stopChatPolling removes only its own runnable.
     */
    private final Handler chatBadgeHandler = new Handler(Looper.getMainLooper());
    private final Handler cekTerdekatHandler = new Handler(Looper.getMainLooper());
    private boolean chatPollingActive = false;
    /**
     * -1 means no poll has answered yet. last is the incoming count from the latest poll, read is
     * the count the driver has already seen, and pending counts broadcasts that arrived before a
     * poll caught up.
     */
    private int lastIncomingCustomerCount = -1;
    private int readIncomingCustomerCount = -1;
    private int pendingUnreadCustomerCount = 0;
    private int lastIncomingMerchantCount = -1;
    private int readIncomingMerchantCount = -1;
    private long lastChatSoundAt = 0L;

    /**
     * Each run posts the next one, so there is a single chain every 5 s. The flag is checked again
     * after updateChatBadges, so a stop that happened during the run ends the chain instead of
     * scheduling another run.
     */
    private final Runnable chatBadgePollingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!chatPollingActive) return;
            updateChatBadges();
            if (chatPollingActive) {
                chatBadgeHandler.postDelayed(this, CHAT_BADGE_POLL_INTERVAL_MS);
            }
        }
    };

    /**
     * Handles "Chat" broadcasts. A message for this order raises the badge at once through the
     * pending count and plays the debounced sound. Every broadcast, for any order, also triggers a
     * server poll so the counts catch up.
     */
    private final BroadcastReceiver chatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String incomingIdTrans = intent.getStringExtra("idtrans");
            if (incomingIdTrans != null && idtrans != null && incomingIdTrans.equals(idtrans)) {
                pendingUnreadCustomerCount++;
                updateBadgeView(chatBadge, pendingUnreadCustomerCount);
                playIncomingChatSound();
            }
            updateChatBadges();
        }
    };

    /**
     * Handles "Orderan" broadcasts. It first redraws from the cached transaction without reloading
     * from the server.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tipe = intent.getStringExtra("tipe");
            if (transaksi != null && pelanggan != null) {
                ParseData(transaksi, pelanggan);
            }
            // Types "0" and "4" end the order on this screen. A cancellation notice is pushed to
            // the logged-in user's own token, then intentCancel clears the task to MainActivity.
            if (tipe.equals("0") | tipe.equals("4")) {
                User loginUser = BaseApp.getInstance(context).getLoginUser();
                Notif notif = new Notif();
                notif.message = "Pesanan Kamu Telah Dibatalkan";
                notif.title = "Pesanan";
                notif.type = 0;
                kirimnotif(loginUser.getToken(), notif);
                intentCancel();
            }
            Log.d("CekTipe", tipe);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The second call reads the flags back and adds the light status bar bit, so the
        // fullscreen and stable layout flags set just before are kept.
        final View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_order, container, false);
        // The context is cached once, and every later network callback and dialog uses this field
        // rather than calling getContext again.
        context = getContext();

        sp = new SettingPreference(context);


        txtOrder = v.findViewById(R.id.txtOrder);
        Totalbiaya = v.findViewById(R.id.Totalbiaya);
        alamatasal = v.findViewById(R.id.alamatasal);
        alamattujuan = v.findViewById(R.id.alamattujuan);
        txtfitur = v.findViewById(R.id.txtfitur);
        txtongkir = v.findViewById(R.id.txtongkir);
        txtdiskon = v.findViewById(R.id.txtdiskon);
        lldiskon = v.findViewById(R.id.lldiskon);
        lldetail= v.findViewById(R.id.lldetail);
        // The detail panel starts hidden, and the Detail icon toggles it after the first detail
        // reply.
        lldetail.setVisibility(v.GONE);

        Detail = v.findViewById(R.id.Detail);

        TextStatus = v.findViewById(R.id.TextStatus);
        Submit = v.findViewById(R.id.Submit);
        SubmitCancel = v.findViewById(R.id.SubmitCancel);
        txtsubmit=v.findViewById(R.id.txtsubmit);

        btnNotif=v.findViewById(R.id.btnNotif);
        InfoNotif= v.findViewById(R.id.InfoNotif);
        rlprogress=v.findViewById(R.id.rlprogress);

        rvPesnaan = v.findViewById(R.id.rvPesnaan);
        paytipe = v.findViewById(R.id.paytipe);
        txtmerchant = v.findViewById(R.id.txtmerchant);

        HubCS = v.findViewById(R.id.hubCs);
        Chat = v.findViewById(R.id.Chat);
        chatBadge = v.findViewById(R.id.chatBadge);
        openmap= v.findViewById(R.id.openmap);
        openGoogleMap = v.findViewById(R.id.openGoogleMap);
        cardmerchant=v.findViewById(R.id.cardmerchant);
        produk= v.findViewById(R.id.produk);
        sendername=v.findViewById(R.id.sendername);
        receivername=v.findViewById(R.id.receivername);


        HubPengirim=v.findViewById(R.id.senderphone);
        HubPenerima=v.findViewById(R.id.receiverphone);
        detailkurir= v.findViewById(R.id.detailkurir);

        chatmerchant= v.findViewById(R.id.chatmerchant);
        chatMerchantBadge = v.findViewById(R.id.chatMerchantBadge);
        callmerchant= v.findViewById(R.id.callmerchant);

        mapWebView = v.findViewById(R.id.mapWebView);

        ButterKnife.bind(this, v);
        // The page load starts before the arguments are read. onPageFinished can only run on the
        // main thread after onCreateView returns, so the coordinates below are already set when
        // the map is first drawn.
        configureMapWebView();

        Bundle bundle = getArguments();

        if (bundle != null) {
            idpelanggan = bundle.getString("idpelanggan");
            idtrans = bundle.getString("idtrans");
            response = bundle.getString("response");
            AsalLat = bundle.getDouble("AsalLat");
            AsalLng = bundle.getDouble("AsalLng");
            TujuanLat = bundle.getDouble("TujuanLat");
            TujuanLng = bundle.getDouble("TujuanLng");
            // The coordinates from the arguments let the map draw before the detail reply arrives.
            // getData later replaces both with the server's values.
            pickUpLatLng = new LatLng(AsalLat, AsalLng);
            destinationLatLng = new LatLng(TujuanLat, TujuanLng);
            // Settings entries 23 and 24 are parsed as latitude and longitude of the stored
            // position. A non-numeric entry makes parseDouble throw NumberFormatException, and the
            // fragment view is not created.
            Lokasiku = new LatLng(Double.parseDouble(sp.getSetting()[23]), Double.parseDouble(sp.getSetting()[24]));

            String  autobid = bundle.getString("autobid");

            // An autobid value of "1" plays the bid sound once when the screen opens.
            if (autobid.equalsIgnoreCase("1")){
                playSound();
            }

            // The request is asynchronous, so its reply arrives after the switch below. ParseData
            // then sets the labels again from the server status.
            getData(idtrans,idpelanggan);


            // The status from the arguments decides the first state of the screen. 2 and 3 set the
            // submit label, and 3 also hides cancel. 4 and 5 leave for MainActivity at once. Any
            // other value leaves the layout defaults.
            switch (response) {
                case "2":
                    onstatus = "2";
                    txtsubmit.setText("Antar Pesanan");
                    break;

                case "3":
                    onstatus = "3";
                    txtsubmit.setText("Selesaikan Pesanan");
                    SubmitCancel.setVisibility(v.GONE);
                    break;

                case "4":
                    intentCancel();
                    break;

                case "5":
                    intentCancel();
                    break;

            }
            // The condition holds on API 26 and above. On older versions no last-location lookup
            // or permission prompt happens here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                FusedLocationProviderClient mFusedLocation;

                mFusedLocation = LocationServices.getFusedLocationProviderClient(context);

                // Both fine and coarse location must be granted. The last known fix arrives
                // asynchronously and replaces Lokasiku only when it is not null, which can happen
                // after the map has already centred on the stored position.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                    mFusedLocation.getLastLocation()
                            .addOnSuccessListener(requireActivity(), new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    if (location != null) {
                                        Lokasiku = new LatLng(location.getLatitude(), location.getLongitude());
                                        Log.d("LokasiKu:", location.getLatitude() + "," + location.getLongitude());
                                    }
                                }
                            });
                } else {
                    // Request code 100 is used here. A grant builds the location client in
                    // onRequestPermissionsResult.
                    requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,}, 100);
                }
            }

        }

        // Fixed size and no nested scrolling let the list sit inside the outer scrolling layout as
        // a plain block.
        rvPesnaan.setHasFixedSize(true);
        rvPesnaan.setNestedScrollingEnabled(false);
        rvPesnaan.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Settings entry 17 equal to "1" means the info banner was dismissed. btnNotif stores that
        // "1", so the banner stays hidden on later visits.
        if(sp.getSetting()[17].equals("1")){
            InfoNotif.setVisibility(View.GONE);
        } else {
            InfoNotif.setVisibility(View.VISIBLE);
        }

        btnNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp.UpdateNotifOrder("1");
                InfoNotif.setVisibility(View.GONE);
            }
        });

        // If overlay permission is missing, this opens the system settings screen and returns at
        // once. The canDrawOverlays checks below therefore see the old state, and the service
        // starts only when permission was already granted.
        checkPermissionOverlay();

        // Settings entry 13 equal to "ON" starts FloatingViewService, and any other value stops
        // it. Both paths require overlay permission.
        if(sp.getSetting()[13].equalsIgnoreCase("ON")){
            if(Settings.canDrawOverlays(context)) {
                context.startService(new Intent(context, FloatingViewService.class));
            }

        } else {
            if(Settings.canDrawOverlays(context)) {
                context.stopService(new Intent(context, FloatingViewService.class));
            }
        }

        // This start repeats the one above under the same condition. For a service that is already
        // running, startService delivers another start command; it does not create a second
        // instance.
        if(Settings.canDrawOverlays(context) && sp.getSetting()[13].equalsIgnoreCase("ON")) {
            context.startService(new Intent(context, FloatingViewService.class));
        }

        // The client is built here only when fine location is already granted, otherwise once the
        // prompt grants it. Until then no live fixes arrive, and the map relies on the stored or
        // last known position.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
        }
        return v;
    }

    /**
     * Only request code 100 counts, and only when the first entry, fine location, was granted. The
     * client is then built and its onConnected starts the updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
        }
    }

    /**
     * Opens the overlay settings page for this package. The result code is
     * ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
     */
    public void checkPermissionOverlay(){
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    //play sound
    private void playSound() {
        // A new player is created on each call and releases itself when playback ends, so the
        // field only points at the latest one.
        mp = MediaPlayer.create(context, R.raw.notifbid);

        try {
            if (mp.isPlaying()){
                mp.stop();
                mp.prepare();
            }

            float volume = 100;

            // With volume 100 the result is 100 / 100 = 1.0, so both channels play at full player
            // volume.
            final float vol = (100 / volume);

            mp.setVolume(vol, vol);

            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and again in onResume is needed because onPause unregisters. A resume
        // without a fresh onStart would otherwise run with no receivers, and the flags make the
        // second call a no-op.
        registerOrderReceiver();
        registerChatReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed before location updates start, so the marker calls from the first
        // fixes reach a running page.
        if (mapWebView != null) mapWebView.onResume();
        startLocationUpdatesIfPossible();
        registerOrderReceiver();
        registerChatReceiver();
        // Polling starts with an immediate run, and updateChatBadges below asks once more. Between
        // them the badge reflects the server soon after the screen returns.
        startChatPolling();
        updateChatBadges();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are removed while the client is still connected. stopLocationUpdates does
        // nothing on a disconnected client.
        stopLocationUpdates();
        if (mapWebView != null) mapWebView.onPause();
        stopChatPolling();
        unregisterOrderReceiver();
        unregisterChatReceiver();
    }

    /**
     * The flag keeps the same receiver from being registered twice, so a broadcast is handled
     * once, even though onStart and onResume both call this.
     */
    private void registerOrderReceiver() {
        if (context == null || orderReceiverRegistered) return;
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("Orderan"));
        orderReceiverRegistered = true;
    }

    private void unregisterOrderReceiver() {
        if (context == null || !orderReceiverRegistered) return;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
        orderReceiverRegistered = false;
    }

    private void registerChatReceiver() {
        if (context == null || chatReceiverRegistered) return;
        LocalBroadcastManager.getInstance(context).registerReceiver(chatMessageReceiver, new IntentFilter("Chat"));
        chatReceiverRegistered = true;
    }

    private void unregisterChatReceiver() {
        if (context == null || !chatReceiverRegistered) return;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(chatMessageReceiver);
        chatReceiverRegistered = false;
    }

    /**
     * The first run is posted at once, not after 5 s, so the badge refreshes as soon as the screen
     * is visible.
     */
    private void startChatPolling() {
        if (chatPollingActive) return;
        chatPollingActive = true;
        chatBadgeHandler.post(chatBadgePollingRunnable);
    }

    /**
     * A run that is already executing sees the flag false and does not post itself again.
     */
    private void stopChatPolling() {
        chatPollingActive = false;
        chatBadgeHandler.removeCallbacks(chatBadgePollingRunnable);
    }


    /**
     * The latest polled count becomes the read mark, so the next poll shows zero until a newer
     * message arrives. Example: last 7 and read 5 give read 7, and a poll that returns 7 then
     * shows no badge. Before the first poll (-1), the read mark is left as it is.
     */
    private void markCustomerChatAsRead() {
        if (lastIncomingCustomerCount >= 0) readIncomingCustomerCount = lastIncomingCustomerCount;
        pendingUnreadCustomerCount = 0;
        updateBadgeView(chatBadge, 0);
    }

    /**
     * This is the same read mark for the merchant chat, which has no pending count from
     * broadcasts.
     */
    private void markMerchantChatAsRead() {
        if (lastIncomingMerchantCount >= 0) readIncomingMerchantCount = lastIncomingMerchantCount;
        updateBadgeView(chatMerchantBadge, 0);
    }

    /**
     * A count above 99 shows "99+", and zero or below hides the badge. A null view, for example
     * before inflation, is ignored.
     */
    private void updateBadgeView(TextView badgeView, int unreadCount) {
        if (badgeView == null) return;
        if (unreadCount > 0) {
            badgeView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    private void playIncomingChatSound() {
        if (context == null) return;
        long now = System.currentTimeMillis();
        // Example: a sound played at 10000 ms and a new message at 10800 ms gives a gap of 800 ms,
        // which is below 1200, so the second sound is skipped.
        if (now - lastChatSoundAt < CHAT_SOUND_DEBOUNCE_MS) return;
        lastChatSoundAt = now;

        MediaPlayer player = MediaPlayer.create(context, R.raw.pesan);
        // MediaPlayer.create returns null when the resource cannot be prepared, so nothing plays
        // in that case.
        if (player == null) return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /**
     * Without an order id nothing is polled. The merchant chat is polled only for home "4". For
     * any other value its counters return to -1, so if the order later becomes a merchant order,
     * the first poll sets a fresh baseline instead of marking old messages as new.
     */
    private void updateChatBadges() {
        if (idtrans == null || idtrans.isEmpty()) return;
        requestCustomerChatBadge();
        if ("4".equalsIgnoreCase(home)) {
            requestMerchantChatBadge();
        } else {
            lastIncomingMerchantCount = -1;
            readIncomingMerchantCount = -1;
            updateBadgeView(chatMerchantBadge, 0);
        }
    }

    /**
     * Polls the customer chat and counts messages whose level is not "1" as incoming. Messages
     * with a null level are skipped.
     */
    private void requestCustomerChatBadge() {
        User user = BaseApp.getInstance(context).getLoginUser();
        if (user == null) return;

        DriverService driverService = ServiceGenerator.createService(
                DriverService.class,
                user.getNoTelepon(),
                user.getPassword()
        );
        ChatRequestJson request = new ChatRequestJson();
        request.setIdtrans(idtrans);

        driverService.GetChat(request).enqueue(new Callback<ChatResponseJson>() {
            @Override
            public void onResponse(Call<ChatResponseJson> call, Response<ChatResponseJson> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                int incomingCount = 0;
                List<ChatModel> list = response.body().getData();
                if (list != null) {
                    for (ChatModel chat : list) {
                        if (chat != null && chat.getLevel() != null && !"1".equalsIgnoreCase(chat.getLevel())) {
                            incomingCount++;
                        }
                    }
                }

                // On the first reply the read mark equals the count, so messages that already
                // existed do not show as unread. If the server later returns fewer messages, the
                // mark drops with it, so the unread count cannot go below zero for long.
                if (readIncomingCustomerCount < 0) {
                    readIncomingCustomerCount = incomingCount;
                } else if (readIncomingCustomerCount > incomingCount) {
                    readIncomingCustomerCount = incomingCount;
                }

                // A message is new only when an earlier poll exists and the count grew. The first
                // poll never plays a sound.
                boolean hasNewIncoming = lastIncomingCustomerCount >= 0 && incomingCount > lastIncomingCustomerCount;
                lastIncomingCustomerCount = incomingCount;

                int unreadCount = Math.max(0, incomingCount - readIncomingCustomerCount);
                // The badge shows the larger of the polled unread count and the broadcast count.
                // Example: read 3, poll 4, pending 2 gives unread 1 and a badge of 2, and pending
                // stays 2 until a poll reaches it. With read 3, poll 5 and pending 1, the badge
                // shows 2 and pending becomes 2.
                int displayUnreadCount = Math.max(unreadCount, pendingUnreadCustomerCount);
                if (unreadCount >= pendingUnreadCustomerCount) {
                    pendingUnreadCustomerCount = unreadCount;
                }
                updateBadgeView(chatBadge, displayUnreadCount);

                if (hasNewIncoming && displayUnreadCount > 0) {
                    playIncomingChatSound();
                }
            }

            @Override
            public void onFailure(Call<ChatResponseJson> call, Throwable t) {
                Log.e("OrderChatBadge", t.getMessage());
            }
        });
    }

    /**
     * The same counting as requestCustomerChatBadge, done for the merchant chat and its badge,
     * without a pending count.
     */
    private void requestMerchantChatBadge() {
        User user = BaseApp.getInstance(context).getLoginUser();
        if (user == null) return;

        DriverService driverService = ServiceGenerator.createService(
                DriverService.class,
                user.getNoTelepon(),
                user.getPassword()
        );
        ChatRequestMerchant request = new ChatRequestMerchant();
        request.setIdtrans(idtrans);

        driverService.GetChatmerchant(request).enqueue(new Callback<ChatMerchantResponseJson>() {
            @Override
            public void onResponse(Call<ChatMerchantResponseJson> call, Response<ChatMerchantResponseJson> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                int incomingCount = 0;
                List<ChatMerModel> list = response.body().getData();
                if (list != null) {
                    for (ChatMerModel chat : list) {
                        if (chat != null && chat.getLevel() != null && !"1".equalsIgnoreCase(chat.getLevel())) {
                            incomingCount++;
                        }
                    }
                }

                if (readIncomingMerchantCount < 0) {
                    readIncomingMerchantCount = incomingCount;
                } else if (readIncomingMerchantCount > incomingCount) {
                    readIncomingMerchantCount = incomingCount;
                }

                boolean hasNewIncoming = lastIncomingMerchantCount >= 0 && incomingCount > lastIncomingMerchantCount;
                lastIncomingMerchantCount = incomingCount;

                int unreadCount = Math.max(0, incomingCount - readIncomingMerchantCount);
                updateBadgeView(chatMerchantBadge, unreadCount);

                if (hasNewIncoming && unreadCount > 0) {
                    playIncomingChatSound();
                }
            }

            @Override
            public void onFailure(Call<ChatMerchantResponseJson> call, Throwable t) {
                Log.e("OrderChatMerchantBadge", t.getMessage());
            }
        });
    }

    /**
     * connect is asynchronous. Location updates start from onConnected, or from onResume if the
     * client is already connected by then.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * JavaScript is needed for the page's map functions, and DOM storage and database are enabled
     * for it. The client's onPageFinished marks the map ready, centres it, then draws the order
     * route.
     */
    private void configureMapWebView() {
        WebSettings webSettings = mapWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        mapWebView.setVerticalScrollBarEnabled(false);
        mapWebView.setHorizontalScrollBarEnabled(false);
        mapWebView.setWebChromeClient(new WebChromeClient());
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mapLoaded = true;
                initDefaultMapPosition();
                refreshOrderMap();
            }
        });
        mapWebView.loadUrl(MAP_ASSET_URL);
    }

    /**
     * The map centres on the driver's stored or latest position, then on the pickup point, then on
     * the fixed fallback coordinates, at zoom 14.
     */
    private void initDefaultMapPosition() {
        double centerLat = -6.200000;
        double centerLng = 106.816666;

        if (Lokasiku != null) {
            centerLat = Lokasiku.latitude;
            centerLng = Lokasiku.longitude;
        } else if (pickUpLatLng != null) {
            centerLat = pickUpLatLng.latitude;
            centerLng = pickUpLatLng.longitude;
        }

        // Locale.US keeps a dot as the decimal separator. Under a comma locale, %f would print 1,5
        // for 1.5, and JavaScript would read that as two arguments.
        String js = String.format(
                Locale.US,
                "javascript:initOrderMap(%f,%f,%d)",
                centerLat,
                centerLng,
                14
        );
        mapWebView.evaluateJavascript(js, null);
    }

    /**
     * Prefers the newest fix, then the previous one, then Lokasiku, which can still be the stored
     * position if no fix has arrived.
     */
    private LatLng getDriverLatLng() {
        if (mLocation != null) {
            return new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        }
        if (mLastLocation != null) {
            return new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        }
        return Lokasiku;
    }

    /**
     * Does nothing until the page is loaded and both order points are known. Status 2 routes the
     * driver to pickup, status 3 routes the driver to the destination, and any other status, or no
     * driver position, routes pickup to destination.
     */
    private void refreshOrderMap() {
        if (!mapLoaded || pickUpLatLng == null || destinationLatLng == null) return;

        LatLng currentDriverLocation = getDriverLatLng();
        if (currentDriverLocation != null) {
            updateDriverMarkerOnMap(currentDriverLocation);
        }

        String activeStatus = onstatus != null ? onstatus : response;
        // onstatus wins over the argument status because it follows the server after a reload or
        // an accepted pickup.
        if ("2".equalsIgnoreCase(activeStatus) && currentDriverLocation != null) {
            CekRute(currentDriverLocation, pickUpLatLng, activeStatus);
        } else if ("3".equalsIgnoreCase(activeStatus) && currentDriverLocation != null) {
            CekRute(currentDriverLocation, destinationLatLng, activeStatus);
        } else {
            CekRute(pickUpLatLng, destinationLatLng, activeStatus);
        }
    }

    private void updateDriverMarkerOnMap(LatLng latLng) {
        if (!mapLoaded || mapWebView == null || latLng == null) return;

        String js = String.format(
                Locale.US,
                "javascript:updateDriver(%f,%f)",
                latLng.latitude,
                latLng.longitude
        );
        mapWebView.evaluateJavascript(js, null);
    }

    /**
     * Draws the route on the map, then places the driver marker again from the newest position,
     * which can be newer than the origin the route was requested from.
     */
    private void renderRouteOnMap(LatLng origin, LatLng destination, String encodedPolyline) {
        if (!mapLoaded || mapWebView == null || origin == null || destination == null) return;

        List<LatLng> routePoints = decodePolyline(encodedPolyline);

        String js = String.format(
                Locale.US,
                "javascript:renderOrderRoute(%f,%f,%f,%f,%s)",
                origin.latitude,
                origin.longitude,
                destination.latitude,
                destination.longitude,
                toJsLatLngArray(routePoints)
        );
        mapWebView.evaluateJavascript(js, null);

        LatLng currentDriverLocation = getDriverLatLng();
        if (currentDriverLocation != null) {
            updateDriverMarkerOnMap(currentDriverLocation);
        }
    }

    /**
     * Decodes the standard encoded polyline format. Each value is sent in 5-bit chunks offset by
     * 63, a chunk of 0x20 or more means another chunk follows, and the lowest bit carries the
     * sign. Deltas are summed in units of 1e-5 degrees. Example: "A@" gives latitude 'A' 65-63=2,
     * shifted to 1, so 0.00001, and longitude '@' 64-63=1, odd, so ~0 = -1, giving -0.00001. A
     * string cut mid-value makes charAt throw StringIndexOutOfBoundsException.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        if (encoded == null || encoded.isEmpty()) return poly;

        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < encoded.length()) {
            int result = 0;
            int shift = 0;
            int b;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // An odd result is negative, and ~(result >> 1) restores it. Example: 3 becomes ~1 =
            // -2, and 4 becomes 2.
            int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lat += dlat;

            result = 0;
            shift = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += dlng;

            // lat and lng are running sums, so each point is the previous point plus the decoded
            // delta.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }

        return poly;
    }

    /**
     * Builds a JavaScript array literal with six decimals per value, such as
     * [[0.000010,-0.000010],[0.000020,0.000000]]. An empty or null list gives "[]", which still
     * draws the endpoints.
     */
    private String toJsLatLngArray(List<LatLng> points) {
        if (points == null || points.isEmpty()) {
            return "[]";
        }

        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int index = 0; index < points.size(); index++) {
            LatLng point = points.get(index);
            if (index > 0) builder.append(',');
            builder.append('[')
                    .append(String.format(Locale.US, "%.6f", point.latitude))
                    .append(',')
                    .append(String.format(Locale.US, "%.6f", point.longitude))
                    .append(']');
        }
        builder.append(']');
        return builder.toString();
    }

    /**
     * Opens a geo: URI with a label that is URI-encoded so spaces and brackets in the title do not
     * break the query. If no installed app handles geo:, it opens an OpenStreetMap page with a
     * marker at zoom 16 instead.
     */
    private void openNavigation(LatLng destination, String title) {
        if (destination == null) return;

        String uriString = String.format(
                Locale.US,
                "geo:0,0?q=%f,%f(%s)",
                destination.latitude,
                destination.longitude,
                Uri.encode(title)
        );
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        if (mapIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
            return;
        }

        String fallbackUrl = String.format(
                Locale.US,
                "https://www.openstreetmap.org/?mlat=%f&mlon=%f#map=16/%f/%f",
                destination.latitude,
                destination.longitude,
                destination.latitude,
                destination.longitude
        );
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
    }

    /**
     * Turn-by-turn navigation is restricted to the Google Maps package. If that app is missing,
     * resolveActivity returns null and the Google Maps web directions URL in driving mode opens
     * instead.
     */
    private void openGoogleMapsNavigation(LatLng destination) {
        if (destination == null || getActivity() == null) return;

        String uriString = String.format(
                Locale.US,
                "google.navigation:q=%f,%f",
                destination.latitude,
                destination.longitude
        );
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        navigationIntent.setPackage("com.google.android.apps.maps");
        if (navigationIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(navigationIntent);
            return;
        }

        String fallbackUrl = String.format(
                Locale.US,
                "https://www.google.com/maps/dir/?api=1&destination=%f,%f&travelmode=driving",
                destination.latitude,
                destination.longitude
        );
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
    }

    public void locationSuccess(){

    }

    /**
     * Loads the transaction and customer, keeps them in fields, sets home, status, tokens and
     * points, fills the views and attaches every contact and chat handler, then calls ParseData.
     * It runs again after pickup is accepted, after an item is removed and after a pushed notice
     * succeeds, and each run replaces the earlier listeners.
     */
    private void getData(final String idtrans, final String idpelanggan) {
        User user = BaseApp.getInstance(context).getLoginUser();
        DriverService userService = ServiceGenerator.createService(
                DriverService.class,
                user.getEmail(),
                user.getPassword()
        );

        DetailRequestJson request = new DetailRequestJson();
        request.setId(idtrans);
        request.setIdPelanggan(idpelanggan);

        userService.detailtrans(request).enqueue(new Callback<DetailTransResponseJson>() {
            @Override
            public void onResponse(Call<DetailTransResponseJson> call, Response<DetailTransResponseJson> responsedata) {
                if (responsedata.isSuccessful()){
                    // The reply must hold at least one transaction and one customer. get(0) on an
                    // empty list throws.
                    transaksi = responsedata.body().getData().get(0);
                    pelanggan = responsedata.body().getPelanggan().get(0);

                    home=transaksi.getHome();
                    // The server status overwrites any status set locally, including the "3" set
                    // by AmbilPesanan once this reply arrives.
                    onstatus=String.valueOf(transaksi.getStatus());
                    tokenmerchant=transaksi.getToken_merchant();
                    tokenpelanggan=pelanggan.getToken();

                    pickUpLatLng = new LatLng(transaksi.getStartLatitude(),transaksi.getStartLongitude());
                    destinationLatLng = new LatLng(transaksi.getEndLatitude(),transaksi.getEndLongitude());

                    txtOrder.setText(transaksi.getId());
                    alamatasal.setText(transaksi.getAlamatAsal());
                    alamattujuan.setText(transaksi.getAlamatTujuan());
                    txtfitur.setText(transaksi.getFitur());
                    Utility.currencyTXT(txtongkir, String.valueOf(transaksi.getHarga()), context);

                    // A promo credit of "0" hides the discount row. Any other value is shown as
                    // currency.
                    if (transaksi.getKreditPromo().equals("0")){
                        lldiskon.setVisibility(View.GONE);
                    } else {
                        Utility.currencyTXT(txtdiskon, transaksi.getKreditPromo(), context);
                    }

                    // Wallet payment shows "SALDO", and any other payment shows "COD".
                    if(transaksi.isPakaiWallet()){
                        paytipe.setText("SALDO");
                    }else {
                        paytipe.setText("COD");
                    }

                    // Only when the status is already 3 and a fix already exists: starts a check
                    // every 5 s that reads mLocation again at each run. A reload replaces the
                    // running check, onDestroy stops it, and a reply after that starts none.
                    if (transaksi.getStatus() == 3){
                        if (mLocation != null && isAdded()){
                            final Handler handler = cekTerdekatHandler;
                            handler.removeCallbacksAndMessages(null);
                            final Runnable r = new Runnable() {
                                public void run() {
                                    CekTerdekat(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()),destinationLatLng);
                                    handler.postDelayed(this, 5000);
                                }
                            };
                            handler.postDelayed(r, 5000);
                        }
                    }


                    // The merchant chat and call buttons get handlers only for merchant orders,
                    // home "4". For other orders those buttons keep no action.
                    if (home.equalsIgnoreCase("4")||home.equalsIgnoreCase("4")){

                        chatmerchant.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The merchant chat is marked read before it opens, so returning
                                // to this screen does not show the messages just seen as unread.
                                markMerchantChatAsRead();
                                Intent intent = new Intent(context, ChatMerActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("idtrans", idtrans);
                                intent.putExtra("id", transaksi.getId_merchant());
                                intent.putExtra("nama", transaksi.getNama_merchant());
                                intent.putExtra("token", tokenmerchant);
                                intent.putExtra("foto", transaksi.getFoto_merchant());
                                startActivity(intent);

                            }
                        });

                        callmerchant.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                                // set pesan dari dialog
                                alertDialogBuilder
                                        .setTitle("Hubungi Merchant")
                                        .setMessage("Apa Kamu Ingin Menghubungi Merchant (+" + transaksi.getTeleponmerchant() + ")?");

                                // set posiif button dialog
                                alertDialogBuilder.setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // Without CALL_PHONE, the prompt is shown and no call is
                                        // made. The driver taps again after granting. The stored
                                        // number gets a "+" in front, both in the message and in
                                        // the tel: URI.
                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(requireActivity(),
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    REQUEST_PERMISSION_CALL);
                                            return;
                                        }else{

                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:+"+transaksi.getTeleponmerchant()));
                                            startActivity(callIntent);

                                        }

                                    }
                                });

                                // set negative button dialog
                                alertDialogBuilder.setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                // membuat alert dialog dari builder
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // menampilkan alert dialog
                                alertDialog.show();
                            }
                        });
                    }

                    //Chat
                    Chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The customer chat is marked read first, which also clears the
                            // pending broadcast count.
                            markCustomerChatAsRead();
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("idtrans", idtrans);
                            intent.putExtra("id", pelanggan.getId());
                            intent.putExtra("nama", pelanggan.getFullnama());
                            intent.putExtra("token", pelanggan.getToken());
                            intent.putExtra("foto", pelanggan.getFoto());
                            startActivity(intent);

                        }
                    });


                    HubCS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                            // set pesan dari dialog
                            alertDialogBuilder
                                    .setTitle("Hubungi Customer")
                                    .setMessage("Apa Kamu Ingin Menghubungi Customer (+" + pelanggan.getNoTelepon() + ")?");

                            // set posiif button dialog
                            alertDialogBuilder.setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                    // This uses the same CALL_PHONE check as the merchant call. A
                                    // missing permission only shows the prompt.
                                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(requireActivity(),
                                                new String[]{Manifest.permission.CALL_PHONE},
                                                REQUEST_PERMISSION_CALL);
                                        return;
                                    }else{

                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse("tel:+"+pelanggan.getNoTelepon()));
                                        startActivity(callIntent);

                                    }

                                }
                            });

                        // set negative button dialog
                            alertDialogBuilder.setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            // membuat alert dialog dari builder
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // menampilkan alert dialog
                            alertDialog.show();
                        }
                    });
                    //Detail
                    Detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Toggles the detail panel, which onCreateView hid.
                            if (lldetail.getVisibility()==View.VISIBLE){
                                lldetail.setVisibility(View.GONE);
                            }else{
                                lldetail.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // This runs after home is set from the reply, so the merchant badge starts
                    // being polled only once the order is known to be a merchant order.
                    updateChatBadges();

                    // Merchant orders show the merchant name and fetch their item list, and that
                    // reply replaces itemList.
                    if (home.equalsIgnoreCase("4")){
                        txtmerchant.setText(transaksi.getNama_merchant());
                        itemList = responsedata.body().getItem();
                        DaftarPesanan(transaksi.getId());
                    }

                    // Courier orders, home "2", show the goods, sender and receiver, each with a
                    // confirmed call action.
                    if (home.equalsIgnoreCase("2")){
                        detailkurir.setVisibility(View.VISIBLE);
                        produk.setText(transaksi.getNamaBarang());
                        sendername.setText(transaksi.getNamaPengirim());
                        receivername.setText(transaksi.getNamaPenerima());

                        //Hubungi Pengirim
                        HubPengirim.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                                // set pesan dari dialog
                                alertDialogBuilder
                                        .setTitle("Hubungi Pengirim")
                                        .setMessage("Apa Kamu Ingin Menghubungi Pengirim (+" + transaksi.getTeleponPengirim() + ")?");

                                // set posiif button dialog
                                alertDialogBuilder.setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // This uses the same permission check as the other call
                                        // actions, and the number is dialled with a "+" in front.
                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(requireActivity(),
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    REQUEST_PERMISSION_CALL);
                                            return;
                                        }else{

                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:+"+transaksi.getTeleponPengirim()));
                                            startActivity(callIntent);

                                        }

                                    }
                                });

                                // set negative button dialog
                                alertDialogBuilder.setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                // membuat alert dialog dari builder
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // menampilkan alert dialog
                                alertDialog.show();
                            }
                        });

                        //Hubungi Penerima
                        HubPenerima.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                                // set pesan dari dialog
                                alertDialogBuilder
                                        .setTitle("Hubungi Penerima")
                                        .setMessage("Apa Kamu Ingin Menghubungi Penerima (+" + transaksi.getTeleponPenerima() + ")?");

                                // set posiif button dialog
                                alertDialogBuilder.setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(requireActivity(),
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    REQUEST_PERMISSION_CALL);
                                            return;
                                        }else{

                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:+"+transaksi.getTeleponPenerima()));
                                            startActivity(callIntent);

                                        }

                                    }
                                });

                                // set negative button dialog
                                alertDialogBuilder.setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                // membuat alert dialog dari builder
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // menampilkan alert dialog
                                alertDialog.show();
                            }
                        });


                    }

                    //Update status
                    ParseData(transaksi,pelanggan);
                }
            }

            @Override
            public void onFailure(Call<DetailTransResponseJson> call, Throwable t) {
                Log.e("DetailTransaksi", t.getMessage());
            }
        });
    }

    /**
     * Fetches the ordered items. A non-empty list feeds the adapter, whose clicks open a bottom
     * sheet. An empty or null list cancels the whole order through cancelOrder.
     */
    private void DaftarPesanan(final String idtransaksi){
        User user = BaseApp.getInstance(context).getLoginUser();
        DriverService userService = ServiceGenerator.createService(
                DriverService.class,
                user.getEmail(),
                user.getPassword()
        );

        DetailRequestJson request = new DetailRequestJson();
        request.setId(idtransaksi);

        userService.detailpesanan(request).enqueue(new Callback<PesananResponseJson>() {
            @Override
            public void onResponse(Call<PesananResponseJson> call, Response<PesananResponseJson> responsedata) {
                if (responsedata.isSuccessful()){
                    itemList = responsedata.body().getData();

                    if (itemList != null && itemList.size() > 0) {

                        Log.d("CekMenu", "Total Menu : " + String.valueOf(itemList.size()));
                        itemPesananItem = new ItemPesananOrder(itemList, R.layout.item_pesanan, new ItemPesananOrder.OnItemClickListener() {
                            @Override
                            public void onItemClick(final ItemPesananModel item) {
                                // The sheet is inflated with no parent, because BottomSheetDialog
                                // supplies its own container in setContentView.
                                final View view1 = getLayoutInflater().inflate(R.layout.bottom_pesanan, null);

                                ImageView fotomenu = view1.findViewById(R.id.fotomenu);
                                TextView  namamenu = view1.findViewById(R.id.namaitem);
                                TextView  deskripsi = view1.findViewById(R.id.keterangan);
                                TextView  hargamenu = view1.findViewById(R.id.harga);
                                TextView  hargapromomenu = view1.findViewById(R.id.hargapromo);
                                TextView  jumlah = view1.findViewById(R.id.jumlah);
                                TextView  totalharga = view1.findViewById(R.id.totalharga);
                                TextView  statuspromo = view1.findViewById(R.id.statuspromo);
                                LinearLayout  HapusMenu = view1.findViewById(R.id.HapusMenu);

                                namamenu.setText(item.getNama_item());
                                deskripsi.setText(item.getDeskripsi());
                                jumlah.setText(item.getJumlah_item()+"x");


                                // A promo of "1" shows the normal price struck through with the
                                // promo price next to it. Otherwise the promo view and label are
                                // hidden.
                                if (item.getIspromo().equalsIgnoreCase("1")) {
                                    Utility.currencyTXT(hargamenu, item.getHarga_item(), context);
                                    hargamenu.setTextColor(getResources().getColor(R.color.black));
                                    hargamenu.setBackground(getResources().getDrawable(R.drawable.strike_background));

                                    Utility.currencyTXT(hargapromomenu, item.getHarga_promo(), context);
                                    statuspromo.setVisibility(View.VISIBLE);
                                } else {
                                    hargapromomenu.setVisibility(View.GONE);
                                    Utility.currencyTXT(hargamenu, item.getHarga_item(), context);
                                    statuspromo.setVisibility(View.GONE);
                                }

                                Utility.currencyTXT(totalharga, item.getTotal_harga(), context);

                                // The image is centre-cropped to at most 512×512 with 10 px
                                // rounded corners, and both source and result are kept in the disk
                                // cache.
                                Glide.with(context)
                                        .load("https://images.example/images/itemmerchant/" + item.getFoto())
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .dontAnimate()
                                        .transform(new CenterCrop(), new RoundedCorners(10))
                                        .apply(new RequestOptions().override(512, 512))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(fotomenu);

                                HapusMenu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which){
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        //Yes button clicked

                                                        long biayaakhir = Long.parseLong(transaksi.getBiaya_akhir());
                                                        // The new order total is the current final cost
                                                        // minus this line's total. Example: 50000 - 15000 =
                                                        // 35000. Both values must be plain integers, or
                                                        // parseLong throws NumberFormatException.
                                                        long hargaitem = Long.parseLong(item.getTotal_harga());
                                                        long finalbiaya = biayaakhir-hargaitem;

                                                        //-- hapus menu dan perbarui total harga
                                                        HapusByItem(String.valueOf(item.getTotal_harga()), String.valueOf(finalbiaya));
                                                        HapusItem(item.getId_item());

                                                        Snackbar.make(getView(), "Menu Berhasil Dihapus.", Snackbar.LENGTH_LONG).show();

                                                        getData(idtrans,idpelanggan);
                                                        break;

                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        //No button clicked

                                                        break;
                                                }
                                            }
                                        };

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage("Apakah Anda Yakin ?").setPositiveButton("Ya", dialogClickListener)
                                                .setNegativeButton("Tidak", dialogClickListener).show();

                                    }

                                });

                                // The sheet is kept in a field so FinalUpdateTrx can close it once
                                // the new total is saved.
                                dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
                                dialog.setContentView(view1);
                                dialog.show();

                            }
                        });

                        rvPesnaan.setAdapter(itemPesananItem);

                    } else { // Action : User Batal Order
                       cancelOrder(transaksi,pelanggan.getToken());
                        Log.d("CekMenu", "Tidak Ada Menu");
                    }

                }
            }

            @Override
            public void onFailure(Call<PesananResponseJson> call, Throwable t) {
                Log.e("CekPesanan", t.getMessage());
            }
        });
    }

 /**
  * Sends the removed line's total through updateHarga. Only a "success" message goes on to save
  * the new final cost in FinalUpdateTrx, which then notifies the customer. A successful reply with
  * no body makes requireNonNull throw.
  */
 private void HapusByItem(String biaya, String biayaakhir) {
        Class<DriverService> serviceClass = DriverService.class;
        User user = BaseApp.getInstance(context).getLoginUser();

        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getEmail(),
                user.getPassword()
        );

        UpdHargaRequest request = new UpdHargaRequest();
        request.setId_transaksi(idtrans);
        request.setTotal_biaya(biaya);

        userService.updateHarga(request).enqueue(new Callback<UpdHargaResponse>() {
            @Override
            public void onResponse(Call<UpdHargaResponse> call, Response<UpdHargaResponse> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).mesage.equals("success")) {
                    FinalUpdateTrx(biayaakhir);
                    android.util.Log.e("hapusharga", response.body().mesage);

                }
            }

            @Override
            public void onFailure(Call<UpdHargaResponse> call, Throwable t) {
                t.printStackTrace();
                Log.e("hapusharga", t.getMessage());
            }
        });
    }


    /**
     * Removes the item by id for this transaction, identified with the driver's phone number. A
     * success is only logged.
     */
    private void HapusItem(String idmenu) {

        Class<DriverService> serviceClass = DriverService.class;
        User user = BaseApp.getInstance(context).getLoginUser();

        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getEmail(),
                user.getPassword()
        );

        HapusMenuRequest request = new HapusMenuRequest();
        request.setNotelepon(user.getNoTelepon());
        request.setId_item(idmenu);
        request.setId_transaksi(idtrans);

        userService.hapusMenu(request).enqueue(new Callback<HapusMenuRespon>() {
            @Override
            public void onResponse(Call<HapusMenuRespon> call, Response<HapusMenuRespon> response) {
                if (response.isSuccessful()) {
                 if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("success")) {
                        android.util.Log.d("HapusMenu", response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<HapusMenuRespon> call, Throwable t) {
                Log.d("HapusMenu", t.getMessage());
            }
        });
    }


    /**
     * Applies the transaction to the screen: total, merchant card, order points and map route. It
     * then sets the labels and map button twice, first from the argument status and then from the
     * server status. Because the switch on the server status runs last, its labels and openmap
     * handler win. It also attaches the Google Maps, cancel and submit handlers.
     */
    private void ParseData(TransaksiModel transaksi, PelangganModel pelanggan){
        BaseApp.getInstance(context).getLoginUser();

                home=transaksi.getHome();
                onstatus=String.valueOf(transaksi.getStatus());

                // Every call sets the total again from the transaction's final cost.
                Utility.currencyTXT(Totalbiaya, transaksi.getBiaya_akhir(), context);

                if (home.equalsIgnoreCase("4")){
                    cardmerchant.setVisibility(View.VISIBLE);

                } else {
                    cardmerchant.setVisibility(View.GONE);
                }

                pickUpLatLng= new LatLng(transaksi.getStartLatitude(),transaksi.getStartLongitude());
                destinationLatLng= new LatLng(transaksi.getEndLatitude(),transaksi.getEndLongitude());

                if (Lokasiku != null){
                    Log.d("CekLokasiku", Lokasiku.latitude + "," + Lokasiku.longitude);
                }

                // Every ParseData call asks the server for a new route once the map page is
                // loaded.
                refreshOrderMap();

                // This branch follows the status from the arguments, which stays fixed for this
                // fragment.
                if (response.equalsIgnoreCase("2")){
                    // Fires once after 3000 ms on a Timer thread, which then ends. mLocation is
                    // read at that moment, and nothing is done if no fix has arrived yet.
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (mLocation!=null){
                                final LatLng driverLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                                // WebView calls must run on the main thread
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDriverMarkerOnMap(driverLatLng);
                                    }
                                });
                            }
                            // Cancelling after the single run ends the timer's thread.
                            t.cancel();
                        }
                    }, 3000);

                    if (home.equals("4")){
                        TextStatus.setText("Pergi Ke Lokasi Merchant !");
                        txtsubmit.setText("Antar Pesanan");

                    } else {
                        TextStatus.setText("Jemput Pesanan Kamu Yuuk !");
                        txtsubmit.setText("Antar Pesanan");
                    }

                    openmap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openNavigation(pickUpLatLng, "Lokasi pickup");
                        }
                    });

                } else if (response.equalsIgnoreCase("3")){

                    SubmitCancel.setVisibility(View.GONE);

                    TextStatus.setText("Antar Segera Pesanan Kamu !");
                    txtsubmit.setText("Selesaikan Pesanan");



                    // This is the same single delayed marker update as in the status 2 branch.
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (mLocation!=null){
                                final LatLng driverLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                                // WebView calls must run on the main thread
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDriverMarkerOnMap(driverLatLng);
                                    }
                                });
                            }
                            t.cancel();
                        }
                    }, 3000);

                    openmap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openNavigation(destinationLatLng, "Lokasi tujuan");
                        }
                    });
                }

                // The server status decides the final labels and the map target. Status 3 targets
                // the destination and hides cancel. Status 2 and every other value target the
                // pickup point.
                switch (transaksi.getStatus()) {
                    case 2:
                        if (home.equals("4")) {
                            TextStatus.setText("Pergi Ke Lokasi Merchant !");
                            txtsubmit.setText("Antar Pesanan");

                        } else {
                            TextStatus.setText("Jemput Pesanan Kamu Yuuk !");
                            txtsubmit.setText("Antar Pesanan");
                        }
                        openmap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openNavigation(pickUpLatLng, "Lokasi pickup");
                            }
                        });
                        break;
                    case 3:
                        SubmitCancel.setVisibility(View.GONE);

                        TextStatus.setText("Antar Segera Pesanan Kamu !");
                        txtsubmit.setText("Selesaikan Pesanan");
                        openmap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openNavigation(destinationLatLng, "Lokasi tujuan");
                            }
                        });
                        break;
                    default:
                        TextStatus.setText("Jemput Pesanan Kamu Yuuk !");
                        txtsubmit.setText("Antar Pesanan");
                        openmap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openNavigation(pickUpLatLng, "Lokasi pickup");
                            }
                        });
                        break;
                }

         openGoogleMap.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The status is read at click time from the transaction passed to this call.
                 // Status 3 navigates to the destination, and any other status to pickup.
                 LatLng targetDestination = transaksi.getStatus() == 3
                         ? destinationLatLng
                         : pickUpLatLng;
                 openGoogleMapsNavigation(targetDestination);
             }
         });

         // Cancelling asks for confirmation first. Only the positive button calls BatalkanPesanan.
         SubmitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aksi Yes/No
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                BatalkanPesanan(transaksi, pelanggan.getToken());

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                // Tampilan dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                // FROM_HTML_MODE_LEGACY needs API 24, so older versions use the single-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMessage(Html.fromHtml("<center><b>KONFIRMASI PEMBATALAN</b></center><br>Apakah Kamu ingin membatalkan Pesanan ?", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    builder.setMessage(Html.fromHtml("<center><b>KONFIRMASI PEMBATALAN</b></center><br>Apakah Kamu ingin membatalkan Pesanan ?"));
                }
                builder.setPositiveButton("Ya", dialogClickListener);
                builder.setNegativeButton("Tidak", dialogClickListener).show();
            }
        });
         Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the status from the cached transaction, without a server reload, so
                // onstatus matches the transaction this handler was built with.
                ParseData(transaksi, pelanggan);
                if (onstatus.equals("2")){
                    //-- Jika status sudah ( 2 )
                    if (home.equals("4")){
                        // For merchant orders, the order time is formatted as day, Indonesian
                        // short month and four-digit year. Other orders send String.valueOf of the
                        // raw value.
                        Locale localeID = new Locale("id", "ID");
                        SimpleDateFormat sdf=new SimpleDateFormat("dd MMM yyyy", localeID);
                        String finaldate = sdf.format(transaksi.getWaktuOrder());
                        rlprogress.setVisibility(View.VISIBLE);
                        AmbilPesanan(transaksi,pelanggan,transaksi.getToken_merchant(),transaksi.getIdtransmerchant(),finaldate);
                    }else {
                        AmbilPesanan(transaksi,pelanggan,transaksi.getToken_merchant(),transaksi.getIdtransmerchant(),String.valueOf(transaksi.getWaktuOrder()));
                    }

                } else if (onstatus.equals("3")){
                    //-- jika status sudah ( 3 )

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    SelesaikanPesanan(pelanggan, tokenmerchant, transaksi);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setMessage(Html.fromHtml("<center><b>KONFIRMASI PESANAN</b></center><br>Pastikan Dulu Yah Sebelum Menyelesaikan Pesanan.", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        builder.setMessage(Html.fromHtml("<center><b>KONFIRMASI PESANAN</b></center><br>Pastikan Dulu Yah Sebelum Menyelesaikan Pesanan."));
                    }
                    builder.setPositiveButton("Konfirmasi", dialogClickListener);
                    builder.setNegativeButton("Tidak", dialogClickListener).show();


                }
            }
        });
        }

    /**
     * Asks the server to finish the order. "berhasil" pushes response "4" with the finish text to
     * the merchant (merchant orders) and the customer, then returns to MainActivity. Any other
     * message also returns, with a failure toast. An HTTP error or network failure keeps the
     * screen and hides the progress view.
     */
    private void SelesaikanPesanan(final PelangganModel pelanggan,final String tokenmerchant,final TransaksiModel transaksi){
        rlprogress.setVisibility(View.VISIBLE);
        Class<DriverService> serviceClass = DriverService.class;
        User user = BaseApp.getInstance(context).getLoginUser();

        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getNoTelepon(),
                user.getPassword()
        );

        final AcceptRequestJson request = new AcceptRequestJson();
        request.setId(user.getId());
        request.setIdtrans(idtrans);

        userService.finishrequest(request).enqueue(new Callback<AcceptResponseJson>() {
            @Override
            public void onResponse(Call<AcceptResponseJson> call, Response<AcceptResponseJson> response) {
                if (response.isSuccessful()){
                    Log.d("FinishLog", response.body().getMessage());
                    if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("berhasil")) {
                        rlprogress.setVisibility(View.GONE);
                        Toast.makeText(context, "Pesanan Berhasil Diselesaikan!", Toast.LENGTH_SHORT).show();

                        OrderFCM orderfcm = new OrderFCM();
                        orderfcm.id_driver = user.getId();
                        orderfcm.id_transaksi = idtrans;
                        orderfcm.response = "4";
                        orderfcm.desc = getString(R.string.notification_finish);
                        if (transaksi.getHome().equals("4")){
                            sendMessageToDriver(tokenmerchant, orderfcm);
                            sendMessageToDriver(pelanggan.getToken(), orderfcm);
                        } else {
                            sendMessageToDriver(pelanggan.getToken(), orderfcm);
                        }

                        intentCancel();
                    }else{
                        rlprogress.setVisibility(View.GONE);
                        intentCancel();
                        Toast.makeText(context, "Pesanan Gagal Diselesaikan!", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("Finishdata", response.body().getMessage());
                } else {
                    Toast.makeText(context, "Gagal Menyelesaikan Pesanan!", Toast.LENGTH_SHORT).show();
                    rlprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<AcceptResponseJson> call, Throwable t) {
                Toast.makeText(context, "Gagal Menyelesaikan Pesanan!", Toast.LENGTH_SHORT).show();
                Log.e("FinishLog", t.getMessage());
                rlprogress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pushes an OrderFCM payload to the given token through fcmnotif, with id "1". The reply is
     * only logged. Nothing is sent when no user is logged in.
     */
    private void sendMessageToDriver(final String regIDTujuan,final OrderFCM response) {

        User user = BaseApp.getInstance(context).getLoginUser();

        if (user != null) {
            DriverService userService = ServiceGenerator.createService(
                    DriverService.class,
                    user.getNoTelepon(),
                    user.getPassword()
            );

            SendFcmRequest notification = new SendFcmRequest();
            notification.setId("1");
            notification.setToken(regIDTujuan);
            notification.setData(response);

            userService.fcmnotif(notification).enqueue(new Callback<FcmResponse>() {
                @Override
                public void onResponse(Call<FcmResponse> call, Response<FcmResponse> response) {
                    if (response.isSuccessful()) {
                        android.util.Log.d("ResultFCM", response.body().getMessage());
                        if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("sukses")) {
                            android.util.Log.d("ResultFCM", response.body().getMessage());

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

    /**
     * Stops the polling chain and the CekTerdekat loop, unregisters receivers and removes location
     * updates before disconnecting. stopLocationUpdates only acts on a connected client, so it
     * must run first. The WebView is destroyed last, after every call that could touch it has
     * stopped.
     */
    @Override
    public void onDestroy() {
        stopChatPolling();
        cekTerdekatHandler.removeCallbacksAndMessages(null);
        unregisterOrderReceiver();
        unregisterChatReceiver();
        stopLocationUpdates();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (mapWebView != null) mapWebView.destroy();
        super.onDestroy();
    }

    /**
     * Sends latitude, longitude and bearing as strings under the driver's id. A success is only
     * logged.
     */
    private void UpdateLokasiHosting(Location location){
        Class<DriverService> serviceClass = DriverService.class;
        User user = BaseApp.getInstance(context).getLoginUser();

        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getEmail(),
                user.getPassword()
        );

        final UpdateLocationRequestJson request = new UpdateLocationRequestJson();
        request.setId(user.getId());
        request.setLatitude(String.valueOf(location.getLatitude()));
        request.setLongitude(String.valueOf(location.getLongitude()));
        request.setBearing(String.valueOf(location.getBearing()));

        userService.updatelocation(request).enqueue(new Callback<UpdateLocationResponseJson>() {
            @Override
            public void onResponse(Call<UpdateLocationResponseJson> call, Response<UpdateLocationResponseJson> response) {
                if (response.isSuccessful()) {

                        android.util.Log.d("updatelokasiOrder", response.body().mesage);

                }
            }

            @Override
            public void onFailure(Call<UpdateLocationResponseJson> call, Throwable t) {
                t.printStackTrace();
                Log.e("updatelokasiOrder", t.getMessage());
            }
        });
    }
    /**
     * Requests a driving route from the server. Its data field is a JSON string with status,
     * routes, legs and overview_polyline. A status other than "OK" or a JSON error shows a toast.
     * An empty route list returns without a message. Otherwise the first route's polyline is drawn
     * between the two given points.
     */
    private void CekRute(LatLng Asal, LatLng Tujuan, String datarespon){

        Class<DriverService> serviceClass = DriverService.class;
        User user = BaseApp.getInstance(context).getLoginUser();

        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getEmail(),
                user.getPassword()
        );

        final GeoApiRequestJson request = new GeoApiRequestJson();
        request.setId(user.getId());
        request.setAsal(String.valueOf(Asal.latitude)+","+String.valueOf(Asal.longitude));
        request.setTujuan(String.valueOf(Tujuan.latitude)+","+String.valueOf(Tujuan.longitude));
        request.setMode("driving");

        userService.dataapi(request).enqueue(new Callback<GeoApiResponseJson>() {
            @Override
            public void onResponse(Call<GeoApiResponseJson> call, Response<GeoApiResponseJson> response) {
                if (response.isSuccessful()) {
                    // Keeps the raw reply of the latest route request.
                    datarute = response.body().getData();

                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(datarute);

                    String responseString = stringBuffer.toString();

                    JSONArray jRoutes;
                    JSONObject objDurasi ;
                    JSONObject objjarak;

                    try {
                        JSONObject json = new JSONObject(responseString);
                        String StatusApi=json.getString("status");
                        Log.d("CekRute", StatusApi);
                        if (!StatusApi.equals("OK")) {
                            Toast.makeText(context,"Gagal Mendapatkan Informasi Map.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        jRoutes = json.getJSONArray("routes");

                        if (jRoutes.length() <1){
                            return;
                        }
                        JSONObject jRoute = jRoutes.getJSONObject(0);
                        // Getting Legs
                        JSONArray jarray = jRoute.getJSONArray("legs");

                        // Getting Duration
                        objDurasi = jarray.getJSONObject(0).getJSONObject("duration");
                        String durasi = objDurasi.get("text").toString();
                        objjarak = jarray.getJSONObject(0).getJSONObject("distance");
                        String jarak = objjarak.get("text").toString();

                        Locale localeID = new Locale("id", "ID");
                        String ValueJarak = objjarak.get("value").toString();
                        // The first leg's distance value in metres becomes kilometres with one
                        // decimal. Example: 2345 prints as "2,3" under the Indonesian locale, and
                        // the replace makes it "2.3".
                        String newjarak = String.format(localeID,"%.1f",Double.parseDouble(ValueJarak)/1000);
                        String finalJarak = newjarak.replace(",", ".");

                        Log.d("CekJarakOrder", finalJarak);

                        JSONObject jobj2 = jarray.getJSONObject(0);
                        // These reads need start_address and end_address in the first leg. A reply
                        // without them goes to the JSONException branch and shows the failure
                        // toast instead of drawing the route.
                        jobj2.getString("start_address");
                        jobj2.getString("end_address");

                        //poly route
                        JSONObject overviewPolyline = jRoute.getJSONObject("overview_polyline");
                        String encodedString = overviewPolyline.getString("points");

                        renderRouteOnMap(Asal, Tujuan, encodedString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context,"Gagal Mendapatkan Informasi Map.", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<GeoApiResponseJson> call, Throwable t) {
                Log.e("CekRute", t.getMessage());
            }
        });

    }
    /**
     * Asks the same endpoint for a route from the driver to the destination, with no mode set. It
     * logs the first leg's end address and its duration value in seconds. Failures are only
     * logged, with no toast, so the 5 s loop in getData stays quiet.
     */
    private void CekTerdekat(final LatLng Asal, final LatLng Tujuan){

        Class<DriverService> serviceClass = DriverService.class;
        User user = BaseApp.getInstance(context).getLoginUser();

        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getEmail(),
                user.getPassword()
        );

        final GeoApiRequestJson request = new GeoApiRequestJson();
        request.setId(user.getId());
        request.setAsal(String.valueOf(Asal.latitude)+","+String.valueOf(Asal.longitude));
        request.setTujuan(String.valueOf(Tujuan.latitude)+","+String.valueOf(Tujuan.longitude));

        userService.dataapi(request).enqueue(new Callback<GeoApiResponseJson>() {
            @Override
            public void onResponse(Call<GeoApiResponseJson> call, Response<GeoApiResponseJson> response) {
                if (response.isSuccessful()) {
                    datarutes = response.body().getData();

                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(datarutes);

                    String responseString = stringBuffer.toString();

                    JSONArray jRoutes;
                    JSONObject objDurasi ;

                    try {
                        JSONObject json = new JSONObject(responseString);
                        String StatusApi=json.getString("status");
                        if (StatusApi.equals("OK")) {
                            jRoutes = json.getJSONArray("routes");

                            if (jRoutes.length() <1){
                                return;
                            }
                            JSONObject jRoute = jRoutes.getJSONObject(0);
                            // Getting Legs
                            JSONArray jarray = jRoute.getJSONArray("legs");
                            String AddressAwal=jarray.getJSONObject(0).getString("end_address");
                            Log.d("CekAlamatTTujuan", AddressAwal);
                            // Getting Duration
                            objDurasi = jarray.getJSONObject(0).getJSONObject("duration");
                            Log.d("CekTerdekat", objDurasi.getString("value"));
                            Integer.parseInt(objDurasi.getString("value"));

                        }else{
                            Log.d("Direction","Gagal Mendapatkan Informasi Map.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("Direction","Gagal Mendapatkan Informasi Map.");
                    }
                }
            }

            @Override
            public void onFailure(Call<GeoApiResponseJson> call, Throwable t) {
                Log.e("Direction", t.getMessage());
            }
        });

    }

    /**
     * Cancels the order on the server. Only the reply "canceled" pushes response "5" to the
     * customer and the merchant and leaves for MainActivity. Any other reply or failure hides the
     * progress view and keeps the screen.
     */
    private void BatalkanPesanan(TransaksiModel transaksi, final String tokenpel) {
        rlprogress.setVisibility(View.VISIBLE);
        User user = BaseApp.getInstance(context).getLoginUser();
        CancelBookRequestJson requestcancel = new CancelBookRequestJson();
        requestcancel.id=user.getId();
        requestcancel.id_transaksi= idtrans;
        Class<DriverService> serviceClass = DriverService.class;
        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getEmail(),
                user.getPassword()
        );
        userService.cancelOrder(requestcancel).enqueue(new Callback<CancelBookResponseJson>() {
            @Override
            public void onResponse(Call<CancelBookResponseJson> call, Response<CancelBookResponseJson> response) {
                if (response.isSuccessful()) {
                    android.util.Log.e("ResponCancel", response.body().mesage);

                    if (Objects.requireNonNull(response.body()).mesage.equals("canceled")) {
                        rlprogress.setVisibility(View.GONE);
                        fcmcancel();
                        fcmcancelmerchant();
                        intentCancel();
                    } else {
                        rlprogress.setVisibility(View.GONE);
                    }
                } else {
                    rlprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CancelBookResponseJson> call, Throwable t) {
                t.printStackTrace();
                Log.e("ResponCancel", t.getMessage());
                rlprogress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pushes a type 1 response "5" for this transaction to the merchant token taken from the
     * latest detail reply.
     */
    private  void fcmcancelmerchant(){
        final DriverResponse response = new DriverResponse();
        response.type = 1;
        response.setIdTransaksi(idtrans);
        response.setResponse("5");

        User user = BaseApp.getInstance(context).getLoginUser();

        if (user != null) {
            DriverService userService = ServiceGenerator.createService(
                    DriverService.class,
                    user.getNoTelepon(),
                    user.getPassword()
            );

            SendFcmRequest notification = new SendFcmRequest();
            notification.setId("1");
            notification.setToken(tokenmerchant);
            notification.setData(response);

            userService.fcmnotif(notification).enqueue(new Callback<FcmResponse>() {
                @Override
                public void onResponse(Call<FcmResponse> call, Response<FcmResponse> response) {
                    if (response.isSuccessful()) {
                        android.util.Log.d("ResultFCM", response.body().getMessage());
                        if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("sukses")) {
                            android.util.Log.d("ResultFCM", response.body().getMessage());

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

    /**
     * This is the same cancellation push as fcmcancelmerchant, sent to the customer token from the
     * latest detail reply.
     */
    private void fcmcancel(){
        final DriverResponse response = new DriverResponse();
        response.type = 1;
        response.setIdTransaksi(idtrans);
        response.setResponse("5");

        User user = BaseApp.getInstance(context).getLoginUser();

        if (user != null) {
            DriverService userService = ServiceGenerator.createService(
                    DriverService.class,
                    user.getNoTelepon(),
                    user.getPassword()
            );

            SendFcmRequest notification = new SendFcmRequest();
            notification.setId("1");
            notification.setToken(tokenpelanggan);
            notification.setData(response);

            userService.fcmnotif(notification).enqueue(new Callback<FcmResponse>() {
                @Override
                public void onResponse(Call<FcmResponse> call, Response<FcmResponse> response) {
                    if (response.isSuccessful()) {
                        android.util.Log.d("ResultFCM", response.body().getMessage());
                        if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("sukses")) {
                            android.util.Log.d("ResultFCM", response.body().getMessage());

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

    /**
     * NEW_TASK with CLEAR_TASK leaves MainActivity as the only activity in the task, so this
     * fragment's activity is finished with it.
     */
    private void intentCancel() {
        Intent toMain = new Intent(context, MainActivity.class);
        toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(toMain);
    }

    /**
     * Asks the server to start delivery. "berhasil" sets the status to 3, reloads the order, and
     * pushes response "3". For merchant orders the merchant gets it with an invoice of "INV-" +
     * idtrans + idtransmerchant, so ids "12" and "7" give "INV-127", and the customer gets it in
     * every case. Any other message leaves for MainActivity.
     */
    private void AmbilPesanan(final TransaksiModel transaksi, final PelangganModel pelanggan, final String tokenmerchant, final String idtransmerchant, final String waktuorder){
        rlprogress.setVisibility(View.VISIBLE);
        Class<DriverService> serviceClass = DriverService.class;
        User user = BaseApp.getInstance(context).getLoginUser();

        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getNoTelepon(),
                user.getPassword()
        );

        final AcceptRequestJson request = new AcceptRequestJson();
        request.setId(user.getId());
        request.setIdtrans(idtrans);

        userService.startrequest(request).enqueue(new Callback<AcceptResponseJson>() {
            @Override
            public void onResponse(Call<AcceptResponseJson> call, Response<AcceptResponseJson> response) {
                if (response.isSuccessful()){
                    if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("berhasil")) {
                        rlprogress.setVisibility(View.GONE);
                        onstatus="3";
                        getData(idtrans,idpelanggan);

                        OrderFCM orderfcm = new OrderFCM();
                        orderfcm.id_driver = user.getId();
                        orderfcm.id_transaksi = idtrans;
                        orderfcm.response = "3";
                        // This reads the home field set by the last getData, not the home of the
                        // transaction passed in.
                        if (home.equals("4")){
                            orderfcm.id_pelanggan=idpelanggan;
                            orderfcm.invoice="INV-"+idtrans+idtransmerchant;
                            orderfcm.ordertime=waktuorder;
                            orderfcm.desc = "driver delivers the order";
                            sendMessageToDriver(tokenmerchant, orderfcm);
                        } else {
                            orderfcm.desc = "Pesanan Diterima";
                        }

                        sendMessageToDriver(pelanggan.getToken(), orderfcm);
                        // The transaction passed in still has the earlier status, so this call
                        // resets onstatus from it. The reload started above applies the new status
                        // when its reply arrives.
                        ParseData(transaksi,pelanggan);

                    }else{
                        rlprogress.setVisibility(View.GONE);
                        intentCancel();
                        Toast.makeText(context, "Pesanan Tidak tersedia Atau Telah Dibatalkan!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,"Error Connection!", Toast.LENGTH_SHORT).show();
                    rlprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<AcceptResponseJson> call, Throwable t) {
                Toast.makeText(context,"Error Connection!", Toast.LENGTH_SHORT).show();
                rlprogress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The same cancellation as BatalkanPesanan. DaftarPesanan calls it when the order has no items
     * left.
     */
    private void cancelOrder(final TransaksiModel transaksi, final String tokenpel) {
        rlprogress.setVisibility(View.VISIBLE);
        User user = BaseApp.getInstance(context).getLoginUser();
        CancelBookRequestJson requestcancel = new CancelBookRequestJson();
        requestcancel.id=user.getId();
        requestcancel.id_transaksi= idtrans;
        Class<DriverService> serviceClass = DriverService.class;
        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getEmail(),
                user.getPassword()
        );
        userService.cancelOrder(requestcancel).enqueue(new Callback<CancelBookResponseJson>() {
            @Override
            public void onResponse(Call<CancelBookResponseJson> call, Response<CancelBookResponseJson> response) {
                if (response.isSuccessful()) {
                    android.util.Log.e("ResponCancel", response.body().mesage);

                    if (Objects.requireNonNull(response.body()).mesage.equals("canceled")) {
                    fcmcancel();
                    rlprogress.setVisibility(View.GONE);
                    android.util.Log.e("ResponCancel", response.message());
                    fcmcancelmerchant();
                    intentCancel();

                    } else {
                        rlprogress.setVisibility(View.GONE);
                    }
                } else {
                    rlprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CancelBookResponseJson> call, Throwable t) {
                t.printStackTrace();
                Log.e("ResponCancel", t.getMessage());
                rlprogress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Saves the new final cost. On "success" it closes the item sheet and pushes a change notice
     * to the customer, whose success triggers a reload through kirimnotif.
     */
    private void FinalUpdateTrx(String finalbiaya){
        Class<DriverService> serviceClass = DriverService.class;
        User user = BaseApp.getInstance(context).getLoginUser();

        DriverService userService = ServiceGenerator.createService(
                serviceClass,
                user.getEmail(),
                user.getPassword()
        );

        UpdateTotalRequest request = new UpdateTotalRequest();
        request.setId(idtrans);
        request.setBiaya_akhir(String.valueOf(finalbiaya));
        userService.updateTotalHarga(request).enqueue(new Callback<UpdateTotalResponse>() {
            @Override
            public void onResponse(Call<UpdateTotalResponse> call, Response<UpdateTotalResponse> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).mesage.equals("success")) {

                    if (dialog != null) dialog.dismiss();

                    Notif notif = new Notif();
                    notif.title="Pesanan";
                    notif.message ="Driver Telah Mengubah Pesanan Kamu.";

                    kirimnotif(tokenpelanggan, notif);

                    android.util.Log.e("updatetransaksi", response.body().mesage);
                }
            }

            @Override
            public void onFailure(Call<UpdateTotalResponse> call, Throwable t) {
                t.printStackTrace();
                Log.e("updatetransaksi", t.getMessage());
            }
        });
    }

    /**
     * Pushes a Notif to the given token. A reply of "sukses" reloads the order with getData, so
     * the screen shows the state after the change.
     */
    private void kirimnotif(final String regIDTujuan, final Notif notif) {

        User user = BaseApp.getInstance(context).getLoginUser();

        if (user != null) {
            DriverService userService = ServiceGenerator.createService(
                    DriverService.class,
                    user.getNoTelepon(),
                    user.getPassword()
            );

            SendFcmRequest notification = new SendFcmRequest();
            notification.setId("1");
            notification.setToken(regIDTujuan);
            notification.setData(notif);

            userService.fcmnotif(notification).enqueue(new Callback<FcmResponse>() {
                @Override
                public void onResponse(Call<FcmResponse> call, Response<FcmResponse> response) {
                    if (response.isSuccessful()) {
                        android.util.Log.d("ResultFCM", response.body().getMessage());
                        if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("sukses")) {

                            getData(idtrans,idpelanggan);
                            android.util.Log.d("ResultFCM", response.body().getMessage());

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

    /**
     * Stores the fix, moves the marker at once, then throttles the two server calls. Example: with
     * the last push at 10000 ms, a fix at 12000 is not sent (2000 < 3000) and a fix at 13500 is. A
     * route is requested with the same rules as refreshOrderMap when 4000 ms have passed since the
     * last request.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        mLocation = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        Lokasiku = latLng;
        updateDriverMarkerOnMap(latLng);

        long now = System.currentTimeMillis();
        if (now - lastLocationPushAt >= LOCATION_PUSH_INTERVAL_MS) {
            UpdateLokasiHosting(location);
            lastLocationPushAt = now;
        }

        if (now - lastRouteRefreshAt >= ROUTE_REFRESH_INTERVAL_MS) {
            if ("2".equalsIgnoreCase(onstatus) && pickUpLatLng != null) {
                CekRute(latLng, pickUpLatLng, onstatus);
            } else if ("3".equalsIgnoreCase(onstatus) && destinationLatLng != null) {
                CekRute(latLng, destinationLatLng, onstatus);
            } else if (pickUpLatLng != null && destinationLatLng != null) {
                CekRute(pickUpLatLng, destinationLatLng, onstatus);
            }
            // The timestamp is updated even when no branch matched, so the next attempt waits
            // another 4 s.
            lastRouteRefreshAt = now;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Requests fixes about every 3 s, accepts them as fast as every 2 s, and uses high
        // accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(3000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        startLocationUpdatesIfPossible();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Clearing the flag lets a later startLocationUpdatesIfPossible request updates again once
        // the client reconnects.
        isLocationUpdatesActive = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        isLocationUpdatesActive = false;
    }

    /**
     * Requests updates only on a connected client, with fine location granted, and when updates
     * are not already active. If onConnected has not built the request yet, it builds one with the
     * same values.
     */
    private void startLocationUpdatesIfPossible() {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected() || isLocationUpdatesActive) return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;

        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(3000);
            mLocationRequest.setFastestInterval(2000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        isLocationUpdatesActive = true;
    }

    /**
     * Does nothing on a missing or disconnected client or when updates are not active. Otherwise
     * it removes this listener and clears the flag.
     */
    private void stopLocationUpdates() {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected() || !isLocationUpdatesActive) return;
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        isLocationUpdatesActive = false;
    }

}
