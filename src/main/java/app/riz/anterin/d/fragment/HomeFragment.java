/*
 * Declares package-private view fields on a Fragment subclass that has no methods. Anything that
 * fills these fields must sit in the same package, and nothing in this class inflates or reads
 * them.
 */
package app.riz.anterin.d.fragment;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

/**
 * The older home screen, kept only as the target that HomeFragment_ViewBinding fills. The app
 * hosts DashboardFragment instead, so this fragment has no layout of its own.
 */
public class HomeFragment extends Fragment {
    /**
     * Every field stays null until it is assigned from outside, because this class never writes to
     * any of them.
     */
    RelativeLayout mainLayout;
    WebView boundMapWebView;
    ImageView Profile;
    TextView txtrating, txtstatus;
    CardView cardstatus;
    ImageView imgstatus;
    TextView saldodriver, namadriver, platnomor, onstatus;
    CardView cardTopup, cardWithdraw, cardbid;
    ImageView iconbid;
    TextView txtharian, tottrxharian;
    LinearLayout layoutdetail;
}
