/*
 * Drives the retailer's ordering flows under Robolectric: logging in, picking distributors,
 * products and companies on the place-order tabs, editing carts, and checking out through the
 * three order services. StandIns is started once for the class and records each sent order and its
 * uploaded file; the tests read those records back. Helpers write cart lines for user "101"
 * straight into the database so most tests can skip the search screens. The network is switched
 * through the ConnectivityManager shadow so that checkouts become pending orders. Robolectric only
 * records started services, so runService builds the requested service itself and waits for its
 * toast and for it to stop itself.
 */
package com.sk.sms;

import static com.sk.sms.AppDriver.loginAsRetailer;
import static com.sk.sms.AppDriver.startNext;
import static com.sk.sms.AppDriver.storedOffers;
import static com.sk.sms.AppDriver.waitFor;
import static com.sk.sms.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.sms.activities.HomeActivity;
import com.sk.sms.activities.NewOrderListActivity;
import com.sk.sms.activities.PendingOrdersActivity;
import com.sk.sms.activities.PlaceOrderActivity;
import com.sk.sms.activities.ProductInfoListActivity;
import com.sk.sms.activities.ReportErrorActivity;
import com.sk.sms.activities.ViewCartActivity;
import com.sk.sms.customcomponents.TabsViewpager;
import com.sk.sms.fragments.CompanyFragment;
import com.sk.sms.fragments.DistributorFragment;
import com.sk.sms.fragments.ProductFragment;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.OrderDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.OrderSerialOrm;
import com.sk.sms.services.DistributorWisePlaceOrderService;
import com.sk.sms.services.PlaceOrderService;
import com.sk.sms.services.ProductWisePlaceOrderService;
import com.sk.sms.utility.SmsPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Set;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OrderingJobsTest {

    /**
     * Read after a distributor is picked, to check which distributor id the screen stored.
     */
    private final SmsPreferences preferences = new SmsPreferences(RuntimeEnvironment.getApplication());

    /**
     * Started once for the class rather than per test; tests that count orders take the count
     * before acting and compare the difference.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void freshDatabase() {
        AppDriver.freshDatabase();
    }

    @After
    public void closeScreens() {
        AppDriver.closeScreens();
    }

    /**
     * Logs in as a retailer, taps the place-order tile on home and returns the activity that tap
     * started.
     */
    private static PlaceOrderActivity placeOrder() throws Exception {
        HomeActivity home = loginAsRetailer();
        home.findViewById(R.id.home_activity_place_order_layout).performClick();
        return startNext(home);
    }

    /**
     * Returns the view of the first attached fragment of the given class, and fails at once when
     * that tab's fragment is absent instead of returning null.
     */
    private static View page(PlaceOrderActivity placeOrder, Class<?> type) {
        for (Fragment fragment : placeOrder.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Types into a search field and taps the row whose text starts with the given words. */
    private static void search(View page, int field, int list, int rowText, String text, String row) throws Exception {
        ((EditText) page.findViewById(field)).setText(text);
        // Results arrive asynchronously, so the wait covers visibility, an adapter and at least
        // one row before any rows are built.
        final ListView results = page.findViewById(list);
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // The ListView has no child views until populateItems lays its rows out; without this
        // getChildCount stays zero and no row can match.
        shadowOf(results).populateItems();
        for (int i = 0; i < results.getChildCount(); i++) {
            View item = results.getChildAt(i).findViewById(rowText);
            // The match is a case-insensitive prefix, so "Shree Medical" matches a row reading
            // "SHREE MEDICAL AGENCIES"; hidden rows are skipped and only the first match is
            // tapped.
            if (item.getVisibility() == View.VISIBLE && ((android.widget.TextView) item).getText().toString().toUpperCase().startsWith(row.toUpperCase())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(row + " not found");
    }

    /**
     * Lines of user "101" with the given cart type; the unchecked cast relies on getCartByType
     * returning CartDao elements.
     */
    private List<CartDao> cart(CartDao.CartType type) throws Exception {
        return (List<CartDao>) new CartOrm(RuntimeEnvironment.getApplication()).getCartByType(type.toString(), "101", "", "");
    }

    @Test
    public void distributorWiseOrderAddsToTheDistributorCart() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        View distributorTab = page(placeOrder, DistributorFragment.class);
        search(distributorTab, R.id.atvDistributorName, R.id.lvDistributorResult, R.id.distributor_list_item, "Shree", "Shree Medical");
        // Picking Shree Medical stores distributor id 201, and after the pick the pager must not
        // intercept a touch-down at (10, 10).
        assertEquals("201", preferences.getSelectedDistributorId());
        TabsViewpager pager = placeOrder.findViewById(R.id.fragmentPager);
        assertFalse(pager.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)));

        search(distributorTab, R.id.atvProductName, R.id.lvProductResult, R.id.product_list_item, "Para", "Paracip");
        // The product row tap starts ProductInfoListActivity; quantity 3 plus add-to-cart should
        // write one distributor cart line with distributor 201 and company code CIP.
        ProductInfoListActivity info = startNext(placeOrder);
        ((EditText) info.findViewById(R.id.product_info_list_item_product_qty_editText)).setText("3");
        info.findViewById(R.id.product_info_list_item_add_to_cart).performClick();
        waitForToast("Added to Cart.");
        CartDao line = cart(CartDao.CartType.DISTRIBUTOR).get(0);
        assertEquals("3", line.getQuantity());
        assertEquals("201", line.getDistributorId());
        assertTrue(line.getProductName().startsWith("Paracip"));
        assertEquals("CIP", line.getCompanyCode());
    }

    @Test
    public void productWiseOrderAddsThePickedDistributorToTheProductCart() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        placeOrder.findViewById(R.id.rlProductTab).performClick();
        search(page(placeOrder, ProductFragment.class), R.id.atvProductName, R.id.lvProductResult, R.id.product_list_item, "Paracip", "Paracip");
        ProductInfoListActivity info = startNext(placeOrder);
        // Advances the main looper past the screen's 100 ms delay; without it the distributor list
        // never gets an adapter.
        distributorsLoad();
        final ListView distributors = info.findViewById(R.id.product_info_list_fragment_product_list);
        // Two distributors offer Paracip and the first row is Shree Medical Agencies, so tapping
        // position 1 picks the other one, id 202, with the default quantity 1.
        waitFor(() -> distributors.getAdapter() != null && distributors.getAdapter().getCount() == 2);
        shadowOf(distributors).populateItems();
        assertTrue(((TextView) distributors.getChildAt(0).findViewById(R.id.tvDistributorName)).getText().toString().toUpperCase().contains("SHREE MEDICAL AGENCIES"));
        shadowOf(distributors).performItemClick(1);
        waitForToast("Added to Cart.");
        CartDao line = cart(CartDao.CartType.PRODUCT).get(0);
        assertEquals("202", line.getDistributorId());
        assertEquals("1", line.getQuantity());
        assertEquals("CIP", line.getCompanyCode());
    }

    @Test
    public void companyWiseOrderShowsTheChosenCompaniesProductsUntilCancelled() throws Exception {
        // Confirming the dialog that back raises on the cart screen must delete every company cart
        // line.
        ViewCartActivity cartScreen = companyCart();
        cartScreen.onBackPressed();
        AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cart(CartDao.CartType.COMPANY).isEmpty());
    }

    /** Company tab: picks the distributor, opens its companies and ticks one; returns that dialog. */
    private static AlertDialog tickCompany(View companyTab, String text, String row, int item) throws Exception {
        search(companyTab, R.id.atvDistributorName, R.id.lvDistributorResult, R.id.distributor_list_item, text, row);
        companyTab.findViewById(R.id.btnCompanyShowDialog).performClick();
        // The latest dialog is the companies dialog because the button tap is the last action that
        // shows one; the item click ticks the company at that position.
        AlertDialog companies = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(companies).clickOnItem(item);
        return companies;
    }

    /** Company tab: picks Shree Medical Agencies and its first company, then proceeds to the cart. */
    private ViewCartActivity companyCart() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        placeOrder.findViewById(R.id.rlCompanyTab).performClick();
        View companyTab = page(placeOrder, CompanyFragment.class);
        AlertDialog companies = tickCompany(companyTab, "Shree", "Shree Medical", 0);
        // Keeps the first company's name from the dialog so that the stored cart lines can be
        // checked against it.
        String company = companies.getListView().getAdapter().getItem(0).toString();
        companies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewCartActivity cartScreen = startNext(placeOrder);
        // Lines are written after the cart screen starts, so the test waits before reading them.
        // Each line must belong to that company and distributor 201, and the list must show
        // exactly as many rows as are stored.
        waitFor(() -> cart(CartDao.CartType.COMPANY).size() > 0);
        for (CartDao line : cart(CartDao.CartType.COMPANY)) {
            assertEquals(company, line.getCompanyName());
            assertEquals("201", line.getDistributorId());
        }
        assertEquals(cart(CartDao.CartType.COMPANY).size(), ((ListView) cartScreen.findViewById(R.id.my_cart_cart_list_view)).getAdapter().getCount());
        return cartScreen;
    }

    /**
     * Writes one cart line for user "101" directly. Distributor "201" is named Shree Medical
     * Agencies and any other id Om Pharma Distributors, and the product name is "Item " plus
     * prodNo, e.g. "Item 1001".
     */
    private static CartDao line(CartDao.CartType type, String distributorId, String prodNo, String prodCode, String qty, String rate) throws Exception {
        CartDao cart = new CartDao();
        cart.setCartType(type.toString());
        cart.setUserId("101");
        cart.setDistributorId(distributorId);
        cart.setDistributorName(distributorId.equals("201") ? "Shree Medical Agencies" : "Om Pharma Distributors");
        cart.setProd_no(prodNo);
        cart.setProd_code(prodCode);
        cart.setProductName("Item " + prodNo);
        cart.setQuantity(qty);
        cart.setRate(rate);
        new CartOrm(RuntimeEnvironment.getApplication()).createOrupdate(cart);
        return cart;
    }

    /**
     * Switches to the given tab, taps that tab fragment's submit button and returns the cart
     * screen it opened; the cart shown follows the tab.
     */
    private static ViewCartActivity openCart(PlaceOrderActivity placeOrder, int tab, Class<?> fragment) throws Exception {
        placeOrder.findViewById(tab).performClick();
        page(placeOrder, fragment).findViewById(R.id.Distributer_fragment_submit_button).performClick();
        return startNext(placeOrder);
    }

    @Test
    public void cartEditingFollowsTheTotalsAndKeepsTheMessage() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        line(CartDao.CartType.DISTRIBUTOR, "201", "1001", "A12P001", "2", "10");
        line(CartDao.CartType.DISTRIBUTOR, "201", "1002", "A12P002", "1", "5");
        ViewCartActivity cartScreen = openCart(placeOrder, R.id.rlDistributorTab, DistributorFragment.class);
        TextView total = cartScreen.findViewById(R.id.tvTotalAmount);
        ListView lines = cartScreen.findViewById(R.id.my_cart_cart_list_view);
        shadowOf(lines).populateItems();
        // The starting lines are 2 × 10 and 1 × 5, a total of 25; plus on the first line makes 3 ×
        // 10 + 5 = 35.
        lines.getChildAt(0).findViewById(R.id.ibtnPlus).performClick();
        assertEquals("3", cart(CartDao.CartType.DISTRIBUTOR).get(0).getQuantity());
        assertTrue(total.getText().toString().contains("35"));
        // Minus returns the first line to 2 (20), and typing 4 into the second gives 4 × 5 = 20,
        // so 40; deleting the first line then leaves 20.
        lines.getChildAt(0).findViewById(R.id.ibtnMinus).performClick();
        ((EditText) lines.getChildAt(1).findViewById(R.id.etQuantity)).setText("4");
        assertTrue(total.getText().toString().contains("40"));
        lines.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        assertEquals(1, cart(CartDao.CartType.DISTRIBUTOR).size());
        assertTrue(total.getText().toString().contains("20"));

        // The message screen is started for a result; Robolectric only records that intent, so the
        // test opens the screen from it.
        cartScreen.findViewById(R.id.ivAddMessage).performClick();
        Intent intent = shadowOf(cartScreen).getNextStartedActivityForResult().intent;
        ReportErrorActivity message = AppDriver.open(ReportErrorActivity.class, intent).get();
        ((EditText) message.findViewById(R.id.etErrorText)).setText("Deliver before noon");
        message.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Deliver before noon", cart(CartDao.CartType.DISTRIBUTOR).get(0).getMessage());
        // A RESULT_CANCELED return must not drop the saved message. After repopulating, plus on
        // the remaining line takes it from 4 to 5, so 5 × 5 = 25.
        shadowOf(cartScreen).receiveResult(intent, Activity.RESULT_CANCELED, null);
        shadowOf(lines).populateItems();
        lines.getChildAt(0).findViewById(R.id.ibtnPlus).performClick();
        assertTrue(total.getText().toString().contains("25"));
        assertEquals("Deliver before noon", cart(CartDao.CartType.DISTRIBUTOR).get(0).getMessage());
    }

    /** Taps checkout and plays Android's part in starting the service the cart names. */
    private static void checkOut(ViewCartActivity cartScreen, Class<? extends Service> service) throws Exception {
        cartScreen.findViewById(R.id.my_cart_proceed_to_check_button).performClick();
        runService(cartScreen, service);
    }

    private static void runService(Activity from, Class<? extends Service> service) throws Exception {
        // getNextStartedService removes the intent it returns, so repeated calls handle services
        // in the order the screen started them.
        Intent intent = shadowOf(from).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Clearing toasts first keeps a toast from an earlier order from satisfying the wait
        // below.
        ShadowToast.reset();
        // startCommand(0, 1) passes no flags and start id 1; the service finishes asynchronously,
        // hence the waits for its toast and its stopSelf.
        Service running = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        waitForToast("Your order is placed.");
        waitFor(() -> shadowOf(running).isStoppedBySelf());
    }

    /**
     * The most recent order recorded by StandIns; at least one order must exist.
     */
    private static StandIns.Order lastOrder() {
        List<StandIns.Order> orders = StandIns.orders();
        return orders.get(orders.size() - 1);
    }

    /**
     * Reads the uploaded file, named after the order number, from the StandIns upload directory
     * using the platform default charset.
     */
    private static String uploaded(StandIns.Order order) throws Exception {
        return new String(Files.readAllBytes(new File(StandIns.uploadDir(), order.orderNo()).toPath()));
    }

    @Test
    public void onlineCheckoutPlacesEachCartTypeThroughItsService() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        line(CartDao.CartType.DISTRIBUTOR, "201", "1001", "A12P001", "2", "10");
        // Each cart type goes through its own service: distributor cart through
        // DistributorWisePlaceOrderService, product cart through ProductWisePlaceOrderService,
        // company cart through PlaceOrderService; each successful checkout empties its cart.
        checkOut(openCart(placeOrder, R.id.rlDistributorTab, DistributorFragment.class), DistributorWisePlaceOrderService.class);
        assertEquals("201", lastOrder().distributorId());
        assertEquals("A12P001", lastOrder().lines().get(0).productCode());
        assertTrue(uploaded(lastOrder()).contains("A12P001"));
        assertTrue(cart(CartDao.CartType.DISTRIBUTOR).isEmpty());

        line(CartDao.CartType.PRODUCT, "202", "1003", "B07-0102", "4", "30");
        checkOut(openCart(placeOrder, R.id.rlProductTab, ProductFragment.class), ProductWisePlaceOrderService.class);
        assertEquals("202", lastOrder().distributorId());
        assertEquals("4", lastOrder().lines().get(0).quantity());
        assertTrue(uploaded(lastOrder()).contains("B07-0102"));
        assertTrue(cart(CartDao.CartType.PRODUCT).isEmpty());

        ViewCartActivity companyCart = companyCart();
        ListView lines = companyCart.findViewById(R.id.my_cart_cart_list_view);
        shadowOf(lines).populateItems();
        ((EditText) lines.getChildAt(0).findViewById(R.id.etQuantity)).setText("5");
        // The quantity of 5 typed just above must reach the sent order, and the uploaded file must
        // name this product.
        String product = cart(CartDao.CartType.COMPANY).get(0).getProd_no();
        checkOut(companyCart, PlaceOrderService.class);
        assertEquals("5", lastOrder().lines().get(0).quantity());
        assertTrue(uploaded(lastOrder()).contains(product));
        // Once the company order is sent, no order serial numbers remain stored.
        assertTrue(new OrderSerialOrm(companyCart).getAllSerialNumbers().isEmpty());
    }

    /**
     * A null active network reads as offline; on sets a connected Wi-Fi network.
     */
    private static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Cart lines of user "101" whose order is marked OFFLINE, for the given cart type.
     */
    private List<CartDao> pending(CartDao.CartType type) throws Exception {
        return (List<CartDao>) new CartOrm(RuntimeEnvironment.getApplication()).getPendingCartDetails("101", OrderDao.Field.OFFLINE.toString(), type.toString());
    }

    /** Checks out two distributor carts and the product cart with the network off. */
    private PlaceOrderActivity checkOutOffline() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        line(CartDao.CartType.DISTRIBUTOR, "201", "1001", "A12P001", "2", "10");
        line(CartDao.CartType.PRODUCT, "202", "1003", "B07-0102", "4", "30");
        network(false);
        openCart(placeOrder, R.id.rlDistributorTab, DistributorFragment.class).findViewById(R.id.my_cart_proceed_to_check_button).performClick();
        line(CartDao.CartType.DISTRIBUTOR, "201", "1002", "A12P002", "1", "5");
        openCart(placeOrder, R.id.rlDistributorTab, DistributorFragment.class).findViewById(R.id.my_cart_proceed_to_check_button).performClick();
        openCart(placeOrder, R.id.rlProductTab, ProductFragment.class).findViewById(R.id.my_cart_proceed_to_check_button).performClick();
        assertEquals(2, pending(CartDao.CartType.DISTRIBUTOR).size());
        assertEquals(1, pending(CartDao.CartType.PRODUCT).size());
        return placeOrder;
    }

    @Test
    public void offlineOrdersWaitAsPendingOrdersToPlaceOrRemove() throws Exception {
        checkOutOffline();
        HomeActivity home = AppDriver.open(HomeActivity.class, null).get();
        // Pending orders switch the home button to the filled pending-order drawable.
        assertEquals(R.drawable.ic_pending_order_filled, shadowOf(home.findViewById(R.id.iBtnPendingOrder).getBackground()).getCreatedFromResId());
        network(true);
        home.findViewById(R.id.iBtnPendingOrder).performClick();
        PendingOrdersActivity pendingOrders = startNext(home);
        ListView orders = pendingOrders.findViewById(R.id.lvOrders);
        shadowOf(orders).populateItems();
        // Three rows: two distributor orders and one product order.
        assertEquals(3, orders.getChildCount());
        int product = 0;
        // The product order is the row whose distributor name starts with "Om", since its line
        // uses distributor 202.
        while (!((TextView) orders.getChildAt(product).findViewById(R.id.tvDistributorName)).getText().toString().startsWith("Om")) {
            product++;
        }
        orders.getChildAt(product).findViewById(R.id.iBtnRemoveOrder).performClick();
        assertTrue(pending(CartDao.CartType.PRODUCT).isEmpty());
        shadowOf(orders).populateItems();
        // Counted before sending, so the check below is relative to whatever earlier steps
        // recorded.
        int sent = StandIns.orders().size();
        orders.getChildAt(0).findViewById(R.id.btnPlaceOrder).performClick();
        // Placing the first remaining row sends one distributor order and leaves the other one
        // pending.
        runService(pendingOrders, DistributorWisePlaceOrderService.class);
        assertEquals(1, pending(CartDao.CartType.DISTRIBUTOR).size());
        assertEquals(sent + 1, StandIns.orders().size());
    }

    @Test
    public void homeResendsPendingOrdersOnceOnline() throws Exception {
        checkOutOffline();
        network(true);
        HomeActivity home = AppDriver.open(HomeActivity.class, null).get();
        // Accepts the resend prompt that home shows when pending orders exist and the network is
        // on; the distributor service is expected before the product service.
        AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
        runService(home, DistributorWisePlaceOrderService.class);
        runService(home, ProductWisePlaceOrderService.class);
        assertTrue(pending(CartDao.CartType.DISTRIBUTOR).isEmpty());
        assertTrue(pending(CartDao.CartType.PRODUCT).isEmpty());
        // The product order, for distributor 202, is the last one sent.
        assertEquals("202", lastOrder().distributorId());
    }

    @Test
    public void leavingWithAFilledCartEmptiesItOnConfirmation() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        line(CartDao.CartType.DISTRIBUTOR, "201", "1001", "A12P001", "2", "10");
        // Back with a non-empty cart asks for confirmation; accepting must empty the cart and
        // finish the screen.
        placeOrder.onBackPressed();
        AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cart(CartDao.CartType.DISTRIBUTOR).isEmpty());
        assertTrue(placeOrder.isFinishing());
    }

    @Test
    public void orderListShowsTheUsersStoredOrders() throws Exception {
        // Reuses the checkout test to place three orders for user 101 before the order list is
        // opened.
        onlineCheckoutPlacesEachCartTypeThroughItsService();
        HomeActivity home = loginAsRetailer();
        home.findViewById(R.id.iBtnMenu).performClick();
        // The order list is reached through the popup menu that the menu button opens.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_order_list, 0);
        NewOrderListActivity orderList = startNext(home);
        final ListView orders = orderList.findViewById(R.id.activity_order_list_lv_item);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        int mine = 0;
        for (StandIns.Order order : StandIns.orders()) {
            // Counts the StandIns orders of user 101; the list must show exactly that many,
            // whatever other users' orders exist.
            mine += order.userId().equals("101") ? 1 : 0;
        }
        assertEquals(mine, orders.getAdapter().getCount());
        shadowOf(orders).populateItems();
        assertTrue(((TextView) orders.getChildAt(0).findViewById(R.id.lv_item_order_list_name)).getText().length() > 0);
    }

    @Test
    public void cartLinesBelowADeletedLineShowEditAndDeleteTheirOwnItem() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        line(CartDao.CartType.DISTRIBUTOR, "201", "1001", "A12P001", "2", "10");
        line(CartDao.CartType.DISTRIBUTOR, "201", "1002", "A12P002", "1", "5");
        line(CartDao.CartType.DISTRIBUTOR, "201", "1004", "A12P004", "3", "75");
        ViewCartActivity cartScreen = openCart(placeOrder, R.id.rlDistributorTab, DistributorFragment.class);
        ListView lines = cartScreen.findViewById(R.id.my_cart_cart_list_view);
        shadowOf(lines).populateItems();
        lines.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        shadowOf(lines).populateItems();
        // the second line moves up and shows its own quantity; plus raises that line
        assertEquals("1", ((EditText) lines.getChildAt(0).findViewById(R.id.etQuantity)).getText().toString());
        // Plus raises 1002 from 1 to 2; deleting row 1 then removes 1004, leaving only 1002 with
        // quantity 2.
        lines.getChildAt(0).findViewById(R.id.ibtnPlus).performClick();
        lines.getChildAt(1).findViewById(R.id.ivDelete).performClick();
        List<CartDao> left = cart(CartDao.CartType.DISTRIBUTOR);
        assertEquals(1, left.size());
        assertEquals("1002", left.get(0).getProd_no());
        assertEquals("2", left.get(0).getQuantity());
    }

    @Test
    public void companiesTickedForAnotherDistributorAreNotOrderedWithTheOneFinallyPicked() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        placeOrder.findViewById(R.id.rlCompanyTab).performClick();
        View companyTab = page(placeOrder, CompanyFragment.class);
        // Ticks a company for Shree and dismisses that dialog, then ticks the third company for Om
        // Pharma; only the Om Pharma pick may reach the next screen.
        tickCompany(companyTab, "Shree", "Shree Medical", 0).dismiss();
        AlertDialog companies = tickCompany(companyTab, "Om", "Om Pharma", 2);
        String company = companies.getListView().getAdapter().getItem(2).toString();
        companies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(placeOrder).peekNextStartedActivity() != null);
        // The next screen receives the ticked companies as a serializable list under
        // "SELECTED_COMPANIES".
        List<CompanyDao> ordered = (List<CompanyDao>) shadowOf(placeOrder).getNextStartedActivity().getSerializableExtra("SELECTED_COMPANIES");
        assertEquals(1, ordered.size());
        assertEquals(company, ordered.get(0).getCompanyName());
    }

    /** Opens the place-order screen from home and keeps its controller, to pause, resume or recreate it. */
    private static ActivityController<PlaceOrderActivity> placeOrderScreen() throws Exception {
        HomeActivity home = loginAsRetailer();
        home.findViewById(R.id.home_activity_place_order_layout).performClick();
        // The tap starts the screen asynchronously, so the test waits until home has recorded it,
        // then builds it through a controller instead of startNext.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return AppDriver.open(PlaceOrderActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void distributorSearchRunsOncePerChangeAfterTheScreenResumes() throws Exception {
        ActivityController<PlaceOrderActivity> screen = placeOrderScreen();
        // Two pause/resume cycles; a search listener added on each resume would start three
        // searches for one change.
        screen.pause().resume();
        screen.pause().resume();
        final AtomicInteger searches = new AtomicInteger();
        // Counts each AsyncTask handed to the executor while still running it on the real pool, so
        // that the search completes.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            searches.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        try {
            search(page(screen.get(), DistributorFragment.class), R.id.atvDistributorName, R.id.lvDistributorResult, R.id.distributor_list_item, "Shree", "Shree Medical");
        } finally {
            // Restored in finally so the default executor is back even when the search fails.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Typing "Shree" must start exactly one background search.
        assertEquals(1, searches.get());
    }

    @Test
    public void distributorTabStillTellsTheScreenOfThePickAfterTheScreenIsRecreated() throws Exception {
        ActivityController<PlaceOrderActivity> screen = placeOrderScreen();
        // turning the phone recreates the screen, and Android brings back its tabs itself
        screen.recreate();
        PlaceOrderActivity placeOrder = screen.get();
        search(page(placeOrder, DistributorFragment.class), R.id.atvDistributorName, R.id.lvDistributorResult, R.id.distributor_list_item, "Shree", "Shree Medical");
        // After recreation, the restored distributor tab must still store id 201 and stop the
        // pager intercepting, just as before.
        assertEquals("201", preferences.getSelectedDistributorId());
        TabsViewpager pager = placeOrder.findViewById(R.id.fragmentPager);
        assertFalse(pager.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void homeSendsEveryQueuedProductAndCompanyOrder() throws Exception {
        // Queues two company orders offline, each with its first line's quantity set to 5; the
        // network is turned back on after each tap so that the next round starts online.
        for (int i = 0; i < 2; i++) {
            ViewCartActivity companyCart = companyCart();
            ListView lines = companyCart.findViewById(R.id.my_cart_cart_list_view);
            shadowOf(lines).populateItems();
            ((EditText) lines.getChildAt(0).findViewById(R.id.etQuantity)).setText("5");
            network(false);
            companyCart.findViewById(R.id.my_cart_proceed_to_check_button).performClick();
            network(true);
        }
        PlaceOrderActivity placeOrder = placeOrder();
        // One product cart spread over distributors 201 and 202 becomes two orders, so with the
        // two company orders four serial numbers are queued.
        line(CartDao.CartType.PRODUCT, "201", "1001", "A12P001", "2", "10");
        line(CartDao.CartType.PRODUCT, "202", "1003", "B07-0102", "4", "30");
        network(false);
        openCart(placeOrder, R.id.rlProductTab, ProductFragment.class).findViewById(R.id.my_cart_proceed_to_check_button).performClick();
        assertEquals(4, new OrderSerialOrm(placeOrder).getAllSerialNumbers().size());
        network(true);
        int sent = StandIns.orders().size();
        HomeActivity home = AppDriver.open(HomeActivity.class, null).get();
        AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The product service sends its two orders first, then the company service sends two more;
        // both carts and the serial table must end empty.
        runService(home, ProductWisePlaceOrderService.class);
        assertEquals(sent + 2, StandIns.orders().size());
        assertTrue(new CartOrm(home).getCartByType(CartDao.CartType.PRODUCT.toString(), "101").isEmpty());
        runService(home, PlaceOrderService.class);
        assertEquals(sent + 4, StandIns.orders().size());
        assertTrue(new CartOrm(home).getCartByType(CartDao.CartType.COMPANY.toString(), "101").isEmpty());
        assertTrue(new OrderSerialOrm(home).getAllSerialNumbers().isEmpty());
    }

    @Test
    public void ordersWaitAsPendingWhenTheNetworkDropsBeforeTheirServiceStarts() throws Exception {
        ViewCartActivity companyCart = companyCart();
        int lines = cart(CartDao.CartType.COMPANY).size();
        // Checkout is tapped while online, so a service is requested, and the network drops before
        // it runs; the service must stop itself and leave every company line pending.
        companyCart.findViewById(R.id.my_cart_proceed_to_check_button).performClick();
        network(false);
        Service company = Robolectric.buildService(PlaceOrderService.class, shadowOf(companyCart).getNextStartedService()).create().startCommand(0, 1).get();
        assertTrue(shadowOf(company).isStoppedBySelf());
        assertEquals(lines, pending(CartDao.CartType.COMPANY).size());

        network(true);
        PlaceOrderActivity placeOrder = placeOrder();
        // The same happens with the product cart: its one line stays as one pending product order.
        line(CartDao.CartType.PRODUCT, "202", "1003", "B07-0102", "4", "30");
        ViewCartActivity productCart = openCart(placeOrder, R.id.rlProductTab, ProductFragment.class);
        productCart.findViewById(R.id.my_cart_proceed_to_check_button).performClick();
        network(false);
        Service product = Robolectric.buildService(ProductWisePlaceOrderService.class, shadowOf(productCart).getNextStartedService()).create().startCommand(0, 1).get();
        assertTrue(shadowOf(product).isStoppedBySelf());
        assertEquals(1, pending(CartDao.CartType.PRODUCT).size());
    }

    @Test
    public void aCommaInANameOrMessageStaysInsideItsFieldOfTheOrderFile() throws Exception {
        PlaceOrderActivity placeOrder = placeOrder();
        CartDao product = line(CartDao.CartType.PRODUCT, "202", "1003", "B07-0102", "4", "30");
        // The name with a comma is saved back before checkout so that the order file is built from
        // it.
        product.setProductName("Calpan Syrup, 60 ml");
        new CartOrm(placeOrder).createOrupdate(product);
        checkOut(openCart(placeOrder, R.id.rlProductTab, ProductFragment.class), ProductWisePlaceOrderService.class);
        // the name is one quoted field of the order file
        assertTrue(uploaded(lastOrder()).contains("B07-0102,\"Calpan Syrup, 60 ml\","));

        CartDao distributor = line(CartDao.CartType.DISTRIBUTOR, "201", "1001", "A12P001", "2", "10");
        // A message with a comma and quotes, saved back the same way before checkout.
        distributor.setMessage("Deliver before noon, \"urgent\"");
        new CartOrm(placeOrder).createOrupdate(distributor);
        checkOut(openCart(placeOrder, R.id.rlDistributorTab, DistributorFragment.class), DistributorWisePlaceOrderService.class);
        // The message field is quoted and its inner quotes are doubled, as in CSV, at the end of
        // its line: Deliver before noon, "urgent" becomes "Deliver before noon, ""urgent""".
        assertTrue(uploaded(lastOrder()).contains(",\"Deliver before noon, \"\"urgent\"\"\"\n"));
    }

    @Test
    public void productWiseOrderTakesTheTappedDistributorsOwnRateAndStoresEachOfferOnce() throws Exception {
        HomeActivity home = loginAsRetailer();
        LinearLayout dots = home.findViewById(R.id.llBannerIndicator);
        // Four banner indicator dots mean home has loaded its banners; the timer threads alive at
        // that point are the baseline for the check after the info screen is destroyed.
        waitFor(() -> dots.getChildCount() == 4);
        Set<Thread> timers = AppDriver.timerThreads();
        home.findViewById(R.id.home_activity_place_order_layout).performClick();
        PlaceOrderActivity placeOrder = startNext(home);
        placeOrder.findViewById(R.id.rlProductTab).performClick();
        View productTab = page(placeOrder, ProductFragment.class);
        search(productTab, R.id.atvProductName, R.id.lvProductResult, R.id.product_list_item, "Paracip", "Paracip");
        ActivityController<ProductInfoListActivity> info = AppDriver.startNextController(placeOrder);
        distributorsLoad();
        ListView distributors = info.get().findViewById(R.id.product_info_list_fragment_product_list);
        waitFor(() -> distributors.getAdapter() != null && distributors.getAdapter().getCount() == 2);
        // both offers are stored while the list shows them
        waitFor(() -> new DistributorOrm(RuntimeEnvironment.getApplication()).getDistributorDetails("202").size() == 1);
        assertEquals("9.80", storedOffers("201").get(0).getProductRate());

        // back from the cart, Shree's row: Shree's own rate, not the product's 10.00, goes in the cart
        ViewPager banners = info.get().findViewById(R.id.vpBanners);
        waitFor(() -> banners.getAdapter() != null);
        PagerAdapter first = banners.getAdapter();
        // Pausing and resuming rebuilds the banner adapter; waiting for a new adapter makes sure
        // the resume has finished before the row is tapped.
        info.pause().resume();
        waitFor(() -> banners.getAdapter() != first);
        shadowOf(distributors).performItemClick(0);
        waitForToast("Added to Cart.");
        assertEquals("201", cart(CartDao.CartType.PRODUCT).get(0).getDistributorId());
        assertEquals("9.80", cart(CartDao.CartType.PRODUCT).get(0).getRate());
        // Destroying the info screen must end any timer thread it started, so afterwards only
        // threads from the baseline remain.
        info.pause().stop().destroy();
        waitFor(() -> timers.containsAll(AppDriver.timerThreads()));

        // Sunpara adds Shree's offer for it; Paracip again renews Shree's offer for Paracip
        EditText productName = productTab.findViewById(R.id.atvProductName);
        productName.setText("");
        search(productTab, R.id.atvProductName, R.id.lvProductResult, R.id.product_list_item, "Sunpara", "Sunpara");
        startNext(placeOrder);
        distributorsLoad();
        waitFor(() -> storedOffers("201").size() == 2);
        assertEquals("23.50", storedOffers("201").get(1).getProductRate());
        productName.setText("");
        search(productTab, R.id.atvProductName, R.id.lvProductResult, R.id.product_list_item, "Paracip", "Paracip");
        startNext(placeOrder);
        distributorsLoad();
        // Paracip's offer moves to the end of Shree's stored offers instead of being added again:
        // two offers remain, Sunpara's 1002 first and Paracip's 1001 last.
        waitFor(() -> "1001".equals(storedOffers("201").get(storedOffers("201").size() - 1).getProductId()));
        assertEquals(2, storedOffers("201").size());
        assertEquals("1002", storedOffers("201").get(0).getProductId());
    }

    /** The product information screen loads its distributors 100 ms after it starts. */
    private static void distributorsLoad() {
        // Advances the paused main looper by 100 ms, running the delayed load and any other task
        // due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
