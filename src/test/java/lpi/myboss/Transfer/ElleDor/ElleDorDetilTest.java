package lpi.myboss.Transfer.ElleDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.util2.MerchantHelper;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.AccountApi;
import stubserver.MoneyApi;
import stubserver.StubServer;
import testsupport.Touch;
import testsupport.Waits;

/** Casbon between users: asking a partner for money, and the partner approving and paying it out. */
@RunWith(RobolectricTestRunner.class)
public class ElleDorDetilTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.state.put("balance", 500000L);
        BillFlow.signIn(500000);
    }

    private static void confirmWithPin() {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_landing)).setText(BillFlow.PIN);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out at a phone's size
    public void asksAPartnerForACasbon() throws Exception {
        JSONObject partner = AccountApi.addAccount(server, "081233334444", "Sari", "sari123", "1111");
        ElleDorDetil screen = lookUp("081233334444");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(screen.findViewById(R.id.eTxInfoNominal).isShown()); // one Nominal (eTxNominal, which Kirim reads)
        int[] proses = new int[2], send = new int[2];
        screen.findViewById(R.id.btnProses).getLocationOnScreen(proses);
        screen.findViewById(R.id.btnKirim).getLocationOnScreen(send);
        assertEquals(proses[1], send[1]); // the send button shows in Proses's place, not below it at the screen's edge
        assertEquals("Sari", ask(screen, "50,000"));

        Waits.until(() -> server.state.get("money_casbon") != null && !((Map<String, ?>) server.state.get("money_casbon")).isEmpty());
        JSONObject casbon = ((Map<String, JSONObject>) server.state.get("money_casbon")).values().iterator().next();
        assertEquals("50000", casbon.getString("nominal"));
        assertEquals(partner.getString("cust_no"), casbon.getString("cust_no_kreditur"));
        assertEquals("REQUEST", casbon.getString("status"));
        assertEquals(500000L, server.state.get("balance"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLenderApprovesAndPaysTheCasbonOut() throws Exception {
        // Sari asks the data file's upline (Toko Induk, whose 500,000 the balance is) for a casbon, on her phone
        String sari = AccountApi.addAccount(server, "081233334444", "Sari", "sari123", "1111").getString("cust_no");
        server.state.put("balance_of", "UPL0001");
        loggedInAs(AccountApi.addAccount(server, "081255556666", "Dian", "dian123", "2222").getString("cust_no"));
        ask(lookUp("081200009999"), "20,000"); // an earlier request to the same lender, listed below Sari's
        Waits.until(() -> ((Map<String, ?>) server.state.get("money_casbon")).size() == 1);
        loggedInAs(sari);
        ask(lookUp("081200009999"), "75,000");
        Waits.until(() -> ((Map<String, ?>) server.state.get("money_casbon")).size() == 2);
        JSONObject asked = (JSONObject) ((Map<String, JSONObject>) server.state.get("money_casbon")).values().toArray()[1];

        loggedInAs("UPL0001");
        ElleDorDetil screen = open(0, R.id.nama_rsm, "Sari"); // the Casbon tab's row, by the borrower's name
        screen.findViewById(R.id.request_saldo_btn_acc).performClick();
        confirmWithPin();
        Waits.until(() -> "DISBURSED".equals(asked.optString("status")));
        assertEquals(425000L, MoneyApi.balanceOf(server, "UPL0001"));
        assertEquals(1075000L, MoneyApi.balanceOf(server, sari)); // the borrower got it

        loggedInAs(sari); // her repayment from her balance goes back to the lender
        open(1, R.id.nama_asm, "Toko Induk").findViewById(R.id.btn_konfirmasi_pembayaran).performClick();
        confirmWithPin();
        Waits.until(() -> "PAID".equals(asked.optString("status")));
        assertEquals(1000000L, MoneyApi.balanceOf(server, sari));
        assertEquals(500000L, MoneyApi.balanceOf(server, "UPL0001"));
    }

    @Test
    public void aScannedStoreQrLooksThePartnerUp() throws Exception {
        AccountApi.addAccount(server, "081233334444", "Sari", "sari123", "1111");
        ElleDorDetil screen = Robolectric.buildActivity(ElleDorDetil.class, new Intent().putExtra("format", "0")
                .putExtra("data_title", "Request Saldo").putExtra("status_data", "-")).setup().get();
        screen.findViewById(R.id.imgQr).performClick();
        String qr = new MerchantHelper(screen).encryptPhoneKeyed("081233334444|-6.2|106.8", "2"); // the store QR of the partner's account page
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 100, new Intent().putExtra("token", qr));
        assertEquals("081233334444", ((EditText) screen.findViewById(R.id.eTxNoHpPenerima)).getText().toString());
        Waits.until(() -> "Sari".contentEquals(((TextView) screen.findViewById(R.id.eTxInfoMerchant)).getText()));
    }

    /** This phone's merchant's casbon request screen, the partner of that number looked up (Proses). */
    private static ElleDorDetil lookUp(String partnerPhone) {
        ElleDorDetil screen = Robolectric.buildActivity(ElleDorDetil.class, new Intent().putExtra("format", "0")
                .putExtra("data_title", "Request Saldo").putExtra("status_data", "-")).setup().get();
        assertFalse(screen.findViewById(R.id.eTxNominal).isShown()); // the page opens as resetForm leaves it
        ((EditText) screen.findViewById(R.id.eTxNoHpPenerima)).setText(partnerPhone);
        screen.findViewById(R.id.btnProses).performClick();
        Waits.until(() -> ((TextView) screen.findViewById(R.id.eTxInfoMerchant)).getText().length() > 0);
        return screen;
    }

    /** Asks the partner looked up on that screen for a casbon of that amount; gives the partner's name shown. */
    private static String ask(ElleDorDetil screen, String amount) {
        ((EditText) screen.findViewById(R.id.eTxNominal)).setText(amount);
        screen.findViewById(R.id.btnKirim).performClick();
        confirmWithPin();
        return ((TextView) screen.findViewById(R.id.eTxInfoMerchant)).getText().toString();
    }

    /** The app on this phone logged in as that merchant. */
    private static void loggedInAs(String custNo) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MerchantInfo", android.content.Context.MODE_PRIVATE).edit()
                .putString("merchantId", MerchantHelper.encryptString(app, custNo)).commit();
    }

    /** Elle Dor's newest casbon (row 0) on that tab (0 Casbon, 1 Transfer), whose view nameView shows name, opened by a tap on it. */
    private static ElleDorDetil open(int tab, int nameView, String name) {
        ElleDor casbon = Robolectric.buildActivity(ElleDor.class).setup().get();
        ((androidx.viewpager.widget.ViewPager) casbon.findViewById(R.id.view_pager)).setCurrentItem(tab);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        RecyclerView list = casbon.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab)
                .getView().findViewById(R.id.list_view);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(name, ((TextView) row.findViewById(nameView)).getText().toString());
        Touch.tap(row, row.findViewById(nameView));
        return Robolectric.buildActivity(ElleDorDetil.class, shadowOf(casbon).getNextStartedActivity()).setup().get();
    }
}
