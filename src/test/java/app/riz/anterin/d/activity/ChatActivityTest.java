/*
 * Exercises the driver-to-customer chat screen against the local server, with thread 103 holding
 * two seeded customer messages and thread ADM-1 holding an admin thread. open() signs in and
 * starts the screen with the extras the order fragments pass, and stored() reads a thread back
 * from the server. Asserts then compare what the list shows (via ChatItemTest.shown) with what the
 * server recorded. The static helpers cover gallery picks, camera shots, the stored image and
 * failed sends. ChatMerActivityTest reuses them, so they rely only on view ids both screens share.
 */
package app.riz.anterin.d.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import app.riz.anterin.d.AppTestBase;
import app.riz.anterin.d.R;
import app.riz.anterin.d.constants.BaseApp;
import app.riz.anterin.d.models.User;
import backend.BackendServer;

import static app.riz.anterin.d.item.ChatItemTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTestBase {

    /** Opens the chat as OrderFragment / ProgressFragment open it, for customer 12's thread or another. */
    private ChatActivity open(String idtrans, String id) throws Exception {
        // Signing in first is required: the screen loads and sends with the stored user.
        login();
        Intent intent = new Intent(app(), ChatActivity.class)
                .putExtra("idtrans", idtrans).putExtra("id", id).putExtra("nama", "Rina Kartika")
                .putExtra("token", "fcm-pelanggan-12").putExtra("foto", "pelanggan-12.jpg");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The messages the server holds for a thread, oldest first. */
    private List<JsonObject> stored(String idtrans) {
        List<JsonObject> out = new ArrayList<>();
        // The server keeps every thread in one "chats" array; filtering by idtrans keeps server
        // order, so index 2 of thread 103 is its first new message.
        for (JsonElement e : server.state().getAsJsonArray("chats")) {
            if (e.getAsJsonObject().get("idtrans").getAsString().equals(idtrans)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    @Test
    public void customerChatLoadsAndSendsTextAndAPicture() throws Exception {
        ChatActivity chat = open("103", "12");
        RecyclerView list = chat.findViewById(R.id.inboxlist);
        assertEquals("Rina Kartika", ((TextView) chat.findViewById(R.id.namadriver)).getText().toString());
        // Wait for the two seeded messages before sending, so the new one lands at index 2.
        waitFor(() -> shown(list).size() == 2);
        assertEquals(Arrays.asList("Paketnya sudah siap di lobi ya Pak.", "Baik Bu, saya menuju ke sana."), shown(list));

        EditText txtpesan = chat.findViewById(R.id.txtpesan);
        txtpesan.setText("Saya sudah di lobi");
        chat.findViewById(R.id.btnkirim).performClick();
        // The list row and the push notice arrive separately, so both are awaited.
        waitFor(() -> shown(list).size() == 3 && !server.notices().isEmpty());
        assertEquals("Saya sudah di lobi", shown(list).get(2));
        // The input is cleared after a successful text send.
        assertEquals("", txtpesan.getText().toString());
        JsonObject sent = stored("103").get(2);
        assertEquals("Saya sudah di lobi", sent.get("pesan").getAsString());
        // "1" is the id of the driver signed in by login(), and "12" comes from the "id" extra.
        assertEquals("1", sent.get("iddriver").getAsString());
        assertEquals("12", sent.get("idpelanggan").getAsString());
        JsonObject notice = server.notices().get(0);
        // The notice goes to the chat notification path, addressed with the "token" extra given in
        // open().
        assertEquals("driver/chat_notif", notice.get("path").getAsString());
        assertEquals("fcm-pelanggan-12", notice.getAsJsonObject("body").get("token").getAsString());
        assertEquals("Saya sudah di lobi", notice.getAsJsonObject("body").get("notifikasi").getAsString());

        // This must run before the click, so the permission is already granted and the Uri
        // readable when the screen handles the result.
        Uri picked = galleryPicture(chat);
        chat.findViewById(R.id.uploadimg).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // This screen wraps its picker in a chooser, whereas the merchant screen starts
        // ACTION_PICK directly.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> shown(list).size() == 4);
        // The list shows "[foto]" for a picture, while the server stores the text "[Kirim Foto]"
        // together with a fotochat file name.
        assertEquals("[foto]", shown(list).get(3));
        String name = stored("103").get(3).get("fotochat").getAsString();
        assertEquals("[Kirim Foto]", stored("103").get(3).get("pesan").getAsString());
        // The server keeps each picture base64-encoded under chat_images, keyed by that name; the
        // MIME decoder tolerates line breaks in the encoding.
        byte[] jpeg = Base64.getMimeDecoder().decode(server.state().getAsJsonObject("chat_images").get(name).getAsString());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the picked PNG was re-encoded as JPEG
        // before upload.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void adminThreadIsReadOnlyAndCanBeDeleted() throws Exception {
        ChatActivity chat = open("ADM-1", "0");
        RecyclerView list = chat.findViewById(R.id.inboxlist);
        waitFor(() -> shown(list).size() == 2);
        // An admin thread is read-only: the input is disabled and all three send controls are
        // gone.
        assertFalse(chat.findViewById(R.id.txtpesan).isEnabled());
        assertEquals(View.GONE, chat.findViewById(R.id.btnkirim).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.uploadimg).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.takecamea).getVisibility());

        // performLongClick returns true only if a listener consumed it; here it opens the delete
        // confirmation.
        assertTrue(chat.findViewById(R.id.refresh).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(chat::isFinishing);
        assertEquals("Pesan admin dihapus", ShadowToast.getTextOfLatestToast());
        assertTrue(stored("ADM-1").isEmpty());
        // Deleting removes only the ADM-1 messages; customer thread 103 keeps both of its own.
        assertEquals(2, stored("103").size());
    }

    /**
     * A picture picked from the gallery: a small PNG behind a content Uri. Android 13 and up (the
     * test SDK is 35) grants the media permission, not the old storage one.
     */
    static Uri galleryPicture(Activity chat) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 x 8 PNG in memory is enough for the screen to decode and re-encode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Lets the shadow content resolver open this Uri with the PNG bytes, as a gallery provider
        // would.
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return picked;
    }

    /** Sends the typed text refused by the server (a wrong password), then with the server gone: the overlay hides each time. */
    static void failedSendsHideTheOverlay(Activity chat, User user, BackendServer server) throws Exception {
        View progress = chat.findViewById(R.id.rlprogress);
        // The next send then authenticates with a wrong password, so the server refuses it with a
        // reply instead of storing it.
        user.setPassword("wrong");
        ((BaseApp) chat.getApplication()).setLoginUser(user);
        chat.findViewById(R.id.btnkirim).performClick();
        // The overlay shows at once on click, before any reply arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);

        // With the server stopped, the second send fails with no reply at all, covering the
        // connection-failure path and not just the refused reply.
        server.stop();
        chat.findViewById(R.id.btnkirim).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /**
     * Takes two photos: the camera app first writes nothing, which the screen reports, then an
     * 8 x 4 JPEG tagged "turn 90 degrees" where the screen asked.
     */
    static void shootNothingThenSideways(Activity chat) throws Exception {
        chat.findViewById(R.id.takecamea).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // RESULT_OK with nothing written to the output file must still be reported to the user.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("Error while capturing Image", ShadowToast.getTextOfLatestToast());

        chat.findViewById(R.id.takecamea).performClick();
        camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The screen passes a file Uri in EXTRA_OUTPUT, so its path is where the camera would
        // write; the directory may not exist yet.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 8 wide and 4 tall, so a rotation shows as swapped sides.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation tag tells readers to turn the image 90 degrees; the screen must apply it
        // before upload.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The picture the server stored under a message's fotochat name. */
    static Bitmap picture(BackendServer server, JsonObject message) {
        String name = message.get("fotochat").getAsString();
        byte[] jpeg = Base64.getMimeDecoder().decode(server.state().getAsJsonObject("chat_images").get(name).getAsString());
        // Decoded back into a Bitmap so tests can check the uploaded width and height.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void cameraPhotoIsSentUprightAndAMissingOneIsReported() throws Exception {
        ChatActivity chat = open("103", "12");
        waitFor(() -> shown(chat.findViewById(R.id.inboxlist)).size() == 2);
        shootNothingThenSideways(chat);
        // Three messages: the two seeded ones plus the photo; the empty first shot stores nothing.
        waitFor(() -> stored("103").size() == 3);
        Bitmap sent = picture(server, stored("103").get(2));
        // The 8 x 4 shot turned 90 degrees becomes 4 wide and 8 tall, proving the tag was applied.
        assertEquals(4, sent.getWidth());
        assertEquals(8, sent.getHeight());
    }

    @Test
    public void failedSendHidesTheProgressOverlay() throws Exception {
        ChatActivity chat = open("103", "12");
        ((EditText) chat.findViewById(R.id.txtpesan)).setText("Saya sudah di lobi");
        // login() fetches a second user object from the server; the helper corrupts that object's
        // password and stores it.
        failedSendsHideTheOverlay(chat, login(), server);
    }

    @Test
    public void broadcastForACustomerThreadTurnsSendingBackOn() throws Exception {
        // Starts in the admin thread, where sending is switched off.
        ChatActivity chat = open("ADM-1", "0");
        RecyclerView list = chat.findViewById(R.id.inboxlist);
        waitFor(() -> shown(list).size() == 2);
        // A "Chat" broadcast carrying another customer's extras switches the open screen to that
        // thread.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("Chat")
                .putExtra("idtrans", "104").putExtra("id", "11").putExtra("nama", "Andi Wijaya")
                .putExtra("foto", "pelanggan-11.jpg").putExtra("token", "fcm-pelanggan-11"));
        // A count of exactly one shows the list was replaced by thread 104's single message and
        // not appended to the admin rows.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(shown(list).contains("Motornya sudah di bengkel?"));
        assertEquals("Andi Wijaya", ((TextView) chat.findViewById(R.id.namadriver)).getText().toString());
        // Switching from an admin thread to a customer thread must re-enable every send control.
        assertTrue(chat.findViewById(R.id.txtpesan).isEnabled());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btnkirim).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.uploadimg).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.takecamea).getVisibility());
    }
}
