/*
 * Adapts a list of AllTransaksiModel transactions into RecyclerView rows for a transaction
 * history. onCreateViewHolder inflates the layout id given to the constructor, and ItemRowHolder
 * caches that row's views. onBindViewHolder then fills them from the model at each position:
 * feature name, id, customer name, amount, order date, icon, payment method and a
 * finished-or-cancelled status. Each row's openmap view starts a directions request between the
 * transaction's start and end coordinates. The constructor keeps the caller's list reference, so
 * whoever changes that list must notify the adapter.
 */
package app.riz.anterin.d.item;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.AllTransaksiModel;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.Utility;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryItem extends RecyclerView.Adapter<HistoryItem.ItemRowHolder> {
    private List<AllTransaksiModel> dataList;

    public static String Warna = "#4c84ff";
    private Context mContext;
    /**
     * Layout resource inflated for every row. It must contain every view id that ItemRowHolder
     * looks up, or those fields stay null and binding throws.
     */
    private int rowLayout;
    /**
     * Used only when a transaction has no date. It shows today's date as two-digit day, two-digit
     * month and four-digit year, formatted in the device's default locale.
     */
    private String pattern = "dd/MM/yyyy";

    public HistoryItem(Context context, List<AllTransaksiModel> dataList, int rowLayout) {
        this.dataList = dataList;
        this.mContext = context;
        this.rowLayout = rowLayout;

    }


    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, final int i) {
        final AllTransaksiModel singleItem = dataList.get(i);
        holder.text.setText(singleItem.getFitur());
        holder.idtrx.setText("ID : " + singleItem.getIdTransaksi());
        holder.pelanggan.setText(singleItem.getFullnama());
        // getHome() must not be null. For home value "4" the amount shown combines getHarga() with
        // totalbiaya. A null totalbiaya counts as 0.0, and a non-numeric one makes
        // Double.parseDouble throw NumberFormatException.
        if (singleItem.getHome().equals("4")) {

            double totalbiaya;
            if (singleItem.getTotalbiaya() == null) {
                totalbiaya = 0.0;
            } else {
                totalbiaya = Double.parseDouble(singleItem.getTotalbiaya());
            }

            Utility.currencyTXT(holder.nominal, String.valueOf(singleItem.getHarga() + (totalbiaya)), mContext);
        } else {
            Utility.currencyTXT(holder.nominal, String.valueOf(singleItem.getHarga()), mContext);
        }
        // A missing date falls back to the current date at bind time, so the same row can show a
        // different date when it is rebound later.
        if (singleItem.getTanggal() == null) {
            String dateInString = new SimpleDateFormat(pattern).format(new Date());
            holder.tanggal.setText("Tanggal Pesanan " + dateInString);
        } else {
            holder.tanggal.setText("Tanggal Pesanan " + singleItem.getTanggal());
        }


        // Picasso loads the icon from the server's feature path plus getIcon() and shows
        // ic_gallery while loading and when the load fails. into() also cancels any earlier
        // request still pending for this reused ImageView.
        Picasso.get().load("https://ride.example/images/fitur/" + singleItem.getIcon()).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_gallery).into(holder.images);


        // Only "1", in any letter case, shows saldo. Every other value, including an empty string,
        // shows tunai. getMetode() must not be null.
        if (singleItem.getMetode().equalsIgnoreCase("1")) {
            holder.metode.setText("saldo");
        } else {
            holder.metode.setText("tunai");
        }
        // Status 4 with an empty rating and every status other than 5 both end green with Selesai;
        // only status 5 turns red with Dibatalkan. getRate() is read only when the status is 4,
        // and there it must not be null. The tint is set on every bind because a reused row keeps
        // the previous item's tint.
        if (singleItem.getStatus() == 4 && singleItem.getRate().isEmpty() ) {
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green)));
            holder.status.setText("Selesai.");
        }else if (singleItem.getStatus() == 5){
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red)));
            holder.status.setText("Dibatalkan.");
        } else {
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green)));
            holder.status.setText("Selesai.");
        }


        Log.d("CekMetode", String.valueOf(singleItem.isPakaiWallet()));

        // The listener captures this bind's model, and rebinding a reused holder replaces it. The
        // URL puts the start coordinates in saddr and the end coordinates in daddr. setPackage
        // limits the intent to the maps app, so startActivity throws ActivityNotFoundException if
        // that app is not installed.
        holder.openmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String map = "http://maps.google.com/maps?saddr=" + String.valueOf(singleItem.getStartLatitude()) + "," + String.valueOf(singleItem.getStartLongitude()) + "&daddr=" + singleItem.getEndLatitude() + "," + String.valueOf(singleItem.getEndLongitude());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                intent.setPackage("com.google.android.apps.maps");
                mContext.startActivity(intent);

            }
        });


    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so no rows are shown and onBindViewHolder is never asked for
        // an item.
        return (null != dataList ? dataList.size() : 0);
    }


    static class ItemRowHolder extends RecyclerView.ViewHolder {
        ImageView images, background;
        TextView text;
        TextView pelanggan;
        TextView tanggal;
        TextView nominal;
        TextView metode;
        TextView idtrx;
        View LeftStat;
        TextView status;
        FrameLayout itemlayout;
        TextView openmap;


        /**
         * Looks each view up once per holder so every later bind reuses it. An id missing from the
         * row layout leaves the matching field null.
         */
        ItemRowHolder(final View itemView) {
            super(itemView);
            images = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            metode = itemView.findViewById(R.id.metode);
            openmap = itemView.findViewById(R.id.openmap);
            pelanggan = itemView.findViewById(R.id.pelanggan);
            tanggal = itemView.findViewById(R.id.tanggal);
            nominal = itemView.findViewById(R.id.price);
            idtrx = itemView.findViewById(R.id.idtrx);
            status = itemView.findViewById(R.id.status);
        }
    }

}
