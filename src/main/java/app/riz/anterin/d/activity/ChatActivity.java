/*
 * Runs a chat screen for one conversation, keyed by the idtrans extra, between the logged-in
 * driver and a customer. onCreate reads the thread's extras, binds the views and loads the thread.
 * While the activity is resumed, a main-thread Runnable re-fetches the thread every ten seconds
 * through getdata, and a local "Chat" broadcast can switch the screen to another thread by
 * overwriting the shared idtrans and customer fields. Text goes out through SendChat, and gallery
 * or camera photos go through onActivityResult into KirimGambar; both post to the chat endpoint
 * and, when setting 32 reads "Firebase", ask the server to push a notification via kirimnotif.
 * Threads whose idtrans starts with "ADM-" are read-only, and a long press on refresh deletes
 * them.
 */
package app.riz.anterin.d.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.constants.Constants;
import app.riz.anterin.d.item.ChatItem;
import app.riz.anterin.d.json.ChatRequestJson;
import app.riz.anterin.d.json.ChatResponseJson;
import app.riz.anterin.d.json.DeleteAdminChatRequestJson;
import app.riz.anterin.d.json.FcmResponse;
import app.riz.anterin.d.json.ResponseJson;
import app.riz.anterin.d.json.SendFcmRequest;
import app.riz.anterin.d.json.UpdateTokenRequestJson;
import app.riz.anterin.d.models.ChatModel;
import app.riz.anterin.d.models.Notif;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends AppCompatActivity {
    /**
     * Polling period of 10000 ms, so getdata runs about every ten seconds between onResume and
     * onStop.
     */
    private static final long CHAT_REFRESH_INTERVAL_MS = 10000L;
    /**
     * Bound to the main looper, so the polling Runnable and the views it updates run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the JPEG bytes of the last photo encoded by KirimGambar or getStringImage and is
     * overwritten on every photo send.
     */
    byte[] imageByteArray;
    /**
     * The photo decoded back from its quality-20 JPEG bytes; getStringImage then encodes this
     * bitmap again, so the uploaded image has been compressed twice.
     */
    Bitmap decoded;
    private Window window;
    private TextView tanggal, namadriver;
    private ImageView refresh, imgdriver, btnclose, detailfoto;
    private Toolbar mtoolbar;
    private EditText txtpesan;
    private RecyclerView rvChat;
    private ImageView btnkirim, uploadimg, takecamea;
    private CardView carddetail;
    private List<ChatModel> datachat;
    private ChatItem chatItem;
    private SettingPreference sp;
    private RelativeLayout rlprogress;
    /**
     * Requested as one batch in onCreate with request code 200, apart from the media permission
     * checks.
     */
    private String[] permissionsLocation = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.CAMERA,
    };
    /**
     * Set to 1 before the gallery opens and to 0 before the camera opens. After a successful
     * upload, KirimGambar deletes the source file only when the value is 0, so a picked gallery
     * image is kept.
     */
    private int isgaleri = 0;
    /**
     * Each run fetches the thread and then reposts itself. One post therefore starts a loop that
     * only removeCallbacks ends.
     */
    private final Runnable chatRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            getdata();
            // getdata is asynchronous, so the next tick is queued without waiting for the previous
            // response.
            handler.postDelayed(this, CHAT_REFRESH_INTERVAL_MS);
        }
    };
    /**
     * State of the thread being shown. onCreate sets these fields and messageReceiver can
     * overwrite them. Each request reads them when it is built, so a switch of thread affects
     * every later call.
     */
    String idtrans, idpelanggan, namapelanggan, tokenpelanggan, fotopelanggan;
    /**
     * Keeps registration paired: a repeated onResume does not register twice, and onStop followed
     * by onDestroy does not unregister twice.
     */
    private boolean isChatReceiverRegistered = false;
    /**
     * Switches the screen to the thread described by a local "Chat" broadcast. It reads the same
     * extra keys as the launch intent and only receives while registered, from onResume to onStop.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            idtrans = intent.getStringExtra("idtrans");
            idpelanggan = intent.getStringExtra("id");
            namapelanggan = intent.getStringExtra("nama");
            fotopelanggan = intent.getStringExtra("foto");
            // kirimnotif is only called when this same setting reads "Firebase", so the fixed
            // placeholder token stored in the else branch is not passed to it.
            if (sp.getSetting()[32].equalsIgnoreCase("Firebase")) {
                tokenpelanggan = intent.getStringExtra("token");
            } else {
                tokenpelanggan = "1234";
            }
            // applyAdminChatUiState disables the controls for an admin thread and turns them back on
            // for a normal one; the header shows the new thread's customer.
            applyAdminChatUiState();
            namadriver.setText(namapelanggan);
            Glide.with(ChatActivity.this).asBitmap().load("https://app.example/images/pelanggan/" + fotopelanggan).circleCrop().placeholder(R.drawable.nopicture).into(imgdriver);
            // Reloads the list for the new idtrans. The existing chatItem is kept, so the new
            // thread's rows go through submitData.
            getdata();
        }
    };
    private File file;
    private Uri imageToUploadUri;
    private static final int CAMERA_PHOTO = 111;

    /**
     * An admin thread is recognised only by the "ADM-" prefix; a null idtrans counts as a normal
     * thread.
     */
    private boolean isAdminThread() {
        return idtrans != null && idtrans.startsWith("ADM-");
    }

    /**
     * Turns the send controls off for an admin thread and back on for a normal one. Each view is
     * null-checked, so the call is harmless before the views are bound.
     */
    private void applyAdminChatUiState() {
        boolean admin = isAdminThread();
        if (txtpesan != null) {
            txtpesan.setEnabled(!admin);
            txtpesan.setHint(admin ? "Chat admin bersifat read-only" : getString(R.string.hint_pesan));
        }
        if (btnkirim != null) {
            btnkirim.setVisibility(admin ? View.GONE : View.VISIBLE);
        }
        if (uploadimg != null) {
            uploadimg.setVisibility(admin ? View.GONE : View.VISIBLE);
        }
        if (takecamea != null) {
            takecamea.setVisibility(admin ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns at once outside an admin thread. The cancel button has no listener, and the confirm
     * button runs deleteAdminChat.
     */
    private void showDeleteAdminChatDialog() {
        if (!isAdminThread()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Hapus Pesan Admin")
                .setMessage("Hapus percakapan admin ini dari aplikasi driver?")
                .setNegativeButton("Batal", null)
                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAdminChat();
                    }
                })
                .show();
    }

    /**
     * Sends the driver id and the current idtrans to hapusAdminChat, with the login's phone number
     * and password as credentials. A missing login stops the call before any request is made.
     */
    private void deleteAdminChat() {
        User login = BaseApp.getInstance(this).getLoginUser();
        if (login == null) {
            Toast.makeText(this, "Sesi login tidak valid.", Toast.LENGTH_SHORT).show();
            return;
        }

        DriverService driverService = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());
        DeleteAdminChatRequestJson param = new DeleteAdminChatRequestJson();
        param.setId(login.getId());
        param.setIdtrans(idtrans);

        driverService.hapusAdminChat(param).enqueue(new Callback<ResponseJson>() {
            @Override
            public void onResponse(Call<ResponseJson> call, Response<ResponseJson> response) {
                // An error status deletes nothing, so the screen stays open.
                if (!response.isSuccessful()) {
                    Toast.makeText(ChatActivity.this, "Gagal menghapus pesan admin", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The toast is skipped if the activity is already finishing, but finish is called
                // on every successful response.
                if (!isFinishing()) {
                    Toast.makeText(ChatActivity.this, "Pesan admin dihapus", Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            public void onFailure(Call<ResponseJson> call, Throwable t) {
                // On a network failure the screen stays open, as it does for an error status.
                Toast.makeText(ChatActivity.this, "Gagal menghapus pesan admin", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window is fetched before super.onCreate. SYSTEM_UI_FLAG_VISIBLE is zero, so this
        // call clears any system UI flags already set on the decor view.
        window = this.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        sp = new SettingPreference(this);

        // Installs a VM policy with nothing enabled, which replaces any VM checks set earlier in
        // the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // From Android 13, reading images needs READ_MEDIA_IMAGES. It is asked for here at
        // startup, and BukaGaleri asks again if it is still denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Permission is not granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                Log.d("PerizinanOS13", "Belum Di Izinkan");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, Constants.permission_Read_data);
            } else {
                Log.d("PerizinanOS13", "Sudah Di Izinkan");
            }
        }

        // Asks for the whole permissionsLocation batch on every creation, whatever the check above
        // found.
        requestPermissions(permissionsLocation, 200);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mtoolbar = findViewById(R.id.toolbar);
        txtpesan = findViewById(R.id.txtpesan);
        btnkirim = findViewById(R.id.btnkirim);
        rvChat = findViewById(R.id.inboxlist);
        imgdriver = findViewById(R.id.imgdriver);
        namadriver = findViewById(R.id.namadriver);
        tanggal = findViewById(R.id.tanggal);
        uploadimg = findViewById(R.id.uploadimg);
        takecamea = findViewById(R.id.takecamea);
        carddetail = findViewById(R.id.carddetail);
        detailfoto = findViewById(R.id.detailfoto);
        btnclose = findViewById(R.id.btnclose);
        rlprogress = findViewById(R.id.rlprogress);
        refresh = findViewById(R.id.refresh);

        // The status bar and the send button share the greenchat colour.
        window.setStatusBarColor(getResources().getColor(R.color.greenchat));

        btnkirim.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.greenchat)));

        // The launch intent uses the same extra keys that messageReceiver reads.
        Intent intent = getIntent();
        idtrans = intent.getStringExtra("idtrans");
        idpelanggan = intent.getStringExtra("id");
        namapelanggan = intent.getStringExtra("nama");
        fotopelanggan = intent.getStringExtra("foto");
        if (sp.getSetting()[32].equalsIgnoreCase("Firebase")) {
            tokenpelanggan = intent.getStringExtra("token");
        } else {
            tokenpelanggan = "1234";
        }
        // Runs after the views are bound, so the controls are really disabled for an admin thread.
        // The toast that follows explains the long-press delete.
        applyAdminChatUiState();
        if (isAdminThread()) {
            Toast.makeText(this, "Tahan tombol refresh untuk hapus chat admin.", Toast.LENGTH_LONG).show();
        }

        rvChat.setHasFixedSize(true);
        rvChat.setNestedScrollingEnabled(false);
        // A one-column GridLayoutManager lays the messages out as a vertical list.
        rvChat.setLayoutManager(new GridLayoutManager(this, 1));

        // On each creation the current FCM token is fetched and sent to the server by UpdateToken.
        // Only a success listener is attached, so a failed lookup does nothing.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String regid = instanceIdResult.getToken();
                        UpdateToken(regid);
                    }
                });

        // Initial load. onResume then posts the polling Runnable, which runs at once, so a normal
        // start triggers two fetches.
        getdata();

        uploadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BukaGaleri();
            }
        });

        takecamea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BukaKamera();
            }
        });

        // Enter on key down either warns about an empty message or sends it. Returning true in
        // both cases consumes the key, so Enter never reaches the text box; other keys return
        // false.
        txtpesan.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Both checks only catch zero-length text, so a message made only of spaces is
                    // still sent.
                    if (txtpesan.getText().toString().isEmpty() || txtpesan.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(ChatActivity.this, "Pesan Tidak Boleh Kosong", Toast.LENGTH_SHORT).show();
                    } else {
                        SendChat();
                    }
                    return true;
                }
                return false;
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getdata();
            }
        });

        // The long press is consumed only on admin threads. Returning false elsewhere leaves it
        // unhandled.
        refresh.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!isAdminThread()) {
                    return false;
                }
                showDeleteAdminChatDialog();
                return true;
            }
        });

        btnkirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same empty-text rule as the Enter key handler.
                if (txtpesan.getText().toString().isEmpty() || txtpesan.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(ChatActivity.this, "Pesan Tidak Boleh Kosong", Toast.LENGTH_SHORT).show();
                } else {
                    SendChat();
                }
            }
        });

        // The timestamp signature gives every load a new cache key, so the customer photo is
        // fetched fresh rather than reused from an earlier screen. The listener returns false in
        // both callbacks, which leaves Glide's default placeholder and error handling in place.
        Glide.with(this)
                .asBitmap()
                .load("https://app.example/images/pelanggan/" + fotopelanggan)
                .circleCrop()
                .skipMemoryCache(true)
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(512, 512)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .placeholder(R.drawable.nopicture)
                .skipMemoryCache(true)
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(imgdriver);


        namadriver.setText(namapelanggan);
        // Formats the opening moment in the Indonesian locale, with the full month name, followed
        // by a 24-hour time. getdata replaces this header with a notice when the thread is empty.
        Locale locale = new Locale("id", "ID");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", locale);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", locale); // Format waktu

        String currentDate = dateFormat.format(new Date());
        String currentTime = timeFormat.format(new Date()); // Ambil waktu saat ini

        tanggal.setText(currentDate + " " + currentTime);
    }

    /**
     * Removing first leaves at most one pending tick, so a repeated onResume does not start
     * parallel loops. post runs the first fetch immediately.
     */
    private void startChatAutoRefresh() {
        handler.removeCallbacks(chatRefreshRunnable);
        handler.post(chatRefreshRunnable);
    }

    private void stopChatAutoRefresh() {
        handler.removeCallbacks(chatRefreshRunnable);
    }

    /**
     * Listens only for local broadcasts with the "Chat" action.
     */
    private void registerChatReceiverIfNeeded() {
        if (isChatReceiverRegistered) {
            return;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("Chat"));
        isChatReceiverRegistered = true;
    }

    private void unregisterChatReceiverIfNeeded() {
        if (!isChatReceiverRegistered) {
            return;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        isChatReceiverRegistered = false;
    }

    /**
     * canScrollVertically(1) is false when no content lies below the view, which means the reader
     * is at the last message. A null list also counts as at the bottom.
     */
    private boolean isRecyclerViewAtBottom() {
        return rvChat == null || !rvChat.canScrollVertically(1);
    }

    /**
     * Polling and the receiver run from here until onStop. onPause is not overridden, so both keep
     * running while the screen is paused but still visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        startChatAutoRefresh();
        registerChatReceiverIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopChatAutoRefresh();
        unregisterChatReceiverIfNeeded();
    }

    /**
     * Repeats the stop steps. removeCallbacks and the registration flag make the second call
     * harmless after onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopChatAutoRefresh();
        unregisterChatReceiverIfNeeded();
    }

    /**
     * Opens an image picker whose result comes back to onActivityResult with request code 2. If
     * the needed read permission is missing, this call only requests it, and the user has to tap
     * again after granting it.
     */
    private void BukaGaleri() {
        if (isAdminThread()) {
            Toast.makeText(this, "Chat admin bersifat read-only.", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("KlikGaleri", "Klik");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Permission is not granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                Log.d("PerizinanOS13", "Belum Di Izinkan");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, Constants.permission_Read_data);
            } else {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // Marks the source as gallery before launch, so KirimGambar will not delete the
                // picked file.
                isgaleri = 1;
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                // The chooser offers ACTION_GET_CONTENT and adds ACTION_PICK on the media store as
                // an extra initial option; both are limited to image types.
                Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                startActivityForResult(chooserIntent, 2);
                Log.d("PerizinanOS13", "Sudah Di Izinkan");
            }
        } else {
            boolean permis = check_ReadStoragepermission();
            if (permis) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                isgaleri = 1;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }
        }
    }

    private void BukaKamera() {
        if (isAdminThread()) {
            Toast.makeText(this, "Chat admin bersifat read-only.", Toast.LENGTH_SHORT).show();
            return;
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        isgaleri = 0;
        final String chars = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(20);
        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            char c = chars.charAt(random.nextInt(chars.length()));
            sb.append(c);
        }

        String random1 = sb.toString();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "" + random1 + ".jpg");

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        imageToUploadUri = Uri.fromFile(file);
        startActivityForResult(takePictureIntent, CAMERA_PHOTO);
    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE is already granted. Otherwise it requests the
     * permission and returns false, so BukaGaleri opens nothing on this tap; an exception from the
     * request is printed and rethrown.
     */
    private boolean check_ReadStoragepermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            try {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.permission_Read_data);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * A file URI gives its own path. Otherwise reads the MediaStore DATA column of the first row.
     * Returns "Not found" instead of null when there is no row or no value.
     */
    public String getPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column.
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        // In KirimGambar, the "Not found" fallback makes the ExifInterface constructor fail with
        // an IOException, which is caught, so the photo is sent without rotation.
        if (result == null) {
            result = "Not found";
        }
        return result;
    }

    /**
     * Encodes the bitmap as a quality-20 JPEG and stores the bytes in imageByteArray. It returns
     * them Base64-encoded with DEFAULT flags, which break the output into lines of 76 characters.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        imageByteArray = baos.toByteArray();
        return Base64.encodeToString(imageByteArray, Base64.DEFAULT);
    }

    /**
     * Reads the image at the URI, turns it upright from its EXIF orientation, compresses it and
     * uploads it as a "[Kirim Foto]" message. On success it notifies the customer, refreshes the
     * list and, for camera shots, deletes the captured file.
     */
    private void KirimGambar(Uri selectedImage) {
        if (isAdminThread()) {
            Toast.makeText(this, "Chat admin bersifat read-only.", Toast.LENGTH_SHORT).show();
            return;
        }

        InputStream imageStream = null;
        try {
            // A null URI throws NullPointerException from requireNonNull. An unreadable one shows
            // an error toast and stops the send.
            imageStream = getContentResolver().openInputStream(Objects.requireNonNull(selectedImage));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
            return;
        }

        Bitmap imagebitmap = BitmapFactory.decodeStream(imageStream);
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is used only to read EXIF orientation. For example, ORIENTATION_ROTATE_90 adds
        // a 90-degree rotation to the matrix, so a sideways photo is drawn upright.
        String path = getPath(selectedImage);
        Matrix matrix = new Matrix();
        // Orientation is read only on Android 7 and later; on older devices the matrix stays
        // identity and the image is sent as decoded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ExifInterface exif;
            try {
                exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270f);
                        break;
                    default:
                        //do nothing
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Applies the rotation matrix with filtering on. With an identity matrix the bitmap keeps
        // its size and orientation.
        Bitmap rotatedBitmap = Bitmap.createBitmap(imagebitmap, 0, 0, imagebitmap.getWidth(), imagebitmap.getHeight(), matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality-20 JPEG; decoded is rebuilt from these bytes and handed to getStringImage.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        imageByteArray = baos.toByteArray();
        decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));

        User login = BaseApp.getInstance(ChatActivity.this).getLoginUser();
        DriverService driverService = ServiceGenerator.createService(
                DriverService.class, login.getNoTelepon(), login.getPassword());

        ChatRequestJson param = new ChatRequestJson();
        param.setIdtrans(idtrans);
        param.setIddriver(login.getId());
        param.setIdpelanggan(idpelanggan);
        // This label is the same text that onItemClick in getdata treats as a photo message to
        // open the detail card.
        param.setPesan("[Kirim Foto]");
        param.setFotochat(getStringImage(decoded));
        param.setTitle(login.getFullnama());
        // Photos and text messages both use type "100".
        param.setType("100");

        driverService.KirimChat(param).enqueue(new Callback<ChatResponseJson>() {
            @Override
            public void onResponse(Call<ChatResponseJson> call, Response<ChatResponseJson> response) {
                if (response.isSuccessful()) {
                    Log.d("SendChat", response.body().getMessage());
                    if (sp.getSetting()[32].equalsIgnoreCase("Firebase")) {
                        Notif notif = new Notif();
                        // The notification carries "[Kirim Foto]", not the text box, which may
                        // hold an unsent draft. The draft stays in the box.
                        notif.message = "[Kirim Foto]";
                        notif.title = login.getFullnama();
                        notif.type = 100;
                        kirimnotif(tokenpelanggan, notif);
                    }
                    txtpesan.clearFocus();
                    getdata();
                    if (isgaleri == 0) {
                        HapusFile(selectedImage.getPath());
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatResponseJson> call, Throwable t) {
                Log.e("SendChat", t.getMessage());
            }
        });
    }

    public void HapusFile(String imageUri) {
        if (imageUri.startsWith("content://")) {
            ContentResolver contentResolver = getContentResolver();
            contentResolver.delete(Uri.parse(imageUri), null, null);
        } else {
            File file = new File(imageUri);
            if (file.exists()) {

                if (file.delete()) {
                    Log.e("HapusFile", "File deleted.");
                } else {
                    Log.e("HapusFile", "Failed to delete file!");
                }

            } else {
                Log.e("HapusFile", "File not exist!");
            }
        }
    }

    /**
     * Request code 2 is the gallery and CAMERA_PHOTO is the camera. A result other than RESULT_OK,
     * such as a cancel, sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TANGKAP GALERY
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                KirimGambar(selectedImage);
            }
        }

        if (requestCode == CAMERA_PHOTO) {

            if (resultCode == RESULT_OK) {
                // A null URI means no capture target was set in this instance, so an error toast
                // is shown instead of uploading.
                if (imageToUploadUri != null) {
                    KirimGambar(imageToUploadUri);
                } else
                    Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The progress overlay is hidden by any response or failure.
     */
    private void SendChat() {
        if (isAdminThread()) {
            Toast.makeText(this, "Chat admin bersifat read-only.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The overlay is shown before the request and hidden in both callbacks.
        rlprogress.setVisibility(View.VISIBLE);

        User login = BaseApp.getInstance(ChatActivity.this).getLoginUser();
        DriverService driverService = ServiceGenerator.createService(
                DriverService.class, login.getNoTelepon(), login.getPassword());
        ChatRequestJson param = new ChatRequestJson();
        param.setIdtrans(idtrans);
        param.setIddriver(login.getId());
        param.setIdpelanggan(idpelanggan);
        // The box's text is read when the request is built; fotochat "0" marks a text-only
        // message.
        param.setPesan(txtpesan.getText().toString());
        param.setFotochat("0");
        param.setTitle(login.getFullnama());
        param.setType("100");

        driverService.KirimChat(param).enqueue(new Callback<ChatResponseJson>() {
            @Override
            public void onResponse(Call<ChatResponseJson> call, Response<ChatResponseJson> response) {
                rlprogress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d("SendChat", response.body().getMessage());
                    if (sp.getSetting()[32].equalsIgnoreCase("Firebase")) {
                        Notif notif = new Notif();
                        // The notification reads the box after the response but before it is
                        // cleared below. Clearing it first would send an empty notification.
                        notif.message = txtpesan.getText().toString();
                        notif.title = login.getFullnama();
                        notif.type = 100;
                        kirimnotif(tokenpelanggan, notif);
                    }
                    // The box is cleared only on success, so a failed send leaves the text in
                    // place to retry.
                    txtpesan.setText("");
                    txtpesan.clearFocus();
                    getdata();
                }
            }

            @Override
            public void onFailure(Call<ChatResponseJson> call, Throwable t) {
                rlprogress.setVisibility(View.GONE);
                Log.e("SendChat", t.getMessage());
            }
        });
    }

    /**
     * Fetches the whole message list for the current idtrans and either hides the list when it is
     * empty or feeds it to the adapter. It scrolls to the newest message when appropriate.
     */
    private void getdata() {
        User login = BaseApp.getInstance(ChatActivity.this).getLoginUser();
        DriverService driverService = ServiceGenerator.createService(
                DriverService.class, login.getNoTelepon(), login.getPassword());
        ChatRequestJson param = new ChatRequestJson();
        param.setIdtrans(idtrans);

        driverService.GetChat(param).enqueue(new Callback<ChatResponseJson>() {
            @Override
            public void onResponse(Call<ChatResponseJson> call, Response<ChatResponseJson> response) {
                if (response.isSuccessful()) {
                    datachat = response.body().getData();
                    android.util.Log.d("GetChat", idtrans);
                    // For an empty or null list, the list is hidden and the header shows the
                    // no-chat notice. The list is still passed to an existing adapter.
                    if (datachat == null || datachat.isEmpty()) {
                        rvChat.setVisibility(View.GONE);
                        tanggal.setText("Tidak Ada Chat Terbaru");
                        if (chatItem != null) {
                            chatItem.submitData(datachat);
                        }
                        return;
                    }

                    rvChat.setVisibility(View.VISIBLE);
                    // Measured before new rows are submitted, because added rows would move the
                    // bottom away from the current view.
                    boolean shouldAutoScroll = isRecyclerViewAtBottom();
                    // The adapter is built only on the first non-empty response; later responses
                    // go through submitData alone. Stable ids are turned on before the adapter is
                    // attached.
                    if (chatItem == null) {
                        chatItem = new ChatItem(ChatActivity.this, datachat, R.layout.list_chat,
                                new ChatItem.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(ChatModel chatdata) {
                                        // A message with empty text or the photo label is treated
                                        // as an image and opens the detail card.
                                        if (chatdata.getPesan().equalsIgnoreCase("") || chatdata.getPesan().isEmpty() || chatdata.getPesan().equals("[Kirim Foto]")) {
                                            carddetail.setVisibility(View.VISIBLE);

                                            Glide.with(ChatActivity.this)
                                                    .asBitmap()
                                                    .load("https://app.example/images/chat/" + chatdata.getFotochat())
                                                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                                                    .apply(RequestOptions.placeholderOf(R.drawable.nopicture))
                                                    .into(detailfoto);

                                            btnclose.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    carddetail.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                        Log.d("klikChat", chatdata.getFotochat());

                                    }
                                });
                        chatItem.setHasStableIds(true);
                        rvChat.setAdapter(chatItem);
                        // The first fill always scrolls to the last message.
                        shouldAutoScroll = true;
                    }

                    int insertedCount = chatItem.submitData(datachat);
                    // Scrolls to the last row if the reader was at the bottom or if submitData
                    // returned a positive count. A reader scrolled up stays where they are when
                    // the count is zero.
                    if (chatItem.getItemCount() > 0 && (shouldAutoScroll || insertedCount > 0)) {
                        rvChat.scrollToPosition(chatItem.getItemCount() - 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatResponseJson> call, Throwable t) {
                Log.e("GetChat", t.getMessage());
            }
        });
    }

    /**
     * Asks the server's chatnotif endpoint to push the message to the customer's token, using the
     * fixed title "Pesan" and type "100". If no user is logged in, nothing is sent.
     */
    private void kirimnotif(final String regIDTujuan, Notif notif) {
        User login = BaseApp.getInstance(ChatActivity.this).getLoginUser();
        if (login != null) {
            DriverService service = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());

            SendFcmRequest param = new SendFcmRequest();
            param.setId(login.getId());
            param.setIdtrans(idtrans);
            param.setIdpelanggan(idpelanggan);
            param.setToken(regIDTujuan);
            param.setData(notif);
            param.setTitle("Pesan");
            param.setNotifikasi(notif.message);
            param.setNama(login.getFullnama());
            // The driver's name and photo go along with the message text taken from notif.
            param.setFoto(login.getFotodriver());
            param.setTipe("100");

            service.chatnotif(param).enqueue(new Callback<FcmResponse>() {
                @Override
                public void onResponse(Call<FcmResponse> call, Response<FcmResponse> response) {
                    if (response.isSuccessful()) {
                        android.util.Log.d("ResultFCM", response.body().getMessage());
                    }
                }

                @Override
                public void onFailure(Call<FcmResponse> call, Throwable t) {
                    Log.e("ResultFCM", t.getMessage());
                }
            });
        }
    }

    /**
     * Sends the new FCM registration id for the logged-in driver to updateToken. Unlike the other
     * calls here, the credentials use the email rather than the phone number. Success and failure
     * are only logged.
     */
    private void UpdateToken(String regid) {
        User loginUser = BaseApp.getInstance(ChatActivity.this).getLoginUser();
        DriverService service = ServiceGenerator.createService(DriverService.class, loginUser.getEmail(), loginUser.getPassword());
        UpdateTokenRequestJson request = new UpdateTokenRequestJson();
        request.setId(loginUser.getId());
        request.setReg_id(regid);
        service.updateToken(request).enqueue(new Callback<ResponseJson>() {

            @Override
            public void onResponse(Call<ResponseJson> call, Response<ResponseJson> response) {
                if (response.isSuccessful()) {
                    android.util.Log.d("TokenHome", response.body().getMessage() + "," + regid);
                }
            }


            @Override
            public void onFailure(Call<ResponseJson> call, Throwable t) {
                t.printStackTrace();
                android.util.Log.e("TokenHome", "ID " + loginUser.getId() + ", Token " + regid);
            }
        });
    }
}
