/*
 * Shows a list of WalletModel rows in a RecyclerView. Each row is inflated from the layout id
 * given to the constructor. ItemRowHolder looks up the row's four TextViews once, and
 * onBindViewHolder copies the model at that position into them.
 */
package app.riz.anterin.d.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.WalletModel;
import app.riz.anterin.d.utils.Utility;

import java.util.List;

/**
 * Adapter for the wallet entries: date, amount, type and description of each one.
 */
public class WalletItem extends RecyclerView.Adapter<WalletItem.ItemRowHolder> {
    private List<WalletModel> dataList;
    private Context mContext;
    private int rowLayout;

    /**
     * Stores the caller's list itself, not a copy. Later edits to that list appear only after the
     * caller notifies the adapter.
     */
    public WalletItem(Context context, List<WalletModel> dataList, int rowLayout) {
        this.dataList = dataList;
        this.mContext = context;
        this.rowLayout = rowLayout;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves the attaching to RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {
        WalletModel singleItem = dataList.get(i);
        holder.tanggal.setText(singleItem.getTanggal());
        // The amount is filled in through Utility.currencyTXT with the context, not through a
        // plain setText.
        Utility.currencyTXT(holder.jumlah, singleItem.getJumlah(), mContext);
        holder.tipe.setText(singleItem.getTipe());
        holder.keterangan.setText(singleItem.getKeterangan());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called on it.
        return (null != dataList ? dataList.size() : 0);
    }

    class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView tanggal, jumlah, tipe, keterangan;

        ItemRowHolder(View itemView) {
            super(itemView);
            // rowLayout must contain all four ids, since a missing one leaves its field null and
            // binding then fails.
            tanggal = itemView.findViewById(R.id.tanggal);
            jumlah = itemView.findViewById(R.id.jumlah);
            tipe = itemView.findViewById(R.id.tipe);
            keterangan = itemView.findViewById(R.id.keterangan);
        }
    }
}
