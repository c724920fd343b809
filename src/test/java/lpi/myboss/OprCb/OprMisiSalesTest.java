/*
 * Tests the sales visit screens under Robolectric against the stub server. OprMisiSales loads a
 * store's questions from the server into a list fragment, and a tapped question opens
 * DialogPertanyaan. A saved answer is written into the stored question file. A photo question
 * stores a fixed text once the camera answers. The morning attendance goes from the summary
 * fragment through DaftarSolrilin to DialogPertanyaan. setUp gives the server two questions, which
 * a test may replace through server.state before building the screen.
 */
package lpi.myboss.OprCb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.misi2.QuestionStore;
import app.sales.transaction.MisiSalesSummaryFragment;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Touch;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class OprMisiSalesTest {
    private StubServer server;

    /**
     * Builds one question record: open fills status_jawab and next fills idp_next, the type is
     * EditText, both answer fields start as "Belum Jawab" and status as "0". A caller can
     * overwrite any key afterwards, since JSONObject.put replaces an existing key.
     */
    private static JSONObject question(String antrian, String idp, String text, String open, String akhir, String next) throws Exception {
        return new JSONObject().put("antrian", antrian).put("idp", idp).put("jenis", "EditText").put("pertanyaan", text)
                .put("pilihan", "").put("akhir", akhir).put("status_jawab", open).put("jawaban", "Belum Jawab")
                .put("jawab_value", "Belum Jawab").put("status", "0").put("idp_next", next);
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        // Q1 is open (status_jawab 1), not last, and leads to Q2; Q2 is closed (0), last, and has
        // no next question ("-").
        server.state.put("sales_questions", new JSONArray()
                .put(question("1", "Q1", "Berapa jumlah etalase?", "1", "false", "Q2"))
                .put(question("2", "Q2", "Merek apa yang dipajang?", "0", "true", "-")));
    }

    @Test
    public void aVisitsQuestionsAreShownAndAnswered() throws Exception {
        OprMisiSales screen = Robolectric.buildActivity(OprMisiSales.class, new Intent().putExtra("desc", "-")).setup().get();
        MisiSalesSummaryFragment summary = (MisiSalesSummaryFragment) screen.getSupportFragmentManager().findFragmentByTag("summary");
        // The plain values describe the store Toko Budi and its visit; that store name is what the
        // question list header must show.
        summary.loadQuestions("0812000011", "DOC-1", "K1", "Toko Kelontong", "C-1", "Toko Budi", "Jl. Mawar 1", "-", "AKTIF",
                "Budi", "081200001111", "-6.2", "106.8", "10:00", "RUTE", "SCAN", "0", "0", "0", "0", "0");
        // Loading is asynchronous, so the wait needs both the list_pertanyaan fragment and its
        // view.
        Waits.until(() -> screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan") != null
                && screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan").getView() != null);
        Fragment questions = screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan");
        assertEquals("Toko Budi", ((TextView) questions.getView().findViewById(R.id.tv_nama_toko)).getText().toString());
        RecyclerView list = questions.getView().findViewById(R.id.rv_pertanyaan);
        // RecyclerView creates row holders only during layout, so it is measured and laid out at a
        // fixed 1000 by 2000 before findViewHolderForAdapterPosition can return a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View open = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Berapa jumlah etalase?", ((TextView) open.findViewById(R.id.text_pertanyaan_hgl)).getText().toString());
        Touch.tap(open, open.findViewById(R.id.text_pertanyaan_hgl)); // the question's text

        // The tap on the open question Q1 starts DialogPertanyaan carrying that question's fields
        // as extras.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(DialogPertanyaan.class.getName(), ask.getComponent().getClassName());
        assertEquals("false", ask.getStringExtra("akhir")); // not the last question
        assertEquals("0", ask.getStringExtra("status"));
        DialogPertanyaan dialog = Robolectric.buildActivity(DialogPertanyaan.class, ask).setup().get();
        assertEquals("Berapa jumlah etalase?", ((TextView) dialog.findViewById(R.id.tv_pertanyaan)).getText().toString());
        assertFalse(dialog.findViewById(R.id.btn_send_alasan).isShown()); // the off-route reasons' Kirim is not on a question
        ((EditText) dialog.findViewById(R.id.ed_catatan)).setText("3");
        // Saving must write the answer "3" into the stored file, under the first entry's first
        // question.
        dialog.findViewById(R.id.btn_save).performClick();

        JSONObject answered = QuestionStore.readJsonFile(screen, "opr_sales_question").getJSONArray("message")
                .getJSONObject(0).getJSONArray("pertanyaan").getJSONObject(0);
        assertEquals("3", answered.getString("jawaban"));
        // The question list was fetched from the server exactly once.
        assertEquals(1, server.callsTo("/api/v1/opr/cb/kunjungan/daftar/pertanyaan").size());

        // asking a store's questions, without its scan, is no visit
        Fragment again = Robolectric.buildActivity(OprMisiSales.class, new Intent().putExtra("desc", "-")).setup().get()
                .getSupportFragmentManager().findFragmentByTag("summary");
        // The wait is for the visited counter to be filled in at all; only then is its value read
        // as 0.
        Waits.until(() -> again.getView() != null && ((TextView) again.getView().findViewById(R.id.tv_dikunjungi)).length() > 0);
        assertEquals("0", ((TextView) again.getView().findViewById(R.id.tv_dikunjungi)).getText().toString());
    }

    @Test
    public void aPhotoQuestionIsAnsweredWithTheCamerasPhoto() throws Exception {
        // The only question is now a last, open one whose type put overwrites from EditText to
        // Photo.
        server.state.put("sales_questions", new JSONArray().put(question("1", "Q1", "Foto rak display", "1", "true", "-").put("jenis", "Photo")));
        OprMisiSales screen = Robolectric.buildActivity(OprMisiSales.class, new Intent().putExtra("desc", "-")).setup().get();
        MisiSalesSummaryFragment summary = (MisiSalesSummaryFragment) screen.getSupportFragmentManager().findFragmentByTag("summary");
        summary.loadQuestions("0812000011", "DOC-1", "K1", "Toko Kelontong", "C-1", "Toko Budi", "Jl. Mawar 1", "-", "AKTIF",
                "Budi", "081200001111", "-6.2", "106.8", "10:00", "RUTE", "SCAN", "0", "0", "0", "0", "0");
        Waits.until(() -> screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan") != null
                && screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan").getView() != null);
        RecyclerView list = screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan").getView().findViewById(R.id.rv_pertanyaan);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View open = list.findViewHolderForAdapterPosition(0).itemView;
        Touch.tap(open, open.findViewById(R.id.text_pertanyaan_hgl));
        DialogPertanyaan dialog = Robolectric.buildActivity(DialogPertanyaan.class, shadowOf(screen).getNextStartedActivity()).setup().get();

        dialog.findViewById(R.id.btn_photo_pertanyaan).performClick(); // the default camera
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(dialog).getNextStartedActivityForResult();
        java.io.File photo = new java.io.File(dialog.getCacheDir(), "rak.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The camera answers RESULT_OK with a four-byte file; the file's content is not checked.
        shadowOf(dialog).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("file", photo.getPath()));
        dialog.findViewById(R.id.btn_save).performClick();

        JSONObject answered = QuestionStore.readJsonFile(screen, "opr_sales_question").getJSONArray("message")
                .getJSONObject(0).getJSONArray("pertanyaan").getJSONObject(0);
        // For a photo answer, the stored jawaban is the fixed text "Berhasil Foto", not the file
        // path.
        assertEquals("Berhasil Foto", answered.getString("jawaban"));
    }

    @Test
    public void theMorningAttendanceStartsFromTheWholesalerList() {
        OprMisiSales screen = Robolectric.buildActivity(OprMisiSales.class, new Intent().putExtra("desc", "-")).setup().get();
        Fragment summary = screen.getSupportFragmentManager().findFragmentByTag("summary");
        // Waits until the attendance time text is filled in before the button's visibility is
        // checked.
        Waits.until(() -> summary.getView() != null && ((TextView) summary.getView().findViewById(R.id.tv_waktu_absen)).length() > 0);
        assertEquals(View.VISIBLE, summary.getView().findViewById(R.id.btn_absen).getVisibility());
        summary.getView().findViewById(R.id.btn_absen).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The attendance button opens a list marked absen_pagi rather than the attendance form
        // itself.
        assertEquals("absen_pagi", pick.getStringExtra("absen"));

        DaftarSolrilin list = Robolectric.buildActivity(DaftarSolrilin.class, pick).setup().get();
        android.widget.ListView rows = list.findViewById(R.id.list_solrilin);
        // The wholesaler list loads asynchronously and must end with exactly one row.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent absen = shadowOf(list).getNextStartedActivity();
        assertEquals(DialogPertanyaan.class.getName(), absen.getComponent().getClassName());
        // Tapping that row starts DialogPertanyaan with the same desc absen_sales and idp W1 that
        // DialogPertanyaanTest builds by hand.
        assertEquals("absen_sales", absen.getStringExtra("desc"));
        assertEquals("W1", absen.getStringExtra("idp"));
    }
}
