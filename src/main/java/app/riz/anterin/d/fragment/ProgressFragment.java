/*
 * Runs the driver's screen for one order in progress. It loads the order detail from the backend,
 * fills the views, and attaches the call, chat, navigation, cancel and advance buttons according
 * to the order's home value and status. A local HTML map page in a WebView shows the pickup and
 * destination points. The route line comes from the backend's route endpoint and is decoded here
 * before being passed to the page through JavaScript calls. While the fragment is resumed it polls
 * the chat histories every five seconds and listens for local "Chat" broadcasts, which keeps the
 * unread badges and a debounced alert sound current. A GoogleApiClient fused-location stream sends
 * the driver's position to the backend at most once every three seconds; most button listeners are
 * attached only inside getData's success callback and read the transaksi and pelanggan it stores.
 */
package app.riz.anterin.d.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import app.riz.anterin.d.activity.MapOrderActivity;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.constants.Constants;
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
import app.riz.anterin.d.json.SendFcmRequest;
import app.riz.anterin.d.json.UpdateLocationRequestJson;
import app.riz.anterin.d.json.UpdateLocationResponseJson;
import app.riz.anterin.d.json.fcm.CancelBookRequestJson;
import app.riz.anterin.d.json.fcm.CancelBookResponseJson;
import app.riz.anterin.d.json.fcm.DriverResponse;
import app.riz.anterin.d.models.ChatMerModel;
import app.riz.anterin.d.models.ChatModel;
import app.riz.anterin.d.models.ItemJasamodel;
import app.riz.anterin.d.models.ItemPesananModel;
import app.riz.anterin.d.models.OrderFCM;
import app.riz.anterin.d.models.PelangganModel;
import app.riz.anterin.d.models.TransaksiModel;
import app.riz.anterin.d.models.TransaksiSendModel;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.FloatingViewService;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.Utility;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own connection, connection-failure and location listener. The client built
 * in onCreateView and the request made in startLocationUpdates deliver their callbacks straight to
 * onConnected and onLocationChanged below.
 */
public class ProgressFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices; this class has
     * no handler that reads a result for it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * The normal and fastest intervals are both 5000 ms, so the fused provider is asked for a fix
     * about every five seconds and not more often.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 5000;
    /**
     * Minimum gap between backend uploads in onLocationChanged. Fixes arrive about 5000 ms apart,
     * and 5000 ≥ 3000, so each of them is normally sent. Two fixes at t=5000 and t=6000 would send
     * only the first.
     */
    private static final long LOCATION_PUSH_INTERVAL_MS = 3000;

    // ===== MAP =====
    @BindView(R.id.mapWebView)
    WebView mapWebView;
    /**
     * The page loaded from here must define the JavaScript functions initOrderMap and
     * renderOrderRoute, because initDefaultMapPosition and renderRouteOnMap call them by name.
     */
    private static final String MAP_ASSET_URL = "file:///android_asset/leaflet_order.html";
    private LatLng pickUpLatLng;
    private LatLng destinationLatLng;
    /**
     * Becomes true in onPageFinished. Until then refreshRouteMap and renderRouteOnMap return
     * early, so JavaScript is never run before the page's functions exist.
     */
    private boolean mapLoaded = false;
    /**
     * Starts at 0, so the first fix always passes the throttle: now − 0 is far above 3000.
     */
    private long lastLocationPushAt = 0L;

    @BindView(R.id.Submit)
    Button Submit;
    @BindView(R.id.Selesai)
    Button Selesai;
    @BindView(R.id.namamerchant)
    TextView namamerchant;
    @BindView(R.id.viewcatatan)
    TextView viewcatatan;
    @BindView(R.id.cardDetalKurir)
    CardView cardDetalKurir;
    @BindView(R.id.catatan)
    TextView catatan;
    @BindView(R.id.infobiaya)
    TextView infobiaya;
    @BindView(R.id.icasal)
    ImageView icasal;
    @BindView(R.id.DestAlamat)
    TextView DestAlamat;
    @BindView(R.id.btnbatal)
    Button btnbatal;
    @BindView(R.id.namafitur)
    TextView namafitur;
    @BindView(R.id.namapelanggan)
    TextView namapelanggan;
    @BindView(R.id.namatoko)
    TextView namatoko;
    @BindView(R.id.PickAlamat)
    TextView PickAlamat;
    @BindView(R.id.btnVerif)
    Button btnVerif;
    @BindView(R.id.llverif)
    LinearLayout llverif;
    @BindView(R.id.llcatatan)
    LinearLayout llcatatan;
    @BindView(R.id.fotopelanggan)
    ImageView fotopelanggan;
    @BindView(R.id.fotomerchant)
    ImageView fotomerchant;
    @BindView(R.id.verifkode)
    EditText verifkode;
    @BindView(R.id.statusorderan)
    TextView statusorderan;
    @BindView(R.id.rlprogress)
    RelativeLayout rlprogress;
    @BindView(R.id.Hubmerchant)
    ImageView Hubmerchant;
    @BindView(R.id.namapenerima)
    TextView namapenerima;
    @BindView(R.id.chatmerchant)
    TextView chatmerchant;
    @BindView(R.id.idtransaksi)
    TextView idtransaksi;
    @BindView(R.id.HubCS)
    ImageView HubCS;
    @BindView(R.id.HubPenerima)
    ImageView HubPenerima;
    @BindView(R.id.chatcsIcon)
    ImageView chatcsIcon;
    @BindView(R.id.metode)
    TextView metode;
    @BindView(R.id.chatcs)
    TextView chatcs;
    @BindView(R.id.chatcsBadge)
    TextView chatcsBadge;
    @BindView(R.id.chatmerchantBadge)
    TextView chatmerchantBadge;
    @BindView(R.id.totalbiaya)
    TextView totalbiaya;
    @BindView(R.id.jenispaket)
    TextView jenispaket;
    @BindView(R.id.cardmerchant)
    CardView cardmerchant;
    @BindView(R.id.llbiayajasa)
    LinearLayout llbiayajasa;
    @BindView(R.id.catatanpenerima)
    TextView catatanpenerima;
    @BindView(R.id.txtdiskon)
    TextView txtdiskon;
    @BindView(R.id.biayajasa)
    TextView biayajasa;
    @BindView(R.id.biayabelanja)
    TextView biayabelanja;
    @BindView(R.id.ongkir)
    TextView ongkir;
    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;
    @BindView(R.id.llStruk)
    LinearLayout llStruk;
    @BindView(R.id.txtpick)
    TextView txtpick;
    @BindView(R.id.txtdest)
    TextView txtdest;
    @BindView(R.id.cardcatatan)
    CardView cardcatatan;
    @BindView(R.id.exitcatatan)
    Button exitcatatan;
    @BindView(R.id.itempesanan)
    RecyclerView itempesanan;
    /**
     * Set only in getData's success callback. The chat, call, cancel and finish listeners
     * dereference it, which is why they are attached there.
     */
    private PelangganModel pelanggan;
    private TransaksiModel transaksi;
    /**
     * Filled only when home is "2"; the recipient card reads it.
     */
    private TransaksiSendModel transaksiSendModel;
    @BindView(R.id.openGoogleMap)
    ImageView openGoogleMap;
    @BindView(R.id.direction)
    ImageView direction;
    byte[] imageByteArray;
    Bitmap decoded;
    File file;
    private Uri imageToUploadUri;
    private Context context;
    private String statuspesanan;
    private String verif;
    private String home;
    private int isgaleri = 0;
    private Handler handler = new Handler();
    private String TAG = "Dashboardfragment";
    private int FINE_LOCATION_REQUEST = 888;
    private String idpelanggan;
    private ItemPesananOrder itemPesananItem;
    private ItemJasamodel itemJasa;
    private GoogleApiClient googleApiClient;
    private Location mLastLocation;
    private static final int CAMERA_PHOTO = 111;
    private static final int REQUEST_PERMISSION_CALL = 992;
    /**
     * Requested together in onCreateView with request code 200. onRequestPermissionsResult does
     * not match that code, so its result goes to the superclass.
     */
    private String[] permissionsexternal = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.CAMERA
    };
    private LocationRequest locationRequest;
    /**
     * The entries of permissions that hasPermission reports as not yet granted. It is rebuilt once
     * in onCreateView.
     */
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    private final static int ALL_PERMISSIONS_RESULT = 1011;
    private ProgressDialog progressDialog;
    private String tokenmerchant;
    private String tokenpelanggan;
    private SettingPreference sp;
    private String idtrans;
    private String datarute;
    private double AsalLat = 0.0;
    private double AsalLng = 0.0;
    private double TujuanLat = 0.0;
    private double TujuanLng = 0.0;
    private String response;
    /**
     * The poll runs every five seconds while resumed. A second alert sound is suppressed within
     * 1.2 seconds of the previous one.
     */
    private static final long CHAT_BADGE_POLL_INTERVAL_MS = 5000L;
    private static final long CHAT_SOUND_DEBOUNCE_MS = 1200L;
    private final Handler chatBadgeHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are read by the start/stop and register/unregister helpers. Because of them, the
     * repeated stop calls from onPause, onStop and onDestroy do nothing after the first.
     */
    private boolean chatPollingActive = false;
    private boolean chatReceiverRegistered = false;
    /**
     * A value of −1 means no poll has answered yet. lastIncoming holds the incoming count from the
     * latest poll, and readIncoming holds the count when the user last opened that chat, so unread
     * is last − read.
     */
    private int lastIncomingCustomerCount = -1;
    private int readIncomingCustomerCount = -1;
    /**
     * Counts "Chat" broadcasts for this order that have arrived before a poll reflects them.
     * requestCustomerChatBadge shows the larger of this and the polled unread count.
     */
    private int pendingUnreadCustomerCount = 0;
    private int lastIncomingMerchantCount = -1;
    private int readIncomingMerchantCount = -1;
    private long lastChatSoundAt = 0L;

    /**
     * The flag is checked before and after updateChatBadges. A stopChatPolling call made in
     * between then prevents rescheduling, and the handler re-posts this same runnable every
     * CHAT_BADGE_POLL_INTERVAL_MS.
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
     * Raises the customer badge at once when a broadcast names this order, without waiting for the
     * server. It then polls both chats, which may later replace the count with the server's
     * figure.
     */
    private final BroadcastReceiver chatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String incomingIdTrans = intent.getStringExtra("idtrans");
            // Broadcasts for other orders, or with no idtrans extra, skip the increment and sound
            // but still trigger a poll.
            if (incomingIdTrans != null
                    && idtrans != null
                    && incomingIdTrans.equals(idtrans)) {
                pendingUnreadCustomerCount++;
                updateBadgeView(chatcsBadge, pendingUnreadCustomerCount);
                playIncomingChatSound();
            }
            updateChatBadges();
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Sets the light-status-bar flag on the host window so status-bar icons are drawn dark.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        // Must run before any @BindView field is touched. configureMapWebView and the argument
        // handling below both use bound views.
        ButterKnife.bind(this, view);
        context = getContext();
        // The preferences are read later: setting entry 13 here, entry 25 in getData, and
        // updateAccept on a successful load.
        sp = new SettingPreference(context);

        // INIT WEBVIEW MAPS
        configureMapWebView();

        // The argument coordinates seed pickUpLatLng and destinationLatLng, so the map can draw
        // before getData returns. Missing keys give 0.0 from getDouble. getData later replaces
        // both values with the server's coordinates.
        Bundle bundle = getArguments();
        if (bundle != null) {
            idpelanggan = bundle.getString("idpelanggan");
            idtrans = bundle.getString("idtrans");
            statuspesanan = bundle.getString("response");
            AsalLat = bundle.getDouble("AsalLat");
            AsalLng = bundle.getDouble("AsalLng");
            TujuanLat = bundle.getDouble("TujuanLat");
            TujuanLng = bundle.getDouble("TujuanLng");
            pickUpLatLng = new LatLng(AsalLat, AsalLng);
            destinationLatLng = new LatLng(TujuanLat, TujuanLng);
            idtransaksi.setText(idtrans);
            // Asynchronous: the views are filled, and the order-dependent listeners attached, only
            // when the backend answers.
            getData(idtrans, idpelanggan);
        }


        // Installs a VM policy built with no detections. This replaces any VM policy set earlier,
        // so no VM-policy violations are reported from here on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // The Fragment overload delivers its result to this fragment's onRequestPermissionsResult
        // under code 200.
        requestPermissions(permissionsexternal, 200);
        // On API 33 and later, image reading needs READ_MEDIA_IMAGES separately. It is requested
        // through the activity, so the activity receives that result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, Constants.permission_Read_data);
            } else {
                Log.d("Perizinan OS 13", "Sudah Di Izinkan");
            }
        }
        // Only permissions not yet granted are requested. If both location permissions are held,
        // the list is empty and no dialog appears.
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        permissionsToRequest = permissionsToRequest(permissions);

        if (permissionsToRequest.size() > 0) {
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
        }
        // connect() is asynchronous. onConnected runs when the client is ready, and that is where
        // the first position is sent and updates begin.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        itempesanan.setHasFixedSize(true);
        itempesanan.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        itempesanan.setLayoutManager(linearLayoutManager);

        // When setting entry 13 is "OFF", ignoring case, and the app may draw overlays, the
        // FloatingViewService is stopped.
        if (sp.getSetting()[13].equalsIgnoreCase("OFF")) {
            if (Settings.canDrawOverlays(context)) {
                context.stopService(new Intent(context, FloatingViewService.class));
            }
        }

        // Background and foreground location are requested together through the activity under
        // code 1. onRequestPermissionsResult here does not handle that code.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 1);
        return view;
    }

    /**
     * Calls connect again each time the fragment starts. The client is disconnected only in
     * onDestroy, not in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Stops polling and broadcasts while the screen is hidden. Location updates keep running until
     * onDestroy.
     */
    @Override
    public void onStop() {
        stopChatPolling();
        unregisterChatReceiver();
        super.onStop();
    }

    /**
     * Resumes the WebView, checks Play Services, and restarts badge tracking. The toast appears
     * only when checkPlayServices returns false, which happens only for a user-resolvable error.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapWebView != null) {
            mapWebView.onResume();
        }
        if (!checkPlayServices()) {
            Toast.makeText(context, "You need to install Google Play Services to use the App properly", Toast.LENGTH_LONG).show();
        }
        // Registration comes before polling so a broadcast that arrives during the first poll is
        // not missed. Both helpers are idempotent through their flags.
        registerChatReceiver();
        startChatPolling();
        updateChatBadges();
    }

    /**
     * Location updates are removed and the client disconnected only if it is connected.
     * FusedLocationApi calls need a connected client, so the removal must come before
     * disconnect().
     */
    @Override
    public void onDestroy() {
        stopChatPolling();
        unregisterChatReceiver();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        if (mapWebView != null) {
            mapWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Stops the chat timer and receiver. It pauses the WebView so the map page's timers and
     * rendering stop while the fragment is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopChatPolling();
        unregisterChatReceiver();
        if (mapWebView != null) {
            mapWebView.onPause();
        }
    }

    /**
     * The flag keeps a single registration, so one broadcast raises the pending count once. It
     * returns early when context is null, which happens before onCreateView.
     */
    private void registerChatReceiver() {
        if (context == null || chatReceiverRegistered) return;
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(chatMessageReceiver, new IntentFilter("Chat"));
        chatReceiverRegistered = true;
    }

    /**
     * Mirrors registerChatReceiver. Without the flag guard, unregistering a receiver that is not
     * registered would be attempted on every lifecycle stop.
     */
    private void unregisterChatReceiver() {
        if (context == null || !chatReceiverRegistered) return;
        LocalBroadcastManager
                .getInstance(context)
                .unregisterReceiver(chatMessageReceiver);
        chatReceiverRegistered = false;
    }

    /**
     * Posts the runnable at once rather than after a delay, so the first poll happens on resume
     * and then every five seconds.
     */
    private void startChatPolling() {
        if (chatPollingActive) return;
        chatPollingActive = true;
        chatBadgeHandler.post(chatBadgePollingRunnable);
    }

    /**
     * Clearing the flag covers a runnable that is already running. removeCallbacks drops one that
     * is queued.
     */
    private void stopChatPolling() {
        chatPollingActive = false;
        chatBadgeHandler.removeCallbacks(chatBadgePollingRunnable);
    }

    /**
     * Records the current incoming count as read, so unread becomes zero. For example, with
     * lastIncoming 7 the value readIncoming becomes 7, and a later poll returning 8 shows 1.
     * Before any poll (−1) the read count is left for the first poll to set.
     */
    private void markCustomerChatAsRead() {
        if (lastIncomingCustomerCount >= 0) {
            readIncomingCustomerCount = lastIncomingCustomerCount;
        }
        pendingUnreadCustomerCount = 0;
        updateBadgeView(chatcsBadge, 0);
    }

    /**
     * Same as the customer version, but the merchant chat has no broadcast-based pending counter
     * to reset.
     */
    private void markMerchantChatAsRead() {
        if (lastIncomingMerchantCount >= 0) {
            readIncomingMerchantCount = lastIncomingMerchantCount;
        }
        updateBadgeView(chatmerchantBadge, 0);
    }

    /**
     * Counts above 99 are capped in the text. For example, 150 shows "99+" and 5 shows "5", while
     * 0 or a negative count hides the badge.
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

    /**
     * Debounced by wall-clock time. For example, with a sound at t=10000, another request at
     * t=10500 is dropped because 500 < 1200, and one at t=11300 plays.
     */
    private void playIncomingChatSound() {
        if (context == null) return;
        long now = System.currentTimeMillis();
        if (now - lastChatSoundAt < CHAT_SOUND_DEBOUNCE_MS) return;
        lastChatSoundAt = now;
        // MediaPlayer.create returns null when the resource cannot be prepared, so nothing plays.
        // Each sound gets its own player, released in the completion listener.
        MediaPlayer player = MediaPlayer.create(context, R.raw.pesan);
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
     * Needs idtrans, so nothing is requested before the arguments are read. Only home "4" has a
     * merchant chat. For any other value, the merchant state returns to −1 so a later switch
     * starts from a fresh baseline.
     */
    private void updateChatBadges() {
        if (idtrans == null || idtrans.isEmpty()) return;
        requestCustomerChatBadge();
        if ("4".equalsIgnoreCase(home)) {
            requestMerchantChatBadge();
        } else {
            lastIncomingMerchantCount = -1;
            readIncomingMerchantCount = -1;
            updateBadgeView(chatmerchantBadge, 0);
        }
    }

    /**
     * Fetches the whole customer chat for the order and counts messages whose level is not "1". It
     * then updates the read baseline, the badge, and the pending counter.
     */
    private void requestCustomerChatBadge() {
        User login = BaseApp.getInstance(context).getLoginUser();
        if (login == null) return;

        DriverService service = ServiceGenerator.createService(
                DriverService.class,
                login.getNoTelepon(),
                login.getPassword()
        );
        ChatRequestJson param = new ChatRequestJson();
        param.setIdtrans(idtrans);
        service.GetChat(param).enqueue(new Callback<ChatResponseJson>() {
            @Override
            public void onResponse(Call<ChatResponseJson> call, Response<ChatResponseJson> response) {
                // Unsuccessful or empty responses leave every counter unchanged.
                if (!response.isSuccessful() || response.body() == null) return;
                int incomingCount = 0;
                List<ChatModel> data = response.body().getData();
                if (data != null) {
                    for (ChatModel chat : data) {
                        if (chat == null || chat.getLevel() == null) continue;
                        // Pesan dengan level selain "1" dihitung sebagai pesan masuk.
                        if (!"1".equalsIgnoreCase(chat.getLevel())) {
                            incomingCount++;
                        }
                    }
                }
                // The first answer counts as already read, so existing history does not show as
                // unread. If the server count falls below the read mark, the mark is lowered. For
                // example, with read 5 and a new count of 3, read becomes 3, and a later count of
                // 4 shows 1 instead of 0.
                if (readIncomingCustomerCount < 0) {
                    readIncomingCustomerCount = incomingCount;
                } else if (readIncomingCustomerCount > incomingCount) {
                    readIncomingCustomerCount = incomingCount;
                }

                // New messages require a previous poll to compare with. The very first answer
                // never plays a sound.
                boolean hasNewIncoming = lastIncomingCustomerCount >= 0 && incomingCount > lastIncomingCustomerCount;
                lastIncomingCustomerCount = incomingCount;
                int unreadCount = Math.max(0, incomingCount - readIncomingCustomerCount);
                // The badge shows the larger of the polled unread count and the broadcast count.
                // For example, with pending 1 from a broadcast and a server count still showing
                // unread 0, the badge shows 1 and pending stays 1. When the server reports unread
                // 1 or more, pending takes that value.
                int displayUnreadCount = Math.max(unreadCount, pendingUnreadCustomerCount);
                if (unreadCount >= pendingUnreadCustomerCount) {
                    pendingUnreadCustomerCount = unreadCount;
                }
                updateBadgeView(chatcsBadge, displayUnreadCount);
                if (hasNewIncoming && displayUnreadCount > 0) {
                    playIncomingChatSound();
                }
            }

            @Override
            public void onFailure(Call<ChatResponseJson> call, Throwable t) {
                Log.e("ProgressChatBadge", t.getMessage());
            }
        });
    }

    /**
     * Same counting as the customer chat, against the merchant chat endpoint and counters. The
     * badge shows only the polled unread count.
     */
    private void requestMerchantChatBadge() {
        User login = BaseApp.getInstance(context).getLoginUser();
        if (login == null) return;

        DriverService service = ServiceGenerator.createService(
                DriverService.class,
                login.getNoTelepon(),
                login.getPassword()
        );
        ChatRequestMerchant param = new ChatRequestMerchant();
        param.setIdtrans(idtrans);
        service.GetChatmerchant(param).enqueue(new Callback<ChatMerchantResponseJson>() {
            @Override
            public void onResponse(Call<ChatMerchantResponseJson> call, Response<ChatMerchantResponseJson> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                int incomingCount = 0;
                List<ChatMerModel> data = response.body().getData();
                if (data != null) {
                    for (ChatMerModel chat : data) {
                        if (chat == null || chat.getLevel() == null) continue;
                        if (!"1".equalsIgnoreCase(chat.getLevel())) {
                            incomingCount++;
                        }
                    }
                }
                // The read baseline is set or lowered exactly as in requestCustomerChatBadge, so
                // earlier merchant history is not shown as unread.
                if (readIncomingMerchantCount < 0) {
                    readIncomingMerchantCount = incomingCount;
                } else if (readIncomingMerchantCount > incomingCount) {
                    readIncomingMerchantCount = incomingCount;
                }

                boolean hasNewIncoming = lastIncomingMerchantCount >= 0 && incomingCount > lastIncomingMerchantCount;
                lastIncomingMerchantCount = incomingCount;
                int unreadCount = Math.max(0, incomingCount - readIncomingMerchantCount);
                updateBadgeView(chatmerchantBadge, unreadCount);
                if (hasNewIncoming && unreadCount > 0) {
                    playIncomingChatSound();
                }
            }

            @Override
            public void onFailure(Call<ChatMerchantResponseJson> call, Throwable t) {
                Log.e("ProgressChatMerchantBadge", t.getMessage());
            }
        });
    }

    /**
     * JavaScript must be enabled because the page draws the map and receives calls through
     * evaluateJavascript. DOM storage and the database are enabled for the page's own storage.
     */
    private void configureMapWebView() {
        WebSettings settings = mapWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        mapWebView.setVerticalScrollBarEnabled(false);
        mapWebView.setHorizontalScrollBarEnabled(false);
        mapWebView.setWebChromeClient(new WebChromeClient());

        // Once the page has loaded, the map is centred and a route is requested. This is the only
        // place mapLoaded becomes true.
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mapLoaded = true;
                initDefaultMapPosition();
                refreshRouteMap();
            }
        });

        mapWebView.loadUrl(MAP_ASSET_URL);
    }

    /**
     * Centres the page's map at zoom 14 on the pickup point, or on fixed fallback coordinates when
     * pickUpLatLng is null. Locale.US keeps dot decimals, because a comma-decimal locale would
     * split each number into two JavaScript arguments.
     */
    @SuppressLint("DefaultLocale")
    private void initDefaultMapPosition() {
        double lat = pickUpLatLng != null ? pickUpLatLng.latitude : -6.200000;
        double lng = pickUpLatLng != null ? pickUpLatLng.longitude : 106.816666;
        String js = String.format(
                Locale.US,
                "javascript:initOrderMap(%f,%f,%d)",
                lat,
                lng,
                14
        );
        mapWebView.evaluateJavascript(js, null);
    }

    /**
     * Runs from both onPageFinished and getData, and does nothing until the page has loaded and
     * both points exist. If getData answers first, its call returns early and onPageFinished later
     * draws with the server coordinates. If the page loads first, getData's call redraws with
     * them.
     */
    private void refreshRouteMap() {
        if (!mapLoaded || pickUpLatLng == null || destinationLatLng == null) return;
        CekRute(pickUpLatLng, destinationLatLng);
    }

    @SuppressLint("DefaultLocale")
    private void renderRouteOnMap(LatLng asal, LatLng tujuan, String encodedPolyline) {
        if (!mapLoaded || mapWebView == null || asal == null || tujuan == null) return;

        List<LatLng> routePoints = decodePolyline(encodedPolyline);
        String pointsArray = toJsLatLngArray(routePoints);
        String js = String.format(
                Locale.US,
                "javascript:renderOrderRoute(%f,%f,%f,%f,%s)",
                asal.latitude,
                asal.longitude,
                tujuan.latitude,
                tujuan.longitude,
                pointsArray
        );
        mapWebView.evaluateJavascript(js, null);
    }

    /**
     * Decodes an encoded polyline string. Each value is a zigzag-signed delta split into 5-bit
     * groups, each stored as a character with 63 added, with bit 0x20 marking that more groups
     * follow. Latitude and longitude deltas alternate and add up to running totals in units of
     * 1e-5 degrees. A truncated string makes charAt throw.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        // A null string is treated as length 0, so the loop is skipped and an empty list is
        // returned.
        int len = encoded != null ? encoded.length() : 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int shift = 0;
            int result = 0;
            int b;

            // Example for latitude "_p~iF": the characters give 32, 49, 63, 42 and 7 after
            // subtracting 63. Their low 5 bits 0, 17, 31, 10 and 7, shifted by 0, 5, 10, 15 and
            // 20, sum to 7700000. The loop stops at 7, which is below 0x20.
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // An odd result means negative. For example, 7700000 is even, so the delta is 3850000,
            // giving 38.5 degrees. "@" gives b=1, which is odd, so the delta is ~0 = −1, that is
            // −0.00001 degrees.
            int dlat = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlng = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            lng += dlng;

            // The totals are integers in 1e-5 degree steps. Dividing by the double 1E5 gives
            // degrees, for example 3850000 becomes 38.5.
            poly.add(new LatLng((lat / 1E5), (lng / 1E5)));
        }

        return poly;
    }

    @SuppressLint("DefaultLocale")
    private String toJsLatLngArray(List<LatLng> points) {
        if (points == null || points.isEmpty()) return "[]";

        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            if (i > 0) builder.append(',');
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
     * Does nothing until getData has loaded pelanggan. The badge is cleared before the chat opens,
     * so returning to this screen shows no old unread count.
     */
    private void openCustomerChat() {
        if (pelanggan == null) return;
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

    /**
     * First tries a navigation intent limited to the maps app package. If no activity resolves it,
     * a web directions URL in driving mode is opened with whatever handles it. Both are built with
     * Locale.US so coordinates keep dot decimals.
     */
    private void openGoogleMapsNavigation(LatLng targetLatLng, String label) {
        if (targetLatLng == null || getActivity() == null) return;

        String navUri = String.format(
                Locale.US,
                "google.navigation:q=%f,%f",
                targetLatLng.latitude,
                targetLatLng.longitude
        );
        Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUri));
        googleMapsIntent.setPackage("com.google.android.apps.maps");

        // getActivity() is checked non-null at the top, so the package manager lookup here has an
        // activity.
        if (googleMapsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(googleMapsIntent);
            return;
        }

        String browserUrl = String.format(
                Locale.US,
                "https://www.google.com/maps/dir/?api=1&destination=%f,%f&travelmode=driving",
                targetLatLng.latitude,
                targetLatLng.longitude
        );
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)));
    }

    /**
     * Asks the activity again for fine location under FINE_LOCATION_REQUEST. The Snackbar action
     * in onRequestPermissionsResult calls it after a denial.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                FINE_LOCATION_REQUEST);
    }

    /**
     * Returns true when the package manager knows the package, and false when getPackageInfo
     * throws NameNotFoundException.
     */
    private static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only when Play Services is unavailable and the error is user-resolvable, after
     * showing the fix-it dialog. Success, and errors that cannot be resolved, both return true.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {

                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();

                return false;
            }
            return true;
        }
        return true;
    }


    /**
     * The dialog cannot be dismissed by tapping outside. "Aktifkan Sekarang" opens the system
     * location settings and "Cancel" closes the dialog.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Akses Lokasi Kamu Belum Aktif")
                .setCancelable(false)
                .setPositiveButton("Aktifkan Sekarang",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Loads the order and customer with the signed-in user's email and password. The success
     * callback then sets every order-dependent view and listener. A spinner covers the screen
     * until the call ends, either way.
     */
    private void getData(String idtrans, String idpelanggan) {
        rlprogress.setVisibility(View.VISIBLE);
        DriverService service = ServiceGenerator.createService(
                DriverService.class,
                BaseApp.getInstance(context).getLoginUser().getEmail(),
                BaseApp.getInstance(context).getLoginUser().getPassword());
        DetailRequestJson param = new DetailRequestJson();
        param.setId(idtrans);
        param.setIdPelanggan(idpelanggan);
        service.detailtrans(param).enqueue(new Callback<DetailTransResponseJson>() {
            @Override
            public void onResponse(Call<DetailTransResponseJson> call, Response<DetailTransResponseJson> responsedata) {
                // Only a successful HTTP status is handled here. Other statuses take the else
                // branch, which hides the spinner and shows a connection error.
                if (responsedata.isSuccessful()) {
                    Log.d("GetHome", responsedata.message());
                    rlprogress.setVisibility(View.GONE);
                    // Writes "0" through updateAccept each time an order detail loads
                    // successfully.
                    sp.updateAccept("0");
                    // The first element of the data and pelanggan lists is used, so an empty list
                    // would throw here.
                    transaksi = responsedata.body().getData().get(0);
                    pelanggan = responsedata.body().getPelanggan().get(0);
                    idtransaksi.setText(transaksi.getId());
                    tokenpelanggan = pelanggan.getToken();
                    // home selects the layout branch below, and updateChatBadges also reads it to
                    // decide whether to poll the merchant chat.
                    home = transaksi.getHome();
                    Utility.currencyTXT(txtdiskon, transaksi.getKreditPromo(), context);
                    if (transaksi.isPakaiWallet()) {
                        metode.setText("Saldo");
                    } else {
                        metode.setText("Tunai");
                    }
                    if (home.equals("5")) {
                        llcatatan.setVisibility(View.VISIBLE);
                    } else {
                        llcatatan.setVisibility(View.GONE);
                    }

                    // The verification row is hidden and Submit shown in all three branches. For
                    // home "5" the first service item also sets the status text and the note card.
                    if (home.equals("4")) {
                        llverif.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);
                    } else if (home.equals("5")) {
                        Submit.setVisibility(View.VISIBLE);
                        llverif.setVisibility(View.GONE);
                        // Status 2 shows the customer's location as the target, status 3 shows the
                        // item's place, and other statuses leave the status text unchanged.
                        itemJasa = responsedata.body().getItemjasa().get(0);
                        if (transaksi.getStatus() == 2) {
                            statusorderan.setText("Lokasi Pemesan");
                        } else if (transaksi.getStatus() == 3) {
                            statusorderan.setText("Lokasi " + itemJasa.getTempat());
                        }
                        catatan.setText(itemJasa.getCatatan());
                        txtpick.setText(itemJasa.getTempat());
                        txtdest.setText("Pemesan");
                        namatoko.setText(itemJasa.getTempat());
                        viewcatatan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cardcatatan.setVisibility(View.VISIBLE);
                            }
                        });
                        exitcatatan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cardcatatan.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        Submit.setVisibility(View.VISIBLE);
                        llverif.setVisibility(View.GONE);
                    }

                    // These later checks override earlier visibility. For example, status 3 hides
                    // verification and shows Submit whatever the home value, although the status-3
                    // block further down hides Submit again and shows Selesai.
                    if (home.equals("4") && transaksi.getStatus() == 2) {
                        Submit.setVisibility(View.VISIBLE);
                    }

                    if (transaksi.getStatus() == 3) {
                        llverif.setVisibility(View.GONE);
                        Submit.setVisibility(View.VISIBLE);
                    }

                    // Only home "2" uses the recipient card, filled from the first send record.
                    // Its call button asks for confirmation before dialling.
                    if (home.equals("2")) {
                        transaksiSendModel = responsedata.body().getDatasend().get(0);
                        cardDetalKurir.setVisibility(View.VISIBLE);
                        namapenerima.setText(transaksiSendModel.namaPenerima);
                        jenispaket.setText(transaksiSendModel.getNamaBarang());
                        catatanpenerima.setText(transaksiSendModel.getCatatan());
                        HubPenerima.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                                alertDialogBuilder.setTitle("Hubungi Penerima");
                                alertDialogBuilder
                                        .setMessage("Apa Kamu Ingin Menghubungi Penerima (+" + transaksiSendModel.getTeleponPenerima() + ")?")
                                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Without CALL_PHONE, the request is made and the
                                                // tap ends. The user must confirm again after
                                                // granting before the call starts.
                                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
                                                    return;
                                                }
                                                Intent in = new Intent(Intent.ACTION_CALL);
                                                in.setData(Uri.parse("tel:+" + transaksi.getTeleponPenerima()));
                                                startActivity(in);
                                            }
                                        })
                                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });


                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        });
                    } else {
                        cardDetalKurir.setVisibility(View.GONE);
                    }

                    // For home "4" and "5", the pickup and destination address labels show the
                    // destination and origin addresses in reverse order and use the merchant icon.
                    if (home.equals("4") || home.equals("5")) {
                        icasal.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_merchant, context.getTheme()));
                        PickAlamat.setText(transaksi.getAlamatTujuan());
                        DestAlamat.setText(transaksi.getAlamatAsal());
                    } else {
                        icasal.setImageDrawable(context.getResources().getDrawable(R.drawable.human, context.getTheme()));
                        PickAlamat.setText(transaksi.getAlamatAsal());
                        DestAlamat.setText(transaksi.getAlamatTujuan());
                    }

                    // The server coordinates replace the argument coordinates. They are used for
                    // the route and for the navigation buttons.
                    pickUpLatLng = new LatLng(transaksi.getStartLatitude(), transaksi.getStartLongitude());
                    destinationLatLng = new LatLng(transaksi.getEndLatitude(), transaksi.getEndLongitude());

                    // Only home "4" shows the merchant card, item list, fees and merchant chat.
                    // tokenmerchant is also set only here.
                    if (transaksi.getHome().equalsIgnoreCase("4")) {
                        cardmerchant.setVisibility(View.VISIBLE);
                        llbiayajasa.setVisibility(View.VISIBLE);
                        tokenmerchant = transaksi.getToken_merchant();
                        namamerchant.setText(transaksi.getNama_merchant());
                        Utility.currencyTXT(biayabelanja, transaksi.getTotal_biaya(), context);
                        // The service fee shown comes from setting entry 25, not from the order.
                        Utility.currencyTXT(biayajasa, sp.getSetting()[25], context);
                        itemPesananItem = new ItemPesananOrder(responsedata.body().getItem(), R.layout.item_pesanan, new ItemPesananOrder.OnItemClickListener() {
                            @Override
                            public void onItemClick(ItemPesananModel item) {
                                Log.d("CekMenu", item.getCatatan_item());
                            }
                        });
                        itempesanan.setAdapter(itemPesananItem);
                        // Glide is not started for a finishing activity, because the callback can
                        // arrive after the user has left the screen.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Glide.with(context)
                                    .load("https://media-server.example/images/merchant/" + transaksi.getFoto_merchant())
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .dontAnimate()
                                    .circleCrop()
                                    .apply(new RequestOptions().override(512, 512))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(fotomerchant);
                        }

                        Hubmerchant.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.DialogStyle);
                                alertDialogBuilder.setTitle("Hubungi Mitra");
                                alertDialogBuilder
                                        .setMessage("Ingin Menghubungi (+" + transaksi.getTeleponmerchant() + ")?")
                                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                    ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
                                                    return;
                                                }
                                                Intent in = new Intent(Intent.ACTION_CALL);
                                                in.setData(Uri.parse("tel:+" + transaksi.getTeleponmerchant()));
                                                startActivity(in);
                                            }
                                        })
                                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });


                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        });

                        chatmerchant.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                    } else {
                        llbiayajasa.setVisibility(View.GONE);
                        cardmerchant.setVisibility(View.GONE);
                    }

                    // Polled again now that home is known. Before this point home is null, so the
                    // merchant badge was reset instead of requested.
                    updateChatBadges();

                    chatcs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openCustomerChat();
                        }
                    });
                    chatcsIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openCustomerChat();
                        }
                    });


                    HubCS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                            alertDialogBuilder.setTitle("Hubungi Customer");
                            alertDialogBuilder
                                    .setMessage("Apa Kamu Ingin Menghubungi Customer (+" + pelanggan.getNoTelepon() + ")?")
                                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
                                                return;
                                            }
                                            Intent in = new Intent(Intent.ACTION_CALL);
                                            in.setData(Uri.parse("tel:+" + pelanggan.getNoTelepon()));
                                            startActivity(in);
                                        }
                                    })
                                    .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });


                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });
                    // Status 2 targets the pickup point and status 3 the drop-off point. Both open
                    // MapOrderActivity with the same extras, while the maps button navigates to
                    // the matching coordinates.
                    if (transaksi.getStatus() == 2) {
                        statusorderan.setText("Ke Titik Pemesan");
                        Submit.setText("Antar");
                        direction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(context, MapOrderActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                in.putExtra("idtrans", idtrans);
                                in.putExtra("idpelanggan", idpelanggan);
                                startActivity(in);
                            }
                        });
                        openGoogleMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openGoogleMapsNavigation(pickUpLatLng, "Lokasi pickup");
                            }
                        });
                    } else if (transaksi.getStatus() == 3) {
                        statusorderan.setText("Ke Titik Pengantaran");
                        // During status 3, home "2" labels the button "Turunkan" and every other
                        // home value labels it "Selesai". Cancelling is hidden for this status.
                        if (transaksi.getHome().equalsIgnoreCase("2")) {
                            Submit.setText("Turunkan");
                        } else {
                            Submit.setText("Selesai");
                        }
                        btnbatal.setVisibility(View.GONE);
                        direction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent in = new Intent(context, MapOrderActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                in.putExtra("idtrans", idtrans);
                                in.putExtra("idpelanggan", idpelanggan);
                                startActivity(in);
                            }
                        });
                        openGoogleMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openGoogleMapsNavigation(destinationLatLng, "Lokasi tujuan");
                            }
                        });
                    }
                    // Cancel asks for confirmation first. "Ya" calls CancelOrder with the loaded
                    // order and the customer token.
                    btnbatal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            CancelOrder(transaksi, pelanggan.getToken());
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                            // API 24 added the flagged overload of Html.fromHtml. Older versions
                            // use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setMessage(Html.fromHtml("<center><b>KONFIRMASI PEMBATALAN</b></center><br>Apakah Kamu ingin membatalkan Pesanan ?", Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                builder.setMessage(Html.fromHtml("<center><b>KONFIRMASI PEMBATALAN</b></center><br>Apakah Kamu ingin membatalkan Pesanan ?"));
                            }
                            builder.setPositiveButton("Ya", dialogClickListener)
                                    .setNegativeButton("Tidak", dialogClickListener).show();
                        }
                    });

                    // Status 2 shows Submit, which moves the order on through AntarPesanan. Status
                    // 3 shows Selesai, which finishes it after a confirmation.
                    if (transaksi.getStatus() == 2) {
                        Submit.setVisibility(View.VISIBLE);
                        Selesai.setVisibility(View.GONE);
                        Submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Formats the order time as day, short month and year in
                                // Indonesian, for example "05 Mei 2024" style. The date string is
                                // passed to AntarPesanan.
                                Locale locale = new Locale("id", "ID");
                                SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy", locale);
                                String finalDate = timeFormat.format(transaksi.getWaktuOrder());
                                AntarPesanan(transaksi, pelanggan, transaksi.getToken_merchant(), transaksi.getIdtransmerchant(), finalDate);
                            }
                        });
                    } else if (transaksi.getStatus() == 3) {
                        Submit.setVisibility(View.GONE);
                        Selesai.setVisibility(View.VISIBLE);
                        Selesai.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AlertDialog.Builder(context)
                                        .setTitle("Pesanan")
                                        .setMessage("Apakah Ingin Menyelesaikan Pesanan?")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                SelesaikanPesanan(pelanggan, tokenmerchant, transaksi);
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null)
                                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                            }
                        });
                    }
                    // Fields shown for every order type: customer name, feature name, final cost
                    // shown twice, and the delivery price.
                    namapelanggan.setText(pelanggan.getFullnama());
                    namafitur.setText(transaksi.getFitur());
                    Utility.currencyTXT(infobiaya, transaksi.getBiaya_akhir(), context);
                    Utility.currencyTXT(ongkir, String.valueOf(transaksi.getHarga()), context);
                    Utility.currencyTXT(totalbiaya, transaksi.getBiaya_akhir(), context);

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Glide.with(context)
                                .load("https://media-server.example/images/pelanggan/" + pelanggan.getFoto())
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .dontAnimate()
                                .circleCrop()
                                .apply(new RequestOptions().override(512, 512))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(fotopelanggan);
                    }
                    // Requests the route with the server coordinates. If the page has not loaded
                    // yet, this returns early and onPageFinished draws it later.
                    refreshRouteMap();
                } else {
                    rlprogress.setVisibility(View.GONE);
                    Toast.makeText(context, "Error Connection!", Toast.LENGTH_SHORT).show();
                }
            }

            // Network failures hide the spinner and show the same error as an unsuccessful status.
            @Override
            public void onFailure(Call<DetailTransResponseJson> call, Throwable t) {
                Log.e("GetHome", t.getMessage());
                rlprogress.setVisibility(View.GONE);
                Toast.makeText(context, "Error Connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the backend to finish the order. If the message is "berhasil", ignoring case, the
     * customer is notified and the app returns to a fresh MainActivity task. Any other message
     * also returns to MainActivity, with a failure toast.
     */
    private void SelesaikanPesanan(PelangganModel pelanggan, String tokenmerchant, TransaksiModel transaksi) {
        rlprogress.setVisibility(View.VISIBLE);
        User login = BaseApp.getInstance(context).getLoginUser();
        DriverService service = ServiceGenerator.createService(
                DriverService.class,
                login.getNoTelepon(),
                login.getPassword());
        AcceptRequestJson param = new AcceptRequestJson();
        param.setId(login.getId());
        // The order id is taken from the text view, which getData set to transaksi.getId().
        param.setIdtrans(idtransaksi.getText().toString());
        service.finishrequest(param).enqueue(new Callback<AcceptResponseJson>() {
            @Override
            public void onResponse(Call<AcceptResponseJson> call, Response<AcceptResponseJson> response) {
                if (response.isSuccessful()) {
                    Log.d("FinishLog", response.body().getMessage());
                    if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("berhasil")) {
                        rlprogress.setVisibility(View.GONE);
                        Toast.makeText(context, "Pesanan Berhasil Diselesaikan!", Toast.LENGTH_SHORT).show();
                        String pesan = "Pesanan Berhasil Diselesaikan.";
                        // Notifies the customer device with code 4 and the finish message.
                        Utility.DeviceNotif(context, idpelanggan, idtrans, login.getId(), 4, pesan);
                        Intent toMain = new Intent(context, MainActivity.class);
                        toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toMain);
                    } else {
                        // The task is cleared even when finishing is refused, so the driver leaves
                        // this screen in both cases.
                        rlprogress.setVisibility(View.GONE);
                        Intent toMain = new Intent(context, MainActivity.class);
                        toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toMain);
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
     * Asks the backend to start delivery. On "berhasil" it reloads the order, so the screen
     * re-renders with the server's next status, and notifies the customer with code 3.
     */
    private void AntarPesanan(TransaksiModel transaksi, PelangganModel pelanggan, String tokenmerchant, String idtransmerchant, String waktuorder) {
        rlprogress.setVisibility(View.VISIBLE);
        User login = BaseApp.getInstance(context).getLoginUser();
        DriverService service = ServiceGenerator.createService(
                DriverService.class,
                login.getNoTelepon(),
                login.getPassword());
        AcceptRequestJson param = new AcceptRequestJson();
        param.setId(login.getId());
        param.setIdtrans(idtrans);
        service.startrequest(param).enqueue(new Callback<AcceptResponseJson>() {
            @Override
            public void onResponse(Call<AcceptResponseJson> call, Response<AcceptResponseJson> response) {
                if (response.isSuccessful()) {
                    if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("berhasil")) {
                        rlprogress.setVisibility(View.GONE);
                        // Reloading through getData, rather than editing views here, lets the
                        // status branches above set the labels, buttons and map again.
                        getData(idtrans, idpelanggan);
                        String pesan = login.getFullnama() + " Sedang Menuju Ke Titik Pengantaran.";
                        Utility.DeviceNotif(context, idpelanggan, idtrans, login.getId(), 3, pesan);
                    } else {
                        // Any other message means the order can no longer be started. The driver
                        // is sent back to a fresh MainActivity task.
                        rlprogress.setVisibility(View.GONE);
                        Toast.makeText(context, "Pesanan Tidak tersedia Atau Telah Dibatalkan!", Toast.LENGTH_SHORT).show();
                        Intent toMain = new Intent(context, MainActivity.class);
                        toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toMain);
                    }
                } else {
                    Toast.makeText(context, "Error Connection!", Toast.LENGTH_SHORT).show();
                    rlprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<AcceptResponseJson> call, Throwable t) {
                Toast.makeText(context, "Error Connection!", Toast.LENGTH_SHORT).show();
                rlprogress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a notification through the backend's fcmnotif endpoint to the given device token, with
     * id "1" and the order payload. It does nothing when no user is signed in, and it only logs
     * the result.
     */
    private void sendMessageToDriver(String regIDTujuan, OrderFCM response) {
        User login = BaseApp.getInstance(context).getLoginUser();
        if (login != null) {
            DriverService service = ServiceGenerator.createService(
                    DriverService.class,
                    login.getNoTelepon(),
                    login.getPassword());
            SendFcmRequest param = new SendFcmRequest();
            param.setId("1");
            param.setToken(regIDTujuan);
            param.setData(response);
            service.fcmnotif(param).enqueue(new Callback<FcmResponse>() {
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
     * Cancels the order for the signed-in driver with email credentials. Only the exact message
     * "canceled", which is case-sensitive here, notifies the customer with code 5 and returns to
     * MainActivity.
     */
    private void CancelOrder(TransaksiModel transaksi, String tokenpel) {
        rlprogress.setVisibility(View.VISIBLE);
        User loginUser = BaseApp.getInstance(context).getLoginUser();
        CancelBookRequestJson requestcancel = new CancelBookRequestJson();
        requestcancel.id = loginUser.getId();
        requestcancel.id_transaksi = idtrans;
        DriverService service = ServiceGenerator.createService(
                DriverService.class,
                loginUser.getEmail(),
                loginUser.getPassword());
        service.cancelOrder(requestcancel).enqueue(new Callback<CancelBookResponseJson>() {
            @Override
            public void onResponse(Call<CancelBookResponseJson> call, Response<CancelBookResponseJson> response) {
                if (response.isSuccessful()) {
                    android.util.Log.e("ResponCancel", response.body().mesage);
                    // The response field is spelled mesage in the response class.
                    if (Objects.requireNonNull(response.body()).mesage.equals("canceled")) {
                        rlprogress.setVisibility(View.GONE);
                        String pesan = "Pesanan Telah Dibatalkan.";
                        Utility.DeviceNotif(context, idpelanggan, idtrans, loginUser.getId(), 5, pesan);
                        Intent toMain = new Intent(context, MainActivity.class);
                        toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toMain);
                    } else {
                        // Any other message only hides the spinner, with no toast, and the driver
                        // stays on this screen.
                        rlprogress.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(context, "Error Connection!", Toast.LENGTH_SHORT).show();
                    rlprogress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CancelBookResponseJson> call, Throwable t) {
                t.printStackTrace();
                Log.e("ResponCancel", t.getMessage());
                Toast.makeText(context, "Error Connection!", Toast.LENGTH_SHORT).show();
                rlprogress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a type-1 driver response with code "5" for this order and sends it to the customer
     * token recorded in getData. The result is only logged.
     */
    private void fcmcancel() {
        DriverResponse response = new DriverResponse();
        response.type = 1;
        response.setIdTransaksi(idtrans);
        response.setResponse("5");
        User login = BaseApp.getInstance(context).getLoginUser();
        if (login != null) {
            DriverService service = ServiceGenerator.createService(
                    DriverService.class,
                    login.getNoTelepon(),
                    login.getPassword());
            SendFcmRequest param = new SendFcmRequest();
            param.setId("1");
            param.setToken(tokenpelanggan);
            param.setData(response);
            service.fcmnotif(param).enqueue(new Callback<FcmResponse>() {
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
     * Same payload as fcmcancel, addressed to tokenmerchant. That token is set only for home "4"
     * orders.
     */
    private void fcmcancelmerchant() {
        DriverResponse response = new DriverResponse();
        response.type = 1;
        response.setIdTransaksi(idtrans);
        response.setResponse("5");

        User login = BaseApp.getInstance(context).getLoginUser();
        if (login != null) {
            DriverService service = ServiceGenerator.createService(
                    DriverService.class,
                    login.getNoTelepon(),
                    login.getPassword());
            SendFcmRequest param = new SendFcmRequest();
            param.setId("1");
            param.setToken(tokenmerchant);

            param.setData(response);
            service.fcmnotif(param).enqueue(new Callback<FcmResponse>() {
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
     * Asks the backend for a driving route between the two points, formatted as "lat,lng" strings.
     * It parses the returned JSON text and sends the first route's overview polyline to the map.
     * The status must be "OK" and at least one route must exist.
     */
    private void CekRute(LatLng Asal, LatLng Tujuan) {
        DriverService driverService = ServiceGenerator.createService(
                DriverService.class,
                BaseApp.getInstance(context).getLoginUser().getEmail(),
                BaseApp.getInstance(context).getLoginUser().getPassword());
        GeoApiRequestJson param = new GeoApiRequestJson();
        param.setId(BaseApp.getInstance(context).getLoginUser().getId());
        param.setAsal(String.valueOf(Asal.latitude) + "," + String.valueOf(Asal.longitude));
        param.setTujuan(String.valueOf(Tujuan.latitude) + "," + String.valueOf(Tujuan.longitude));
        param.setMode("driving");

        driverService.dataapi(param).enqueue(new Callback<GeoApiResponseJson>() {
            @Override
            public void onResponse(Call<GeoApiResponseJson> call, Response<GeoApiResponseJson> response) {
                if (response.isSuccessful()) {
                    datarute = response.body().getData();
                    // A null data value is appended as the text "null". new JSONObject then throws
                    // JSONException, and the catch shows the map error toast.
                    final StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(datarute);
                    String kataData = stringBuffer.toString();
                    JSONObject json;
                    try {
                        json = new JSONObject(kataData);

                        String StatusApi = json.getString("status");
                        Log.d("CekRute", StatusApi);
                        // A status other than "OK" shows the error toast and leaves the map
                        // without a route.
                        if (!StatusApi.equals("OK")) {
                            Toast.makeText(context, "Gagal Mendapatkan Informasi Map.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        JSONArray jRoutes = json.getJSONArray("routes");
                        if (jRoutes.length() < 1) {
                            return;
                        }

                        // Only the first route and its first leg are read.
                        JSONObject jroute = jRoutes.getJSONObject(0);
                        JSONArray jarray = jroute.getJSONArray("legs");

                        JSONObject objDurasi = jarray.getJSONObject(0).getJSONObject("duration");
                        String durasi = objDurasi.get("text").toString();

                        JSONObject objjarak = jarray.getJSONObject(0).getJSONObject("distance");
                        String valjarak = objjarak.get("text").toString();

                        Locale indonesia = new Locale("id", "ID");
                        // The leg's distance value is in metres. For example, 12345 m divided by
                        // 1000 is 12.345. The Indonesian locale formats this as "12,3", and
                        // replacing the comma gives the logged "12.3".
                        String ValueJarak = objjarak.get("value").toString();
                        double meter = Double.parseDouble(ValueJarak);
                        String jarak = String.format(indonesia, "%.1f", meter / 1000);
                        String finalJarak = jarak.replace(",", ".");
                        Log.d("CekJarakOrder", finalJarak);

                        JSONObject jobj2 = jarray.getJSONObject(0);
                        String start_address = jobj2.getString("start_address");
                        String end_address = jobj2.getString("end_address");

                        // The overview polyline is one encoded string for the whole route, decoded
                        // by decodePolyline inside renderRouteOnMap.
                        JSONObject jsonobj = jroute.getJSONObject("overview_polyline");
                        String strencode = jsonobj.getString("points");

                        renderRouteOnMap(Asal, Tujuan, strencode);
                    } catch (JSONException e) {
                        // Missing keys or malformed JSON land here and show the same toast as a
                        // status other than "OK".
                        e.printStackTrace();
                        Toast.makeText(context, "Gagal Mendapatkan Informasi Map.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GeoApiResponseJson> call, Throwable t) {
                Log.e("CekRute", t.getMessage());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        if (code == FINE_LOCATION_REQUEST) {
            Log.i(TAG, "Received response for Location permission request.");

            // Check if the only required permission has been granted
            if (results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant is only logged. Location updates start from onConnected, not from here.
                Log.i(TAG, "Location permission has now been granted. Now call initLocationUpdate");
            } else {
                Snackbar.make(mainLayout, "Izinkan Akses Lokasi", Snackbar.LENGTH_INDEFINITE)
                        .setAction("OKE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestPermissions();
                            }
                        })
                        .show();
            }
        } else {
            // Denial shows a Snackbar that stays until acted on; its action requests fine location
            // again.
            super.onRequestPermissionsResult(code, permissions, results);
        }
    }

    /**
     * Keeps the order of wantedPermissions and drops those already granted. For example, with fine
     * granted and coarse not, it returns [ACCESS_COARSE_LOCATION].
     */
    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    private boolean hasPermission(String permission) {
        // Runtime permissions exist only from API 23. Below that, permissions are granted at
        // install, so the method reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Returns when neither location permission is held, so no position is sent and no updates
        // start.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known fix may be null, for example right after boot, in which case only the
        // update stream begins.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (mLastLocation != null) {

            UpdateLokasiHosting(mLastLocation);
            Log.d("LokasiKonek", "Latitude : " + mLastLocation.getLatitude() + "\nLongitude : " + mLastLocation.getLongitude());
        }
        // Updates are requested on each connection. Their callbacks arrive in onLocationChanged.
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        // High-accuracy priority with the five-second intervals defined above.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Without either location permission a toast is shown. requestLocationUpdates below is
        // still called.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "You need to enable permissions to display location !", Toast.LENGTH_SHORT).show();
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * Sends the driver's id, position and bearing as decimal strings using the email credentials.
     * Success and failure are only logged.
     */
    private void UpdateLokasiHosting(Location location) {
        DriverService service = ServiceGenerator.createService(
                DriverService.class,
                BaseApp.getInstance(context).getLoginUser().getEmail(),
                BaseApp.getInstance(context).getLoginUser().getPassword());
        UpdateLocationRequestJson request = new UpdateLocationRequestJson();
        request.setId(BaseApp.getInstance(context).getLoginUser().getId());
        request.setLatitude(String.valueOf(location.getLatitude()));
        request.setLongitude(String.valueOf(location.getLongitude()));
        // Bearing is sent as given by Location. It is 0.0 when the fix carries no bearing.
        request.setBearing(String.valueOf(location.getBearing()));
        service.updatelocation(request).enqueue(new Callback<UpdateLocationResponseJson>() {
            @Override
            public void onResponse(Call<UpdateLocationResponseJson> call, Response<UpdateLocationResponseJson> response) {
                if (response.isSuccessful()) {
                    android.util.Log.d("GpsUpdateLokasi", response.body().mesage + location.getLatitude() + "," + location.getLongitude());
                }
            }

            @Override
            public void onFailure(Call<UpdateLocationResponseJson> call, Throwable t) {
                t.printStackTrace();
                Log.e("GpsUpdateLokasi", t.getMessage());
            }
        });
    }

    /**
     * Suspension is not handled; the client reconnects on its own or when onStart calls connect
     * again.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * A failed connection is ignored, so no location updates start and no position is sent.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Keeps every fix in mLastLocation but sends one only when at least LOCATION_PUSH_INTERVAL_MS
     * has passed since the last upload. For example, fixes at 0, 2000 and 4000 ms after a push
     * send only the one at 4000.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLastLocation = location;
            long now = System.currentTimeMillis();
            if (now - lastLocationPushAt >= LOCATION_PUSH_INTERVAL_MS) {
                UpdateLokasiHosting(location);
                lastLocationPushAt = now;
            }

            Log.d("Lokasi", "Latitude : " + location.getLatitude() + "\nLongitude : " + location.getLongitude());
        }
    }
}
