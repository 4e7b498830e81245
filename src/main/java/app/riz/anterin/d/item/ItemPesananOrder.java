/*
 * Shows ordered items as RecyclerView rows, each with name and quantity, an optional note block
 * and a rupiah-formatted total price. onBindViewHolder fills a cached ItemRowHolder and then calls
 * its bind. bind attaches a row click handler that reports the item to the OnItemClickListener
 * passed to the constructor, records the clicked adapter position in selectedPosition and rebinds
 * every row.
 */
package app.riz.anterin.d.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.ItemPesananModel;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ItemPesananOrder extends RecyclerView.Adapter<ItemPesananOrder.ItemRowHolder> {
    private List<ItemPesananModel> dataList;
    private int rowLayout;
    private Context ctx;
    /**
     * Starts at row 0. ItemRowHolder's click handler overwrites it with the clicked row's adapter
     * position, or with RecyclerView.NO_POSITION (-1) if the row is no longer bound.
     */
    private int selectedPosition = 0;

    // Interface for handling item click events
    public interface OnItemClickListener {
        void onItemClick(ItemPesananModel item);
    }

    /**
     * Must be non-null, because the row click handler calls it without a check.
     */
    private OnItemClickListener listener;

    public ItemPesananOrder(List<ItemPesananModel> dataList, int rowLayout, OnItemClickListener listener) {
        this.dataList = dataList;
        this.rowLayout = rowLayout;
        this.listener = listener;
    }

    /**
     * Uses the Indonesian locale's currency format, which uses dots as thousands separators and a
     * two-digit fraction after a comma. For example, 25000.0 becomes Rp25.000,00; spacing after
     * the symbol depends on the platform's locale data.
     */
    private static String formatRupiah(Double number) {
        Locale localeID = new Locale("in", "ID");
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        return formatRupiah.format(number);
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, final int i) {
        final ItemPesananModel singleItem = dataList.get(i);
        // The quantity appears twice: in the name line as ( xN ) and on its own in qty.
        holder.name.setText(singleItem.getNama_item() + " ( x" + singleItem.getJumlah_item() + " )");
        holder.qty.setText(singleItem.getJumlah_item());

        // getCatatan_item must not be null. An empty note hides the whole note block, any other shows it.
        if (singleItem.getCatatan_item().isEmpty()) {
            holder.layoutcatatan.setVisibility(View.GONE);
        } else {
            holder.layoutcatatan.setVisibility(View.VISIBLE);
            holder.catatan.setText(singleItem.getCatatan_item());
        }

        // Removing every ",00" strips a whole-rupiah fraction, so Rp25.000,00 shows as Rp25.000,
        // while a fraction such as ,50 stays. getTotal_harga() must hold a value that
        // Double.valueOf accepts.
        Double getprice = Double.valueOf(singleItem.getTotal_harga());
        String ValFormat = formatRupiah(getprice).replaceAll(",00", "");

        holder.harga.setText(ValFormat);
        holder.itemView.setTag(i);
        holder.bind(singleItem, listener);
    }

    private void deleteItem(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, dataList.size());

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
        TextView harga;
        TextView qty;
        TextView name, catatan;
        ImageView remove;
        LinearLayout layoutcatatan;

        ItemRowHolder(View itemView) {
            super(itemView);
            harga = itemView.findViewById(R.id.harga);
            qty = itemView.findViewById(R.id.qty);
            name = itemView.findViewById(R.id.namaitem);
            catatan = itemView.findViewById(R.id.Catatan);
            layoutcatatan = itemView.findViewById(R.id.layoutcatatan);
        }

        /**
         * Runs on every bind, so the handler always refers to the item last bound to this holder.
         * After a click, notifyDataSetChanged rebinds every visible row, which reattaches each
         * handler.
         */
        public void bind(final ItemPesananModel item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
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
