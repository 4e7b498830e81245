/*
 * Shows a bottom navigation whose four items each replace the single container with a newly built
 * fragment, and loads the dashboard on first creation. When setting index 33 holds "1", it also
 * asks the server for the driver's waiting transactions. When the answer arrives, it swaps in
 * ProgressFragment for the first one, with its ids and coordinates as arguments. Fragments reach
 * the container only through the public openFragment, which DashboardFragment also calls to open
 * an order.
 */
package app.riz.anterin.d.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.fragment.DashboardFragment;
import app.riz.anterin.d.fragment.ProfileFragment;
import app.riz.anterin.d.fragment.ProgressFragment;
import app.riz.anterin.d.fragment.SaldoFragment;
import app.riz.anterin.d.fragment.TransaksiFragment;
import app.riz.anterin.d.json.DetailRequestJson;
import app.riz.anterin.d.json.WaitingTrxResponse;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.models.WaitingTrxModel;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.SettingPreference;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the four tabs (dashboard, history, wallet, profile) in one container. After an automatic
 * accept (accept flag "1") it opens the order in progress instead.
 */
public class MainActivity extends AppCompatActivity {
    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tap builds a new fragment, so a tab's state is not kept between visits.
                // Returning true marks the tapped item as selected.
                switch (item.getItemId()) {
                    case R.id.nav_beranda:
                        openFragment(new DashboardFragment());
                        return true;
                    case R.id.nav_riwayat:
                        openFragment(new TransaksiFragment());
                        return true;
                    case R.id.nav_saldo:
                        openFragment(new SaldoFragment());
                        return true;
                    case R.id.nav_profil:
                        openFragment(new ProfileFragment());
                        return true;
                }
                // Any other id is refused, and the selection does not move.
                return false;
            }
        });
        // After recreation the fragment manager restores the fragment that was showing, so adding
        // the dashboard again is skipped.
        if (savedInstanceState == null) {
            openFragment(new DashboardFragment());
        }
        // Index 33 is the accept flag (updateAccept); ProgressFragment resets it once loaded.
        if (new SettingPreference(this).getSetting()[33].equals("1")) {
            openAccepted();
        }
    }

    /**
     * Shows the fragment in the container, replacing the one there.
     */
    public void openFragment(Fragment fragment) {
        // replace removes whatever is in the container before adding the new fragment. commit
        // schedules the transaction instead of running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Opens ProgressFragment for the driver's newest waiting transaction (the first of the list).
     */
    private void openAccepted() {
        User loginUser = BaseApp.getInstance(this).getLoginUser();
        // Built from the stored phone and password, as every authenticated call in these screens
        // is.
        DriverService service = ServiceGenerator.createService(DriverService.class,
                loginUser.getNoTelepon(),
                loginUser.getPassword());
        DetailRequestJson param = new DetailRequestJson();
        param.setId(loginUser.getId());
        service.waitingtrx(param).enqueue(new Callback<WaitingTrxResponse>() {
            @Override
            public void onResponse(Call<WaitingTrxResponse> call, Response<WaitingTrxResponse> response) {
                // Only a non-empty list is used, and nothing happens while the activity is
                // closing. Otherwise the dashboard added at creation stays in place.
                if (response.isSuccessful() && response.body() != null
                        && response.body().getData() != null && !response.body().getData().isEmpty()
                        && !isFinishing()) {
                    // The first entry is taken, so which order opens depends on the order the
                    // server sends.
                    WaitingTrxModel trx = response.body().getData().get(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("idpelanggan", trx.getIdPelanggan());
                    bundle.putString("idtrans", trx.getId());
                    // The status goes in as text under the key response. These are the same keys
                    // DashboardFragment uses when it opens an order.
                    bundle.putString("response", String.valueOf(trx.getStatus()));
                    bundle.putDouble("AsalLat", trx.getStartLatitude());
                    bundle.putDouble("AsalLng", trx.getStartLongitude());
                    bundle.putDouble("TujuanLat", trx.getEndLatitude());
                    bundle.putDouble("TujuanLng", trx.getEndLongitude());
                    ProgressFragment fragment = new ProgressFragment();
                    fragment.setArguments(bundle);
                    openFragment(fragment);
                }
            }

            @Override
            public void onFailure(Call<WaitingTrxResponse> call, Throwable t) {
                // A failed lookup is only logged. The dashboard stays, and nothing here clears the
                // flag at index 33.
                Log.e("WaitingTrx", t.getMessage());
            }
        });
    }
}
