/*
 * Connects the dashboard fragment's view fields to the views of an inflated layout, and later
 * disconnects them. The constructor looks up each of the 16 required views by resource id and
 * stores it, cast to the declared type, into the matching fragment field. unbind() nulls the same
 * fields and drops the fragment reference so the views can be released. The constructor must run
 * before the fragment reads any of these fields, and unbind() may run only once per binding.
 */
package app.riz.anterin.d.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.riz.anterin.d.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.suke.widget.SwitchButton;

public class DashboardFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind(). A null value is how unbind() detects a
   * repeated call.
   */
  private DashboardFragment target;

  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that id or the view is not of the given class,
    // and it quotes the field name in the message. A layout missing any of these ids therefore
    // fails here rather than at first use. The map field is bound from the mapWebView id.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.boundMapWebView = Utils.findRequiredViewAsType(source, R.id.mapWebView, "field 'boundMapWebView'", WebView.class);
    target.rlprogress = Utils.findRequiredViewAsType(source, R.id.rlprogress, "field 'rlprogress'", RelativeLayout.class);
    target.swStatus = Utils.findRequiredViewAsType(source, R.id.swStatus, "field 'swStatus'", SwitchButton.class);
    target.swAutobid = Utils.findRequiredViewAsType(source, R.id.swAutobid, "field 'swAutobid'", SwitchButton.class);
    target.namadriver = Utils.findRequiredViewAsType(source, R.id.namadriver, "field 'namadriver'", TextView.class);
    target.Profile = Utils.findRequiredViewAsType(source, R.id.Profile, "field 'Profile'", ImageView.class);
    target.saldodriver = Utils.findRequiredViewAsType(source, R.id.saldodriver, "field 'saldodriver'", TextView.class);
    target.jenismotor = Utils.findRequiredViewAsType(source, R.id.jenismotor, "field 'jenismotor'", TextView.class);
    target.cardTopup = Utils.findRequiredViewAsType(source, R.id.cardTopup, "field 'cardTopup'", CardView.class);
    target.cardWithdraw = Utils.findRequiredViewAsType(source, R.id.cardWithdraw, "field 'cardWithdraw'", CardView.class);
    target.carddetail = Utils.findRequiredViewAsType(source, R.id.carddetail, "field 'carddetail'", CardView.class);
    target.countorder = Utils.findRequiredViewAsType(source, R.id.countorder, "field 'countorder'", TextView.class);
    target.upgradeakun = Utils.findRequiredViewAsType(source, R.id.upgradeakun, "field 'upgradeakun'", CardView.class);
    target.tukarpoin = Utils.findRequiredViewAsType(source, R.id.tukarpoin, "field 'tukarpoin'", CardView.class);
    target.tfsaldo = Utils.findRequiredViewAsType(source, R.id.tfsaldo, "field 'tfsaldo'", CardView.class);
  }

  @Override
  public void unbind() {
    DashboardFragment target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field lets the fragment outlive its view hierarchy without holding on
    // to it.
    target.mainLayout = null;
    target.boundMapWebView = null;
    target.rlprogress = null;
    target.swStatus = null;
    target.swAutobid = null;
    target.namadriver = null;
    target.Profile = null;
    target.saldodriver = null;
    target.jenismotor = null;
    target.cardTopup = null;
    target.cardWithdraw = null;
    target.carddetail = null;
    target.countorder = null;
    target.upgradeakun = null;
    target.tukarpoin = null;
    target.tfsaldo = null;
  }
}
