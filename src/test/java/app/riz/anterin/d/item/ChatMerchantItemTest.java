/*
 * Checks ChatMerchantItem.submitData with the same append, unchanged and replace results as
 * ChatItem, using messages of a merchant thread. A message is matched on its picture name as well
 * as its text, so the same text with another picture counts as a changed row. Rows are read with
 * ChatItemTest.rows.
 */
package app.riz.anterin.d.item;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.riz.anterin.d.R;
import app.riz.anterin.d.models.ChatMerModel;

import static app.riz.anterin.d.item.ChatItemTest.rows;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatMerchantItemTest {

    /** Messages of merchant thread 102; each is {pesan, fotochat}. */
    private static List<ChatMerModel> thread(String[]... messages) {
        // Each pair gives the message text and its fotochat value. All other fields are the same
        // for every message.
        List<ChatMerModel> rows = new ArrayList<>();
        for (String[] m : messages) {
            rows.add(new Gson().fromJson("{\"idtrans\":\"102\",\"idmerchant\":\"21\",\"iddriver\":\"1\","
                    + "\"tanggal\":\"2024-06-01\",\"jam\":\"09:25\",\"level\":\"2\","
                    + "\"pesan\":\"" + m[0] + "\",\"fotochat\":\"" + m[1] + "\"}", ChatMerModel.class));
        }
        return rows;
    }

    @Test
    public void submitDataAppendsNewMessagesAndReplacesAllWhenAHeldOneChanged() {
        String[] text = {"Pesanan sedang dimasak", "0"};
        // A row whose fotochat names a picture shows the picture, so rows reports it as "[foto]"
        // and not its text.
        String[] photo = {"[Kirim Foto]", "chat-102-1.jpg"};
        ChatMerchantItem adapter = new ChatMerchantItem(RuntimeEnvironment.getApplication(), new ArrayList<>(), R.layout.list_chat, m -> { });

        // One new message on an empty adapter: 1 appended, then 0 for the same thread again.
        assertEquals(1, adapter.submitData(thread(text)));
        assertEquals(0, adapter.submitData(thread(text)));
        assertEquals(1, adapter.submitData(thread(text, photo)));
        assertEquals(Arrays.asList("Pesanan sedang dimasak", "[foto]"), rows(adapter));
        // the same text with another picture name is another message
        assertEquals(-1, adapter.submitData(thread(text, new String[]{"[Kirim Foto]", "chat-102-2.jpg"}, text)));
        assertEquals(Arrays.asList("Pesanan sedang dimasak", "[foto]", "Pesanan sedang dimasak"), rows(adapter));
    }
}
