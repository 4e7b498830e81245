/*
 * Shows the logged-in driver's profile and lets the driver toggle three stored preferences, open
 * the password and privacy screens, or log out. onCreateView inflates the layout and asks for
 * image and overlay permissions when they are missing. It seeds each switch from the stored
 * settings array before attaching that switch's listener, then starts the profile request. The
 * profile fetch and logout both call the driver service with the stored user's email and password,
 * and their callbacks update the views. A confirmed logout clears the stored user and restarts at
 * the login screen.
 */
package app.riz.anterin.d.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.ChangepassActivity;
import app.riz.anterin.d.activity.LoginActivity;
import app.riz.anterin.d.activity.PrivacyActivity;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.json.GetHomeRequestJson;
import app.riz.anterin.d.json.GetHomeResponseJson;
import app.riz.anterin.d.json.IdRequestJson;
import app.riz.anterin.d.json.ProfileResponseJson;
import app.riz.anterin.d.models.ProfileModel;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.FloatingViewService;
import app.riz.anterin.d.utils.GlideCircle;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.suke.widget.SwitchButton;

import io.realm.Realm;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are looked up by hand in onCreateView and kept in fields so that the network callbacks can
 * fill them in later.
 */
public class ProfileFragment extends Fragment {
    /**
     * Replaced on each successful profile response.
     */
    private List<ProfileModel> itemList;
    private SettingPreference sp;
    private TextView idnama,idemail,idphone,idkendaraan,idplat,rate;
    private ImageView Profile;
    private RelativeLayout rlprogress;
    private Button idlogout;
    /**
     * Set once in onCreateView and used by the listeners and by callbacks that fire after the
     * requests return.
     */
    private Context context;
    private SwitchButton vGender,autobid,floater;
    private TextView privacy,idreset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recolours the status bar of the whole host activity, not only this fragment's area.
        Window window = getActivity().getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.blueheader));
        final View getView = inflater.inflate(R.layout.fragment_profil, container, false);
        // context must be set before SettingPreference and every listener below, because all of
        // them use it.
        context = getContext();
        sp = new SettingPreference(context);
        idnama = getView.findViewById(R.id.idnama);
        idemail = getView.findViewById(R.id.idemail);
        idphone = getView.findViewById(R.id.idphone);
        idkendaraan = getView.findViewById(R.id.idkendaraan);
        idplat = getView.findViewById(R.id.idplat);
        rate = getView.findViewById(R.id.rate);
        Profile = getView.findViewById(R.id.imgprofil);
        rlprogress = getView.findViewById(R.id.rlprogress);
        idlogout = getView.findViewById(R.id.idlogout);
        privacy = getView.findViewById(R.id.idprivasi);
        idreset = getView.findViewById(R.id.idreset);
        vGender = getView.findViewById(R.id.vGender);
        autobid = getView.findViewById(R.id.autobid);
        floater = getView.findViewById(R.id.floater);

        // On Android 13 (API 33) and later, reading images needs READ_MEDIA_IMAGES. If it is not
        // granted, it is requested with code 101 and the result is not awaited, so setup continues
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        101);
            }else{
                Log.d("Perizinan OS 13","Sudah Di Izinkan");
            }
        }

        // Both screen links start their activity with CLEAR_TOP and CLEAR_TASK set on the intent.
        idreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ChangepassActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PrivacyActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        // Logout first asks for confirmation; the network call runs only from the positive button.
        idlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDone();
            }
        });
        // Index 0 of the settings array holds autobid, and any value other than ON (in any case)
        // leaves the switch off. The switch is set before its listener is attached, so this
        // seeding neither writes back to the preference nor shows a toast.
        if(sp.getSetting()[0].equalsIgnoreCase("ON")){
            autobid.setChecked(true);
        }else {
            autobid.setChecked(false);
        }
        // Each toggle writes ON or OFF locally right away; nothing is sent to the server here.
        autobid.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    sp.updateAutoBid("ON");
                    Toast.makeText(context,"Autobid Diaktifkan",Toast.LENGTH_SHORT).show();
                }else {
                    sp.updateAutoBid("OFF");
                    Toast.makeText(context,"Autobid Dinonaktifkan",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs on every view creation, so without overlay permission the system settings screen
        // opens each time this profile is shown.
        checkPermissionOverlay();
        // Index 13 holds the floating-app setting and is read the same way as autobid.
        if(sp.getSetting()[13].equalsIgnoreCase("ON")){
            floater.setChecked(true);
        }else {
            floater.setChecked(false);
        }
        floater.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    // The service is started or stopped only when overlay permission is present,
                    // but the preference is updated either way. It can therefore read ON while no
                    // floating view is running.
                    if (Settings.canDrawOverlays(context)) {
                      context.startService(new Intent(context, FloatingViewService.class));
                    }
                    sp.updateFloat("ON");
                    Toast.makeText(context,"App Mengambang Diaktifkan",Toast.LENGTH_SHORT).show();
                }else {
                    if (Settings.canDrawOverlays(context)) {
                    context.stopService(new Intent(context, FloatingViewService.class));
                    }
                    sp.updateFloat("OFF");
                    Toast.makeText(context,"App Mengambang Dinonaktifkan",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Index 21 holds the order-type filter as 1 or 0 rather than ON or OFF; anything other
        // than 1 leaves the switch off.
        if(sp.getSetting()[21].equalsIgnoreCase("1")){
            vGender.setChecked(true);
        }else {
            vGender.setChecked(false);
        }
        vGender.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    sp.UpdateIsGender("1");
                    Toast.makeText(context,"Terima Pesanan Sesuai Jenis",Toast.LENGTH_SHORT).show();
                }else {
                    sp.UpdateIsGender("0");
                    Toast.makeText(context,"Terima Pesanan Semua Jenis",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is asynchronous, so the view is returned showing the layout's own text and
        // is filled in when the response arrives.
        getdata();
        return getView;
    }
    /**
     * Request code sent with the overlay settings intent so that its result can be matched.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;
    public void checkPermissionOverlay(){
        // When permission is already granted, nothing happens.
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * requireActivity throws if the fragment is no longer attached when the dialog is built.
     */
    private void clickDone() {
        new AlertDialog.Builder(requireActivity(), R.style.DialogStyle)
                .setIcon(R.drawable.logo)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.exit))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;

    /**
     * Shows the progress overlay and sends the driver id to the logout endpoint. Local login state
     * is cleared only when the reply carries a success message.
     */
    private void logout() {
        rlprogress.setVisibility(View.VISIBLE);
        final User driver = BaseApp.getInstance(context).getLoginUser();
        GetHomeRequestJson request = new GetHomeRequestJson();
        request.setId(driver.getId());
        // Authorised with the stored user's email and password, the same credentials getdata uses.
        DriverService service = ServiceGenerator.createService(DriverService.class, driver.getEmail(), driver.getPassword());
        Call<GetHomeResponseJson> call = service.logout(request);
        call.enqueue(new Callback<GetHomeResponseJson>() {
            @Override
            public void onResponse(@NonNull Call<GetHomeResponseJson> call, @NonNull Response<GetHomeResponseJson> response) {
                // An HTTP error code hides the progress and shows a connection toast. A success
                // code whose message is not success only hides the progress.
                if (response.isSuccessful()) {
                    rlprogress.setVisibility(View.GONE);
                    // requireNonNull throws a NullPointerException if a successful response has no
                    // body. The match ignores case, so SUCCESS also counts.
                    if (Objects.requireNonNull(response.body()).getMessage().equalsIgnoreCase("success")) {
                        // Cleanup order: cancel notification 0, delete every stored User record in
                        // one Realm transaction, then clear the cached login user so that later
                        // getLoginUser calls no longer see this driver.
                        removeNotif();

                        Realm realm = BaseApp.getInstance(context).getRealmInstance();
                        realm.beginTransaction();
                        realm.delete(User.class);
                        realm.commitTransaction();

                        BaseApp.getInstance(context).setLoginUser(null);

                        // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task and
                        // removes the activities before it, so Back cannot return to the profile.
                        startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        Objects.requireNonNull(getActivity()).finish();
                    }
                } else {
                    rlprogress.setVisibility(View.GONE);
                    Toast.makeText(context, "error connection!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetHomeResponseJson> call, @NonNull Throwable t) {
                // A network failure looks the same to the user as an HTTP error.
                rlprogress.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(context, "error connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the profile for the stored driver id and fills the text views and the photo once the
     * server answers.
     */
    private void getdata(){
        final User driver = BaseApp.getInstance(context).getLoginUser();
        DriverService service = ServiceGenerator.createService(DriverService.class, driver.getEmail(), driver.getPassword());
        IdRequestJson param = new IdRequestJson();
        param.setId(driver.getId());
        Call<ProfileResponseJson> call = service.getprofil(param);
        call.enqueue(new Callback<ProfileResponseJson>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(@NonNull Call<ProfileResponseJson> call, @NonNull Response<ProfileResponseJson> response) {
                if (response.isSuccessful()) {
                    // This endpoint signals success with the message sukses, while logout expects
                    // success. Any other message leaves the views untouched.
                    if(response.body().getMessage().equalsIgnoreCase("sukses")){
                        Log.e("CekProfil",response.body().getMessage());
                        itemList = response.body().getData();
                        // Every item overwrites the same views, so with several items the last one
                        // stays shown; an empty list leaves the views as inflated.
                        for (int i = 0;i < itemList.size();i ++){
                            idnama.setText(itemList.get(i).getNama());
                            idemail.setText(itemList.get(i).getEmail());
                            idphone.setText(itemList.get(i).getTelepon());
                            idkendaraan.setText(itemList.get(i).getJob());
                            idplat.setText(itemList.get(i).getPlat());
                            rate.setText(itemList.get(i).getRating());
                            // The photo file name is appended to a fixed image path. The default
                            // picture shows while loading and on error, and the image is cropped
                            // to a circle, limited to 512 by 512, and cached on disk in both
                            // original and transformed form.
                            Glide.with(context).load("https://driver-app.example/images/fotodriver/" + itemList.get(i).getFoto())
                                    .placeholder(R.drawable.defaultprofile)
                                    .error(R.drawable.defaultprofile)
                                    .dontAnimate()
                                    .transform(new GlideCircle(context))
                                    .apply(new RequestOptions().override(512, 512))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(Profile);
                            Log.e("DataProfile",itemList.get(i).getNama());
                        }
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<ProfileResponseJson> call, @NonNull Throwable t) {
                // t.getMessage() may be null; the app's Log passes it on as "null".
                Log.e("CekProfil",t.getMessage());
            }
        });
    }
    /**
     * Cancels only the notification posted with id 0 and no tag; the app's other notifications
     * stay.
     */
    private void removeNotif(){
        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // requireNonNull throws if the notification service is unavailable.
        Objects.requireNonNull(notificationManager).cancel(0);
    }
}
