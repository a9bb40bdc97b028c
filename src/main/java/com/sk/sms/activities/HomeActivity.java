/*
 * Runs the home screen: rotating advertisement banners for the selected region, a footer message,
 * and buttons that open other screens. Access to those screens is gated by the screen-access
 * string from the stored login details and by the guest flag. Banner URLs are fetched from the
 * server when a network is available and stored per city code in preferences. setBannerAdapter
 * reads them back from there and restarts one shared Timer, which posts page changes to the main
 * thread every 8 seconds. Offline carts of three types (distributor, product, company) are counted
 * through CartOrm. The counts set the pending-orders icon and, when the screen is created online,
 * lead to an offer to resend them through three services.
 */
package com.sk.sms.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.adapter.BannerPagerAdapter;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.handler.RequestPermissionHandler;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.OrderDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.services.DistributorWisePlaceOrderService;
import com.sk.sms.services.ManualSyncService;
import com.sk.sms.services.PlaceOrderService;
import com.sk.sms.services.ProductWisePlaceOrderService;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeActivity extends Activity {

    private static final String TAG = "HomeActivity";
    private LinearLayout llBannerIndicator;
    private TextView messageTextview;
    /**
     * Screen-access string taken once from the login details in init. The module buttons test it
     * with a plain substring search such as contains("Place Order").
     */
    private String screenNames = "";
    private ImageButton iBtnLogout, iBtnRefresh, iBtnPendingOrder, iBtnMenu;
    private ViewPager vpBanners;
    private BannerPagerAdapter adapter;
    /**
     * Banner URLs for the current region. When none are stored it holds the single placeholder
     * "null", so a size above one means there are several real banners.
     */
    private Set<String> urlSet;
    private SmsPreferences preferences;
    /**
     * Read from the intent extra before init runs. For guests it hides the logout and
     * pending-order buttons, skips the pending-cart checks and blocks error reporting, but it also
     * opens product search without a screen-access check.
     */
    private boolean isGuestUser = false;
    /**
     * Builder kept between showDialog calls; each call overwrites its title, message and buttons.
     */
    private AlertDialog.Builder dialog;
    ProgressDialog progressDialog;
    /**
     * Only receives permission results because onRequestPermissionsResult forwards them to it.
     */
    private RequestPermissionHandler mRequestPermissionHandler;
    private LinearLayout llTopActions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation before the layout is inflated: slide in from the right, slide
        // the previous screen out to the left.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.activity_home);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must be read before init, which uses the flag to choose the logout button's visibility.
        isGuestUser = getIntent().getBooleanExtra("IS_GUEST_USER", false);
        init();
        // Offers a resend only when online, logged in as a non-guest, and at least one cart type
        // has offline pending carts. Each isOrdersPending call is a separate database query.
        if (Utils.isNetworkAvailable(this) && !isGuestUser && (isOrdersPending(CartDao.CartType.DISTRIBUTOR.toString()) || isOrdersPending(CartDao.CartType.PRODUCT.toString()) || isOrdersPending(CartDao.CartType.COMPANY.toString())))
            showDialog("Confrmation", "It seems you are now connected to the internet. Do you want to resend your pending order?");
    }

    /**
     * Shows the banners already stored for the selected city, without touching the network.
     */
    private void getAdvertiseDataOffline() {
        setBannerAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True lets the swipe timer post page changes. onPause clears it and
        // onResume and onRestart set it again, so the timer keeps running but does nothing while
        // the screen is hidden.
        isAutoSwipeOn = true;
        // Both branches load banners the same way. The first branch also records the selected city
        // code as the base region, so the next resume for the same city takes the else branch.
        if (!(preferences.getSelectedRegion().getCityCode()).equalsIgnoreCase(
                (preferences.getBaseRegionId()))) {
            if (Utils.isNetworkAvailable(this))
                getAdvertiseDataOnline();
            else
                getAdvertiseDataOffline();
            preferences.setBaseRegionId(preferences.getSelectedRegion().getCityCode());
        } else {
            if (Utils.isNetworkAvailable(this))
                getAdvertiseDataOnline();
            else
                getAdvertiseDataOffline();
        }
        // Pending-order icon: outline when none of the three cart types has pending carts, filled
        // when any has. Because this runs on every resume, the icon is refreshed after returning
        // from PendingOrdersActivity.
        if (!isGuestUser) {
            if (!isOrdersPending(CartDao.CartType.DISTRIBUTOR.toString()) && !isOrdersPending(CartDao.CartType.PRODUCT.toString()) && !isOrdersPending(CartDao.CartType.COMPANY.toString())) {
                iBtnPendingOrder.setVisibility(View.VISIBLE);
                iBtnPendingOrder.setBackgroundResource(R.drawable.ic_pending_order);
            } else {
                iBtnPendingOrder.setVisibility(View.VISIBLE);
                iBtnPendingOrder.setBackgroundResource(R.drawable.ic_pending_order_filled);
            }
        } else
            iBtnPendingOrder.setVisibility(View.GONE);
    }

    private void init() {
        // Created here so updateIndicator and setBannerAdapter never see a null set.
        urlSet = new HashSet<String>();
        preferences = new SmsPreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        // Read once, so access changes take effect only when the activity is recreated.
        screenNames = preferences.getLoginDetails().getScreenIds();
        messageTextview = (TextView) findViewById(R.id.home_activity_bottom_text_message_textView);
        messageTextview.setSelected(true);
        messageTextview.setText(preferences.getFooterText());
        iBtnLogout = (ImageButton) findViewById(R.id.iBtnLogout);
        iBtnRefresh = (ImageButton) findViewById(R.id.iBtnRefresh);
        iBtnPendingOrder = (ImageButton) findViewById(R.id.iBtnPendingOrder);
        iBtnMenu = (ImageButton) findViewById(R.id.iBtnMenu);
        vpBanners = (ViewPager) findViewById(R.id.vpBanners);
        llTopActions = (LinearLayout) findViewById(R.id.llTopActions);
        mRequestPermissionHandler = new RequestPermissionHandler();
        llTopActions.setVisibility(View.VISIBLE);
        iBtnMenu.setVisibility(View.VISIBLE);
        // Keeps currentPage in step with manual swipes, so the timer moves on from the page the
        // user chose rather than from its own count.
        vpBanners.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        llBannerIndicator = (LinearLayout) findViewById(R.id.llBannerIndicator);
        if (isGuestUser)
            iBtnLogout.setVisibility(View.GONE);
        else
            iBtnLogout.setVisibility(View.VISIBLE);
        // The manual refresh button exists only when offline sync is allowed in preferences.
        if (preferences.isOfflineSyncAllowed())
            iBtnRefresh.setVisibility(View.VISIBLE);
        else
            iBtnRefresh.setVisibility(View.GONE);
        iBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutMessage();
            }
        });
        iBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        iBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HomeActivity.this)) {
                    // Checks whether ManualSyncService is already running, so a second tap only
                    // shows a toast instead of sending another start request.
                    if (!Utils.isServiceRunning(HomeActivity.this, ManualSyncService.class)) {
                        Intent serviceIntent = new Intent(HomeActivity.this, ManualSyncService.class);
                        startService(serviceIntent);
                        Toast.makeText(HomeActivity.this, "Manual sync process is started in background.", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(HomeActivity.this, "Manual sync process is already running in background.", Toast.LENGTH_LONG).show();
                } else
                    Utils.showErrorMessage(HomeActivity.this, "SMS", "It seems you are not connected to the internet.", "Dismiss");
            }
        });
        iBtnPendingOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, PendingOrdersActivity.class);
                startActivity(intent);
            }
        });
        // At this point the pending-order button still has its layout visibility, because onResume
        // sets it only later. The action bar is hidden only if all three buttons are hidden.
        if (iBtnLogout.getVisibility() == View.VISIBLE || iBtnPendingOrder.getVisibility() == View.VISIBLE || iBtnRefresh.getVisibility() == View.VISIBLE)
            llTopActions.setVisibility(View.VISIBLE);
        else
            llTopActions.setVisibility(View.GONE);
        // Runs on every creation of the activity, so the permission prompt can appear again after
        // recreation if the permissions were refused.
        handleDevicePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the handler so that its listener receives onSuccess or onFailed.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void handleDevicePermission() {
        // Requests five permissions together under request code 123. Both callbacks are empty, so
        // the screen works the same whether or not the permissions are granted.
        mRequestPermissionHandler.requestPermission(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE
        }, 123, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                //we have the permission
            }

            @Override
            public void onFailed() {
                //we do not have the permission.
            }
        });
    }


    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        popup.show();
        // The listener is set after show(), which still works because item clicks arrive later.
        // Unknown item ids return false, so the click is reported as unhandled.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_order_list:
                        Log.e(TAG, "onMenuItemClick: Order List");
                        openOrderListActivity();
                        return true;
                    // The favourites item opens the product-distributor favourites screen.
                    case R.id.action_fav_prod:
                        openFavProdDistListActivity();
                        return true;
                    case R.id.action_bussiness_glance:
                        Log.e(TAG, "onMenuItemClick: Bussiness Glance");
                        showBussinessGlance();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }


    private void openOrderListActivity() {
        Intent intent = new Intent(HomeActivity.this, NewOrderListActivity.class);
        startActivity(intent);
    }

    private void openFavProdListActivity() {
        Intent intent = new Intent(HomeActivity.this, NewFavProductActivity.class);
        startActivity(intent);
    }

    private void openFavProdDistListActivity() {
        Intent intent = new Intent(HomeActivity.this, NewFavProdDistActivity.class);
        startActivity(intent);
    }

    private void setBannerAdapter() {
        // The footer text is applied through runOnUiThread, so it reaches the main thread
        // whichever thread calls this method.
        runOnUiThread(new Runnable() {
            public void run() {
                messageTextview.setText(preferences.getFooterText());
            }
        });
        urlSet = preferences.getAdvertiseUrls(preferences.getSelectedRegion().getCityCode());
        // The placeholder gives the adapter one page when nothing is stored. updateIndicator then
        // draws no dots, since the set size is one.
        if (urlSet.size() == 0)
            urlSet.add("null");
        adapter = new BannerPagerAdapter(this, urlSet, 1);
        vpBanners.setAdapter(adapter);
        updateIndicator(0);
        // A freshly set adapter starts at page 0, so the auto-swipe restarts from the first
        // banner.
        currentPage = vpBanners.getCurrentItem();
        Update = new Runnable() {
            public void run() {
                // Moves the shared counter one page on and wraps it. With 3 banners, currentPage 3
                // is reset to 0 before the call.
                currentPage++;
                if (adapter.getCount() == currentPage) {
                    currentPage = 0;
                }
                vpBanners.setCurrentItem(currentPage, true);
            }
        };
        isAutoSwipeOn = true;
        // Only one auto-swipe timer may run at a time
        if (swipeTimer != null)
            swipeTimer.cancel();
        swipeTimer = new Timer();
        // TimerTask runs on the timer's own thread, so it only posts Update to handler, which runs
        // it on the main thread where the pager may be changed. The first post comes after 8000 ms
        // and then every 8000 ms.
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (isAutoSwipeOn)
                    handler.post(Update);
            }
        }, 8000, 8000);
    }

    /**
     * Page counter shared by the page-change listener and Update. Both run on the main thread.
     */
    int currentPage;
    Runnable Update;
    Timer swipeTimer;
    /**
     * Created during construction on the main thread, so Runnables posted to it run there.
     */
    final android.os.Handler handler = new android.os.Handler();
    /**
     * Read on the timer thread on every tick. It starts false and is set true by setBannerAdapter
     * and the lifecycle methods.
     */
    boolean isAutoSwipeOn = false;

    @Override
    protected void onPause() {
        super.onPause();
        isAutoSwipeOn = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isAutoSwipeOn = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no further Update posts reach a destroyed activity.
        if (swipeTimer != null)
            swipeTimer.cancel();
    }

    /**
     * The public signature with a View parameter fits an android:onClick handler in a layout.
     * Guests get no exception here: they need "Place Order" in the access string like everyone
     * else.
     */
    public void placeOrder(View v) {
        // Only measures and logs the screen size; it has no effect on navigation.
        getScreenSize();
        if (screenNames.contains("Place Order")) {
            Intent intent = new Intent(HomeActivity.this,
                    PlaceOrderActivity.class);
            startActivity(intent);
        } else
            Toast.makeText(HomeActivity.this,
                    "You donot have access to this module. Please contact administrator.", Toast.LENGTH_SHORT).show();

    }

    public void productSearch(View v) {
        // Guests may always search products, whatever the access string says.
        if (screenNames.contains("Product Search") || isGuestUser) {
            Intent intent = new Intent(HomeActivity.this,
                    ProductSearchHomeActivity.class);
            startActivity(intent);
        } else
            Toast.makeText(HomeActivity.this,
                    "You donot have access to this module. Please contact administrator.", Toast.LENGTH_SHORT).show();


    }

    public void reportError(View v) {
        // Only the guest flag decides access; the access string is not consulted.
        if (!isGuestUser) {
            Intent intent = new Intent(HomeActivity.this,
                    ReportErrorActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(HomeActivity.this,
                    "You donot have access to this module. Please contact administrator.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation. The activity finishes only if
        // the user answers Yes.
        showMessage();
    }

    public void showLogoutMessage() {
        new AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Clears the cache and the logged-in flag before going to login.
                                // CLEAR_TOP with NEW_TASK brings LoginActivity to the front, and
                                // finish removes this screen as well.
                                Utils.clearCache(HomeActivity.this);
                                preferences.setIsLoggedIn(false);
                                Intent backIntent = new Intent(HomeActivity.this,
                                        LoginActivity.class);
                                backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(backIntent);
                                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                finish();
                            }

                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            // An empty listener: the AlertDialog button dismisses the dialog by
                            // itself.
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }).show();

    }

    /**
     * Always shows the same fixed message; no report data is loaded.
     */
    public void showBussinessGlance() {
        new AlertDialog.Builder(this)
                .setTitle("SMS")
                .setMessage("No Report Found")
                .setNegativeButton("Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }).show();

    }

    public void showMessage() {
        new AlertDialog.Builder(this)
                .setTitle("Smart")
                .setMessage("Do you want to quit?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }).show();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void getScreenSize() {
        // Any exception is caught and printed, so placeOrder carries on to its access check even
        // if measuring fails.
        try {
            int width = 0;
            int height = 0;
            WindowManager w = getWindowManager();

            // HONEYCOMB_MR2 is the first level with Display.getSize. Older devices use the
            // deprecated getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                w.getDefaultDisplay().getSize(size);
                width = size.x;
                height = size.y;
            } else {
                Display d = w.getDefaultDisplay();
                width = d.getWidth();
                height = d.getHeight();
            }

            Log.d("", "*****Main Activity");
            Log.d("", "*****Screen Height " + height);
            Log.d("", "*****Screen Width " + width);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the dots from scratch on each call. The number of dots comes from adapter.getCount
     * and the position picks the filled one, so three banners at position 1 give unfilled, filled,
     * unfilled. Sizes are raw pixels: 22 by 22 with a 5-pixel left margin.
     */
    private void updateIndicator(int position) {
        llBannerIndicator.removeAllViews();
        // Tested against urlSet rather than the adapter, so the single "null" placeholder page
        // shows no dots.
        if (urlSet.size() > 1) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ImageView view = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        22, 22);
                params.leftMargin = 5;
                view.setLayoutParams(params);
                if (i == position) {
                    view.setBackgroundResource(R.drawable.shape_indicator_fill);
                } else {
                    view.setBackgroundResource(R.drawable.shape_indicator_unfill);
                }
                llBannerIndicator.addView(view);
            }
        }
    }

    private void getAdvertiseDataOnline() {
        // Builds the request from the advertisement URL for the selected city; the transfer starts
        // only when execute is called.
        GetDataTransfer advertiseDataTransfer = new GetDataTransfer(Urls.getAdvertisementUrl(preferences
                .getSelectedRegion().getCityCode()), new DataTransferProgress() {

            @Override
            public void onSuccess(JSONObject object) {
                if (object != null) {
                    try {
                        // A HashSet collapses duplicate banner URLs and does not keep the Banner1
                        // to Banner10 order.
                        urlSet = new HashSet<String>();
                        // If the response lacks GetAdvertisementResult, obj is null and the next
                        // optString call throws. The catch below then leaves the stored banners
                        // and footer unchanged.
                        JSONObject obj = object
                                .optJSONObject("GetAdvertisementResult");
                        String url1 = obj.optString("Banner1");
                        String url2 = obj.optString("Banner2");
                        String url3 = obj.optString("Banner3");
                        String url4 = obj.optString("Banner4");
                        String url5 = obj.optString("Banner5");
                        String url6 = obj.optString("Banner6");
                        String url7 = obj.optString("Banner7");
                        String url8 = obj.optString("Banner8");
                        String url9 = obj.optString("Banner9");
                        String url10 = obj.optString("Banner10");

                        String footerText = obj.optString("FooterMessage");

                        // An empty or missing footer message falls back to the app's string
                        // resource before it is stored.
                        if (Utils.isEmpty(footerText)) {
                            footerText = getResources().getString(R.string.message_text);
                        }
                        preferences.setFooterText(footerText);

                        if (!Utils.isEmpty(url1))
                            urlSet.add(url1);
                        if (!Utils.isEmpty(url2))
                            urlSet.add(url2);
                        if (!Utils.isEmpty(url3))
                            urlSet.add(url3);
                        if (!Utils.isEmpty(url4))
                            urlSet.add(url4);
                        if (!Utils.isEmpty(url5))
                            urlSet.add(url5);
                        if (!Utils.isEmpty(url6))
                            urlSet.add(url6);
                        if (!Utils.isEmpty(url7))
                            urlSet.add(url7);
                        if (!Utils.isEmpty(url8))
                            urlSet.add(url8);
                        if (!Utils.isEmpty(url9))
                            urlSet.add(url9);
                        if (!Utils.isEmpty(url10))
                            urlSet.add(url10);
                        // Stores the set even when it is empty. setBannerAdapter reads it back
                        // from preferences and then adds the "null" placeholder.
                        preferences.setAdvertiseUrls(urlSet, preferences
                                .getSelectedRegion().getCityCode());
                        setBannerAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // Errors and cancellation are ignored, so on failure the pager keeps whatever adapter
            // it already had.
            @Override
            public void onError(ErrorDao error) {

            }

            @Override
            public void onCancel() {

            }
        });
        advertiseDataTransfer.execute();
    }

    private boolean isOrdersPending(String cartType) {
        boolean isPending = false;
        try {
            ArrayList<CartDao> cartList = new ArrayList<>();
            // Asks CartOrm for this user's carts of the given type that are marked OFFLINE in
            // OrderDao.Field. The cast expects the result to be an ArrayList.
            cartList = (ArrayList<CartDao>) new CartOrm(this).getPendingCartDetails(preferences.getUserId(), OrderDao.Field.OFFLINE.toString(), cartType);
            Log.d(cartType + "", "Pending orders => " + cartList.size());
            // Any exception, including a failed cast or query, leaves isPending false, so the cart
            // type counts as having nothing pending.
            if (cartList.size() > 0)
                isPending = true;
            else
                isPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPending;
    }

    private void showDialog(String title, String message) {
        if (dialog == null)
            dialog = new AlertDialog.Builder(HomeActivity.this);
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton("Send Now",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    // Checks the network again and each cart type separately,
                                    // because either may have changed while the dialog was open.
                                    // Each type with pending carts starts its own service, flagged
                                    // as coming from offline mode.
                                    if (Utils.isNetworkAvailable(HomeActivity.this)) {
                                        if (isOrdersPending(CartDao.CartType.DISTRIBUTOR.toString())) {
                                            Log.d("", "Distributor order is pending");
                                            Intent intent = new Intent(HomeActivity.this, DistributorWisePlaceOrderService.class);
                                            intent.putExtra("IS_FROM_OFFLINE_MODE", true);
                                            startService(intent);
                                        }
                                        if (isOrdersPending(CartDao.CartType.PRODUCT.toString())) {
                                            Log.d("", "Product order is pending");
                                            Intent intent = new Intent(HomeActivity.this, ProductWisePlaceOrderService.class);
                                            intent.putExtra("IS_FROM_OFFLINE_MODE", true);
                                            startService(intent);
                                        }
                                        if (isOrdersPending(CartDao.CartType.COMPANY.toString())) {
                                            Log.d("", "Company order is pending");
                                            Intent intent = new Intent(HomeActivity.this, PlaceOrderService.class);
                                            intent.putExtra("IS_FROM_OFFLINE_MODE", true);
                                            startService(intent);
                                        }
                                        // Switches to the outline icon and reports success as soon
                                        // as the services are started, without waiting for them to
                                        // finish.
                                        iBtnPendingOrder.setVisibility(View.VISIBLE);
                                        iBtnPendingOrder.setBackgroundResource(R.drawable.ic_pending_order);
                                        Toast.makeText(HomeActivity.this, "Your order is processed.", Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(HomeActivity.this, "It seems you are not connected to the internet. Please check your internet connection and try again later.", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs on success, on failure and when offline, so the dialog
                                    // always closes after Send Now.
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton("Send Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });

        if (dialog != null) {
            // A new AlertDialog is created on each call. Not showing it while the activity is
            // finishing avoids attaching a window to an activity that is going away.
            AlertDialog alert = dialog.create();
            if (alert != null) {
                if (!alert.isShowing() && !isFinishing())
                    alert.show();
            }
        }
    }


}
