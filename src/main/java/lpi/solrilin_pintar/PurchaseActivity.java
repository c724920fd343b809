/*
 * Runs the purchase flow in one activity: each load method sends an ApiClient request keyed by the
 * member's retail_id, and usually wholesaler_id, and swaps the fragment built from the reply into
 * purchase_main_frame. A request is bracketed by showLoadingFragment, which adds a loading screen
 * before sending and removes it in the callback. Replies are acted on only when their view equals
 * ApiClient.view; errors go to showErrorView or a dialog. Member, cart, page state and the
 * payment, loyalty and credit data from loadConfirmation are shared fields that later calls read,
 * and a fragment registered through setDataListener receives refreshed data instead of being
 * replaced.
 */
package lpi.solrilin_pintar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import app.admin.WholesalerListFragment;
import app.admin.ProcessOrderFragment;
import app.util.AssetLoader;
import app.checkout.SpinnerAdapter;
import app.delivery.AssignOrderFragment;
import app.delivery.DeliveryListFragment;
import app.dialog.ConfirmationDialog;
import app.dialog.InformationDialog;
import app.dialog.LoadingDialog;
import app.dialog.QrCodeDialog;
import app.dialog.SpinnerDialog;
import app.solrilin.api.ApiClient;
import app.solrilin.api.ForwardingHandlers;
import app.solrilin.api.JsonFileStorage;
import app.purchase.CartFragment;
import app.purchase.ErrorFragment;
import app.purchase.HomeFragment;
import app.purchase.LoadingFragment;
import app.purchase.OrderDetailFragment;
import app.purchase.PurchaseConfirmationFragment;
import app.purchase.PurchaseProductFragment;
import app.purchase.PurchaseRatingFragment;
import app.purchase.SelfieCaptureFragment;
import app.purchase.TransactionFragment;
import app.purchase.WholesalerFragment;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import cart.UserProfile;
import cart.CartStore;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import maintenance.MaintenanceChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pindialog.CreditPinDialog;

public class PurchaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, CreditPinDialog.PhotoCallback {
    private final int initialMode = 1;
    private final int secondMode = 2;
    private RelativeLayout cartLayout;
    private TextView cartBalloon;
    private DrawerLayout drawerLayout;
    /**
     * Names the fragment registered through setDataListener; loadHome, loadWholesalers and
     * loadOrders compare it with home, wholesaler and transaction to choose between handing data
     * to dataListener and building a new fragment. It starts as an empty string so those equals
     * calls never see null.
     */
    private String purchaseView;
    private LoadingDialog loadingDialog;
    /**
     * Created on first use by showProgressMessage and reused afterwards; the rating broadcast
     * receiver dismisses it when it is showing.
     */
    private QrCodeDialog progressDialog;
    /**
     * Holds is_view and messages; loadMainView replaces messages with the first wholesaler's
     * message array for page types 2 and 3, and fragments read the object through getPageState.
     */
    private JSONObject pageState;

    /**
     * Built by initMemberCart from the stored cart of the member's wholesaler; it stays null until
     * a reply that carries a member arrives, so updateCartBalloon and resetCart need it set first.
     */
    private CartStore cart;
    private Intent launchIntent;
    /**
     * Read from storage under suggestion_array in onCreate, exposed through getSuggestions and
     * written back in onPause.
     */
    private JSONArray suggestions;
    /**
     * address, payment, loyalty and creditPlafon are taken from the loadConfirmation reply and
     * handed on to SelfieCaptureFragment by loadCreditConfirmation.
     */
    private JSONObject address;
    private JSONObject payment;
    private JSONObject loyalty;
    private JSONObject advertisement;
    /**
     * Kept as the server's string; loadCreditConfirmation parses it with Long.parseLong, so it
     * must be set and hold a whole number before that call.
     */
    private String creditPlafon;
    private String needSelfie;
    /**
     * Set together with purchaseView by setDataListener; receives onSync from the overflow menu's
     * sync item and onData from loads that refresh a registered fragment.
     */
    private DataListener dataListener;
    private JSONObject extraData;
    private CreditPinDialog imagePicker;
    /**
     * Latest fix from the fused location provider, null until the first update or last-known
     * result arrives. Both confirmation loads stop with a GPS error while it is null.
     */
    private Location location;
    private LocationCallback locationCallback;
    /**
     * Static, so it is shared by every instance and replaced each time onCreate runs;
     * showInfoMessage and the info banner both go through it.
     */
    private static Handler infoHandler;
    /**
     * Filled in onCreate with the display size and exposed through getScreenSize.
     */
    private Point screenSize = new Point();
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause.
     */
    private BroadcastReceiver ratingReceiver;
    /**
     * Package-private; AuthCallback assigns it directly. It starts with only the stored merchant
     * id and is rebuilt from each reply that returns a member.
     */
    UserProfile member;

    /**
     * Lets the visible fragment take fresh data in place: onSync comes from the overflow menu,
     * onData from loadHome, loadWholesalers and loadOrders when purchaseView names that fragment.
     */
    public interface DataListener {
        void onSync();
        void onData(JSONObject result);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        new MaintenanceChecker(this).checkMaintenance();
        try {
            // location is null in a fresh instance, so this asks for permission or, when one is
            // already granted, starts updates right away.
            if (location == null) {
                requestLocationPermission();
            }
            purchaseView = "";
            // The member starts with only the merchant id read from stored data under idm; every
            // request sends member.getId() as retail_id until a reply supplies a full member.
            JSONObject merchantData = new JSONObject();
            merchantData.putOpt("id", MerchantHelper.getMerchantData(this, "idm"));
            pageState = new JSONObject();
            // is_view starts false and messages empty until loadMainView fills them.
            pageState.putOpt("is_view", false);
            pageState.putOpt("messages", new JSONArray());
            member = new UserProfile(merchantData);
            // A missing file gives null, and an empty array is used instead so getSuggestions
            // never returns null.
            JSONArray array = JsonFileStorage.readJsonArray(this, "suggestion_array");
            suggestions = array == null ? new JSONArray() : array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.gp_activity_purchase);
        Toolbar toolbar = (Toolbar) findViewById(R.id.purchase_toolbar);
        setSupportActionBar(toolbar);
        final TextView infoText = (TextView) findViewById(R.id.purchase_main_information);
        infoText.setVisibility(View.GONE);
        // Message 1 shows the show_info text in the banner and posts a task that sends message 2
        // one second later, which hides it again. For example a showInfoMessage call leaves its
        // text visible for about 1000 ms.
        infoHandler = ForwardingHandlers.createForwarder(new ForwardingHandlers.MessageListener() {
            @Override
            public void handleMessage(Message inputMessage) {
                switch (inputMessage.what) {
                    case 1:
                        if (inputMessage.getData() != null) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(inputMessage.getData().getString("show_info"));
                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 2;
                                    infoHandler.sendMessageDelayed(message, 1000);
                                }
                            };
                            infoHandler.post(task);
                        }
                        break;
                    case 2:
                        infoText.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // displayMetrics holds the screen size in pixels; the cart touch listener uses it to pin
        // the badge to the right edge and keep it within vertical bounds.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        cartBalloon = findViewById(R.id.cart_balloon);
        cartLayout = findViewById(R.id.cart_layout);
        // Returning true from onSingleTapUp makes onTouchEvent report a completed tap, which the
        // listener below uses to tell a tap from a drag.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        // A tap on the floating cart badge opens CartFragment on the back stack; other events drag
        // the badge and, on release, snap it to the right side.
        cartLayout.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    ApiClient.view = "";
                    CartFragment fragment = new CartFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, fragment, "cart").addToBackStack(null).commitAllowingStateLoss();
                    v.performClick();
                }
                else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Stores the offset between the badge's position and the finger, so
                            // moves keep the badge at the same point under the finger instead of
                            // jumping its corner there.
                            downX = v.getX() - event.getRawX();
                            downY = v.getY() - event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Duration 0 makes the badge follow each move event immediately.
                            v.animate().x(event.getRawX() + downX).y(event.getRawY() + downY).setDuration(0).start();
                            break;
                        case MotionEvent.ACTION_UP:
                            ViewPropertyAnimator viewPropertyAnimator;
                            // On release x is always widthPixels minus 140 and y is clamped to the
                            // range 20 to heightPixels minus 300. For example on a 1080 by 2000
                            // screen, a release that would leave the badge at y 1850 settles at x
                            // 940, y 1700 over 100 ms.
                            if (event.getRawY() + downY < 20) {
                                viewPropertyAnimator = v.animate().x(displayMetrics.widthPixels - 140).y(20);
                            } else {
                                if (event.getRawY() + downY > displayMetrics.heightPixels - 300) {
                                    viewPropertyAnimator = v.animate().x(displayMetrics.widthPixels - 140).y(displayMetrics.heightPixels - 300);
                                } else {
                                    viewPropertyAnimator = v.animate().x(displayMetrics.widthPixels - 140).y(event.getRawY() + downY);
                                }
                            }
                            viewPropertyAnimator
                                    .setDuration(100)
                                    .start();
                            break;
                        // Other actions, such as cancel, are not consumed.
                        default:
                            return false;
                    }
                }
                return true;
            }
        });
        // The badge stays hidden until a fragment calls updateCartVisibility.
        hideCartLayout();
        drawerLayout = (DrawerLayout) findViewById(R.id.purchase_drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.purchase_navigation);
        navigationView.setNavigationItemSelectedListener(this);
        // The custom action bar shows an overflow button whose menu is read from an asset file;
        // only the item with id sync acts, forwarding to dataListener when one is registered.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setCustomView(R.layout.my_action_bar);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            ImageView mView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.btn_home_overflow);
            mView.setVisibility(View.VISIBLE);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpinnerDialog spinnerDialog = new SpinnerDialog(PurchaseActivity.this);
                    spinnerDialog.setData(PurchaseActivity.this, "Opsi Menu", AssetLoader.loadJsonArray(PurchaseActivity.this, "solrilin_initial/gp_init_overflow_menu.json"), new SpinnerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(JSONObject item) {
                            spinnerDialog.dismiss();
                            switch (item.optString("id")) {
                                case "sync":
                                    if (dataListener != null) {
                                        dataListener.onSync();
                                    }
                                    break;
                            }
                        }
                    });
                    spinnerDialog.show();
                }
            });
        }
        // Without uri_action, the "purchase_view" extra picks the start screen, and a missing or
        // unknown value opens the main view. The drawer's solrilin entries start this activity with
        // these values.
        launchIntent = getIntent();
        if (!launchIntent.hasExtra("uri_action")) {
            if (launchIntent.getStringExtra("purchase_view") == null) {
                loadMainView();
            }
            else {
                switch (launchIntent.getStringExtra("purchase_view")) {
                    // purchase_confirm loads orders with is_confirm set and purchase_transaction
                    // loads them without it, both with an empty wholesaler id.
                    case "purchase_delivery":
                        loadAssignment();
                        break;
                    case "purchase_admin":
                        loadAdminMainView();
                        break;
                    case "purchase_confirm":
                        loadOrders("", true, null);
                        break;
                    case "purchase_transaction":
                        openOrderList("");
                        break;
                    default:
                        loadMainView();
                        break;
                }
            }
        }
        else {
            // A uri_action deep link is routed by its action query parameter: history_trx loads
            // confirmed orders for the given session, cart goes to loadCartDeepLink, and any other
            // action returns without starting a load. For example action=history_trx&session=s1
            // leads to loadOrders with an empty wholesaler id, is_confirm and wa_session s1.
            String wholesalerSession = null;
            Uri uri = Uri.parse(launchIntent.getStringExtra("uri_action"));
            if ("history_trx".equals(uri.getQueryParameter("action"))) {
                wholesalerSession = uri.getQueryParameter("session");
            }
            else if ("cart".equals(uri.getQueryParameter("action"))) {
                loadCartDeepLink();
                return;
            }
            else {
                return;
            }
            loadOrders("", true, wholesalerSession);
        }
    }

    /**
     * Only when neither fine nor coarse location is granted does it ask, with request code 1001,
     * showing an explanation dialog first when the system says one is due; the answer arrives in
     * onRequestPermissionsResult. With either permission already granted it starts updates
     * directly.
     */
    private void requestLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // 1. Jelaskan kenapa perlu izin
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Izin Lokasi Diperlukan");
                alertDialog.setMessage("Aplikasi ini memerlukan akses lokasi untuk memberikan informasi yang lebih tepat.");
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 2. Minta izin
                        ActivityCompat.requestPermissions(PurchaseActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                1001);
                    }
                });
                alertDialog.show();
            } else {
                // Kalau tidak perlu dijelaskan, langsung minta izin
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1001);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Asks for the admin main view; a matching reply with type_page 1 shows its result array in
     * WholesalerListFragment. The first showLoadingFragment adds the loading screen and the one in
     * each callback removes it, so other page types end with the loading screen gone and no new
     * fragment.
     */
    private void loadAdminMainView() {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", member.getId());
        ApiClient.send(this, "/admin/show/main_view", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                showLoadingFragment();
                if (ApiClient.view.equals(response.optString("view")) && response.optInt("type_page") == 1) {
                    WholesalerListFragment fragment = new WholesalerListFragment();
                    fragment.setWholesalers(response.optJSONArray("result"));
                    getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, fragment, "admin_wholesaler").addToBackStack(null).commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                showLoadingFragment();
                // Errors are shown only for the current view or for the view /unknown; others are
                // dropped once the loading screen is removed.
                if (ApiClient.view.equals(errorData.optString("view")) || errorData.optString("view").equals("/unknown")) {
                    showErrorView(errorData);
                }
            }
        });
    }

    /**
     * Rebuilds member and cart from a cart deep link. The session parameter of uri_action, or an
     * empty string, is sent; result.auth.member becomes the member and selects the stored cart,
     * whose items are then replaced with result.products and tagged with the session before
     * CartFragment is shown.
     */
    private void loadCartDeepLink() {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        Uri uri = Uri.parse(launchIntent.getStringExtra("uri_action"));
        map.put("retail_id", member.getId());
        map.put("session", uri.getQueryParameter("session") != null ? uri.getQueryParameter("session") : "");
        ApiClient.send(this, "/show/cart_deep_link", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject responseData) {
                showLoadingFragment();
                try {
                    member = new UserProfile(responseData
                            .optJSONObject("result")
                            .optJSONObject("auth")
                            .optJSONObject("member"));
                    // initMemberCart must run before the cart is filled, because it swaps in the
                    // cart stored for this member's wholesaler.
                    initMemberCart(responseData
                            .optJSONObject("result")
                            .optJSONObject("auth")
                            .optJSONObject("member"));
                    JSONArray products = responseData
                            .optJSONObject("result").optJSONArray("products");
                    updateCartBalloon();
                    getCart().setWaSession(uri.getQueryParameter("session"));
                    getCart().setCart(PurchaseActivity.this, products);
                    CartFragment cartFragment = new CartFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, cartFragment, "cart").addToBackStack(null).commitAllowingStateLoss();
                } catch (Exception e) {
                    // Any exception, such as a missing result or auth object, is only printed; the
                    // loading screen has already been removed and no cart screen is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                showLoadingFragment();
                if (ApiClient.view.equals(errorData.optString("view")) || errorData.optString("view").equals("/unknown")) {
                    showErrorView(errorData);
                }
            }
        });
    }

    /**
     * Chooses the delivery screen from the shape of result: an assignment key shows
     * DeliveryListFragment, an orders key shows AssignOrderFragment, and with neither the method
     * returns after the loading screen is gone. Both fragments get the whole result object.
     */
    private void loadAssignment() {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", member.getId());
        ApiClient.send(this, "/show/assignment", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                showLoadingFragment();
                if (ApiClient.view.equals(response.optString("view"))) {
                    Fragment fragment;
                    String tag;
                    if (response.optJSONObject("result").has("assignment")) {
                        DeliveryListFragment f = new DeliveryListFragment();
                        fragment = f;
                        tag = "delivery";
                        f.setOrderData(response.optJSONObject("result"));
                    }
                    else if (response.optJSONObject("result").has("orders")) {
                        AssignOrderFragment f = new AssignOrderFragment();
                        fragment = f;
                        tag = "order_assignment";
                        f.setData(response.optJSONObject("result"));
                    }
                    else {
                        return;
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                showLoadingFragment();
                if (ApiClient.view.equals(errorData.optString("view")) || errorData.optString("view").equals("/unknown")) {
                    showErrorView(errorData);
                }
            }
        });
    }

    /**
     * Its signature matches DialogInterface.OnClickListener so it can be passed as a method
     * reference; it opens this app's system details page, where location can be granted.
     */
    private void openAppSettings(DialogInterface dialog,int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Carts are stored per wholesaler under the key wholesaler_id followed by _cart_object, so a
     * member with wholesaler_id 42 reads 42_cart_object, the same key saveCart writes. A missing
     * file gives a new empty CartStore. The member is attached before the balloon is updated with
     * that cart's size.
     */
    final void initMemberCart(JSONObject member) {
        JSONObject cart = JsonFileStorage.readJsonObject(this, member.optString("wholesaler_id")+"_cart_object");
        if (cart == null) {
            this.cart = new CartStore();
        }
        else {
            this.cart = new CartStore(cart);
        }
        this.cart.setMember(member);
        updateCartBalloon();
    }

    /**
     * Shows the toast, opens LoginActivity and finishes this activity; no stored data is touched
     * here.
     */
    private void logout () {
        Toast toast = Toast.makeText(PurchaseActivity.this, "Logout Berhasil", Toast.LENGTH_SHORT);
        toast.show();
        Intent i = new Intent(PurchaseActivity.this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Requests high-accuracy fixes every 5 seconds and keeps the callback so onDestroy can remove
     * it. The callback stores the last non-null location of each batch, while getLastLocation
     * fills location sooner with the cached fix, which may be null. Callers reach it only once a
     * location permission is granted.
     */
    private void startLocationUpdates () {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000); // 5 detik
        locationRequest.setFastestInterval(5000); // 5 detik
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        PurchaseActivity.this.location = location;
                    }
                }
            }
        };
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, null);

        LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location1) {
                PurchaseActivity.this.location = location1;
            }
        });
    }

    /**
     * Shows the number of entries in the cart array, so two lines of the same product count as
     * two; cart must already be set by initMemberCart.
     */
    public void updateCartBalloon() {
        String cartSize = "" + getCart().getCart().length();
        cartBalloon.setText(cartSize);
    }

    /**
     * Public handler taking a View; it acts only for the btn_home view, returning to MainActivity
     * and finishing this activity.
     */
    public void Home(View v) {
        if (v.getId() == R.id.btn_home) {
            Intent i = new Intent(PurchaseActivity.this, lpi.myboss.MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Sends the map built by authenticateRetail and AccessCodeListenerImpl, with retail_id,
     * wholesaler_id and access_code, to /access/retail. On success the dialog closes and view, the
     * value given to authenticateRetail, picks the next step; on error a toast shows the message
     * and the dialog stays open for another try.
     */
    public void submitAccessCode(final Dialog dialog, HashMap<String, String> map, final String view) {
        setLoading(true);
        ApiClient.send(this, "/access/retail", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject responseData) {
                setLoading(false);
                dialog.dismiss();
                // purchase_view keeps the member and only sets the returned wholesaler_id before
                // loadHome; wholesaler takes a whole new member and its stored cart;
                // purchase_transaction opens the order list for the returned wholesaler. Any other
                // view only closes the dialog.
                switch (view) {
                    case "purchase_view":
                        member.setWholesalerId(responseData.optJSONObject("result").optString("wholesaler_id"));
                        loadHome();
                        break;
                    case "wholesaler":
                        member = new UserProfile(responseData.optJSONObject("result").optJSONObject("member"));
                        initMemberCart(responseData
                                .optJSONObject("result")
                                .optJSONObject("member"));
                        loadHome();
                        break;
                    case "purchase_transaction":
                        openOrderList(responseData.optJSONObject("result").optString("wholesaler_id"));
                        break;
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                setLoading(false);
                Toast.makeText(PurchaseActivity.this, errorData.optString("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public JSONObject getAdvertisement() {
        return advertisement;
    }

    public CartStore getCart() {
        return cart;
    }

    /**
     * A null wholesalerId is sent as an empty string. The map goes to AuthCallback, which adds
     * access_code to it if the server asks for a code, and view is carried through to
     * submitAccessCode.
     */
    public void authenticateRetail (final String view, String wholesalerId) {
        setLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", member.getId());
        map.put("wholesaler_id", wholesalerId == null ? "" : wholesalerId);
        ApiClient.send(this, "/auth/retail", map, new AuthCallback(this, map, view));
    }

    public Location getLocation() {
        return location;
    }

    public JSONObject getPageState() {
        return pageState;
    }

    /**
     * Shows the entry screen chosen by type_page: 1 lists wholesalers, 2 shows the home page and
     * stores the advertisement, 3 opens the product list at category INIT-3, and any other value
     * shows a not-found error. Types 2 and 3 also take member and cart from
     * additional_result.auth.member.
     */
    public void loadMainView() {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", member.getId());
        ApiClient.send(this, "/show/main_view", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject data) {
                showLoadingFragment();
                try {
                    if (ApiClient.view.equals(data.optString("view"))) {
                        switch (data.optInt("type_page")) {
                            case 1:
                                WholesalerFragment wholesaler = new WholesalerFragment();
                                wholesaler.setWholesalers(data.optJSONArray("result"));
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.purchase_main_frame, wholesaler, "wholesaler")
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                                break;
                            case 2:
                                advertisement = data.optJSONObject("advertisement");
                                // messages comes from the first wholesaler entry only; when that
                                // array is missing, putOpt does nothing and the previous messages
                                // stay.
                                pageState.putOpt("messages", data
                                        .optJSONObject("additional_result")
                                        .optJSONArray("wholesaler")
                                        .optJSONObject(0)
                                        .optJSONArray("message"));
                                member = new UserProfile(data
                                        .optJSONObject("additional_result")
                                        .optJSONObject("auth")
                                        .optJSONObject("member"));
                                initMemberCart(data
                                        .optJSONObject("additional_result")
                                        .optJSONObject("auth")
                                        .optJSONObject("member"));
                                HomeFragment homeFragment = new HomeFragment();
                                homeFragment.setProducts(data.optJSONArray("result"));
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.purchase_main_frame, homeFragment, "home")
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                                break;
                            case 3:
                                pageState.putOpt("messages", data.optJSONObject("additional_result").optJSONArray("wholesaler").optJSONObject(0).optJSONArray("message"));
                                member = new UserProfile(data
                                        .optJSONObject("additional_result")
                                        .optJSONObject("auth")
                                        .optJSONObject("member"));
                                initMemberCart(data
                                        .optJSONObject("additional_result")
                                        .optJSONObject("auth")
                                        .optJSONObject("member"));

                                PurchaseProductFragment productFragment = new PurchaseProductFragment();
                                // INIT-3 is the same starting category loadHome uses when the
                                // reply has no home section.
                                productFragment.setSelectedCategory("INIT-3");
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.purchase_main_frame, productFragment, "root_product")
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                                break;
                            default:
                                ErrorFragment errorFragment = new ErrorFragment();
                                errorFragment.setError(R.drawable.gp_ic_baseline_visibility_off, "Halaman Tidak Ditemukan!");
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.purchase_main_frame, errorFragment, "error")
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject data) {
                showLoadingFragment();
                if (ApiClient.view.equals(data.optString("view")) || data.optString("view").equals("/unknown")) {
                    showErrorView(data);
                }
            }
        });
    }

    /**
     * Fetches page 1 of up to 300 favourite products and appends them to the cart. is_new and
     * is_promo are sent as the text null, the category filters as empty JSON arrays and
     * isCategoryNeeded as 0. Progress is shown with the loading dialog rather than the loading
     * fragment, and success ends with a one-second info banner.
     */
    public void addFavoritesToCart() {
        setLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", getMember().getId());
        map.put("wholesaler_id", getMember().getWholesalerId());
        map.put("is_new", "null");
        map.put("is_promo", "null");
        map.put("is_favourite", "" + 1);
        map.put("page", "" + 1);
        map.put("size", "" + 300);
        map.put("cat_a", new JSONArray().toString());
        map.put("cat_b", new JSONArray().toString());
        map.put("cat_c", new JSONArray().toString());
        map.put("text", "");
        map.put("isCategoryNeeded", "" + 0);

        ApiClient.send(this, "/show/products", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject outputData) {
                JSONArray data;
                try {
                    data = outputData.optJSONObject("result").optJSONArray("product");
                    JSONArray currentCart = getCart().getCart();
                    // Products without unit levels are skipped. Each other product gets its first
                    // unit's id as unitID and quantity 1, and is added unless the cart already has
                    // an entry with the same product_id and flashsale_id. For example with P1 in
                    // the cart and no flash sale, P1 without a flash sale is skipped while P1 with
                    // flashsale_id F9 becomes a second line.
                    for (int i = 0; i < data.length() ; i++) {
                        if (data.optJSONObject(i).optJSONArray("unit_level").length() > 0) {
                            data.optJSONObject(i).putOpt("unitID", data.optJSONObject(i).optJSONArray("unit_level").optJSONObject(0).optString("id"));
                            data.optJSONObject(i).putOpt("quantity", 1);
                            boolean isNotAvailableProduct = true;
                            for (int j = 0; j < currentCart.length(); j++) {
                                if (currentCart.optJSONObject(j).optString("product_id").equals(data.optJSONObject(i).optString("product_id"))) {
                                    if (currentCart.optJSONObject(j).optString("flashsale_id").equals(data.optJSONObject(i).optString("flashsale_id"))) {
                                        isNotAvailableProduct = false;
                                        break;
                                    }
                                }
                            }
                            if (isNotAvailableProduct) {
                                // The fetched object itself is appended, carrying the unitID and
                                // quantity just set on it.
                                currentCart.put(data.optJSONObject(i));
                            }
                        }
                    }
                    // The balloon is refreshed and the cart written under its wholesaler key.
                    updateCartBalloon();
                    saveCart();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setLoading(false);
                showInfoMessage("Produk berhasil ditambahkan ke dalam keranjang");
            }

            @Override
            public void onError(JSONObject outputData) {
                setLoading(false);
                InformationDialog infoDialog = new InformationDialog(PurchaseActivity.this);
                infoDialog.showMessage(outputData.optString("message"), new InformationDialog.Callback() {
                    @Override
                    public void onClose() {

                    }
                });
                infoDialog.show();
            }
        });
    }

    public UserProfile getMember() {
        return member;
    }

    public JSONArray getSuggestions() {
        return suggestions;
    }

    /**
     * Loads the order list without is_confirm or wa_session; submitAccessCode also calls it once
     * access is granted.
     */
    public void openOrderList (final String wholesalerId) {
        loadOrders(wholesalerId, false, null);
    }

    /**
     * Requests the first 6 orders for the wholesaler with need_user 1; isOnline adds is_confirm 1,
     * and a non-null wa_session is sent as given.
     */
    public void loadOrders(final String wholesalerId, boolean isOnline, final String wa_session) {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("wholesaler_id", wholesalerId);
        map.put("retail_id", member.getId());
        map.put("need_user", "" + 1);
        map.put("page", "1");
        map.put("size", "6");
        if (wa_session != null) {
            map.put("wa_session", wa_session);
        }
        if (isOnline) {
            map.put("is_confirm", "1");
        }
        ApiClient.send(this, "/show/order", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject responseData) {
                Log.d("show/order", map.toString());
                showLoadingFragment();
                try {
                    // An array result is an order list. An object result is read as an
                    // authentication state: when is_authenticate is false the retail is
                    // authenticated with view purchase_transaction, which reopens this list once
                    // an access code is accepted. A missing result makes get throw JSONException,
                    // which is printed.
                    if (responseData.get("result") instanceof JSONArray) {
                        if (ApiClient.view.equals(responseData.optString("view"))) {
                            // A registered transaction fragment is refreshed in place; otherwise
                            // the reply's member replaces the current one and a new screen is
                            // built.
                            if (purchaseView.equals("transaction")) {
                                dataListener.onData(responseData);
                            }
                            else {
                                member = new UserProfile(responseData.optJSONObject("member"));
                                // With a session and at least one order, the first order opens
                                // directly in OrderDetailFragment together with the UserProfile
                                // object put under member; otherwise the whole reply goes to
                                // TransactionFragment.
                                if (wa_session != null && responseData.optJSONArray("result").length() > 0) {
                                    JSONObject data = new JSONObject();
                                    data.putOpt("member", member);
                                    data.putOpt("data", responseData.optJSONArray("result").optJSONObject(0));
                                    OrderDetailFragment fragment = new OrderDetailFragment();
                                    fragment.setData(data);
                                    getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, fragment, "transaction_detail").addToBackStack(null).commitAllowingStateLoss();
                                }
                                else {
                                    TransactionFragment fragment = new TransactionFragment();
                                    fragment.setData(responseData);
                                    getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, fragment, "transaction").addToBackStack(null).commitAllowingStateLoss();
                                }
                            }
                        }
                    }
                    else {
                        if (!responseData.optJSONObject("result").optBoolean("is_authenticate")) {
                            authenticateRetail("purchase_transaction", wholesalerId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                showLoadingFragment();
                // Every error is shown here, whatever its view.
                showErrorView(errorData);
            }
        });
    }

    /**
     * A registered wholesaler fragment gets the reply through onData; otherwise a new
     * WholesalerFragment replaces the current screen.
     */
    public void loadWholesalers() {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", member.getId());
        ApiClient.send(this, "/show/wholesaler", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject data) {
                showLoadingFragment();
                if (ApiClient.view.equals(data.optString("view"))) {
                    if (purchaseView.equals("wholesaler")) {
                        dataListener.onData(data);
                    }
                    else {
                        WholesalerFragment wholesaler = new WholesalerFragment();
                        wholesaler.setWholesalers(data.optJSONArray("result"));
                        getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, wholesaler, "wholesaler").addToBackStack(null).commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onError(JSONObject data) {
                showLoadingFragment();
                if (ApiClient.view.equals(data.optString("view")) || data.optString("view").equals("/unknown")) {
                    showErrorView(data);
                }
            }
        });
    }

    /**
     * Most drawer entries open another activity, and several also finish this one; the solrilin
     * entries start a new PurchaseActivity with a purchase_view extra that onCreate reads.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        boolean dialogShown = false;
        JSONObject homeData = new JSONObject();
        try {
            // homeData is used only by the top-up and transfer checks; when it cannot be read a
            // dialog says so and handling continues with an empty object.
            homeData = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e) {
            final AlertDialog jiDialog = new AlertDialog.Builder(PurchaseActivity.this).create();
            jiDialog.setCancelable(false);
            jiDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            jiDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
            jiDialog.show();
        }
        if (item.getItemId() == R.id.nav_home) {
            Intent i = new Intent(PurchaseActivity.this, lpi.myboss.MainActivity.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_profile) {
            Intent i = new Intent(PurchaseActivity.this, lpi.myboss.Setting.UserAccount.UserAccount.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_notif) {
            Intent i = new Intent(PurchaseActivity.this, Notifications.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_doc) {
            Intent i = new Intent(PurchaseActivity.this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_ksp) {
            Intent i = new Intent(PurchaseActivity.this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_favorite) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_pengaturan) {
            Intent i = new Intent(PurchaseActivity.this, Setting.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_topup) {
            try {
                // Top-up depends on status_upgrade of the first CUSTOMER entry, compared ignoring
                // case, so Approved matches: approved opens TopupVirtualAccount, proses shows an
                // info dialog, reject offers to start an upgrade through UserAccountUpdate, and
                // any other value opens top-up. Each dialog uses pesan_upgrade as its text when
                // present, else a fixed message.
                if (JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(PurchaseActivity.this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                } else {
                    if (JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(PurchaseActivity.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog alertDialogReject = new AlertDialog.Builder(PurchaseActivity.this).create();
                            alertDialogReject.setCancelable(false);
                            alertDialogReject.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialogReject.setMessage(JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alertDialogReject.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alertDialogReject.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(PurchaseActivity.this, UserAccountUpdate.class);
                                            intent.putExtra("tipe", "" + (0));
                                            intent.putExtra("title", "Pengajuan Upgrade");
                                            intent.putExtra("description", "-");
                                            intent.putExtra("req_data", "0");
                                            startActivity(intent);
                                        }
                                    });
                            alertDialogReject.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialogReject.show();
                            dialogShown = true;
                        } else {
                            Intent i = new Intent(PurchaseActivity.this, TopupVirtualAccount.class);
                            i.putExtra("jenis_data", "manual_topup");
                            startActivity(i);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the lookup, such as a missing CUSTOMER entry, opens top-up.
                Intent i = new Intent(PurchaseActivity.this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // The activity is finished only when no dialog was shown, since finishing would take
            // the dialog with it.
            if (!dialogShown) finish();

        } else if (item.getItemId() == R.id.nav_transfer) {

            try {
                // Same status check as for top-up, leading to TransferMenu.
                if (JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(PurchaseActivity.this, TransferMenu.class);
                    startActivity(i);
                } else {
                    if (JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(PurchaseActivity.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog alertDialogReject = new AlertDialog.Builder(PurchaseActivity.this).create();
                            alertDialogReject.setCancelable(false);
                            alertDialogReject.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialogReject.setMessage(JsonFileUtil.findDetailArray(PurchaseActivity.this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alertDialogReject.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alertDialogReject.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(PurchaseActivity.this, UserAccountUpdate.class);
                                            intent.putExtra("tipe", "" + (0));
                                            intent.putExtra("title", "Pengajuan Upgrade");
                                            intent.putExtra("description", "-");
                                            intent.putExtra("req_data", "0");
                                            startActivity(intent);
                                        }
                                    });
                            alertDialogReject.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialogReject.show();
                            dialogShown = true;
                        } else {
                            Intent i = new Intent(PurchaseActivity.this, TransferMenu.class);
                            startActivity(i);
                        }
                    }
                }
            } catch (Exception e) {
                Intent i = new Intent(PurchaseActivity.this, TransferMenu.class);
                startActivity(i);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (item.getItemId() == R.id.nav_transaksi) {
            Intent i = new Intent(PurchaseActivity.this, RiwayatTPTransaksi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_mutasi) {
            Intent i = new Intent(PurchaseActivity.this, RiwayatTPMutasi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_mutasi_point) {
            // Opens the point history with tipe POINT DISPLAY and data_point point_dsp and leaves
            // this activity running.
            Intent i = new Intent(PurchaseActivity.this, RewardPointMutasi.class);
            i.putExtra("tipe", "POINT DISPLAY");
            i.putExtra("data_point", "point_dsp");
            startActivity(i);
        } else if (item.getItemId() == R.id.nav_pricelist) {
            Intent i = new Intent(PurchaseActivity.this, PriceList.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_deptrans) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_solrilin_transaksi) {
            // A new PurchaseActivity starts on top of this one; onCreate maps purchase_transaction
            // to openOrderList, purchase_delivery to loadAssignment, purchase_confirm to
            // loadOrders with is_confirm, and purchase_admin to loadAdminMainView.
            Intent i = new Intent(PurchaseActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_transaction");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (item.getItemId() == R.id.nav_solrilin_delivery) {
            Intent i = new Intent(PurchaseActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (item.getItemId() == R.id.nav_solrilin_confirm_chat) {
            Intent i = new Intent(PurchaseActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (item.getItemId() == R.id.nav_pesanan) {
            Intent i = new Intent(PurchaseActivity.this, DaftarOrder.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_solrilin_admin) {
            Intent i = new Intent(PurchaseActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_admin");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (item.getItemId() == R.id.nav_check) {
            Intent i = new Intent(PurchaseActivity.this, RiwayatCheckStatus.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_agent) {
            Intent i = new Intent(PurchaseActivity.this, AgentMaps.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_faq) {
            Intent i = new Intent(PurchaseActivity.this, Support.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.logout) {
            // Logout is confirmed in a dialog first; the drawer closes while the dialog stays.
            AlertDialog.Builder alertDialog;
            alertDialog = new AlertDialog.Builder(PurchaseActivity.this);
            alertDialog.setCancelable(true);
            alertDialog.setMessage("Apakah anda yakin logout dari aplikasi?").setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog1, int which) {
                    logout();
                }
            });
            alertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Closes the drawer for every item, including those that closed it already; returning true
        // marks the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    public Point getScreenSize() {
        return screenSize;
    }

    public void hideCartLayout() {
        cartLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the camera only when some app can handle the capture intent; the thumbnail comes back
     * in onActivityResult.
     */
    @Override
    public void onTakePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1); // Request code 1 for taking photo
        }
    }

    public void onImageCaptured(Bitmap bitmap) {
        if (imagePicker != null) {
            imagePicker.setPhoto(bitmap);
        }
    }

    /**
     * Clears the session and replaces the items with an empty array; cart must be set.
     */
    public void resetCart() {
        cart.setWaSession("");
        cart.setCart(this, new JSONArray());
    }

    /**
     * Requests the order summary for a bundle when idBundle is non-null, otherwise for the given
     * products, which must then be non-null, together with the cart's member.
     */
    public void loadConfirmation (final String idBundle, final JSONArray products) {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", getMember().getId());
        map.put("wholesaler_id", getMember().getWholesalerId());
        if (idBundle != null) {
            map.put("id_bundle", idBundle);
        }
        else {
            map.put("products", products.toString());
        }
        map.put("member", getCart().getMember().toString());
        ApiClient.send(this, "/show/confirmation", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject responseData) {
                showLoadingFragment();
                Log.d("outputRequestConfirm", responseData.toString());
                try {
                    // Without a location fix the reply is dropped and the GPS message reaches the
                    // error screen through the catch below.
                    if (getLocation() == null) {
                        throw new Exception("Anda perlu mengaktifkan GPS untuk melanjutkan proses belanja!");
                    }
                    if (ApiClient.view.equals(responseData.optString("view"))) {
                        JSONObject outputData = responseData.optJSONObject("result");
                        Log.d("ADAPTER_KREDIT", " PurchaseActivity productsData RAW " + outputData.optJSONArray("products").toString());
                        // Only a non-bundle reply replaces the cart with the server's product list
                        // and saves it; a bundle order leaves the cart unchanged.
                        if (outputData.optJSONObject("additional").isNull("id_bundle")) {
                            getCart().setCart(PurchaseActivity.this, outputData.optJSONArray("products"));
                            updateCartBalloon();
                            saveCart();
                        }
                        // address, payment, loyalty and credit_plafon are both kept in fields for
                        // loadCreditConfirmation and copied into the result under new keys before
                        // it reaches PurchaseConfirmationFragment.
                        JSONObject addressData = new JSONObject();
                        addressData.putOpt("description", getCart().getMember().optString("address"));
                        address = addressData;
                        outputData.putOpt("address", addressData);
                        outputData.putOpt("payments", outputData.optJSONObject("payment"));
                        payment = outputData.optJSONObject("payment");
                        outputData.putOpt("loyalty", outputData.optJSONObject("member").optJSONObject("loyalty"));
                        loyalty = outputData.optJSONObject("member").optJSONObject("loyalty");
                        outputData.putOpt("credit_plafon", outputData.optJSONObject("member").optString("credit_plafon"));
                        creditPlafon = outputData.optJSONObject("member").optString("credit_plafon");
                        // notification gets the message text; when message is null, putOpt with a
                        // null value leaves notification unset.
                        if (responseData.optJSONObject("result").isNull("message")) {
                            outputData.putOpt("notification", null);
                        }
                        else {
                            outputData.putOpt("notification", outputData.optString("message"));
                        }
                        PurchaseConfirmationFragment purchaseConfirmationFragment = new PurchaseConfirmationFragment();
                        purchaseConfirmationFragment.setOrderData(outputData);
                        // commit is used, so an IllegalStateException from committing after state
                        // saving falls into the catch below.
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.purchase_main_frame, purchaseConfirmationFragment, "confirmation")
                                .addToBackStack(null)
                                .commit();
                    }
                } catch (Exception e) {
                    // Any exception, including the GPS check, is wrapped in a message object for
                    // showErrorView.
                    try {
                        JSONObject exc = new JSONObject();
                        exc.putOpt("message", e.getMessage());
                        showErrorView(exc);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Errors for the current view or /unknown are shown in a dialog after the loading
            // screen is removed.
            @Override
            public void onError(JSONObject errorData) {
                showLoadingFragment();
                if (ApiClient.view.equals(errorData.optString("view")) || errorData.optString("view").equals("/unknown")) {
                    InformationDialog infoDialog = new InformationDialog(PurchaseActivity.this);
                    infoDialog.showMessage(errorData.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    infoDialog.show();
                }
            }
        });
    }

    /**
     * Second confirmation step for credit payment. It needs loadConfirmation to have set
     * creditPlafon, payment, loyalty and address, and totalPurchasePrice must be a whole-number
     * string, since both are parsed with Long.parseLong before the request; a parse failure throws
     * out of this method.
     */
    @SuppressLint("LongLogTag")
    public void loadCreditConfirmation (final String idBundle,
                                        final JSONArray products,
                                        final JSONObject shippingData,
                                        final JSONObject dataVoucher,
                                        final String total_ongkir_pengiriman,
                                        final Boolean enabledKgokirKredit,
                                        final String voucherKode,
                                        final String totalPurchasePrice,
                                        final String totalHugaProduk,
                                        final String payment_selected_id
    ) {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", getMember().getId());
        map.put("wholesaler_id", getMember().getWholesalerId());
        if (idBundle != null) {
            map.put("id_bundle", idBundle);
        }
        else {
            map.put("products", products.toString());
        }
        map.put("total_product_price", totalHugaProduk);
        map.put("total_purchase_price", totalPurchasePrice);
        map.put("confirmation_payment_id", payment_selected_id);
        map.put("member", getCart().getMember().toString());
        // credit_plafon_used is capped at the credit limit: with a limit of 500000 and a total of
        // 750000 the difference is -250000, so 500000 is sent; with a total of 300000 the total
        // itself is sent.
        long plafon_sisa = Long.parseLong(creditPlafon) - Long.parseLong(totalPurchasePrice);
        Log.d("temprice", String.valueOf(plafon_sisa));
        Log.d("temprice", totalPurchasePrice);

        if (plafon_sisa < 0) {
            map.put("credit_plafon_used", String.valueOf(creditPlafon));
        } else {
            map.put("credit_plafon_used", totalPurchasePrice);
        }
        Log.d("requestConfirmationDataKredit", map.toString());
        ApiClient.send(this, "/show/confirmation/kredit", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject responseData) {
                showLoadingFragment();
                try {
                    Log.d("ADAPTER_KREDIT", " requestConfirmationDataKredit response " +  responseData.toString());
                    if (getLocation() == null) {
                        throw new Exception("Anda perlu mengaktifkan GPS untuk melanjutkan proses belanja!");
                    }
                    if (ApiClient.view.equals(responseData.optString("view"))) {
                        JSONObject confirmationData = responseData.optJSONObject("result");
                        Log.d("ADAPTER_KREDIT", " confirmationData " + confirmationData.toString());
                        // The voucher data is attached to the result and need_selfie is stored
                        // before the values kept from loadConfirmation are passed on to
                        // SelfieCaptureFragment.
                        confirmationData.putOpt("data_voucher", dataVoucher);
                        PurchaseActivity.this.needSelfie = confirmationData.optString("need_selfie");
                        SelfieCaptureFragment selfieCaptureFragment = new SelfieCaptureFragment();
                        selfieCaptureFragment.setData(confirmationData,
                                payment,
                                loyalty,
                                creditPlafon,
                                extraData,
                                address, shippingData,
                                total_ongkir_pengiriman,
                                enabledKgokirKredit,
                                voucherKode,
                                totalPurchasePrice,
                                needSelfie);
                        // The selfie screen uses the tag confirmation too, so updateCartVisibility
                        // keeps the cart badge hidden on it.
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.purchase_main_frame, selfieCaptureFragment, "confirmation")
                                .addToBackStack(null)
                                .commit();
                    }
                } catch (Exception e) {
                    try {
                        JSONObject exc = new JSONObject();
                        exc.putOpt("message", e.getMessage());
                        showErrorView(exc);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                Log.d("ADAPTER_KREDIT", " requestConfirmationDataKredit errorData "+ errorData.toString());
                showLoadingFragment();
                if (ApiClient.view.equals(errorData.optString("view")) || errorData.optString("view").equals("/unknown")) {
                    InformationDialog infoDialog = new InformationDialog(PurchaseActivity.this);
                    infoDialog.showMessage(errorData.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    infoDialog.show();
                }
            }
        });
    }

    /**
     * Loads the home screen for the member's wholesaler. A null reply or a null result becomes an
     * error fragment with the standard message; otherwise result is a list of view sections.
     */
    public void loadHome() {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("wholesaler_id", getMember().getWholesalerId());
        map.put("retail_id", getMember().getId());
        ApiClient.send(this, "/show/home", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                showLoadingFragment();
                try {
                    if (response == null) {
                        throw new Exception(getResources().getString(R.string.gp_error_message_a));
                    }
                    if (ApiClient.view.equals(response.optString("view"))) {
                        if (response.isNull("result")) {
                            throw new Exception(getResources().getString(R.string.gp_error_message_a));
                        } else {
                            JSONArray viewData = response.optJSONArray("result");
                            boolean has_home_view = false;
                            // A home screen exists when any section has type_view 1 or 2; for
                            // example types 3 and 1 give the home screen, types 3 and 4 give the
                            // product list at INIT-3.
                            for (int i = 0; i < viewData.length(); i++) {
                                if (viewData.optJSONObject(i).optInt("type_view") == 1 || viewData.optJSONObject(i).optInt("type_view") == 2) {
                                    has_home_view = true;
                                    break;
                                }
                            }
                            // advertisement is stored before the branch, so it is updated
                            // whichever screen is shown.
                            advertisement = response.optJSONObject("advertisement");
                            if (has_home_view) {
                                // A registered home fragment is refreshed through onData instead
                                // of being replaced.
                                if (purchaseView.equals("home")) {
                                    dataListener.onData(response);
                                }
                                else {
                                    HomeFragment f = new HomeFragment();
                                    f.setProducts(viewData);
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.purchase_main_frame, f, "home")
                                            .addToBackStack(null)
                                            .commitAllowingStateLoss();
                                }
                            }
                            else {
                                PurchaseProductFragment productFragment = new PurchaseProductFragment();
                                productFragment.setSelectedCategory("INIT-3");
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.purchase_main_frame, productFragment, "root_product")
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Every exception, including the ones thrown above, ends on an error fragment
                    // showing its message.
                    e.printStackTrace();
                    ErrorFragment errorFragment = new ErrorFragment();
                    errorFragment.setError(R.drawable.gp_ic_sad, e.getMessage());
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.purchase_main_frame, errorFragment, "error")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                showLoadingFragment();
                if (ApiClient.view.equals(errorData.optString("view")) || errorData.optString("view").equals("/unknown")) {
                    showErrorView(errorData);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the camera request the thumbnail bitmap from the data extra goes to imagePicker, is
        // returned to the caller under image with RESULT_OK, and this activity finishes. Other
        // results are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (imagePicker != null) {
                imagePicker.setPhoto(bitmap);
            }
            onImageCaptured(bitmap);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("image", bitmap);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Resets ApiClient.view to default_view before deciding. With more than one back-stack entry,
     * back goes through at once unless the home fragment is visible, or the product root is
     * visible and no home fragment exists; in those cases a dialog asks whether to cancel
     * shopping. With one entry or none the activity finishes.
     */
    @Override
    public void onBackPressed() {
        ApiClient.view = "default_view";
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            boolean backAllowed = false;
            HomeFragment f = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
            if (f == null || !f.isVisible()) {
                backAllowed = true;
            }
            PurchaseProductFragment c = (PurchaseProductFragment) getSupportFragmentManager().findFragmentByTag("root_product");
            // A visible product root is cleared first in either case.
            if (c != null && c.isVisible()) {
                c.clearFragments();
                if (f == null) {
                    backAllowed = false;
                }
            }
            final WholesalerFragment wholesaler = (WholesalerFragment) getSupportFragmentManager().findFragmentByTag("wholesaler");
            if (backAllowed) {
                super.onBackPressed();
            }
            else {
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(this);
                confirmationDialog.setMessage("Apakah anda yakin ingin membatalkan proses belanja anda?", new ConfirmationDialog.Callback() {
                    @Override
                    public void onDenied() {

                    }

                    @Override
                    public void onParent() {

                    }

                    // Confirming finishes the activity when no wholesaler fragment exists and
                    // otherwise goes back one entry.
                    @Override
                    public void onNext() {
                        if (wholesaler == null) {
                            PurchaseActivity.super.finish();
                        }
                        else {
                            PurchaseActivity.super.onBackPressed();
                        }
                    }
                });
                confirmationDialog.show();
            }
        }
        else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the updates started by startLocationUpdates; the callback is null when they were
        // never started.
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings opens the drawer; other items go to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume. Suggestions are written here so changes made
        // while the screen was active are kept.
        unregisterReceiver(ratingReceiver);
        if (suggestions != null)
            JsonFileStorage.writeFile(this, "suggestion_array", suggestions.toString());
    }

    /**
     * Code 1001 matches requestLocationPermission. Updates start when fine or coarse location is
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // grantResults follows the requested order, fine then coarse, so either one granted is
            // enough. On denial, a false rationale answer, as after a permanent denial, leads to a
            // dialog that can open app settings; otherwise a toast is shown.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                startLocationUpdates();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    new AlertDialog.Builder(this)
                            .setTitle("Izin Diperlukan")
                            .setMessage("Aplikasi ini memerlukan izin lokasi untuk berfungsi dengan baik. Silakan aktifkan izin di pengaturan aplikasi.")
                            .setPositiveButton("Pengaturan", PurchaseActivity.this::openAppSettings)
                            .setNegativeButton("Tutup", null)
                            .create()
                            .show();

                } else {
                    Toast.makeText(this, "Izin lokasi ditolak. Tidak dapat melanjutkan.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A broadcast with action android.intent.rating and a message extra carries a transaction
        // code: it closes the progress dialog if showing and opens the rating screen. From Android
        // 13 the receiver is registered as not exported, so other apps' broadcasts do not reach
        // it.
        IntentFilter intentFilter = new IntentFilter("android.intent.rating");
        ratingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("message")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    PurchaseRatingFragment fragment = new PurchaseRatingFragment();
                    fragment.setTransactionCode(intent.getStringExtra("message"));
                    getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, fragment, "action_rating").addToBackStack(null).commitAllowingStateLoss();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ratingReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(ratingReceiver, intentFilter);
        }
    }

    /**
     * Writes the cart under the same wholesaler key initMemberCart reads; does nothing while cart
     * is null.
     */
    public void saveCart() {
        if (cart != null) {
            JsonFileStorage.writeFile(this, cart.getMember().optString("wholesaler_id")+"_cart_object", cart.getJson().toString());
        }
    }

    /**
     * A fragment registers itself with the view name that loadHome, loadWholesalers and loadOrders
     * check: home, wholesaler or transaction.
     */
    public void setDataListener (DataListener listener, String view) {
        this.dataListener = listener;
        this.purchaseView = view;
    }

    /**
     * One QrCodeDialog is created on the first call and reused, with its content replaced on each
     * call.
     */
    public void showProgressMessage (String content) {
        if (progressDialog == null) {
            progressDialog = new QrCodeDialog(this);
        }
        progressDialog.setContent(content);
        progressDialog.show();
    }

    /**
     * The confirmation tag is used by both PurchaseConfirmationFragment and SelfieCaptureFragment,
     * so the badge stays hidden on either.
     */
    public void updateCartVisibility() {
        if (getSupportFragmentManager().findFragmentByTag("confirmation") != null && getSupportFragmentManager().findFragmentByTag("confirmation").isVisible()) {
            // The cart stays hidden while the confirmation screen is shown
        }
        else {
            cartLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps at most one loading dialog: an earlier one is dismissed before a new non-cancelable
     * one is added, and commitAllowingStateLoss lets this run from a callback after state saving.
     * Calls come in pairs, true before a request and false in its callbacks.
     */
    public void setLoading(boolean isVisible) {
        if (isVisible) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            loadingDialog = new LoadingDialog();
            loadingDialog.setCancelable(false);
            fragmentTransaction.add(loadingDialog, "loading_dialog").commitAllowingStateLoss();
        }
        else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The whole data object goes to the error fragment along with its message, and the error
     * screen goes on the back stack.
     */
    public void showErrorView(JSONObject data) {
        ErrorFragment err = new ErrorFragment();
        err.setErrorWithResult(R.drawable.gp_ic_sad, data.optString("message"), data);
        getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, err, "error").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Posts to infoHandler a message with code 1 and the text under show_info; the handler shows
     * it and hides it one second later.
     */
    public void showInfoMessage(final String info) {
        Runnable r = new Runnable(){
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("show_info", info);
                Message message = new Message();
                message.what = 1;
                message.setData(bundle);
                infoHandler.sendMessage(message);
            }
        };
        infoHandler.post(r);
    }

    /**
     * Toggles the loading screen: when a fragment tagged loading exists it is reset, removed and
     * its back-stack entry popped; otherwise a new one replaces the main frame with its own
     * back-stack entry. Load methods therefore call it once before sending and once in each
     * callback. After the state is saved it does nothing.
     */
    public void showLoadingFragment() {
        if (!getSupportFragmentManager().isStateSaved()) {
            LoadingFragment loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag("loading");
            if (loadingFragment != null) {
                loadingFragment.reset();
                getSupportFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
                getSupportFragmentManager().popBackStack();
            }
            else {
                loadingFragment = new LoadingFragment();
                loadingFragment.cancel();
                getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, loadingFragment,  "loading").addToBackStack(null).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Opens the processing screen for one order object: its retail_id, wholesaler_id and id, sent
     * as order_no, plus device 1. The order's tag is copied into the result before it goes to
     * ProcessOrderFragment.
     */
    public void loadOrderProcess (final JSONObject a) {
        showLoadingFragment();
        HashMap<String, String> map = new HashMap<>();
        map.put("retail_id", a.optString("retail_id"));
        map.put("wholesaler_id", a.optString("wholesaler_id"));
        map.put("order_no", a.optString("id"));
        map.put("device", "1");
        ApiClient.send(this, "/show/process", map, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                showLoadingFragment();
                try {
                    if (ApiClient.view.equals(response.optString("view"))) {
                        response.optJSONObject("result").putOpt("tag", a.optString("tag"));
                        ProcessOrderFragment processOrderFragment = new ProcessOrderFragment();
                        processOrderFragment.setOrder(response.optJSONObject("result"));
                        getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, processOrderFragment, "admin_process").addToBackStack(null).commitAllowingStateLoss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                showLoadingFragment();
                if (ApiClient.view.equals(errorData.optString("view")) || errorData.optString("view").equals("/unknown")) {
                    showErrorView(errorData);
                }
            }
        });
    }
}
