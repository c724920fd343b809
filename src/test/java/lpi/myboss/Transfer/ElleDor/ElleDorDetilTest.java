package lpi.myboss.Transfer.ElleDor;

import static org.junit.Assert.assertEquals;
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
    public void asksAPartnerForACasbon() throws Exception {
        ElleDorDetil screen = Robolectric.buildActivity(ElleDorDetil.class, new Intent().putExtra("format", "0")
                .putExtra("data_title", "Request Saldo").putExtra("status_data", "-")).setup().get();
        JSONObject partner = AccountApi.addAccount(server, "081233334444", "Sari", "sari123", "1111");
        ((EditText) screen.findViewById(R.id.eTxNoHpPenerima)).setText("081233334444");
        screen.findViewById(R.id.btnProses).performClick();
        Waits.until(() -> ((TextView) screen.findViewById(R.id.eTxInfoMerchant)).getText().length() > 0);
        assertEquals("Sari", ((TextView) screen.findViewById(R.id.eTxInfoMerchant)).getText().toString());
        ((EditText) screen.findViewById(R.id.eTxNominal)).setText("50,000");
        screen.findViewById(R.id.btnKirim).performClick();
        confirmWithPin();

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
        // Sari's app asks this merchant (M0001) for a casbon
        JSONObject sari = AccountApi.addAccount(server, "081233334444", "Sari", "sari123", "1111");
        server.state.put("balance_of", "M0001"); // the 500,000 is this merchant's
        sariPosts(MerchantHelper.casbonCreateUrl, new JSONObject().put("custNo", sari.getString("cust_no")).put("custNoHp", "081233334444")
                .put("cust_no_debitur", sari.getString("cust_no")).put("cust_no_kreditur", "M0001").put("nominal", "75000"));

        ElleDor casbon = Robolectric.buildActivity(ElleDor.class).setup().get();
        RecyclerView list = casbon.findViewById(R.id.list_view);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sari", ((TextView) row.findViewById(R.id.nama_rsm)).getText().toString());
        Touch.tap(row, row.findViewById(R.id.nama_rsm)); // the borrower's name
        ElleDorDetil screen = Robolectric.buildActivity(ElleDorDetil.class, shadowOf(casbon).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.request_saldo_btn_acc).performClick();
        confirmWithPin();

        Waits.until(() -> "DISBURSED".equals(((Map<String, JSONObject>) server.state.get("money_casbon")).values().iterator().next().optString("status")));
        assertEquals(425000L, server.state.get("balance"));
        // the borrower got it, and her repayment from her balance goes back to the lender
        assertEquals(1075000L, MoneyApi.balanceOf(server, sari.getString("cust_no")));
        sariPosts(MerchantHelper.casbonPaidUrl, new JSONObject().put("custNo", sari.getString("cust_no")).put("custNoHp", "081233334444")
                .put("no_doc_mst", ((Map<String, JSONObject>) server.state.get("money_casbon")).keySet().iterator().next()).put("type_paid", "PAID_M2M"));
        assertEquals(1000000L, MoneyApi.balanceOf(server, sari.getString("cust_no")));
        assertEquals(500000L, MoneyApi.balanceOf(server, "M0001"));
    }

    /** A request of Sari's app. */
    private static void sariPosts(String url, JSONObject body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }
}
