/*
 * Runs the merchant-chat screen against the server's chats_merchant array, where order 102 holds
 * one seeded merchant message. open() signs in, starts the screen and waits for that message, so
 * each test begins from a loaded list. The photo, camera and failed-send checks reuse
 * ChatActivityTest's static helpers, which is why both screens must keep the same view ids. last()
 * treats the newest stored entry as the one just sent.
 */
package app.riz.anterin.d.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;

import static app.riz.anterin.d.item.ChatItemTest.shown;
import static app.riz.anterin.d.activity.ChatActivityTest.failedSendsHideTheOverlay;
import static app.riz.anterin.d.activity.ChatActivityTest.galleryPicture;
import static app.riz.anterin.d.activity.ChatActivityTest.picture;
import static app.riz.anterin.d.activity.ChatActivityTest.shootNothingThenSideways;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatMerActivityTest extends AppTestBase {

    /** Opens the merchant chat of food order 102 with the extras OrderFragment / ProgressFragment pass, once its message shows. */
    private ChatMerActivity open() throws Exception {
        // The screen loads and sends with the stored user, so sign in before building it.
        login();
        Intent intent = new Intent(app(), ChatMerActivity.class)
                .putExtra("idtrans", "102").putExtra("id", "21").putExtra("nama", "Warung Sederhana")
                .putExtra("token", "fcm-merchant-21").putExtra("foto", "merchant-21.jpg");
        ChatMerActivity chat = Robolectric.buildActivity(ChatMerActivity.class, intent).setup().get();
        // Waiting for the single seeded message means a new message will be the second row.
        waitFor(() -> shown(chat.findViewById(R.id.inboxlist)).size() == 1);
        return chat;
    }

    /** The last message the server holds for merchant threads. */
    private JsonObject last() {
        JsonArray stored = server.state().getAsJsonArray("chats_merchant");
        // Takes the final element; the tests call this only after a send, expecting the newest
        // entry to be theirs.
        return stored.get(stored.size() - 1).getAsJsonObject();
    }

    @Test
    public void merchantChatLoadsAndSendsText() throws Exception {
        ChatMerActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.inboxlist);
        assertEquals("Warung Sederhana", ((TextView) chat.findViewById(R.id.namadriver)).getText().toString());
        assertEquals("Pesanan sedang dimasak, 10 menit lagi.", shown(list).get(0));

        EditText txtpesan = chat.findViewById(R.id.txtpesan);
        txtpesan.setText("Baik, saya tunggu");
        chat.findViewById(R.id.btnkirim).performClick();
        // The list row and the push notice arrive separately, so both are awaited.
        waitFor(() -> shown(list).size() == 2 && !server.notices().isEmpty());
        assertEquals(Arrays.asList("Pesanan sedang dimasak, 10 menit lagi.", "Baik, saya tunggu"), shown(list));
        assertEquals("", txtpesan.getText().toString());
        JsonArray stored = server.state().getAsJsonArray("chats_merchant");
        JsonObject sent = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("Baik, saya tunggu", sent.get("pesan").getAsString());
        // "21" is the "id" extra from open(), stored here as the merchant id.
        assertEquals("21", sent.get("idmerchant").getAsString());
        assertEquals("fcm-merchant-21", server.notices().get(0).getAsJsonObject("body").get("token").getAsString());
    }

    @Test
    public void galleryPhotoNeedsOnlyTheMediaPermissionAndKeepsTheDraft() throws Exception {
        ChatMerActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.inboxlist);
        EditText txtpesan = chat.findViewById(R.id.txtpesan);
        txtpesan.setText("Sebentar lagi");
        // The helper grants only READ_MEDIA_IMAGES, so this pick proves no other storage
        // permission is requested.
        Uri picked = galleryPicture(chat);
        chat.findViewById(R.id.uploadimg).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // Unlike the customer chat, this screen starts the picker directly and not through a
        // chooser.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> shown(list).size() == 2 && !server.notices().isEmpty());
        assertEquals("[Kirim Foto]", last().get("pesan").getAsString());
        // The photo message uses "[Kirim Foto]" both as its stored text and as the notification
        // text.
        assertEquals("[Kirim Foto]", server.notices().get(0).getAsJsonObject("body").get("notifikasi").getAsString());
        // Sending a photo leaves the typed draft alone.
        assertEquals("Sebentar lagi", txtpesan.getText().toString());
    }

    @Test
    public void cameraPhotoIsSentUprightAndAMissingOneIsReported() throws Exception {
        ChatMerActivity chat = open();
        shootNothingThenSideways(chat);
        // Two entries: the seeded message plus the photo; the empty first shot adds nothing.
        waitFor(() -> server.state().getAsJsonArray("chats_merchant").size() == 2);
        Bitmap sent = picture(server, last());
        // The 8 x 4 shot, turned by its orientation tag, arrives 4 wide and 8 tall.
        assertEquals(4, sent.getWidth());
        assertEquals(8, sent.getHeight());
    }

    @Test
    public void failedSendHidesTheProgressOverlay() throws Exception {
        ChatMerActivity chat = open();
        ((EditText) chat.findViewById(R.id.txtpesan)).setText("Baik, saya tunggu");
        // login() returns a fresh user object that the helper breaks by giving it a wrong
        // password.
        failedSendsHideTheOverlay(chat, login(), server);
    }
}
