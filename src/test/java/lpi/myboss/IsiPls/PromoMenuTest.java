/*
 * Seeds the cached promo list in the app's private files, opens the promo screen and checks that
 * the one promo is listed. It then checks that tapping the promo starts TrxPulsa for the promo's
 * product type. The file is written before the activity is built, so the screen can read it during
 * setup.
 */
package lpi.myboss.IsiPls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** Promos: the cached "promo_file" is listed; a tapped promo opens TrxPulsa on its product type. */
@RunWith(RobolectricTestRunner.class)
public class PromoMenuTest {

    @Test
    public void listsThePromosAndOpensTheProduct() throws Exception {
        StubServer.start();
        BillFlow.signIn(100000);
        // Picasso's content provider is set up so that the promo image load has a context under
        // Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // One provider holds one category, and the category's name is what the row shows.
        JSONArray promos = new JSONArray().put(new JSONObject().put("kode_provider", "TSEL").put("kode_prefix", "0812")
                .put("tipe_product", "pulsa_data").put("master_product", new JSONArray().put(new JSONObject()
                        .put("kode_kategori", "K1").put("nama_kategori", "Kuota Hemat").put("detail_kategori", "10 GB").put("add_info", "s/d 31 Des").put("img_kategori", "https://api.shop-app.example/uploads/promo/k1.png"))));
        // MODE_PRIVATE replaces any earlier file of this name, so the list holds only this promo.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("promo_file", Context.MODE_PRIVATE)) {
            out.write(promos.toString().getBytes(StandardCharsets.UTF_8));
        }

        PromoMenu screen = Robolectric.buildActivity(PromoMenu.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyler_menu_pls_main);
        Waits.until(() -> list.getChildCount() == 1);
        // The name is shown upper-cased: "Kuota Hemat" becomes "KUOTA HEMAT".
        assertEquals("KUOTA HEMAT", ((TextView) list.getChildAt(0).findViewById(R.id.TitleCardProductPromo)).getText().toString());
        list.getChildAt(0).findViewById(R.id.DescriptionCard).performClick();

        // pulsa_product carries the promo's tipe_product, "pulsa_data".
        Intent trx = BillFlow.next(screen, "TrxPulsa");
        assertNotNull(trx);
        assertEquals("pulsa_data", trx.getStringExtra("pulsa_product"));
    }
}
