package lpi.myboss.Belanja.MiniPOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jd.DatabaseHelper;
import lpi.myboss.Belanja.PenjualanBrgQr.PenjualanBrgQr;
import lpi.myboss.Belanja.PenjualanBrgQr.PrintQRBrg;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;

/** Shop tools: the Mini POS menu opens the item list (an added item is stored and listed) and the till; an item sold by QR prints its slip. */
@RunWith(RobolectricTestRunner.class)
public class MiniPosMenuTest {

    @Test
    public void anAddedItemIsStoredAndListedAndTheTillOpens() throws Exception {
        BillFlow.signIn(250000);
        MiniPosMenu menu = Robolectric.buildActivity(MiniPosMenu.class).setup().get();
        menu.findViewById(R.id.btn_listbrg).performClick();
        ListBarang items = Robolectric.buildActivity(ListBarang.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        items.findViewById(R.id.btnTambah).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_kode_brg)).setText("B01");
        ((EditText) dialog.findViewById(R.id.ed_nama_brg)).setText("Gula 1kg");
        ((EditText) dialog.findViewById(R.id.ed_harga_brg)).setText("14000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT kode_brg, nama_brg, harga_brg FROM tabel_stock", null)) {
            c.moveToFirst();
            assertEquals("B01|Gula 1kg|14000", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        ListView list = items.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        menu.findViewById(R.id.btn_pos).performClick();
        Intent toTill = shadowOf(menu).getNextStartedActivity();
        MiniPos till = Robolectric.buildActivity(MiniPos.class, toTill).setup().get();
        assertEquals("Budi", ((TextView) till.findViewById(R.id.textView2)).getText().toString());

        // selling the item by QR: tab "Terima" makes its payment QR, which is printed
        PenjualanBrgQr sale = Robolectric.buildActivity(PenjualanBrgQr.class).setup().get();
        ((ViewPager) sale.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View page = sale.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
        View pay = sale.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        assertTrue(pay.findViewById(R.id.btnKonfirmasi).getHeight() > 0 && pay.findViewById(R.id.btnKonfirmasi).getBottom() <= pay.getHeight()); // tab Bayar's Konfirmasi shows whole in its page
        ((EditText) page.findViewById(R.id.eTxNominal)).setText("14000");
        ((EditText) page.findViewById(R.id.eTxKeterangan)).setText("Gula 1kg");
        page.findViewById(R.id.btnQR).performClick();
        page.findViewById(R.id.printQR).performClick();
        PrintQRBrg print = Robolectric.buildActivity(PrintQRBrg.class, shadowOf(sale).getNextStartedActivity()).setup().get();
        String slip = print.getIntent().getStringExtra("data_string");
        assertTrue(slip, slip.startsWith("Toko Budi\nJl. Mawar 1\n\nProduk : Gula 1kg\nHarga  : Rp. 14,000\nToken  : "));
        assertTrue(slip, slip.length() > 80);
    }
}
