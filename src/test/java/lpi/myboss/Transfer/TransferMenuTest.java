package lpi.myboss.Transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** The transfer hub: its grid comes from /api/v1/android/menu/filter; layout_view 1 opens TransferActivity. */
@RunWith(RobolectricTestRunner.class)
public class TransferMenuTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheServersMenuAndOpensCashTransfer() throws Exception {
        StubServer.start();
        BillFlow.signIn(100000);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // a phone starts it with the app

        TransferMenu screen = Robolectric.buildActivity(TransferMenu.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridDenom);
        Waits.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertNotNull(BillFlow.next(screen, "CashToCash.TransferActivity"));

        // the drawer lists Keluar, which logs out
        android.view.Menu drawer = ((com.google.android.material.navigation.NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Keluar", String.valueOf(drawer.findItem(R.id.logout).getTitle()));
        drawer.performIdentifierAction(R.id.logout, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(screen::isFinishing);
        // the login opens on a cleared task: no home of the ended session stays below it
        assertEquals(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK, BillFlow.next(screen, "LoginActivity").getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
