/*
 * Provides row-reading helpers for chat lists, and tests how ChatItem.submitData merges a fresh
 * copy of a thread into the rows it holds. The result is the count of appended rows when the held
 * rows are an unchanged prefix, 0 when nothing changed, and -1 when everything was replaced. rows
 * binds each adapter position into a detached holder. shown reads what an attached list actually
 * displays once animations end, and other tests use it too.
 */
package app.riz.anterin.d.item;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.ChatModel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatItemTest {

    /** What a row shows: the message text, or "[foto]" when the row shows a picture instead. */
    private static String text(View row) {
        // A row shows either the message text or a picture, so a hidden text view is reported as
        // "[foto]".
        TextView pesan = row.findViewById(R.id.pesan);
        return pesan.getVisibility() == View.VISIBLE ? pesan.getText().toString() : "[foto]";
    }

    /** The rows a chat screen's list shows, top to bottom, once its item animations are over. */
    public static List<String> shown(RecyclerView list) {
        // Runs a second of main-looper time, so item animations end and rows being removed are
        // gone from the list's children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    /** Every row the adapter holds, each bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> rows(RecyclerView.Adapter adapter) {
        // The parent is only used to inflate the row views and is never attached to a window.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row is created with view type 0.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.itemView));
        }
        return rows;
    }

    /** Customer messages of thread 103 as the server sends them, all written in the same minute. */
    private static List<ChatModel> thread(String... texts) {
        List<ChatModel> rows = new ArrayList<>();
        for (String text : texts) {
            // All messages share the same order, sender, date and time, so only the text tells
            // them apart. Two equal texts are two messages.
            rows.add(new Gson().fromJson("{\"idtrans\":\"103\",\"idpelanggan\":\"12\",\"iddriver\":\"1\","
                    + "\"tanggal\":\"2024-06-01\",\"jam\":\"08:50\",\"level\":\"2\",\"fotochat\":\"0\","
                    + "\"pesan\":\"" + text + "\"}", ChatModel.class));
        }
        return rows;
    }

    @Test
    public void submitDataAppendsToAnUnchangedPrefixAndReplacesOtherwise() {
        // Starts empty, with a click handler that does nothing.
        ChatItem adapter = new ChatItem(RuntimeEnvironment.getApplication(), new ArrayList<>(), R.layout.list_chat, m -> { });

        // On an empty adapter, every row is new: 2 appended.
        assertEquals(2, adapter.submitData(thread("a", "b")));
        assertEquals(Arrays.asList("a", "b"), rows(adapter));
        // The same two rows again: nothing appended, so 0.
        assertEquals(0, adapter.submitData(thread("a", "b")));
        // new rows are appended in the server's order; an identical message is not dropped
        assertEquals(2, adapter.submitData(thread("a", "b", "b", "c")));
        assertEquals(Arrays.asList("a", "b", "b", "c"), rows(adapter));
        // a changed row, or a shorter list, replaces everything
        assertEquals(-1, adapter.submitData(thread("a", "x", "b", "c", "d")));
        assertEquals(Arrays.asList("a", "x", "b", "c", "d"), rows(adapter));
        assertEquals(-1, adapter.submitData(thread("d")));
        assertEquals(Arrays.asList("d"), rows(adapter));
        // null clears the adapter and also counts as a replace. After that, a single row on the
        // empty adapter is appended with 1.
        assertEquals(-1, adapter.submitData(null));
        assertEquals(0, adapter.getItemCount());
        assertEquals(1, adapter.submitData(thread("e")));
        assertEquals(Arrays.asList("e"), rows(adapter));
    }
}
