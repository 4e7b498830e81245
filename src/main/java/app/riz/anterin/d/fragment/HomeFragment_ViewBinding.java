/*
 * Connects the home fragment's 18 view fields to views in an inflated layout and clears them again
 * when the views go away. The constructor resolves each id against source and writes the typed
 * view straight into the fragment's package-visible field. unbind() reverses this field by field
 * and then forgets the fragment. Binding must happen before any of these fields is used, and each
 * instance can be unbound only once.
 */
package app.riz.anterin.d.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.riz.anterin.d.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(), so a null here means the bindings are already gone.
   */
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw at once, naming the field in
    // the message. The fragment never sees a partly bound state, because the constructor stops at
    // the first failure. The map field takes the mapWebView id, and layoutdetail is a LinearLayout
    // rather than a RelativeLayout.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.boundMapWebView = Utils.findRequiredViewAsType(source, R.id.mapWebView, "field 'boundMapWebView'", WebView.class);
    target.Profile = Utils.findRequiredViewAsType(source, R.id.Profile, "field 'Profile'", ImageView.class);
    target.txtrating = Utils.findRequiredViewAsType(source, R.id.txtrating, "field 'txtrating'", TextView.class);
    target.txtstatus = Utils.findRequiredViewAsType(source, R.id.txtstatus, "field 'txtstatus'", TextView.class);
    target.cardstatus = Utils.findRequiredViewAsType(source, R.id.cardstatus, "field 'cardstatus'", CardView.class);
    target.imgstatus = Utils.findRequiredViewAsType(source, R.id.imgstatus, "field 'imgstatus'", ImageView.class);
    target.saldodriver = Utils.findRequiredViewAsType(source, R.id.saldodriver, "field 'saldodriver'", TextView.class);
    target.namadriver = Utils.findRequiredViewAsType(source, R.id.namadriver, "field 'namadriver'", TextView.class);
    target.platnomor = Utils.findRequiredViewAsType(source, R.id.platnomor, "field 'platnomor'", TextView.class);
    target.onstatus = Utils.findRequiredViewAsType(source, R.id.onstatus, "field 'onstatus'", TextView.class);
    target.cardTopup = Utils.findRequiredViewAsType(source, R.id.cardTopup, "field 'cardTopup'", CardView.class);
    target.cardWithdraw = Utils.findRequiredViewAsType(source, R.id.cardWithdraw, "field 'cardWithdraw'", CardView.class);
    target.cardbid = Utils.findRequiredViewAsType(source, R.id.cardbid, "field 'cardbid'", CardView.class);
    target.iconbid = Utils.findRequiredViewAsType(source, R.id.iconbid, "field 'iconbid'", ImageView.class);
    target.txtharian = Utils.findRequiredViewAsType(source, R.id.txtharian, "field 'txtharian'", TextView.class);
    target.tottrxharian = Utils.findRequiredViewAsType(source, R.id.tottrxharian, "field 'tottrxharian'", TextView.class);
    target.layoutdetail = Utils.findRequiredViewAsType(source, R.id.layoutdetail, "field 'layoutdetail'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Guards against a double unbind; the second call throws rather than returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so even a partial clear leaves this
    // binding marked as used.
    this.target = null;

    target.mainLayout = null;
    target.boundMapWebView = null;
    target.Profile = null;
    target.txtrating = null;
    target.txtstatus = null;
    target.cardstatus = null;
    target.imgstatus = null;
    target.saldodriver = null;
    target.namadriver = null;
    target.platnomor = null;
    target.onstatus = null;
    target.cardTopup = null;
    target.cardWithdraw = null;
    target.cardbid = null;
    target.iconbid = null;
    target.txtharian = null;
    target.tottrxharian = null;
    target.layoutdetail = null;
  }
}
