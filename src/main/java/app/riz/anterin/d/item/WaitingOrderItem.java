/*
 * Adapts a list of WaitingTrxModel orders into RecyclerView rows, filling each cached
 * ItemRowHolder with feature name, id, customer, amount, order date, icon and payment method. Each
 * row has two tap targets. openmap starts a directions request between the order's start and end
 * coordinates. The status view reports the order to the OnItemClickListener given to the
 * constructor, stores the tapped position in selectedPosition and rebinds every row. Each holder
 * is marked non-recyclable after its bind.
 */
package app.riz.anterin.d.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.WaitingTrxModel;
import app.riz.anterin.d.utils.Log;
import app.riz.anterin.d.utils.Utility;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WaitingOrderItem extends RecyclerView.Adapter<WaitingOrderItem.ItemRowHolder> {
    private List<WaitingTrxModel> dataList;

    public static String Warna = "#4c84ff";
    private Context mContext;
    private int rowLayout;
    private String pattern = "dd/MM/yyyy";
    /**
     * Must be non-null, because the status click handler calls it without a check.
     */
    private WaitingOrderItem.OnItemClickListener listener;
    /**
     * Starts at row 0. The status click handler overwrites it with the tapped row's adapter
     * position, or with RecyclerView.NO_POSITION (-1) if the row is no longer bound.
     */
    private int selectedPosition = 0;

    // Interface for handling item click events
    public interface OnItemClickListener {
        void onItemClick(WaitingTrxModel item);
    }

    public WaitingOrderItem(Context context, List<WaitingTrxModel> dataList, int rowLayout, WaitingOrderItem.OnItemClickListener listener) {
        this.dataList = dataList;
        this.mContext = context;
        this.rowLayout = rowLayout;
        this.listener = listener;

    }


    @Override
    public WaitingOrderItem.ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new WaitingOrderItem.ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(WaitingOrderItem.ItemRowHolder holder, final int i) {
        final WaitingTrxModel singleItem = dataList.get(i);
        holder.text.setText(singleItem.getFitur());
        holder.idtrx.setText("ID : " + singleItem.getId());
        holder.pelanggan.setText(singleItem.getFullnama());
        // getHome() must not be null. For home value "4" the amount combines getHarga() with
        // totalbiaya. A null totalbiaya counts as 0.0, and a non-numeric one makes
        // Double.parseDouble throw NumberFormatException.
        if (singleItem.getHome().equals("4")) {
            double totalbiaya;
            if (singleItem.getTotalbiaya()==null) {
                totalbiaya = 0.0;
            }else {
                totalbiaya = Double.parseDouble(singleItem.getTotalbiaya());
            }

            Utility.currencyTXT(holder.nominal, String.valueOf(singleItem.getHarga()+(totalbiaya)), mContext);

        } else {

            Utility.currencyTXT(holder.nominal, String.valueOf(singleItem.getHarga()), mContext);
        }
        // A missing date falls back to the current date at bind time, shown as two-digit day,
        // two-digit month and four-digit year, so the shown date can change on a later bind.
        if (singleItem.getTanggal()==null) {
            String dateInString = new SimpleDateFormat(pattern).format(new Date());
            holder.tanggal.setText("Tanggal Pesanan " + dateInString);
        }else {
            holder.tanggal.setText("Tanggal Pesanan " + singleItem.getTanggal());
        }



        // Picasso shows ic_gallery while the icon loads and when the load fails, and into()
        // cancels any earlier request pending for this ImageView.
        Picasso.get().load("https://ride.example/images/fitur/" + singleItem.getIcon()).placeholder(R.drawable.ic_gallery).error(R.drawable.ic_gallery).into(holder.images);



        // Only "1", in any letter case, shows saldo. Every other value, including an empty string,
        // shows tunai. getMetode() must not be null.
        if(singleItem.getMetode().equalsIgnoreCase("1") ){
            holder.metode.setText("saldo");
        } else {
            holder.metode.setText("tunai");
        }
        Log.d("CekMetode", String.valueOf(singleItem.isPakaiWallet()));

        // The saddr takes the start coordinates and the daddr takes the end coordinates.
        // setPackage limits the intent to the maps app, so startActivity throws
        // ActivityNotFoundException if that app is not installed.
        holder.openmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String map = "http://maps.google.com/maps?saddr=" + String.valueOf(singleItem.getStartLatitude()) + "," + String.valueOf(singleItem.getStartLongitude()) + "&daddr=" + singleItem.getEndLatitude() + "," + String.valueOf(singleItem.getEndLongitude());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                intent.setPackage("com.google.android.apps.maps");
                mContext.startActivity(intent);

            }
        });

        holder.bind(singleItem, listener);
        // A non-recyclable holder is not returned to RecyclerView's pool for reuse, so rows coming
        // into view get holders from onCreateViewHolder rather than this one.
        holder.setIsRecyclable(false);


    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so no rows are shown.
        return (null != dataList ? dataList.size() : 0);
    }


    /**
     * Not static, because its click handler writes the adapter's selectedPosition and calls
     * notifyDataSetChanged on the enclosing adapter.
     */
    class ItemRowHolder extends RecyclerView.ViewHolder {
        ImageView images, background;
        TextView text;
        TextView pelanggan;
        TextView tanggal;
        TextView nominal;
        TextView metode;
        TextView idtrx;
        View LeftStat;
        TextView status;
        TextView openmap;


        /**
         * Looks each view up once per holder. An id missing from the row layout leaves the
         * matching field null, and binding then throws on it.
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
        /**
         * Attaches the handler to the status view only, not the whole row. It runs on every bind,
         * so the handler always reports the item last bound here.
         */
        public void bind(final WaitingTrxModel item, final WaitingOrderItem.OnItemClickListener listener) {
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);

                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();

                }
            });
        }
    }

}
