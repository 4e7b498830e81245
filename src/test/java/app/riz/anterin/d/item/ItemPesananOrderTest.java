/*
 * Checks that the ordered-items adapter resets the note row when one holder is bound first to an
 * item with no note and then to one with a note. If binding changed visibility only one way, a
 * recycled row would keep the previous item's hidden state.
 */
package app.riz.anterin.d.item;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.ItemPesananModel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItemPesananOrderTest {

    private static ItemPesananModel item(String nama, String catatan) {
        // Builds an item from JSON. An empty catatan means the item has no note.
        return new Gson().fromJson("{\"id_item\":\"1\",\"nama_item\":\"" + nama + "\",\"jumlah_item\":\"1\","
                + "\"catatan_item\":\"" + catatan + "\",\"total_harga\":\"15000\"}", ItemPesananModel.class);
    }

    @Test
    public void aRecycledRowShowsTheNoteOfItsNewItem() {
        ItemPesananOrder adapter = new ItemPesananOrder(Arrays.asList(item("Nasi Goreng", ""), item("Es Teh", "tanpa gula")),
                R.layout.item_pesanan, i -> { });
        // createViewHolder is given a detached parent, and the same holder is then bound twice, as
        // a recycled row would be.
        ItemPesananOrder.ItemRowHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        // An empty note hides the note layout.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.layoutcatatan).getVisibility());
        adapter.bindViewHolder(holder, 1);
        // Rebinding the holder to an item with a note must show the layout again and replace the
        // text.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.layoutcatatan).getVisibility());
        assertEquals("tanpa gula", ((TextView) holder.itemView.findViewById(R.id.Catatan)).getText().toString());
    }
}
