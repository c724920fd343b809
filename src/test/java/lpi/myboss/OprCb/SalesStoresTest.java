/*
 * Drives the sales-visit screen against a stub server to check four store flows: a new store added
 * to the plan from a scanned QR, a call-plan store opened by its QR, the plan's list filtered by
 * store name, and an off-route store visited after a reason is picked. Each test starts from the
 * state setUp leaves in the stub server, which holds one account, an attendance time and a
 * one-question list, and from one sales screen built there. Scan results are handed straight to
 * the fragments' onActivityResult with tokens made by MerchantHelper, so no camera runs. Most
 * tests go through open, which waits for the summary to show the attendance before pressing one of
 * its buttons. summaryShows pauses and resumes a screen so its summary reloads, then waits for a
 * count.
 */
package lpi.myboss.OprCb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.sales.transaction.QuestionFragment;
import app.util2.MerchantHelper;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.OnScreen;
import testsupport.Touch;
import testsupport.Waits;

/** The sales visit's store screens: a new store put into the plan by its QR, and the plan's list filtered by name. */
@RunWith(RobolectricTestRunner.class)
public class SalesStoresTest {
    /**
     * Stub server whose state map the tests both fill before a screen loads and read afterwards to
     * see what the app sent.
     */
    private StubServer server;
    /**
     * Kept as a controller, not only the activity, so the off-route test can pause and resume this
     * same first screen at its end.
     */
    private ActivityController<OprMisiSales> opened;
    private OprMisiSales screen;

    @Before
    public void setUp() throws Exception {
        // Started before the login state and the activity, because building the screen already
        // makes calls that must reach this server.
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        // The account's shop name is the text the new-store test waits for on the store page and
        // then expects on the question page.
        AccountApi.addAccount(server, "081211112222", "Bu Sari", "sari123", "1111").put("cust_nama_toko", "Warung Sari");
        // Without an attendance time, open would wait forever for tv_status_absen to get text.
        server.state.put("sales_absen", new JSONObject().put("absen", "08:00"));
        // The questions a started visit loads: a single EditText question with akhir set to
        // "true".
        server.state.put("sales_questions", new JSONArray().put(new JSONObject().put("antrian", "1").put("idp", "Q1")
                .put("jenis", "EditText").put("pertanyaan", "Berapa jumlah etalase?").put("pilihan", "").put("akhir", "true")
                .put("status_jawab", "1").put("jawaban", "Belum Jawab").put("jawab_value", "Belum Jawab").put("status", "0").put("idp_next", "-")));
        // setup() takes the activity through resume, so its "summary" fragment is attached before
        // any test looks it up by tag.
        opened = Robolectric.buildActivity(OprMisiSales.class, new Intent().putExtra("desc", "-")).setup();
        screen = opened.get();
    }

    @Test
    public void aScannedNewStoreJoinsThePlanAndItsVisitStarts() throws Exception {
        Fragment page = open(R.id.btn_daftar_toko_baru);
        // The scan reply is handed straight to the page under request code 1011, as the scanner's
        // result would be.
        page.onActivityResult(1011, Activity.RESULT_OK, new Intent().putExtra("token", new MerchantHelper(screen).encryptPhoneKeyed("/081211112222", "2")));
        assertEquals("Mohon maaf QR Code tidak terverifikasi [2]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()); // a code with a leading slash is refused
        // Dismissed so that the later wait on getLatestAlertDialog sees the upload confirmation,
        // not this error dialog that is still showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A valid token holds the phone, latitude and longitude joined by "|", encrypted with the
        // same key "2" and no leading slash.
        String qr = new MerchantHelper(screen).encryptPhoneKeyed("081211112222|-6.2|106.8", "2");
        page.onActivityResult(1011, Activity.RESULT_OK, new Intent().putExtra("token", qr));
        TextView name = page.getView().findViewById(R.id.tv_informasi_toko);
        // The page fills the store name from the account's cust_nama_toko once the lookup for the
        // scanned phone returns.
        Waits.until(() -> "Warung Sari".contentEquals(name.getText()));

        ((Spinner) page.getView().findViewById(R.id.PolaKunjungan)).setSelection(2);
        // Idling the main looper runs the spinner's selection callback, so the chosen visit
        // pattern is set before the upload is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.btn_upload_toko).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A visit counts as started once the fragment tagged list_pertanyaan is attached and has a
        // view; both checks are needed because the tag can be found before the view exists.
        Waits.until(() -> screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan") != null
                && screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan").getView() != null);
        View questions = screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan").getView();
        assertEquals("Warung Sari", ((TextView) questions.findViewById(R.id.tv_nama_toko)).getText().toString());
        @SuppressWarnings("unchecked")
        List<JSONObject> plan = (List<JSONObject>) server.state.get("sales_stores");
        // The pattern spinner's position 2 reaches the server as "2X4" on the last store the
        // server holds, the one just uploaded.
        assertEquals("2X4", plan.get(plan.size() - 1).getString("pola"));
    }

    @Test
    public void aScannedCallPlanStoresVisitStarts() {
        // This flow skips open: the summary fragment itself takes the call-plan scan, under
        // request code 1020.
        Fragment summary = screen.getSupportFragmentManager().findFragmentByTag("summary");
        Waits.until(() -> summary.getView() != null);
        summary.onActivityResult(1020, Activity.RESULT_OK, new Intent().putExtra("token", new MerchantHelper(screen).encryptPhoneKeyed("/6281200000102", "2")));
        assertEquals("Mohon maaf QR Code tidak terverifikasi [2]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()); // a code with a leading slash is refused
        String qr = new MerchantHelper(screen).encryptPhoneKeyed("6281200000102", "2");
        summary.onActivityResult(1020, Activity.RESULT_OK, new Intent().putExtra("token", qr));
        Waits.until(() -> screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan") != null
                && screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan").getView() != null);
        View questions = screen.getSupportFragmentManager().findFragmentByTag("list_pertanyaan").getView();
        // This name comes from the stub server's own store data for this phone, because setUp adds
        // no store by that name.
        assertEquals("Toko Makmur", ((TextView) questions.findViewById(R.id.tv_nama_toko)).getText().toString());
        // the scanned store's visit, in process, on the sales screen opened again
        summaryShows(Robolectric.buildActivity(OprMisiSales.class, new Intent().putExtra("desc", "-")).setup(), "1", R.id.tv_proses);
    }

    @Test
    public void thePlansListIsFilteredByStoreName() throws Exception {
        Fragment page = open(R.id.btn_daftar_kunjungan);
        RecyclerView list = page.getView().findViewById(R.id.toko_recycler);
        // The stub server's plan for this user holds two stores.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        OnScreen.whole(list); // the stores list is whole on the phone's screen under its filter
        // The date field shows two dd/MM/yyyy dates joined by " - ", so splitting on that
        // separator gives the first and the last day.
        String[] range = ((TextView) page.getView().findViewById(R.id.editTextTanggal)).getText().toString().split(" - ");
        java.time.format.DateTimeFormatter shown = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // Call 0 is the load made when the page opened, before any filter was applied.
        JSONObject asked = new JSONObject(server.callsTo("/api/v1/opr/cb/kunjungan/daftar/toko").get(0).body);
        // Each end is parsed with the dd/MM/yyyy pattern and printed by LocalDate.toString as
        // yyyy-MM-dd, which is the form the request carries.
        assertEquals(java.time.LocalDate.parse(range[0], shown).toString(), asked.getString("TanggalAwal")); // the week in the date field
        assertEquals(java.time.LocalDate.parse(range[1], shown).toString(), asked.getString("TanggalAkhir"));
        // The list page reads its own scans under request code 1021 and applies the same
        // leading-slash check.
        page.onActivityResult(1021, Activity.RESULT_OK, new Intent().putExtra("token", new MerchantHelper(screen).encryptPhoneKeyed("/6281200000102", "2")));
        assertEquals("Mohon maaf QR Code tidak terverifikasi [2]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()); // a code with a leading slash is refused

        ((Spinner) page.getView().findViewById(R.id.spinner_params)).setSelection(3);
        // Idling lets the selection of position 3 take effect; the request check below shows it is
        // the store-name filter, sent as filterNamaToko.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.getView().findViewById(R.id.editTextParams)).setText("makmur");
        page.getView().findViewById(R.id.btn_submit_params).performClick();
        Waits.until(() -> list.getAdapter().getItemCount() == 1);
        // Call 1 is the reload caused by the filter button, sent after the first load.
        assertTrue(server.callsTo("/api/v1/opr/cb/kunjungan/daftar/toko").get(1).body.contains("\"filterNamaToko\":\"makmur\""));
    }

    @Test
    public void anOffRouteStoreIsVisitedWithAReason() throws Exception {
        Fragment page = open(R.id.btn_daftar_all_toko);
        RecyclerView list = page.getView().findViewById(R.id.toko_recycler);
        // The full store list from the stub server has three entries, the third being the
        // off-route store.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // With no window in this test, the RecyclerView is measured and laid out at a fixed 1000
        // by 2000 so that it binds its rows and findViewHolderForAdapterPosition(2) returns a
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View store = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Toko Jauh", ((TextView) store.findViewById(R.id.text_1)).getText().toString());
        Touch.tap(store, store.findViewById(R.id.text_1)); // the store's name
        // Accepts the dialog that tapping the store's name opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Idling lets the sales screen record the start of the reasons activity before its intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        DialogPertanyaan reasons = Robolectric.buildActivity(DialogPertanyaan.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        android.widget.ListView choices = reasons.findViewById(R.id.listView_alasan);
        // The stub server offers exactly one reason.
        Waits.until(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 1);
        ((EditText) reasons.findViewById(R.id.ed_catatan_alasan)).setText("Diminta pemilik");
        reasons.findViewById(R.id.btn_send_alasan).performClick(); // no reason picked yet: the screen stays
        assertFalse(reasons.isFinishing());
        // Selecting the only reason before sending again lets the reasons screen go on to start
        // the visit.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        reasons.findViewById(R.id.btn_send_alasan).performClick();

        // The visit runs on a new sales screen built from the intent the reasons screen started.
        OprMisiSales visit = Robolectric.buildActivity(OprMisiSales.class, shadowOf(reasons).getNextStartedActivity()).setup().get();
        Waits.until(() -> visit.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof QuestionFragment));
        // The loop drains every intent the visit started; each must have no component, so none of
        // them brought another activity of the app in front of the questions.
        for (Intent started; (started = shadowOf(visit).getNextStartedActivity()) != null; ) { // the store's questions stay in front
            assertNull(started.getComponent());
        }
        // The call-plan addition carries the store's number and the code of the picked reason.
        JSONObject body = new JSONObject(server.callsTo("/api/v1/opr/cb/kunjungan/callplan/tambah").get(0).body);
        assertEquals("M777", body.getString("custNoToko"));
        assertEquals("A1", body.getString("alasan2"));
        @SuppressWarnings("unchecked")
        List<JSONObject> plan = (List<JSONObject>) server.state.get("sales_stores");
        assertEquals("LUAR_RUTE", plan.get(plan.size() - 1).getString("tipe_kategori"));
        summaryShows(opened, "1", R.id.tv_cp_ex); // the off-route visits, back on the first sales screen
    }

    /** Waits until the summary of this sales screen, reloaded as the screen comes back in front, shows this count in this view. */
    private void summaryShows(ActivityController<OprMisiSales> sales, String count, int view) {
        // Pausing and then resuming makes the summary reload, because the screen comes back to the
        // front.
        sales.pause().resume();
        TextView shown = sales.get().getSupportFragmentManager().findFragmentByTag("summary").getView().findViewById(view);
        Waits.until(() -> count.contentEquals(shown.getText()));
    }

    /** Presses a button of the summary (once the attendance is known) and gives the store screen it opens. */
    private Fragment open(int button) {
        // The button is pressed only after tv_status_absen has text, that is, after the attendance
        // reply has reached the summary.
        Waits.until(() -> screen.getSupportFragmentManager().findFragmentByTag("summary").getView() != null
                && ((TextView) screen.getSupportFragmentManager().findFragmentByTag("summary").getView().findViewById(R.id.tv_status_absen)).length() > 0);
        screen.getSupportFragmentManager().findFragmentByTag("summary").getView().findViewById(button).performClick();
        // Every button used here opens the same list_toko_kunjungan fragment, so the caller gets
        // that page whichever list it shows.
        Waits.until(() -> screen.getSupportFragmentManager().findFragmentByTag("list_toko_kunjungan") != null
                && screen.getSupportFragmentManager().findFragmentByTag("list_toko_kunjungan").getView() != null);
        return screen.getSupportFragmentManager().findFragmentByTag("list_toko_kunjungan");
    }
}
