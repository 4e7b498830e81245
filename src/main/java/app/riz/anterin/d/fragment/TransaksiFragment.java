/*
 * onCreateView inflates the history layout, binds the list, the empty image and the progress
 * overlay into fields, and configures the list without loading anything. Loading is done by
 * getdata, called from onResume. The list is therefore fetched again each time the fragment
 * resumes, and always after the fields exist. getdata shows the overlay and sends the history
 * request, and its callback hides the overlay in every branch before choosing between the list and
 * the nodata image.
 */
package app.riz.anterin.d.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.item.HistoryItem;
import app.riz.anterin.d.json.AllTransResponseJson;
import app.riz.anterin.d.json.DetailRequestJson;
import app.riz.anterin.d.models.User;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.api.ServiceGenerator;
import app.riz.anterin.d.utils.api.service.DriverService;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the logged-in user's transaction history from the history call, and shows the nodata image
 * when that list is empty or cannot be loaded.
 */
public class TransaksiFragment extends Fragment {

  private Context context;
  private HistoryItem historyItem;
  private RecyclerView recycle;
  private ImageView nodata;
  private RelativeLayout rlprogress;

  public TransaksiFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Window window = getActivity().getWindow();
    // Recolours the hosting activity's status bar for this screen.
    window.setStatusBarColor(getResources().getColor(R.color.lighwhite));
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_histori, container, false);
    context = getContext();
    recycle = view.findViewById(R.id.recycle);
    nodata = view.findViewById(R.id.nodata);
    rlprogress = view.findViewById(R.id.rlprogress);

    recycle.setHasFixedSize(true);
    // With one column, the grid acts as a vertical list.
    recycle.setLayoutManager(new GridLayoutManager(context,1));

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so returning to this screen fetches the history again and replaces the
    // adapter.
    getdata();
  }

  private void getdata() {
    rlprogress.setVisibility(View.VISIBLE);

    // Builds the service from the login user's phone number and password, and asks for that user's
    // history by id.
    User loginUser = BaseApp.getInstance(context).getLoginUser();
    DriverService service = ServiceGenerator.createService(DriverService.class,
            loginUser.getNoTelepon(),
            loginUser.getPassword());
    DetailRequestJson param = new DetailRequestJson();
    param.setId(loginUser.getId());
    Call<AllTransResponseJson> historyCall = service.history(param);
    historyCall.enqueue(new Callback<AllTransResponseJson>() {
      @Override
      public void onResponse(Call<AllTransResponseJson> call, Response<AllTransResponseJson> response) {
        if (response.isSuccessful()) {
          rlprogress.setVisibility(View.GONE);
          Log.d("HistoriTrx", response.body().getMessage());
          historyItem = new HistoryItem(context, Objects.requireNonNull(response.body()).getData(), R.layout.item_riwayat_orderan);
          // A new adapter is set on each load, replacing the rows from the previous resume.
          recycle.setAdapter(historyItem);

          if (response.body().getData().isEmpty()){
            recycle.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
          }else{
            recycle.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
          }
        }else{
          // An unsuccessful response shows nodata the same way an empty list does.
          rlprogress.setVisibility(View.GONE);
          recycle.setVisibility(View.GONE);
          nodata.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFailure(Call<AllTransResponseJson> call, Throwable t) {
        // Failures are logged and then shown like an empty list.
        Log.e("HistoriTrx", t.getMessage());
        rlprogress.setVisibility(View.GONE);
        recycle.setVisibility(View.GONE);
        nodata.setVisibility(View.VISIBLE);
      }
    });
  }
}
