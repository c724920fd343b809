/*
 * Tests the home screen against a StubServer, with a merchant already logged in through
 * AccountSession in setUp. The tests cover the profile header built from login extras and the
 * master-data sync a login triggers, together with its effect on buying airtime. They also cover
 * the sync's cursors and an error reply, a new balance when home returns, menu entries and ads,
 * and session expiry. Logout from two places and the nearest-agent list complete the set. Results
 * are observed through started intents, dialogs, and count queries on the local database.
 */
package lpi.myboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import lpi.myboss.Login.LoginActivity;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Phone;
import testsupport.Waits;

/** The home screen: the profile header, the home data file, session expiry and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        Phone.prepare(RuntimeEnvironment.getApplication());
        AccountSession.logIn(context, server);
    }

    @Test
    public void showsTheProfileAndKeepsTheHomeData() {
        // Text extras are encrypted with MerchantHelper, as a login sends them; the balance stays
        // plain.
        android.content.Intent login = new android.content.Intent(context, MainActivity.class).putExtra("cekData", "1")
                .putExtra("resName", MerchantHelper.encryptString(context, "Toko Uji"))
                .putExtra("resNoHp", MerchantHelper.encryptString(context, AccountSession.PHONE)).putExtra("resBalance", "1000000")
                .putExtra("resPassword", MerchantHelper.encryptString(context, "sandi baru"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        assertEquals("Toko Uji", ((TextView) home.findViewById(R.id.main_name)).getText().toString());
        assertEquals(AccountSession.PHONE, ((TextView) home.findViewById(R.id.main_phone)).getText().toString());
        // The raw 1000000 is shown with a Rp. prefix and commas between thousands.
        assertEquals("Rp. 1,000,000", ((TextView) home.findViewById(R.id.main_balance)).getText().toString());
        assertEquals("sandi baru", MerchantHelper.getDatabaseString(home, "password")); // what the password change compares with
        // The home data file appears only after setup has returned, so the test waits for it
        // instead of reading it at once.
        Waits.until(() -> JsonFileUtil.readJsonFile(home, "home_internal") != null);
    }

    @Test
    public void aLoginSyncsTheServersMasterDataSoTheNumbersProductsAreListed() {
        // The product_update extra set to OK is what makes home start the master-data sync.
        android.content.Intent login = new android.content.Intent(context, MainActivity.class).putExtra("product_update", "OK");
        Robolectric.buildActivity(MainActivity.class, login).setup();
        // The sync counts as done once a PDAM bill product is in the database and both product
        // storage files are non-empty.
        Waits.until(() -> count("tabel_tagihan_product WHERE display_product LIKE '%PDAM%'") > 0
                && app.util2.ProductStorage.load(context, "promo_file").length() > 0 && app.util2.ProductStorage.load(context, "product_file").length() > 0);
        assertEquals(1, count("tabel_master_provider WHERE kode_provider = 'TSEL' AND nama_provider = 'Telkomsel'"));
        assertEquals(1, count("tabel_tagihan_product WHERE kode_product = 'PAMBDG' AND kode_provider = 'PDAM' AND tipe_product = 'tagihan_pdam' AND is_enabled = 'TRUE'"));

        // the number's provider lists its airtime, bought at the price the server charges: no call to synchronize
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        lpi.myboss.IsiPls.ProductPulsa.TrxPulsa trx = lpi.myboss.IsiPls.PrepaidFlow.choose("pulsa", app.pulsa.PulsaFragment.class, "081234567890");
        android.content.Intent toProses = lpi.myboss.IsiPls.PrepaidFlow.confirm(lpi.myboss.IsiPls.Pulsa.isiPlsPlsKonfirmasi.class,
                lpi.myboss.Tagihan.BillFlow.next(trx, "isiPlsPlsKonfirmasi"), false, "prosesPulsa");
        lpi.myboss.IsiPls.Pulsa.prosesPulsa buying = lpi.myboss.IsiPls.PrepaidFlow.buy(lpi.myboss.IsiPls.Pulsa.prosesPulsa.class, toProses);
        // The balance falls from 1,000,000 by the 6,100 price checked below: 1000000 − 6100 =
        // 993900.
        assertEquals(993900L, server.state.get("balance"));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog at all also passes; only the synchronize prompt fails it.
        assertTrue(last == null || !"Silahkan Synchronize Data".equals(String.valueOf(shadowOf(last).getMessage())));
        assertEquals(1, count("tabel_master_product WHERE kode_product = 'TSELP5' AND harga = 'Rp. 6,100'"));
    }

    @Test
    public void aLoginSyncWhoseBillProductsAreRefusedClosesItsLoading() {
        // The bill products' reply is replaced with an ERR status and an empty message, so the
        // sync takes its error path.
        server.on("/api/v1/product/tagihan/filter", call -> StubServer.Reply.json("{\"status\":\"ERR\",\"message\":[]}"));
        Robolectric.buildActivity(MainActivity.class, new android.content.Intent(context, MainActivity.class).putExtra("product_update", "OK")).setup();
        // the loading the sync showed is gone once the bill products' reply is in
        Waits.until(() -> !server.callsTo("/api/v1/product/tagihan/filter").isEmpty()
                && org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
    }

    @Test
    public void theProductSyncClosesTheCursorOfEachItem() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MerchantHelper sync = new MerchantHelper(home);
        // The cursors are filled only after the call returns, so their fields are polled.
        sync.syncMasterData(false);
        // the bill products come last, after the products and their prefixes
        Waits.until(() -> org.robolectric.util.ReflectionHelpers.getField(sync, "tagihanCursor") != null);
        for (String field : new String[]{"productCursor", "prefixCursor", "tagihanCursor"}) {
            // The field name is the assertion message, so a failing run names the cursor left
            // open.
            assertTrue(field, org.robolectric.util.ReflectionHelpers.<android.database.Cursor>getField(sync, field).isClosed());
        }
    }

    /**
     * Callers pass a table followed by its WHERE clause. Each call opens the readable database
     * through a new DatabaseHelper.
     */
    private long count(String tableAndWhere) {
        return android.database.DatabaseUtils.longForQuery(new jd.DatabaseHelper(context).getReadableDatabase(),
                "SELECT COUNT(*) FROM " + tableAndWhere, null);
    }

    @Test
    public void theBalanceIsAskedAfreshWhenHomeComesBack() {
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView balance = home.get().findViewById(R.id.main_balance);
        Waits.until(() -> "Rp. 1,000,000".equals(balance.getText().toString()));
        server.state.put("balance", 750000L); // a payment made on another screen
        // Moving through pause, stop, restart, start and resume brings home back to the front,
        // which must ask the server for the balance again.
        home.pause().stop().restart().start().resume();
        Waits.until(() -> "Rp. 750,000".equals(balance.getText().toString()));
        assertEquals(1, count("tabel_setting WHERE kode = 'saldo' AND text1 = '750000'")); // the row the other screens' headers show
    }

    @Test
    public void profilUsahaAndPromoOpenWithTheExtrasTheirScreensRead() {
        android.content.Intent profile = testsupport.HomeMenu.tap("Profil Usaha", lpi.myboss.Setting.MerchantProfileGov.class);
        // The extra holds the four-letter string null, not a missing value.
        assertEquals("null", profile.getStringExtra("kodepos")); // the postal code the login stored
        Robolectric.buildActivity(lpi.myboss.Setting.MerchantProfileGov.class, profile).setup();
        android.content.Intent promo = testsupport.HomeMenu.tap("Promo", lpi.myboss.DaimajiaSlider.AdsSlider.class);
        lpi.myboss.DaimajiaSlider.AdsSlider ad = Robolectric.buildActivity(lpi.myboss.DaimajiaSlider.AdsSlider.class, promo).setup().get();
        assertEquals("Promo Pulsa", ((TextView) ad.findViewById(R.id.adsJudul)).getText().toString());
        // The back button finishes the ad screen.
        ad.findViewById(R.id.btn_back).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void anAdWithoutItsRowOpensNoLink() {
        android.content.Intent promo = new android.content.Intent(context, lpi.myboss.DaimajiaSlider.AdsSlider.class).putExtra("slide_judul", "Promo Lama");
        lpi.myboss.DaimajiaSlider.AdsSlider ad = Robolectric.buildActivity(lpi.myboss.DaimajiaSlider.AdsSlider.class, promo).setup().get();
        // With only a title and no matching row, the detail link starts nothing.
        ad.findViewById(R.id.tvDetail).performClick();
        assertEquals(null, shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        // A session time long past makes the next home build treat the session as expired.
        context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit().putString("merchantSessionTime", "2020-01-01 00:00:00").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Home also finishes itself, so it does not stay below the login.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLogoutFromProfilLeavesNoHomeBelowTheLogin() {
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Toko Uji", ((TextView) home.get().findViewById(R.id.main_name)).getText().toString()); // the merchant's home is open
        assertTrue(!home.get().isFinishing());
        // Home is paused and stopped so that the profile screen is in front, as after navigating
        // to it.
        home.pause().stop();
        lpi.myboss.Setting.UserAccount.UserAccount profil = Robolectric.buildActivity(lpi.myboss.Setting.UserAccount.UserAccount.class).setup().get();
        profil.findViewById(R.id.btn_logout).performClick();
        // Clicking the confirmation's positive button is what carries out the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(profil::isFinishing);
        android.content.Intent toLogin = shadowOf(profil).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // the phone closes every screen below the login, so the next merchant's login and Back never reach this home
        assertTrue((toLogin.getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void agenTerdekatListsTheNearestAgentFirstWithItsDistance() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting nav_agent starts AgentMaps, and the intent it starts builds that screen below.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_agent));
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the rows' photos
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.17);
        here.setLongitude(106.82);
        // The last known GPS location is set before AgentMaps is built, so the screen can read a
        // position to measure distances from.
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        lpi.myboss.AgentList.AgentMaps agents = Robolectric.buildActivity(lpi.myboss.AgentList.AgentMaps.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        android.widget.ListView list = agents.findViewById(R.id.list_agent);
        Waits.until(() -> list.getAdapter() != null);
        app.util2.AgentItem first = (app.util2.AgentItem) list.getAdapter().getItem(0);
        // The nearest agent comes first; its name and distance text are joined with a space.
        assertEquals("Agen Juanda 1.0 km", first.getFullName() + " " + first.getDistance());
    }

    @Test
    public void logoutEndsTheSession() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting logout only opens the confirmation; the session ends when its positive button
        // is clicked.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.logout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apakah anda yakin logout dari aplikasi?", String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // After logout, msst holds the string NULL instead of a timestamp.
        assertEquals("NULL", MerchantHelper.getMerchantData(home, "msst"));
    }
}
