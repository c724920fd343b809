package lpi.myboss.Belanja;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;

/** Home's "Belanja" opens the shopping menu, which says so when it has no entries. */
@RunWith(RobolectricTestRunner.class)
public class BelanjaMenuTest {
    @Test
    public void anEmptyMenuSaysSo() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = home.findViewById(R.id.main_menu);
        menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
        BelanjaMenu screen = Robolectric.buildActivity(BelanjaMenu.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Tidak ada data transaksi", ((TextView) screen.findViewById(R.id.data_kosong)).getText().toString());
    }
}
