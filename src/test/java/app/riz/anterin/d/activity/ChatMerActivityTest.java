package app.riz.anterin.d.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;

import static app.riz.anterin.d.item.ChatItemTest.shown;
import static org.junit.Assert.assertEquals;

public class ChatMerActivityTest extends AppTestBase {

    @Test
    public void merchantChatLoadsAndSendsText() throws Exception {
        login();
        // the extras OrderFragment / ProgressFragment pass for a food order's merchant
        Intent intent = new Intent(app(), ChatMerActivity.class)
                .putExtra("idtrans", "102").putExtra("id", "21").putExtra("nama", "Warung Sederhana")
                .putExtra("token", "fcm-merchant-21").putExtra("foto", "merchant-21.jpg");
        ChatMerActivity chat = Robolectric.buildActivity(ChatMerActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.inboxlist);
        assertEquals("Warung Sederhana", ((TextView) chat.findViewById(R.id.namadriver)).getText().toString());
        waitFor(() -> shown(list).size() == 1);
        assertEquals("Pesanan sedang dimasak, 10 menit lagi.", shown(list).get(0));

        EditText txtpesan = chat.findViewById(R.id.txtpesan);
        txtpesan.setText("Baik, saya tunggu");
        chat.findViewById(R.id.btnkirim).performClick();
        waitFor(() -> shown(list).size() == 2 && !server.notices().isEmpty());
        assertEquals(Arrays.asList("Pesanan sedang dimasak, 10 menit lagi.", "Baik, saya tunggu"), shown(list));
        assertEquals("", txtpesan.getText().toString());
        JsonArray stored = server.state().getAsJsonArray("chats_merchant");
        JsonObject sent = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("Baik, saya tunggu", sent.get("pesan").getAsString());
        assertEquals("21", sent.get("idmerchant").getAsString());
        assertEquals("fcm-merchant-21", server.notices().get(0).getAsJsonObject("body").get("token").getAsString());
    }
}
