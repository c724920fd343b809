/*
 * Opens the general menu screen for the menu_support data with a stub server and a logged-in
 * account, and checks that the grid gets two items from the server. One test taps the second cell
 * and expects GeneralList to start. The other first stores an empty menu reply and shows that the
 * screen still loads the two items from the server.
 */
package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Phone;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class GeneralMenuTest {

    @SuppressWarnings("unchecked")
    @Test
    public void theSupportMenuFromTheServerOpensTheClickedItemsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
        AccountSession.logIn(context, server);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // a phone starts it with the app

        Intent intent = new Intent(context, GeneralMenu.class).putExtra("data_menu", "menu_support");
        GeneralMenu menu = Robolectric.buildActivity(GeneralMenu.class, intent).setup().get();
        GridView grid = menu.findViewById(R.id.gridDenom);
        // Both items come from the server's menu_support reply.
        Waits.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Clears anything started during setup, so the next started activity is the one from the
        // click.
        shadowOf(menu).clearNextStartedActivities();

        android.view.View cell = grid.getAdapter().getView(1, null, grid); // the kind of screen it opens is data, not shown
        // The cell's tv_layout_view is hidden.
        assertEquals(android.view.View.GONE, cell.findViewById(R.id.tv_layout_view).getVisibility());
        grid.performItemClick(cell, 1, 1);
        assertEquals(GeneralList.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyMenuKeptFromAnEarlierReplyIsLoadedAgainFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
        AccountSession.logIn(context, server);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Stores a reply with an OK status and an empty message list under menu_support, as an
        // earlier load might have left it.
        app.misi2.QuestionStore.writeFile(context, "menu_support", "{\"status\":\"OK\",\"message\":[]}");

        Intent intent = new Intent(context, GeneralMenu.class).putExtra("data_menu", "menu_support");
        GeneralMenu menu = Robolectric.buildActivity(GeneralMenu.class, intent).setup().get();
        GridView grid = menu.findViewById(R.id.gridDenom);
        // Reaching two items shows the empty stored list was not used as the menu.
        Waits.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }
}
