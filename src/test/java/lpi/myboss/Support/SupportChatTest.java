/*
 * Follows a support complaint from the category list to the chat and then to the thread list,
 * against a stub server whose shared state holds each thread the app opened, with its messages.
 * One test sends two messages and checks that they share one thread; the other checks that an
 * empty message is refused with a toast and sends no request. threads() reads that state directly,
 * so assertions see what the server received.
 */
package lpi.myboss.Support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> threads() {
        // The cast is unchecked because the state map holds values of several types; each
        // complaint object has a kategori field and a chat array of messages.
        return (List<JSONObject>) server.state.get("complaints");
    }

    @Test
    public void newComplaintFromACategoryIsSentAndListed() throws Exception {
        SupportKategori categories = Robolectric.buildActivity(SupportKategori.class).setup().get();
        ListView list = categories.findViewById(R.id.list_kategori);
        // Categories load asynchronously, so the list is polled until it has rows; row 1 is the
        // Saldo category.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent chatIntent = shadowOf(categories).getNextStartedActivity();
        assertEquals("Saldo", chatIntent.getStringExtra("s_kategori"));

        // The category row's intent is used as is, so the chat opens for that category with no
        // thread yet.
        SupportChat chat = Robolectric.buildActivity(SupportChat.class, chatIntent).setup().get();
        ((android.widget.EditText) chat.findViewById(R.id.chat_message)).setText("Saldo belum masuk"); // typed in its field
        chat.findViewById(R.id.chat_send).performClick();
        RecyclerView messages = chat.findViewById(R.id.chat_recycler);
        // The first send creates the thread; the message appears in the list only after the server
        // replies.
        Waits.until(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        assertEquals("Saldo belum masuk", threads().get(0).getJSONArray("chat").getJSONObject(0).getString("pesan"));
        assertEquals("Saldo", threads().get(0).getString("kategori"));

        // a second message goes to the same thread
        ((TextView) chat.findViewById(R.id.chat_message)).setText("Mohon dicek");
        chat.findViewById(R.id.chat_send).performClick();
        Waits.until(() -> messages.getAdapter().getItemCount() == 2);
        // After the second send there is still one thread, so that message was added to the thread
        // the first send created.
        assertEquals(1, threads().size());

        Support support = Robolectric.buildActivity(Support.class).setup().get();
        ListView threadList = support.findViewById(R.id.list_support);
        // The support screen lists that single thread.
        Waits.until(() -> threadList.getAdapter() != null && threadList.getAdapter().getCount() == 1);
    }

    @Test
    public void emptyMessageIsNotSentAndTheNextOneOpensTheThread() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportChat.class)
                .putExtra("s_id_support", "NULL").putExtra("s_kategori", "Akun").putExtra("s_status", "NULL")
                .putExtra("s_tgl_wkt_mulai", "NULL").putExtra("s_to_cs", "0").putExtra("s_to", "P100000000")
                .putExtra("s_to_nama_toko", "CS");
        // The extras set to NULL describe a chat with no thread yet, as a new complaint opens
        // with.
        SupportChat chat = Robolectric.buildActivity(SupportChat.class, intent).setup().get();
        org.junit.Assert.assertTrue(chat.findViewById(R.id.chat_send).getGlobalVisibleRect(new android.graphics.Rect())); // Kirim is on the phone's screen
        chat.findViewById(R.id.chat_send).performClick();
        // An empty field is refused with a toast before any call to the add endpoint.
        assertEquals("Silahkan isi pesan Anda", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.callsTo("/api/v1/android/support/complaint/add").size());

        // the first real message still opens the thread
        ((TextView) chat.findViewById(R.id.chat_message)).setText("Akun terkunci");
        chat.findViewById(R.id.chat_send).performClick();
        Waits.until(() -> threads().size() == 1);
        assertEquals("Akun terkunci", threads().get(0).getJSONArray("chat").getJSONObject(0).getString("pesan"));
        Waits.settle(); // its answer reaches this screen, not the next test's
    }
}
