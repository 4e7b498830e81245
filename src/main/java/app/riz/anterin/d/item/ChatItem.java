/*
 * Turns a list of ChatModel messages into RecyclerView rows, each showing the message time, either
 * the message text or an attached chat image, and one round avatar loaded with Glide.
 * onCreateViewHolder inflates the layout id given to the constructor, ItemRowHolder looks up that
 * row's views once, and onBindViewHolder fills them from the model at the bound position, choosing
 * the avatar view, photo folder and bubble tint from the level field. submitData is how a fresh
 * list arrives: when the held list is an exact prefix of the new one it appends the tail,
 * otherwise it replaces everything, and it sends RecyclerView the matching notify call. The
 * adapter and its row holders share the held list, the click listener and selectedPosition.
 */
package app.riz.anterin.d.item;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.ChatModel;
import app.riz.anterin.d.utils.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatItem extends RecyclerView.Adapter<ChatItem.ItemRowHolder> {

    /**
     * Corner radius, in pixels, of the RoundedCorners transform used on attached chat images; it
     * is public and static, so a change applies to every row of this adapter type bound
     * afterwards.
     */
    public static int sCorner = 15;
    public static int sMargin = 2;
    private final int rowLayout;
    private final Context mContext;
    /**
     * After the constructor this is the caller's own list object, not a copy, so the clear and
     * addAll calls in submitData also change the list the caller passed in; getItemCount and
     * getItemId treat null as an empty list.
     */
    private List<ChatModel> dataList = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Starts at 0 and is overwritten with the clicked row's adapter position by the row click
     * handler.
     */
    private int selectedPosition = 0;

    public ChatItem(Context context, List<ChatModel> dataList, int rowLayout, OnItemClickListener listener) {
        this.dataList = dataList;
        this.mContext = context;
        this.rowLayout = rowLayout;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ItemRowHolder(v);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int position) {
        // The position indexes straight into dataList, so the list must only change together with
        // a matching notify call before RecyclerView binds again.
        final ChatModel singleItem = this.dataList.get(position);

        holder.pesan.setText(singleItem.getPesan());
        holder.waktu.setText(singleItem.getJam());
        Log.d("CekFoto", singleItem.getFotochat());
        // An empty fotochat or the value "0" means no attachment, so the text view is shown and
        // the image view hidden; any other value hides the text and loads that name from the chat
        // folder with rounded corners, so a message with an attachment shows no text in this row.
        if (singleItem.getFotochat().isEmpty() || singleItem.getFotochat().equalsIgnoreCase("0")) {
            holder.fotochat.setVisibility(GONE);
            holder.pesan.setVisibility(VISIBLE);
        } else {
            holder.fotochat.setVisibility(VISIBLE);
            holder.pesan.setVisibility(GONE);
            Glide.with(mContext).asBitmap().load("https://server.example/images/chat/" + singleItem.getFotochat()).apply(RequestOptions.bitmapTransform(new RoundedCorners(sCorner))).apply(RequestOptions.placeholderOf(R.drawable.placeholder)).into(holder.fotochat);
        }
        // Level "1", compared ignoring case, shows the imguser view with the fotodriver photo on a
        // chatdriver-tinted bubble; any other level shows the imgdriver view with the pelanggan
        // photo on a white bubble. Each branch hides the avatar view it does not use.
        if (singleItem.getLevel().equalsIgnoreCase("1")) {
            holder.images.setVisibility(VISIBLE);
            holder.imgdriver.setVisibility(GONE);
            holder.bgchat.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.chatdriver));
            // The signature is a fresh timestamp on every bind, so each request has a cache key no
            // earlier request had and no earlier cached copy is matched; the second apply merges
            // into the first, adding the placeholder and keeping the 512 by 512 size.
            Glide.with(mContext)
                    .asBitmap()
                    .load("https://server.example/images/fotodriver/" + singleItem.getFotodriver())
                    .circleCrop()
                    .apply(RequestOptions
                            .skipMemoryCacheOf(true) // NO RAM CACHE
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))) // ⬅️ FORCE REFRESH
                            .diskCacheStrategy(DiskCacheStrategy.DATA) // CACHE ASLI REMOTE
                            .override(512, 512))
                    .listener(new RequestListener<Bitmap>() {
                        // Both callbacks return false, which lets Glide go on with its normal
                        // handling and place the bitmap, or the failure result, on the target
                        // view.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions
                            .placeholderOf(R.drawable.placeholder)
                            .skipMemoryCache(true) // NO RAM CACHE
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))) // ⬅️ FORCE REFRESH
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(holder.images);
        } else {
            holder.images.setVisibility(GONE);
            holder.imgdriver.setVisibility(VISIBLE);
            holder.bgchat.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.white));
            Glide.with(mContext)
                    .asBitmap()
                    .load("https://server.example/images/pelanggan/" + singleItem.getFotopelanggan())
                    .circleCrop()
                    .apply(RequestOptions
                            .skipMemoryCacheOf(true) // NO RAM CACHE
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))) // ⬅️ FORCE REFRESH
                            .diskCacheStrategy(DiskCacheStrategy.DATA) // CACHE ASLI REMOTE
                            .override(512, 512))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions
                            .placeholderOf(R.drawable.placeholder)
                            .skipMemoryCache(true) // NO RAM CACHE
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))) // ⬅️ FORCE REFRESH
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(holder.imgdriver);
        }
        // The click handler is set again on each bind, so it captures the model currently at this
        // position.
        holder.bind(singleItem, listener);
        // A non-recyclable holder is not handed to RecyclerView's pool for reuse at another
        // position.
        holder.setIsRecyclable(false);
    }

    public interface OnItemClickListener {
        void onItemClick(ChatModel item);
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // A null list or a position outside 0 to size minus 1 gives NO_ID instead of throwing.
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return RecyclerView.NO_ID;
        }

        ChatModel item = dataList.get(position);
        // The id is the String hash of the message key, so two rows with identical key fields get
        // the same id.
        return buildMessageKey(item).hashCode();
    }

    /**
     * Joins idtrans, idpelanggan, iddriver, tanggal, jam, level, pesan and fotochat with | in that
     * order; a null field becomes the text "null" through string concatenation, and a null item
     * yields an empty key instead of throwing.
     */
    private String buildMessageKey(ChatModel item) {
        if (item == null) return "";
        return item.getIdtrans() + "|"
                + item.getIdpelanggan() + "|"
                + item.getIddriver() + "|"
                + item.getTanggal() + "|"
                + item.getJam() + "|"
                + item.getLevel() + "|"
                + item.getPesan() + "|"
                + item.getFotochat();
    }

    private boolean isSameMessage(ChatModel oldItem, ChatModel newItem) {
        // Messages count as the same only when every key field matches as text; Objects.equals
        // cannot fail here because buildMessageKey never returns null.
        return Objects.equals(buildMessageKey(oldItem), buildMessageKey(newItem));
    }

    /**
     * Returns the number of rows appended, or -1 after a full replacement. Example: holding 3
     * messages and given 5 whose first 3 match, it adds the last 2, calls
     * notifyItemRangeInserted(3, 2) and returns 2; given only 2 messages, it replaces the list,
     * calls notifyDataSetChanged and returns -1. A null argument counts as an empty list.
     */
    public int submitData(List<ChatModel> newData) {
        if (newData == null) newData = new ArrayList<>();
        if (this.dataList == null) this.dataList = new ArrayList<>();

        // Both sizes are read before any change, because the branches below clear or grow
        // dataList.
        final int oldSize = this.dataList.size();
        final int newSize = newData.size();

        // Kondisi awal kosong -> insert semua
        if (oldSize == 0) {
            this.dataList.clear();
            this.dataList.addAll(newData);

            // When both lists are empty no notify call is sent and 0 is returned.
            if (newSize > 0) {
                notifyItemRangeInserted(0, newSize);
            }
            return newSize;
        }

        // Kalau data baru lebih kecil, lebih aman refresh penuh
        if (newSize < oldSize) {
            // A shorter list cannot be a pure append, so the rows are replaced and every row is
            // rebound.
            this.dataList.clear();
            this.dataList.addAll(newData);
            notifyDataSetChanged();
            return -1;
        }

        // Cek prefix: data lama harus tepat sama dengan awal data baru
        for (int i = 0; i < oldSize; i++) {
            // The first mismatch inside the old length, such as an edited earlier message, ends
            // the scan and replaces the whole list.
            if (!isSameMessage(this.dataList.get(i), newData.get(i))) {
                this.dataList.clear();
                this.dataList.addAll(newData);
                notifyDataSetChanged();
                return -1;
            }
        }

        // Kalau masih sama awalnya, tambahkan item baru di belakang
        int appendedCount = newSize - oldSize;

        // Equal lengths with a matching prefix leave the list untouched, send no notify call and
        // return 0.
        if (appendedCount > 0) {
            this.dataList.addAll(newData.subList(oldSize, newSize));
            // Only the tail past the old length is added, and the insert is reported from oldSize,
            // the index of the first new row.
            notifyItemRangeInserted(oldSize, appendedCount);
        }

        return appendedCount;
    }

    /**
     * An inner, non-static holder, so its click handler can write selectedPosition and call
     * notifyDataSetChanged on the enclosing adapter.
     */
    class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView pesan;
        TextView waktu;
        ImageView images;
        ImageView imgdriver;
        ImageView fotochat;
        LinearLayout rootLayout;
        LinearLayout bgchat;

        /**
         * Views are looked up once per inflated row; the row layout must contain bgchat, fotochat,
         * imguser, imgdriver, pesan and waktu, since onBindViewHolder calls methods on each of
         * them.
         */
        ItemRowHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootLayout);
            bgchat = view.findViewById(R.id.bgchat);
            fotochat = view.findViewById(R.id.fotochat);
            images = view.findViewById(R.id.imguser);
            imgdriver = view.findViewById(R.id.imgdriver);
            pesan = view.findViewById(R.id.pesan);
            waktu = view.findViewById(R.id.waktu);
        }

        public void bind(final ChatModel item, final ChatItem.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                    // After the listener runs, the clicked row's adapter position is stored and
                    // every row is rebound.
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }
    }
}
