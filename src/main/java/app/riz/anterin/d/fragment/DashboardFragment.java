/*
 * Builds the dashboard from two server calls made on every resume: one for the driver summary and
 * one for the waiting orders. Both write into views only while the fragment is still added. The
 * status switch calls turnOn, which updates setting index 2 only when the server confirms;
 * otherwise restoreStatus flips the switch back. The autobid switch changes only the local
 * setting. Tapping a waiting order passes its ids, status, coordinates and the autobid setting to
 * OrderFragment through MainActivity.openFragment. Every request builds a DriverService from the
 * stored user's phone and password.
 */
package app.riz.anterin.d.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.activity.MainActivity;
import app.riz.anterin.d.activity.PerpanjangActivity;
import app.riz.anterin.d.activity.PrioritasActivity;
import app.riz.anterin.d.activity.TransferSaldoActivity;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.item.WaitingOrderItem;
import app.riz.anterin.d.json.DetailRequestJson;
import app.riz.anterin.d.json.GetHomeRequestJson;
import app.riz.anterin.d.json.GetHomeResponseJson;
import app.riz.anterin.d.json.GetOnRequestJson;
import app.riz.anterin.d.json.ResponseJson;
import app.riz.anterin.d.json.WaitingTrxResponse;
import app.riz.anterin.d.models.ProfileModel;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.models.WaitingTrxModel;
import app.riz.anterin.d.utils.GlideCircle;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.Utility;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import com.bumptech.glide.Glide;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First tab: driver name, photo, balance and vehicle, the online and autobid switches, shortcuts to
 * transfer, priority upgrade and top up, and the driver's waiting orders. Views are filled by
 * DashboardFragment_ViewBinding, so the fields stay package-private.
 */
public class DashboardFragment extends Fragment {
    RelativeLayout mainLayout;
    WebView boundMapWebView;
    RelativeLayout rlprogress;
    SwitchButton swStatus, swAutobid;
    TextView namadriver;
    ImageView Profile;
    TextView saldodriver, jenismotor;
    CardView cardTopup, cardWithdraw, carddetail;
    TextView countorder;
    CardView upgradeakun, tukarpoin, tfsaldo;

    /**
     * Found with findViewById instead of through the binding.
     */
    private RecyclerView recycle;
    private Context context;
    private SettingPreference sp;
    /**
     * Kept in a field so restoreStatus can detach this listener and reattach the same instance.
     */
    private SwitchButton.OnCheckedChangeListener statusListener;

    public DashboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Binding has to come first, because the switches and cards used below are null until it
        // runs.
        ButterKnife.bind(this, view);
        // Kept for the callbacks, which check isAdded before they use it or any view.
        context = getContext();
        sp = new SettingPreference(context);

        recycle = view.findViewById(R.id.recycle);
        recycle.setHasFixedSize(true);
        recycle.setNestedScrollingEnabled(false);
        // A GridLayoutManager with one span lays the orders out as a single column.
        recycle.setLayoutManager(new GridLayoutManager(context, 1));

        // Setting index 2 says whether orders are received. Both switches are set before their
        // listeners exist, so the initial state sends nothing.
        swStatus.setChecked(sp.getSetting()[2].equalsIgnoreCase("ON"));
        statusListener = new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                turnOn(isChecked);
            }
        };
        swStatus.setOnCheckedChangeListener(statusListener);

        // Index 0 holds the autobid setting. Unlike the status switch, toggling it only saves "ON"
        // or "OFF" locally and sends nothing to the server.
        swAutobid.setChecked(sp.getSetting()[0].equalsIgnoreCase("ON"));
        swAutobid.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    sp.updateAutoBid("ON");
                    Toast.makeText(context, "Autobid Diaktifkan", Toast.LENGTH_SHORT).show();
                } else {
                    sp.updateAutoBid("OFF");
                    Toast.makeText(context, "Autobid Dinonaktifkan", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tfsaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, TransferSaldoActivity.class));
            }
        });
        upgradeakun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PrioritasActivity.class));
            }
        });
        cardTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PerpanjangActivity.class));
            }
        });
        return view;
    }

    /**
     * Reloads on every resume, so the balance and the waiting orders follow changes made on other
     * screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The two requests run in parallel and fill separate views, so the order in which they
        // answer does not matter.
        getdata();
        getwaiting();
    }

    /**
     * Built per request from the user passed in, so a password changed on another screen is used
     * on the next request.
     */
    private DriverService service(User loginUser) {
        return ServiceGenerator.createService(DriverService.class,
                loginUser.getNoTelepon(),
                loginUser.getPassword());
    }

    private void getdata() {
        User loginUser = BaseApp.getInstance(context).getLoginUser();
        GetHomeRequestJson param = new GetHomeRequestJson();
        param.setId(loginUser.getId());
        service(loginUser).dashboard(param).enqueue(new Callback<GetHomeResponseJson>() {
            @Override
            public void onResponse(Call<GetHomeResponseJson> call, Response<GetHomeResponseJson> response) {
                // A reply can arrive after the fragment has been detached, when views and
                // getString are no longer usable, so such a reply is dropped.
                if (!isAdded() || !response.isSuccessful() || response.body() == null) return;
                Log.d("Dashboard", response.body().getMessage());
                Utility.currencyTXT(saldodriver, response.body().getSaldo(), context);
                // the stored balance is what TransferSaldoActivity checks an amount against
                loginUser.setWalletSaldo((long) Double.parseDouble(response.body().getSaldo()));
                // Storing rewrites the single User row, keeping the password already held by
                // loginUser.
                BaseApp.getInstance(context).setLoginUser(loginUser);
                List<ProfileModel> data = response.body().getData();
                if (data != null && !data.isEmpty()) {
                    // Only the first profile entry is shown. An empty list leaves name, vehicle
                    // and photo unchanged.
                    ProfileModel driver = data.get(0);
                    namadriver.setText(driver.getNama());
                    // Job and plate are joined with a single space.
                    jenismotor.setText(driver.getJob() + " " + driver.getPlat());
                    // The placeholder shows while loading and the error image when the load fails.
                    // The photo passes through the GlideCircle transform before it reaches the
                    // view.
                    Glide.with(context).load("https://driver-app.example/images/fotodriver/" + driver.getFoto())
                            .placeholder(R.drawable.defaultprofile)
                            .error(R.drawable.defaultprofile)
                            .transform(new GlideCircle(context))
                            .into(Profile);
                }
            }

            @Override
            public void onFailure(Call<GetHomeResponseJson> call, Throwable t) {
                Log.e("Dashboard", t.getMessage());
            }
        });
    }

    private void getwaiting() {
        User loginUser = BaseApp.getInstance(context).getLoginUser();
        DetailRequestJson param = new DetailRequestJson();
        param.setId(loginUser.getId());
        service(loginUser).waitingtrx(param).enqueue(new Callback<WaitingTrxResponse>() {
            @Override
            public void onResponse(Call<WaitingTrxResponse> call, Response<WaitingTrxResponse> response) {
                if (!isAdded() || !response.isSuccessful() || response.body() == null) return;
                List<WaitingTrxModel> list = response.body().getData();
                // A missing list becomes empty, so the count shows 0 and the list is cleared.
                if (list == null) list = new ArrayList<>();
                countorder.setText(String.valueOf(list.size()));
                // A new adapter replaces the old one on every reload, and taps on its items go to
                // openOrder.
                recycle.setAdapter(new WaitingOrderItem(context, list, R.layout.item_riwayat_orderan,
                        new WaitingOrderItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(WaitingTrxModel item) {
                                openOrder(item);
                            }
                        }));
            }

            @Override
            public void onFailure(Call<WaitingTrxResponse> call, Throwable t) {
                Log.e("WaitingTrx", t.getMessage());
            }
        });
    }

    /**
     * Opens OrderFragment for the tapped transaction inside MainActivity, with every argument it
     * reads.
     */
    private void openOrder(WaitingTrxModel item) {
        Bundle bundle = new Bundle();
        bundle.putString("idtrans", item.getId());
        bundle.putString("idpelanggan", item.getIdPelanggan());
        // The status goes in as text. These are the same keys MainActivity uses for
        // ProgressFragment.
        bundle.putString("response", String.valueOf(item.getStatus()));
        bundle.putDouble("AsalLat", item.getStartLatitude());
        bundle.putDouble("AsalLng", item.getStartLongitude());
        bundle.putDouble("TujuanLat", item.getEndLatitude());
        bundle.putDouble("TujuanLng", item.getEndLongitude());
        // The raw autobid setting, "ON" or "OFF" as the switch above writes it, is passed along
        // too.
        bundle.putString("autobid", sp.getSetting()[0]);
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(bundle);
        ((MainActivity) requireActivity()).openFragment(fragment);
    }

    /**
     * Switches order intake on ("1") or off ("0") on the server, then in setting index 2. A
     * refusal puts the switch back without sending again.
     */
    private void turnOn(final boolean online) {
        // The progress overlay stays visible until one of the callbacks hides it.
        rlprogress.setVisibility(View.VISIBLE);
        User loginUser = BaseApp.getInstance(context).getLoginUser();
        GetOnRequestJson param = new GetOnRequestJson();
        param.setId(loginUser.getId());
        param.setStatus(online ? "1" : "0");
        service(loginUser).turnon(param).enqueue(new Callback<ResponseJson>() {
            @Override
            public void onResponse(Call<ResponseJson> call, Response<ResponseJson> response) {
                // When the fragment is detached the reply is dropped entirely, so neither the
                // setting nor the switch changes.
                if (!isAdded()) return;
                rlprogress.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null
                        && response.body().getMessage().equalsIgnoreCase("success")) {
                    // Index 2 changes only after the server confirms, so it holds the last
                    // accepted state and sets the switch's position next time the view is created.
                    sp.updateNotif(online ? "ON" : "OFF");
                    Toast.makeText(context, getString(online ? R.string.status_online : R.string.status_offline), Toast.LENGTH_SHORT).show();
                } else {
                    // A non-2xx status, an empty body or any message other than success all count
                    // as a refusal.
                    restoreStatus(online);
                    // The server's message is shown when there is a body; otherwise the generic
                    // failure text is shown.
                    Toast.makeText(context, response.body() != null ? response.body().getMessage() : getString(R.string.status_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseJson> call, Throwable t) {
                if (!isAdded()) return;
                rlprogress.setVisibility(View.GONE);
                // A network failure puts the switch back the same way a refusal does.
                restoreStatus(online);
                Toast.makeText(context, "error connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void restoreStatus(boolean online) {
        // setChecked would fire the listener and call turnOn again. So the listener is removed
        // while the switch is flipped back, then the same instance is attached again. For example,
        // if turning on (online true) is refused, the switch is set to unchecked.
        swStatus.setOnCheckedChangeListener(null);
        swStatus.setChecked(!online);
        swStatus.setOnCheckedChangeListener(statusListener);
    }
}
