package lpi.myboss.Dompet.TopUpVa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.JsonFileUtil;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Phone;
import testsupport.Waits;

/** The VA bank list of an upgraded account: a tapped bank opens the VA top-up request. */
@RunWith(RobolectricTestRunner.class)
public class TopupVirtualAccountTest {
    @Test
    public void aVaBankOpensItsTopUpRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
        AccountSession.logIn(context, server).put("status_upgrade", "approved");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> JsonFileUtil.readJsonFile(home, "home_internal") != null);

        TopupVirtualAccount screen = Robolectric.buildActivity(TopupVirtualAccount.class,
                new Intent(context, TopupVirtualAccount.class).putExtra("jenis_data", "virtual_account")).setup().get();
        ListView banks = screen.findViewById(R.id.lv_va_bank);
        Waits.until(() -> banks.getAdapter() != null && banks.getAdapter().getCount() > 0);
        // a row shows the bank, not the data it carries
        assertEquals(android.view.View.GONE, banks.getAdapter().getView(0, null, banks).findViewById(R.id.item_jenis_topup).getVisibility());
        banks.performItemClick(banks.getAdapter().getView(0, null, banks), 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopUpVa1.class.getName(), started.getComponent().getClassName());

        // the VA number the request shows is the bank's, as its ATM steps (TopupVaInfo) show it
        TopUpVa1 request = Robolectric.buildActivity(TopUpVa1.class, started).setup().get();
        ((EditText) request.findViewById(R.id.tx_denomtopup)).setText("100,000");
        request.findViewById(R.id.btnKirim).performClick();
        TopupVaInfo atm = Robolectric.buildActivity(TopupVaInfo.class, new Intent().putExtra("data_item_id", started.getStringExtra("data_item_id"))
                .putExtra("header", "BANK").putExtra("image_url", "-").putExtra("va_bank", true)).setup().get();
        TextView shown = request.findViewById(R.id.norek_va);
        Waits.until(() -> shown.length() > 0 && shown.getText().toString().contentEquals(((TextView) atm.findViewById(R.id.tv_info_no_va)).getText()));
    }
}
