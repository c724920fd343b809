/*
 * Drives the notification screens under Robolectric through the push library's entry points. A
 * received notification must appear as one row in the Notifications list, and tapping that row
 * must open ShowNotif with its title and body. A notification row, once opened, must keep its read
 * background after a rebind. Opening a mission notification while ChangeDevice is shown must start
 * RewardMisiFoto.
 */
package lpi.myboss.Notif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.Login.ChangeDevice;
import lpi.myboss.R;
import lpi.myboss.Reward.MisiFoto.RewardMisiFoto;
import notifications.NotificationAdapter;
import notifications.NotificationItem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotifListTest {
    @Test
    public void receivedNotificationIsListedAndShown() throws Exception {
        // The last argument is null, so only the id, title and body are given; the single row
        // expected below comes from this one notification.
        OneSignal.notificationReceived(RuntimeEnvironment.getApplication(),
                new OSNotification("n-1", "Promo Pulsa", "Diskon pulsa 10% hari ini", null));

        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The row built for position 0 keeps its denom view hidden (GONE) for this plain message.
        assertEquals(android.view.View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.denom).getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The started intent is kept and fed to ShowNotif below, so the title extra checked here
        // is the one ShowNotif receives.
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals("Promo Pulsa", show.getStringExtra("title"));

        ShowNotif shown = Robolectric.buildActivity(ShowNotif.class, show).setup().get();
        // ShowNotif, built from that same intent, must show the body text in notif_message.
        assertEquals("Diskon pulsa 10% hari ini", ((TextView) shown.findViewById(R.id.notif_message)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOpenedNotificationStaysReadWhenItsRowIsBoundAgain() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // a phone starts it with the app
        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        // The single item starts with IsEnable "TRUE", the state the variable names unread.
        NotificationItem unread = new NotificationItem();
        unread.setNotifId("n-1");
        unread.setTitle("Promo Pulsa");
        unread.setBody("Diskon pulsa 10% hari ini");
        unread.setDate("2026-12-16 10:00:00");
        unread.setIsEnable("TRUE");
        // Java will not cast directly between Adapter types with different type arguments, so the
        // cast goes through Adapter<?>. The unchecked raw ViewHolder form then lets the test call
        // createViewHolder and bindViewHolder itself.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) (RecyclerView.Adapter<?>)
                new NotificationAdapter(screen, new java.util.ArrayList<>(java.util.Collections.singletonList(unread)));
        // A bare FrameLayout serves as parent and 0 as view type; no RecyclerView lays this row
        // out, so each bind is done by hand.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new android.widget.FrameLayout(screen), 0);
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.card_view_notif_item).performClick(); // opened, so read
        adapter.bindViewHolder(row, 0); // the rebind its notifyDataSetChanged asks for
        // Passes only if the second bind still picks the whitemoremore color resource for the card
        // background.
        assertEquals(R.color.whitemoremore, shadowOf(row.itemView.findViewById(R.id.card_view_notif_item).getBackground()).getCreatedFromResId());
    }

    @Test
    public void openingAMissionNotificationOpensTheMissions() throws Exception {
        StubServer.start();
        ChangeDevice screen = Robolectric.buildActivity(ChangeDevice.class).setup().get();
        OneSignal.notificationOpened(new OSNotification("n-2", "Misi Foto Baru", "Ambil foto etalase", null));
        // The target is read from ChangeDevice's shadow, so the mission screen must be started
        // from that screen.
        assertEquals(RewardMisiFoto.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
