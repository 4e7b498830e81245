/*
 * Connects each view field of ProgressFragment to its view in an inflated layout, and later
 * releases them. The constructor looks up every field's view by resource id under the given source
 * view and assigns it directly into the fragment's fields, so the fragment must expose those
 * fields to this package. unbind reverses this by nulling the same fields and dropping the
 * fragment reference. It may run only once per binding, and the fields hold views only between
 * construction and unbind.
 */
package app.riz.anterin.d.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProgressFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set in the constructor and cleared by unbind,
   * which uses null here to detect a second call.
   */
  private ProgressFragment target;

  /**
   * Binding is eager: when this constructor returns, every listed field holds a view, or
   * construction has thrown. Each lookup searches the source view's tree by id, so source must
   * contain every listed id.
   */
  public ProgressFragment_ViewBinding(ProgressFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws an IllegalStateException when the id is absent under
    // source or the view found is not of the given class, and the quoted text names the field in
    // that error. One missing view therefore aborts the whole binding, while fields assigned
    // before it stay set.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.PickAlamat = Utils.findRequiredViewAsType(source, R.id.PickAlamat, "field 'PickAlamat'", TextView.class);
    target.DestAlamat = Utils.findRequiredViewAsType(source, R.id.DestAlamat, "field 'DestAlamat'", TextView.class);
    target.namapelanggan = Utils.findRequiredViewAsType(source, R.id.namapelanggan, "field 'namapelanggan'", TextView.class);
    target.infobiaya = Utils.findRequiredViewAsType(source, R.id.infobiaya, "field 'infobiaya'", TextView.class);
    target.ongkir = Utils.findRequiredViewAsType(source, R.id.ongkir, "field 'ongkir'", TextView.class);
    target.namafitur = Utils.findRequiredViewAsType(source, R.id.namafitur, "field 'namafitur'", TextView.class);
    target.totalbiaya = Utils.findRequiredViewAsType(source, R.id.totalbiaya, "field 'totalbiaya'", TextView.class);
    target.statusorderan = Utils.findRequiredViewAsType(source, R.id.statusorderan, "field 'statusorderan'", TextView.class);
    target.btnbatal = Utils.findRequiredViewAsType(source, R.id.btnbatal, "field 'btnbatal'", Button.class);
    target.rlprogress = Utils.findRequiredViewAsType(source, R.id.rlprogress, "field 'rlprogress'", RelativeLayout.class);
    target.fotopelanggan = Utils.findRequiredViewAsType(source, R.id.fotopelanggan, "field 'fotopelanggan'", ImageView.class);
    target.Submit = Utils.findRequiredViewAsType(source, R.id.Submit, "field 'Submit'", Button.class);
    target.direction = Utils.findRequiredViewAsType(source, R.id.direction, "field 'direction'", ImageView.class);
    target.openGoogleMap = Utils.findRequiredViewAsType(source, R.id.openGoogleMap, "field 'openGoogleMap'", ImageView.class);
    target.chatcs = Utils.findRequiredViewAsType(source, R.id.chatcs, "field 'chatcs'", TextView.class);
    target.chatcsIcon = Utils.findRequiredViewAsType(source, R.id.chatcsIcon, "field 'chatcsIcon'", ImageView.class);
    target.chatcsBadge = Utils.findRequiredViewAsType(source, R.id.chatcsBadge, "field 'chatcsBadge'", TextView.class);
    target.HubCS = Utils.findRequiredViewAsType(source, R.id.HubCS, "field 'HubCS'", ImageView.class);
    target.fotomerchant = Utils.findRequiredViewAsType(source, R.id.fotomerchant, "field 'fotomerchant'", ImageView.class);
    target.namamerchant = Utils.findRequiredViewAsType(source, R.id.namamerchant, "field 'namamerchant'", TextView.class);
    // Only the RecyclerView itself is bound here; no layout manager or adapter is set on it.
    target.itempesanan = Utils.findRequiredViewAsType(source, R.id.itempesanan, "field 'itempesanan'", RecyclerView.class);
    target.biayabelanja = Utils.findRequiredViewAsType(source, R.id.biayabelanja, "field 'biayabelanja'", TextView.class);
    target.cardmerchant = Utils.findRequiredViewAsType(source, R.id.cardmerchant, "field 'cardmerchant'", CardView.class);
    target.biayajasa = Utils.findRequiredViewAsType(source, R.id.biayajasa, "field 'biayajasa'", TextView.class);
    target.llbiayajasa = Utils.findRequiredViewAsType(source, R.id.llbiayajasa, "field 'llbiayajasa'", LinearLayout.class);
    target.Hubmerchant = Utils.findRequiredViewAsType(source, R.id.Hubmerchant, "field 'Hubmerchant'", ImageView.class);
    target.chatmerchant = Utils.findRequiredViewAsType(source, R.id.chatmerchant, "field 'chatmerchant'", TextView.class);
    target.chatmerchantBadge = Utils.findRequiredViewAsType(source, R.id.chatmerchantBadge, "field 'chatmerchantBadge'", TextView.class);
    target.verifkode = Utils.findRequiredViewAsType(source, R.id.verifkode, "field 'verifkode'", EditText.class);
    target.btnVerif = Utils.findRequiredViewAsType(source, R.id.btnVerif, "field 'btnVerif'", Button.class);
    target.llverif = Utils.findRequiredViewAsType(source, R.id.llverif, "field 'llverif'", LinearLayout.class);
    target.namapenerima = Utils.findRequiredViewAsType(source, R.id.namapenerima, "field 'namapenerima'", TextView.class);
    target.jenispaket = Utils.findRequiredViewAsType(source, R.id.jenispaket, "field 'jenispaket'", TextView.class);
    target.catatanpenerima = Utils.findRequiredViewAsType(source, R.id.catatanpenerima, "field 'catatanpenerima'", TextView.class);
    target.cardDetalKurir = Utils.findRequiredViewAsType(source, R.id.cardDetalKurir, "field 'cardDetalKurir'", CardView.class);
    target.HubPenerima = Utils.findRequiredViewAsType(source, R.id.HubPenerima, "field 'HubPenerima'", ImageView.class);
    target.txtpick = Utils.findRequiredViewAsType(source, R.id.txtpick, "field 'txtpick'", TextView.class);
    target.txtdest = Utils.findRequiredViewAsType(source, R.id.txtdest, "field 'txtdest'", TextView.class);
    target.llStruk = Utils.findRequiredViewAsType(source, R.id.llStruk, "field 'llStruk'", LinearLayout.class);
    target.llcatatan = Utils.findRequiredViewAsType(source, R.id.llcatatan, "field 'llcatatan'", LinearLayout.class);
    target.viewcatatan = Utils.findRequiredViewAsType(source, R.id.viewcatatan, "field 'viewcatatan'", TextView.class);
    target.catatan = Utils.findRequiredViewAsType(source, R.id.catatan, "field 'catatan'", TextView.class);
    target.exitcatatan = Utils.findRequiredViewAsType(source, R.id.exitcatatan, "field 'exitcatatan'", Button.class);
    target.cardcatatan = Utils.findRequiredViewAsType(source, R.id.cardcatatan, "field 'cardcatatan'", CardView.class);
    target.icasal = Utils.findRequiredViewAsType(source, R.id.icasal, "field 'icasal'", ImageView.class);
    target.idtransaksi = Utils.findRequiredViewAsType(source, R.id.idtransaksi, "field 'idtransaksi'", TextView.class);
    target.namatoko = Utils.findRequiredViewAsType(source, R.id.namatoko, "field 'namatoko'", TextView.class);
    target.Selesai = Utils.findRequiredViewAsType(source, R.id.Selesai, "field 'Selesai'", Button.class);
    target.txtdiskon = Utils.findRequiredViewAsType(source, R.id.txtdiskon, "field 'txtdiskon'", TextView.class);
    target.metode = Utils.findRequiredViewAsType(source, R.id.metode, "field 'metode'", TextView.class);
    // This is the last lookup. The field order here matches the nulling order in unbind, so adding
    // a view means adding a line in both places.
    target.mapWebView = Utils.findRequiredViewAsType(source, R.id.mapWebView, "field 'mapWebView'", WebView.class);
  }

  /**
   * Releases the views so the fragment no longer refers to them through these fields.
   */
  @Override
  public void unbind() {
    ProgressFragment target = this.target;
    // A second call finds target already null and throws, so callers must not unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the nulling below works on the local copy and
    // the binding counts as spent from this point.
    this.target = null;

    // Every field set in the constructor is reset to null. Fragment code that reads these fields
    // after unbind sees null.
    target.mainLayout = null;
    target.PickAlamat = null;
    target.DestAlamat = null;
    target.namapelanggan = null;
    target.infobiaya = null;
    target.ongkir = null;
    target.namafitur = null;
    target.totalbiaya = null;
    target.statusorderan = null;
    target.btnbatal = null;
    target.rlprogress = null;
    target.fotopelanggan = null;
    target.Submit = null;
    target.direction = null;
    target.openGoogleMap = null;
    target.chatcs = null;
    target.chatcsIcon = null;
    target.chatcsBadge = null;
    target.HubCS = null;
    target.fotomerchant = null;
    target.namamerchant = null;
    target.itempesanan = null;
    target.biayabelanja = null;
    target.cardmerchant = null;
    target.biayajasa = null;
    target.llbiayajasa = null;
    target.Hubmerchant = null;
    target.chatmerchant = null;
    target.chatmerchantBadge = null;
    target.verifkode = null;
    target.btnVerif = null;
    target.llverif = null;
    target.namapenerima = null;
    target.jenispaket = null;
    target.catatanpenerima = null;
    target.cardDetalKurir = null;
    target.HubPenerima = null;
    target.txtpick = null;
    target.txtdest = null;
    target.llStruk = null;
    target.llcatatan = null;
    target.viewcatatan = null;
    target.catatan = null;
    target.exitcatatan = null;
    target.cardcatatan = null;
    target.icasal = null;
    target.idtransaksi = null;
    target.namatoko = null;
    target.Selesai = null;
    target.txtdiskon = null;
    target.metode = null;
    target.mapWebView = null;
  }
}
