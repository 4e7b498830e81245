/*
 * Shows the logged-in user's wallet: six currency totals and a list of wallet entries fetched from
 * the wallet call. onCreateView styles the window, binds the views into fields, and sets up the
 * spinner and list. Only after that does it call getdatawallet, whose asynchronous callback reads
 * those same fields. The request runs once per view creation, not on resume. The callback hides
 * the progress overlay, then fills the list and totals on success or shows the error image on an
 * unsuccessful response.
 */
package app.riz.anterin.d.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.item.WalletItem;
import app.riz.anterin.d.json.WalletRequestJson;
import app.riz.anterin.d.json.WalletResponseJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.models.WalletModel;
import app.riz.anterin.d.utils.Colors;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.Utility;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.DoubleBounce;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Colors supplies the colors array that is indexed below to tint the spinner drawables.
 */
public class SaldoFragment extends Fragment implements Colors {
  private WalletItem walletItem;
  private TextView nominaltunai,nominalsaldo,totalhariini,totalmingguini,
          totalbulanini,totaltahunini;
  private RelativeLayout rlprogress;
  private ProgressBar progressBar;
  private Window window;
  private ImageView ImgError;
  private RecyclerView recycle;
  private Context context;
  private List<WalletModel> listwallet = new ArrayList<>();

  public SaldoFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View decorView = getActivity().getWindow().getDecorView();
    Window window = getActivity().getWindow();
    // SYSTEM_UI_FLAG_VISIBLE is zero, so applying it clears any earlier system UI visibility
    // flags, such as full screen.
    int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
    window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    // The keep-screen-on flag is added to the activity's window, and this class never clears it.
    getActivity().getWindow()
            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    decorView.setSystemUiVisibility(uiOptions);
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_saldo, container, false);
    // The context is stored for the callback and the adapter, which run after onCreateView has
    // returned.
    context = getContext();

    ImgError = view.findViewById(R.id.ImgError);
    rlprogress = view.findViewById(R.id.rlprogress);
    progressBar = view.findViewById(R.id.progress);

    nominaltunai = view.findViewById(R.id.nominaltunai);
    nominalsaldo = view.findViewById(R.id.nominalsaldo);
    totalhariini = view.findViewById(R.id.totalhariini);
    totalmingguini = view.findViewById(R.id.totalmingguini);
    totalbulanini = view.findViewById(R.id.totalbulanini);
    totaltahunini = view.findViewById(R.id.totaltahunini);

    DoubleBounce bounce = new DoubleBounce();
    bounce.setBounds(0, 0, 100, 100);
    bounce.setColor(colors[7]);
    // The spinner drawable is sized 100 by 100 pixels and tinted with colors[7] before it replaces
    // the progress bar's indeterminate drawable.
    progressBar.setIndeterminateDrawable(bounce);

    recycle = view.findViewById(R.id.recycle);
    recycle.setHasFixedSize(true);
    // A one-column grid lays the items out as a single vertical list.
    recycle.setLayoutManager(new GridLayoutManager(context, 1));

    getdatawallet();

    return view;
  }

  private void getdatawallet() {
    // The overlay stays up until one of the callbacks below hides it.
    rlprogress.setVisibility(View.VISIBLE);

    Circle ring = new Circle();
    ring.setBounds(0, 0, 100, 100);
    ring.setColor(colors[7]);

    // The service is built with the stored login user's phone number and password, and the request
    // carries that user's id.
    User loginUser = BaseApp.getInstance(context).getLoginUser();
    DriverService service = ServiceGenerator.createService(DriverService.class,
            loginUser.getNoTelepon(),
            loginUser.getPassword());
    WalletRequestJson param = new WalletRequestJson();
    param.setId(loginUser.getId());
    Call<WalletResponseJson> walletCall = service.wallet(param);
    // enqueue returns at once. Retrofit on Android delivers onResponse or onFailure on the main
    // thread, so the views can be changed directly there.
    walletCall.enqueue(new Callback<WalletResponseJson>() {
      @Override
      public void onResponse(Call<WalletResponseJson> call, Response<WalletResponseJson> response) {
        if (response.isSuccessful()) {
          rlprogress.setVisibility(View.GONE);
          // requireNonNull throws if a successful response has no body. The adapter is set even
          // for an empty list, so rows from an earlier load are replaced.
          walletItem = new WalletItem(context, Objects.requireNonNull(response.body()).getData(), R.layout.item_wallet);
          recycle.setAdapter(walletItem);

          // Empty data hides the list and shows ImgError instead; otherwise the list is shown and
          // the image hidden.
          if (response.body().getData().isEmpty()){
            recycle.setVisibility(View.GONE);
            ImgError.setVisibility(View.VISIBLE);
          }else{
            recycle.setVisibility(View.VISIBLE);
            ImgError.setVisibility(View.GONE);
          }

          // Each total is written through Utility.currencyTXT, which gets the raw value from the
          // body along with the context.
          Utility.currencyTXT(nominaltunai, response.body().getTotaltunai(), context);
          Utility.currencyTXT(nominalsaldo, response.body().getTotalsaldo(), context);
          Utility.currencyTXT(totalhariini, response.body().getTotalhariini(), context);
          Utility.currencyTXT(totalmingguini, response.body().getTotalmingguini(), context);
          Utility.currencyTXT(totalbulanini, response.body().getTotalbulanini(), context);
          Utility.currencyTXT(totaltahunini, response.body().getTotaltahunini(), context);
          Log.d("CekSaldoTunai", response.body().getTotaltunai());
        }else{
          // A non-2xx response leaves the list and totals untouched and shows the error image.
          rlprogress.setVisibility(View.GONE);
          ImgError.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFailure(Call<WalletResponseJson> call, Throwable t) {
        // A network or conversion failure only removes the overlay. The error image and the list
        // keep their current visibility.
        rlprogress.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
