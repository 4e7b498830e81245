/*
 * Shows and sends the chat between the logged-in driver and one merchant for one transaction,
 * which the launch intent names. Text and photos go through DriverService.KirimChatmerchant. After
 * a successful send the thread is fetched again with getdata, and when a stored setting says
 * Firebase the server is asked to notify the merchant's token through kirimnotif. While the screen
 * is resumed, the thread also refreshes every ten seconds and on each local "Chat" broadcast, and
 * that broadcast can also switch which transaction and merchant are shown. Photos come from the
 * gallery or the camera, are rotated by their EXIF tag, recompressed as low-quality JPEG and sent
 * as Base64 text.
 */
package app.riz.anterin.d.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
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
import app.riz.anterin.d.item.ChatMerchantItem;
import app.riz.anterin.d.json.ChatMerchantResponseJson;
import app.riz.anterin.d.json.ChatRequestMerchant;
import app.riz.anterin.d.json.FcmResponse;
import app.riz.anterin.d.json.SendFcmRequest;
import app.riz.anterin.d.models.ChatMerModel;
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

public class ChatMerActivity extends AppCompatActivity {
    /**
     * Request code for the camera capture, matched again in onActivityResult.
     */
    private static final int CAMERA_PHOTO = 111;
    private Toolbar mtoolbar;
    /**
     * Set by BukaKamera just before the camera opens and read by onActivityResult, so it always
     * points at the file of the latest capture launched in this instance.
     */
    private Uri imageToUploadUri;
    /**
     * Requested all at once in onCreate with request code 200, whatever is already granted.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.CAMERA};
    private EditText txtpesan;
    /**
     * Start as launch extras and may be replaced by messageReceiver; every request reads the
     * values current at the time it is built.
     */
    String idtrans, idmerchant;
    private ImageView btnkirim, imgdriver, uploadimg, takecamea, detailfoto, btnclose;
    /**
     * The compressed JPEG decoded back into a bitmap; getStringImage encodes it a second time
     * before upload.
     */
    Bitmap decoded;
    /**
     * 1 after the gallery opens, 0 after the camera opens. KirimGambar's success callback reads it
     * to decide whether to delete the picture, so it reflects the latest launch.
     */
    private int isgaleri = 0;
    private RecyclerView rvChat;
    private TextView namadriver, tanggal;
    private List<ChatMerModel> datachat;
    /**
     * Overwritten by each compression, so after getStringImage it holds the bytes that were
     * actually Base64-encoded.
     */
    byte[] imageByteArray;
    private RelativeLayout rlprogress;
    private Window window;
    /**
     * Target file of the current camera capture in the public DCIM folder.
     */
    private File file;
    private SettingPreference sp;
    private CardView carddetail;
    String namamerchant, fotomerchant, tokenmerchant;
    private static final long CHAT_REFRESH_INTERVAL_MS = 10000;
    /**
     * Tied to the main looper, so the refresh runnable and the UI updates it triggers run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps registration and unregistration paired, because both onStop and onDestroy try to
     * unregister.
     */
    private boolean isChatReceiverRegistered = false;
    /**
     * Stays null until the first non-empty fetch, when getdata builds it. Later fetches reuse it.
     */
    private ChatMerchantItem chatItem;
    /**
     * Fetches the thread and then posts itself again after ten seconds, forming a loop that runs
     * until stopChatAutoRefresh removes it.
     */
    private final Runnable chatRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick fires a new request without waiting for the previous response, so slow
            // replies can overlap.
            getdata();
            handler.postDelayed(this, CHAT_REFRESH_INTERVAL_MS);
        }
    };
    /**
     * Replaces the transaction and merchant fields with the broadcast's extras, so the screen can
     * switch to another thread. Any missing extra becomes null. It is only registered between
     * onResume and onStop.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            idtrans = intent.getStringExtra("idtrans");
            idmerchant = intent.getStringExtra("id");
            namamerchant = intent.getStringExtra("nama");
            fotomerchant = intent.getStringExtra("foto");
            tokenmerchant = intent.getStringExtra("token");
            namadriver.setText(namamerchant);
            // Reloads the merchant avatar from the merchant image folder, with the placeholder
            // shown until it loads.
            Glide.with(ChatMerActivity.this).asBitmap().load("https://app.example/images/merchant/" + fotomerchant).circleCrop().apply(RequestOptions.placeholderOf(R.drawable.nopicture)).into(imgdriver);
            getdata();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is taken before super.onCreate. Its status bar colour is set after the views
        // are bound.
        window = this.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        sp = new SettingPreference(this);
        // Installs a VM policy built with no checks enabled, which replaces any policy set earlier
        // in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // On API 33 and up, gallery access needs READ_MEDIA_IMAGES (request code 101). Older
        // versions need READ_EXTERNAL_STORAGE; check_ReadStoragepermission checks the one that
        // applies before the picker opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Jika izin belum diberikan, minta izin kepada pengguna
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
            } else {
                Log.d("Perizinan OS 13", "Sudah Di Izinkan");
            }
        }
        // This request is separate from the READ_MEDIA_IMAGES request above and uses code 200.
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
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
        window.setStatusBarColor(getResources().getColor(R.color.greenchat));
        btnkirim.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.greenchat)));
        // Any extra that is absent is read as null. The fields are filled here before the first
        // getdata and before the avatar load.
        Intent intent = getIntent();
        idtrans = intent.getStringExtra("idtrans");
        idmerchant = intent.getStringExtra("id");
        namamerchant = intent.getStringExtra("nama");
        fotomerchant = intent.getStringExtra("foto");
        tokenmerchant = intent.getStringExtra("token");
        Log.d("CekToken", tokenmerchant);
        rvChat.setHasFixedSize(true);
        rvChat.setNestedScrollingEnabled(false);
        // A grid with a span of one lays out the messages as a single vertical column.
        rvChat.setLayoutManager(new GridLayoutManager(this, 1));
        // This first fetch runs before onResume, which fetches again at once when it starts the
        // refresh loop.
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

        // Only a key-down of Enter is handled. It returns true in both branches so no newline goes
        // into the field, and every other key returns false so the field handles it.
        txtpesan.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Only zero-length text is rejected; text made of spaces alone is still sent.
                    if (txtpesan.getText().toString().isEmpty() || txtpesan.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(ChatMerActivity.this, "Pesan Tidak Boleh Kosong", Toast.LENGTH_SHORT).show();
                    } else {
                        SendChat();
                    }
                    return true;
                }
                return false;
            }
        });

        btnkirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtpesan.getText().toString().isEmpty() || txtpesan.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(ChatMerActivity.this, "Pesan Tidak Boleh Kosong", Toast.LENGTH_SHORT).show();
                } else {
                    SendChat();
                }

            }
        });

        // The current-time signature gives each load a new cache key, and the memory cache is
        // skipped, so a cached avatar is not reused when the photo changes. The DATA strategy
        // stores only the source bytes, and the decode size is capped at 512 by 512. Both listener
        // methods return false, so Glide still handles the target and placeholder itself.
        Glide.with(this)
                .asBitmap()
                .load("https://app.example/images/merchant/" + fotomerchant)
                .circleCrop()
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.signatureOf(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                .override(512, 512)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(RequestOptions.placeholderOf(R.drawable.nopicture))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.signatureOf(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                .into(imgdriver);

        namadriver.setText(namamerchant);
        // Shows the opening date and time in the Indonesian locale, with the month spelled out, in
        // the form dd MMMM yyyy HH:mm. getdata replaces this label when the thread is empty.
        Locale myLocale = new Locale("id", "ID");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", myLocale);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", myLocale);
        String currentDate = dateFormat.format(new Date());
        String currentTime = timeFormat.format(new Date());
        tanggal.setText(currentDate + " " + currentTime);
    }

    /**
     * Pending runs are removed first so repeated onResume calls never stack several loops. post
     * runs the first fetch immediately.
     */
    private void startChatAutoRefresh() {
        handler.removeCallbacks(chatRefreshRunnable);
        handler.post(chatRefreshRunnable);
    }

    private void stopChatAutoRefresh() {
        handler.removeCallbacks(chatRefreshRunnable);
    }

    /**
     * Registers for the local "Chat" action only once, so repeated resumes do not add duplicate
     * registrations.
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
     * True when the list cannot scroll further down, which covers a list that fits on screen. A
     * null view counts as at the bottom.
     */
    private boolean isRecyclerViewAtBottom() {
        return rvChat == null || !rvChat.canScrollVertically(1);
    }

    /**
     * Starts the loop and the receiver, the pair that onStop undoes. The calls repeated in
     * onDestroy do nothing once onStop has run, thanks to removeCallbacks and the flag.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopChatAutoRefresh();
        unregisterChatReceiverIfNeeded();
    }

    /**
     * Opens the picker with request code 2 only when read access is already granted. Otherwise the
     * check asks for it and the user must tap again.
     */
    private void BukaGaleri() {
        boolean result = check_ReadStoragepermission();
        if (result) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            isgaleri = 1;
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 2);
        }
    }

    private void BukaKamera() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        isgaleri = 0;
        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder(20);
        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), output + ".jpg")));
        imageToUploadUri = Uri.fromFile(file);
        startActivityForResult(takePictureIntent, CAMERA_PHOTO);
    }

    /**
     * Returns true only when access is already granted. Otherwise it asks for the permission that
     * fits the API level and returns false, and any exception from the request is printed and
     * thrown again.
     */
    private boolean check_ReadStoragepermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            try {
                requestPermissions(new String[]{permission}, Constants.permission_Read_data);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            return false;
        }
    }

    /**
     * Never returns null. A file URI gives its own path. With no cursor or no row, callers get the
     * string "Not found".
     */
    public String getPath(Uri uri) {
        // Camera Uris use the file scheme, so their path is returned directly. Content Uris are
        // looked up through the MediaStore DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        // On a missing row or a null column this yields "Not found". ExifInterface then fails to
        // open that path and the IOException path skips rotation.
        if (result == null) {
            result = "Not found";
        }
        return result;
    }

    /**
     * Compresses to JPEG at quality 20 and encodes with Base64.DEFAULT, which breaks lines in the
     * output. It also overwrites imageByteArray.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        imageByteArray = baos.toByteArray();
        return Base64.encodeToString(imageByteArray, Base64.DEFAULT);
    }

    /**
     * Decodes the picture, straightens it by its EXIF tag, shrinks it, and sends it as a chat
     * entry with the photo label as its text.
     */
    private void KirimGambar(Uri selectedImage) {
        InputStream imageStream = null;
        try {
            // A null Uri throws from requireNonNull, which the FileNotFoundException catch does
            // not handle. A Uri that cannot be opened shows a toast and sends nothing.
            imageStream = getContentResolver().openInputStream(
                    Objects.requireNonNull(selectedImage));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
            return;
        }
        // The stream must hold a decodable image, because bitmap is used below without a null
        // check.
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String path = getPath(selectedImage);
        Matrix matrix = new Matrix();
        // Rotation is read only on API 24 and up. Older versions send the image as decoded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
                // A missing tag defaults to 1, the normal orientation. For example, ROTATE_90 adds
                // a 90 degree turn so a portrait shot taken sideways is uploaded upright.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Applies the rotation with filtering. With no EXIF turn the matrix is the identity and
        // the size is kept.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // First compression at quality 20. The result is decoded and compressed again in
        // getStringImage, so the uploaded bytes have been through JPEG twice.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        imageByteArray = baos.toByteArray();
        decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));

        User login = BaseApp.getInstance(this).getLoginUser();
        DriverService api = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());
        ChatRequestMerchant param = new ChatRequestMerchant();
        param.setIdtrans(idtrans);
        param.setIddriver(login.getId());
        param.setIdmerchant(idmerchant);
        // The fixed photo label is what onItemClick later matches to open the full-size photo
        // card.
        param.setPesan("[Kirim Foto]");
        param.setFotochat(getStringImage(decoded));
        param.setTitle(login.getFullnama());
        param.setType("101");
        api.KirimChatmerchant(param).enqueue(new Callback<ChatMerchantResponseJson>() {
            @Override
            public void onResponse(Call<ChatMerchantResponseJson> call, Response<ChatMerchantResponseJson> response) {
                // Only an HTTP success notifies the merchant, refreshes and deletes the file. A
                // failure is only logged, with no toast.
                if (response.isSuccessful()) {
                    if (sp.getSetting()[32].equalsIgnoreCase("Firebase")) {
                        Notif notif = new Notif();
                        // A photo carries the photo label, not the text field, which may hold an
                        // unsent draft. The draft stays in the field.
                        notif.message = "[Kirim Foto]";
                        notif.title = login.getFullnama();
                        notif.type = 100;
                        kirimnotif(tokenmerchant, notif);
                    }
                    android.util.Log.d("SendChat", response.body().getMessage());
                    txtpesan.clearFocus();
                    getdata();
                    // After a camera upload the Uri is a file Uri, so getPath gives a filesystem
                    // path and HapusFile takes its File branch. isgaleri is read when the response
                    // arrives, not when the send began.
                    if (isgaleri == 0) {
                        HapusFile(selectedImage.getPath());
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatMerchantResponseJson> call, Throwable t) {
                Log.e("SendChat", t.getMessage());
            }
        });
    }

    public void HapusFile(String filePath) {
        if (filePath.startsWith("content://")) {
            // Handle file path from MediaStore
            ContentResolver contentResolver = getContentResolver();
            Uri uri = Uri.parse(filePath);
            contentResolver.delete(uri, null, null);
        } else {
            // Handle file path from the file system
            File fileToDelete = new File(filePath);
            if (fileToDelete.exists()) {
                if (fileToDelete.delete()) {
                    Log.e("HapusFile", "File deleted.");
                } else {
                    Log.e("HapusFile", "Failed to delete file!");
                }
            } else {
                Log.e("HapusFile", "File not exist!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the gallery pick.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The Uri the picker returns for the chosen image.
            Uri selectedImage = data.getData();
            KirimGambar(selectedImage);
        }
        if (requestCode == CAMERA_PHOTO && resultCode == RESULT_OK) {
            // Null when BukaKamera has not run in this activity instance, so nothing is sent and a
            // toast is shown.
            if (imageToUploadUri != null) {
                KirimGambar(imageToUploadUri);
            } else {
                Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the field's text as a chat entry, with "0" in the photo field and the same type as
     * photo entries.
     */
    private void SendChat() {
        // The overlay is hidden again on any response or failure.
        rlprogress.setVisibility(View.VISIBLE);
        User login = BaseApp.getInstance(this).getLoginUser();
        DriverService api = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());
        ChatRequestMerchant param = new ChatRequestMerchant();
        param.setIdtrans(idtrans);
        param.setIddriver(login.getId());
        param.setIdmerchant(idmerchant);
        param.setPesan(txtpesan.getText().toString());
        param.setFotochat("0");
        param.setTitle(login.getFullnama());
        param.setType("101");
        api.KirimChatmerchant(param).enqueue(new Callback<ChatMerchantResponseJson>() {
            @Override
            public void onResponse(Call<ChatMerchantResponseJson> call, Response<ChatMerchantResponseJson> response) {
                rlprogress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    android.util.Log.d("SendChat", response.body().getMessage());
                    if (sp.getSetting()[32].equalsIgnoreCase("Firebase")) {
                        Notif notif = new Notif();
                        // The text is read here at response time and before the field is cleared
                        // below. Clearing it first would send an empty notification.
                        notif.message = txtpesan.getText().toString();
                        notif.title = login.getFullnama();
                        notif.type = 100;
                        kirimnotif(tokenmerchant, notif);
                    }
                    // Cleared only after a successful send, so text that failed to send stays in
                    // the field for another try.
                    txtpesan.setText("");
                    txtpesan.clearFocus();
                    getdata();
                }
            }

            @Override
            public void onFailure(Call<ChatMerchantResponseJson> call, Throwable t) {
                rlprogress.setVisibility(View.GONE);
                Log.e("SendChat", t.getMessage());
            }
        });
    }

    /**
     * Asks for the whole thread of the current idtrans and brings the list and its adapter up to
     * date. Sending methods call it after success, and the loop and receiver call it to refresh.
     */
    private void getdata() {
        User login = BaseApp.getInstance(this).getLoginUser();
        DriverService api = ServiceGenerator.createService(DriverService.class, login.getNoTelepon(), login.getPassword());
        ChatRequestMerchant param = new ChatRequestMerchant();
        param.setIdtrans(idtrans);
        api.GetChatmerchant(param).enqueue(new Callback<ChatMerchantResponseJson>() {
            @Override
            public void onResponse(Call<ChatMerchantResponseJson> call, Response<ChatMerchantResponseJson> response) {
                if (response.isSuccessful()) {
                    datachat = response.body().getData();
                    android.util.Log.d("GetChat", idtrans);
                    // An empty or null thread hides the list and replaces the date label. An
                    // existing adapter still receives the empty or null list.
                    if (datachat == null || datachat.isEmpty()) {
                        rvChat.setVisibility(View.GONE);
                        tanggal.setText("Tidak Ada Chat Terbaru");
                        if (chatItem != null) {
                            chatItem.submitData(datachat);
                        }
                    } else {
                        rvChat.setVisibility(View.VISIBLE);
                        // Measured before new data arrives, because added rows would make the list
                        // no longer sit at the bottom.
                        boolean shouldAutoScroll = isRecyclerViewAtBottom();
                        if (chatItem == null) {
                            // Created once, with the first non-empty list, and kept for later
                            // refreshes.
                            chatItem = new ChatMerchantItem(ChatMerActivity.this, datachat, R.layout.list_chat, new ChatMerchantItem.OnItemClickListener() {
                                @Override
                                public void onItemClick(ChatMerModel chatdata) {
                                    // Only entries whose text is empty or the photo label open the
                                    // full-size photo card. The close listener is set again on every
                                    // such click.
                                    if (chatdata.getPesan().equalsIgnoreCase("") || chatdata.getPesan().isEmpty() || chatdata.getPesan().equals("[Kirim Foto]")) {
                                        carddetail.setVisibility(View.VISIBLE);
                                        Glide.with(ChatMerActivity.this)
                                                .asBitmap()
                                                .load("https://app.example/images/chat/" + chatdata.getFotochat())
                                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                                                .apply(RequestOptions.placeholderOf(R.drawable.nopicture))
                                                .into(detailfoto);
                                        btnclose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                carddetail.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    Log.d("klikChat", chatdata.getFotochat());
                                }
                            });
                            chatItem.setHasStableIds(true);
                            rvChat.setAdapter(chatItem);
                            // The first display always scrolls to the newest message.
                            shouldAutoScroll = true;
                        }
                        // A positive return value scrolls to the end even when the user has
                        // scrolled up. For example, 2 new entries while reading older ones jumps
                        // to the last row, while 0 new entries leaves the position alone unless
                        // the list was already at the bottom.
                        int insertedCount = chatItem.submitData(datachat);
                        if (chatItem.getItemCount() > 0 && (shouldAutoScroll || insertedCount > 0)) {
                            rvChat.scrollToPosition(chatItem.getItemCount() - 1);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatMerchantResponseJson> call, Throwable t) {
                Log.e("GetChat", t.getMessage());
            }
        });
    }

    /**
     * Asks the server to push a notification to the given token, with "Pesan" as title and type
     * "100". It does nothing when no user is logged in, and the result is only logged.
     */
    private void kirimnotif(String regIDTujuan, Notif notif) {
        User user = BaseApp.getInstance(this).getLoginUser();
        if (user != null) {
            DriverService api = ServiceGenerator.createService(DriverService.class, user.getNoTelepon(), user.getPassword());
            SendFcmRequest param = new SendFcmRequest();
            param.setId(user.getId());
            param.setIdtrans(idtrans);
            param.setToken(regIDTujuan);
            param.setData(notif);
            param.setTitle("Pesan");
            param.setNotifikasi(notif.message);
            param.setNama(user.getFullnama());
            param.setFoto(user.getFotodriver());
            param.setTipe("100");
            api.chatnotif(param).enqueue(new Callback<FcmResponse>() {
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
}
