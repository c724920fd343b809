package lpi.myboss.Setting.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.R;
import lpi.myboss.Setting.NorekList;
import stubserver.StubServer;
import testsupport.AccountSession;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    private UserAccount screen;
    private ListView options;

    @Before
    public void setUp() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start());
        screen = Robolectric.buildActivity(UserAccount.class).setup().get();
        options = screen.findViewById(R.id.list_options);
    }

    private Intent open(int row) {
        options.performItemClick(options.getAdapter().getView(row, null, options), row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachOptionOpensItsScreen() {
        assertEquals(13, options.getAdapter().getCount());
        Intent shop = open(2);
        assertEquals(UserAccountUpdate.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("tipe"));
        assertEquals("12", open(4).getStringExtra("tipe"));
        assertEquals("3", open(5).getStringExtra("tipe"));
        assertEquals(NorekList.class.getName(), open(8).getComponent().getClassName());
    }
}
