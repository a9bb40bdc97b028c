/*
 * Robolectric tests that log in as a retailer and drive the app's screens by clicking views,
 * covering banners and footer text, product, company, distributor and drug searches, favourites,
 * carts, product details, manual sync, the quit dialog and banner timers. Each click that opens a
 * screen is followed by startNext, which returns the activity just started. Background loads are
 * awaited with waitFor or waitForToast, not by sleeping. StandIns.start runs once for the class.
 * Each test begins with a fresh database and ends with closeScreens, and the private helpers at
 * the bottom wrap the steps the tests repeat.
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
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.sms.activities.HomeActivity;
import com.sk.sms.activities.SearchActivity;
import com.sk.sms.database.DatabaseHandler;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.orm.CompanyOrm;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.DrugOrm;
import com.sk.sms.orm.ProductOrm;
import com.sk.sms.services.ManualSyncService;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.StandIns;

/**
 * The Robolectric runner shadows views, loopers, dialogs, popups and system services inside the
 * JVM, and the shadowOf calls reach those shadows to read started intents, the latest dialog or
 * popup, and created bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Created for each test instance. preferences reads the same stored settings the screens
     * write, so assertions see what a screen saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SmsPreferences preferences = new SmsPreferences(app);

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Tests assume empty tables. For example, productCartLine expects exactly one cart line, and
     * storedOffers counts would grow if data from an earlier test stayed.
     */
    @Before
    public void freshDatabase() {
        AppDriver.freshDatabase();
    }

    /**
     * Runs even when a test fails, so screens left open do not carry into the next test.
     */
    @After
    public void closeScreens() {
        AppDriver.closeScreens();
    }

    @Test
    public void bannersAndFooterOfTheAreaAreShownSavedAndShownOffline() throws Exception {
        HomeActivity home = loginAsRetailer();
        LinearLayout dots = home.findViewById(R.id.llBannerIndicator);
        // Home shows one indicator dot per banner, so four dots means all four banner URLs have
        // arrived.
        waitFor(() -> dots.getChildCount() == 4);
        String pune = "Pune: orders placed before 4 pm are delivered the same day.";
        assertEquals(pune, text(home, R.id.home_activity_bottom_text_message_textView));
        List<String> savedNames = new ArrayList<>();
        for (String url : preferences.getAdvertiseUrls("19")) {
            // Builds each expected file name from a saved URL: "~" becomes Urls.IMAGE_URL, and the
            // full URL's hashCode plus ".jpg" is the name. This only matches if the app names its
            // saved files the same way.
            savedNames.add(url.replace("~", Urls.IMAGE_URL).hashCode() + ".jpg");
        }
        assertEquals(4, savedNames.size());
        File folder = new File(Environment.getExternalStorageDirectory(), "SMS/order/banners/19");
        ViewPager homePages = home.findViewById(R.id.vpBanners);
        // The check passes only once at least one file exists and the file count equals the pages
        // the ViewPager has built, which can be fewer than four.
        waitFor(() -> {
            // Volley hands a loaded image over 100 ms after it arrives
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String[] saved = folder.list();
            return saved != null && saved.length > 0 && saved.length == homePages.getChildCount();
        });
        // Checks a subset, not equality: every saved file must carry one of the expected names.
        assertTrue(savedNames.containsAll(List.of(folder.list())));

        // The current network info is kept so it can be restored later. Setting null makes the app
        // see no active network.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connectivity().setActiveNetworkInfo(null);
        home.findViewById(R.id.home_activity_product_search_layout).performClick();
        Activity search = startNext(home);
        ViewPager pager = search.findViewById(R.id.vpBanners);
        assertEquals(4, pager.getAdapter().getCount());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(R.id.ivBanner)).getDrawable();
        // Offline, the first banner's bitmap must have been decoded from a file in the saved
        // folder, not from the network.
        assertEquals(folder, new File(shadowOf(shown.getBitmap()).getCreatedFromPath()).getParentFile());
        assertEquals(4, ((LinearLayout) search.findViewById(R.id.llBannerIndicator)).getChildCount());
        assertEquals(pune, text(search, R.id.home_activity_bottom_text_message_textView));

        // All Area has no footer message: the bundled text shows
        connectivity().setActiveNetworkInfo(online);
        // The screen opened by this tile has a location field whose popup lists regions.
        // populateItems lays out the popup's rows so child 1 exists to click.
        search.findViewById(R.id.home_activity_place_expire_layout).performClick();
        startNext(search).findViewById(R.id.tvLocation).performClick();
        ListView areas = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvRegions);
        shadowOf(areas).populateItems();
        areas.getChildAt(1).performClick();
        home.findViewById(R.id.home_activity_product_search_layout).performClick();
        Activity allAreas = startNext(home);
        // Uses waitFor because the new area's footer is fetched after Search opens.
        waitFor(() -> app.getString(R.string.message_text).equals(text(allAreas, R.id.home_activity_bottom_text_message_textView)));
    }

    @Test
    public void productSearchListsTheAreasOffersMakesFavouritesAndFillsTheProductCart() throws Exception {
        // searchProducts only waits for a non-empty list, so the exact count is checked here.
        RecyclerView products = searchProducts(loginAsRetailer(), "Para");
        // two products at Shree Medical, one at Om Pharma; Mumbai's distributor is in another area
        assertEquals(3, products.getAdapter().getItemCount());
        View first = row(products, 0);
        assertEquals("Paracip 500 Tab-10 Tab", text(first, R.id.rv_item_prod_search_tv_prod_name));
        assertEquals("Distributor: Shree Medical Agencies", text(first, R.id.rv_item_prod_search_tv_dist_name));

        first.findViewById(R.id.rv_item_prod_search_btn_add_to_Fav).performClick();
        waitForToast("Product Added In Favourite List");
        // The favourite is stored together with the id of the distributor on the clicked row.
        assertEquals("201", new DatabaseHandler(app).getFavProdData("A12P001").get(0).getDistributorID());

        // The add-to-cart click opens a quantity dialog. The test reads it as the latest dialog
        // and enters 3 before confirming.
        first.findViewById(R.id.rv_item_prod_search_btn_add_to_cart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_tv_product_quantity)).setText("3");
        dialog.findViewById(R.id.dialog_product_details_buttton_add_to_cart).performClick();
        waitForToast("Added to Cart.");
        CartDao line = productCartLine();
        assertEquals("A12P001", line.getProd_code());
        assertEquals("201", line.getDistributorId());
        assertEquals("3", line.getQuantity());
        // Rate and quantity are stored as strings, so the comparison is textual, "9.80" rather
        // than 9.8.
        assertEquals("9.80", line.getRate());
    }

    @Test
    public void favouritesListDistributorsAndTheirProductsToAddOrRemove() throws Exception {
        HomeActivity home = loginAsRetailer();
        RecyclerView found = searchProducts(home, "Para");
        // All three results are made favourites. Two share distributor "201", so the favourites
        // screen groups them into two rows with counts 2 and 1.
        for (int i = 0; i < 3; i++) {
            row(found, i).findViewById(R.id.rv_item_prod_search_btn_add_to_Fav).performClick();
        }
        home.findViewById(R.id.iBtnMenu).performClick();
        // performIdentifierAction acts as choosing the favourites item from the popup menu opened
        // by iBtnMenu.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_fav_prod, 0);
        Activity distributors = startNext(home);
        RecyclerView list = distributors.findViewById(R.id.activity_fav_prod_dist_rv_prod);
        assertEquals("Shree Medical Agencies", text(row(list, 0), R.id.rv_item_fav_prod_dist_tv_name));
        assertEquals("Fav. Product Count:2", text(row(list, 0), R.id.rv_item_fav_prod_dist_tv_add));
        assertEquals("Fav. Product Count:1", text(row(list, 1), R.id.rv_item_fav_prod_dist_tv_add));

        row(list, 0).performClick();
        Activity favourites = startNext(distributors);
        RecyclerView products = favourites.findViewById(R.id.activity_fav_prod_rv_prod);
        assertEquals(2, products.getAdapter().getItemCount());
        row(products, 1).findViewById(R.id.rv_item_fav_prod_btn_add_to_cart).performClick();
        // The quantity is left unedited, so the dialog's default quantity is what gets added.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_product_details_buttton_add_to_cart).performClick();
        waitForToast("Added to Cart.");
        assertEquals("A12P002", productCartLine().getProd_code());

        row(products, 0).findViewById(R.id.rv_item_fav_prod_iv_close_button).performClick();
        // Removing a favourite asks for confirmation. Only the positive button deletes it, both
        // from the list and from the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> products.getAdapter().getItemCount() == 1);
        assertTrue(new DatabaseHandler(app).getFavProdData("A12P001").isEmpty());
    }

    @Test
    public void companyWiseSearchListsTheCompanysDistributorsInTheAreaAndTheirDetails() throws Exception {
        // Company-wise search starts from the same tile used for the area change in the banner
        // test.
        Activity search = openSearchTile(loginAsRetailer(), R.id.home_activity_place_expire_layout);
        type(search, "Cipla");
        listRow(search, 0, R.id.product_list_item).performClick();
        Activity distributors = startNext(search);
        ListView list = distributors.findViewById(R.id.lvProductResult);
        // Two distributors in the area carry the company. Row 1 is opened, so its name and details
        // are checked against the same row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("OM PHARMA DISTRIBUTORS", ((TextView) listRow(distributors, 1, R.id.distributor_list_item)).getText().toString());
        listRow(distributors, 1, R.id.distributor_list_item).performClick();
        Activity details = startNext(distributors);
        assertEquals("5 Market Yard Pune", text(details, R.id.tvAddress));
        assertEquals("020-24261111", text(details, R.id.tvPhone1));
    }

    @Test
    public void distributorWiseSearchOpensTheProfileAndItsAssignedCompanies() throws Exception {
        // Opens the profile of the first distributor whose name matches "Shree".
        Activity details = profileFoundByFirmName("Shree");
        assertEquals("SHREE MEDICAL AGENCIES", text(details, R.id.tvName));
        details.findViewById(R.id.btnAssignedCompanies).performClick();
        Activity companies = startNext(details);
        // The assigned-companies screen reuses lvProductResult, so listRow works on it.
        assertEquals(2, ((ListView) companies.findViewById(R.id.lvProductResult)).getAdapter().getCount());
        assertEquals("SUN PHARMA", ((TextView) listRow(companies, 1, R.id.product_list_item)).getText().toString());
    }

    @Test
    public void distributorProfileCallsAndMailsItsContacts() throws Exception {
        Activity details = profileFoundByFirmName("Shree");
        // tvPhone2 starts a call with the second number. getNextStartedActivity consumes the
        // intent, so the later mail check reads a new one.
        details.findViewById(R.id.tvPhone2).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822001234", call.getDataString());

        // a mail app is installed
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers an activity for SENDTO mailto intents, so the package manager reports a mail
        // handler when the email field is tapped.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        details.findViewById(R.id.tvEmail).performClick();
        Intent mail = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // EXTRA_EMAIL is an array, and only its first address is checked.
        assertEquals("orders@shreemedical.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void productDetailsListStockistsPromotedFirstSubstitutesAndDrugInfo() throws Exception {
        HomeActivity home = loginAsRetailer();
        // the drug search tile is hidden, so its intent is started as Android would
        Intent drugSearch = new Intent(home, SearchActivity.class).putExtra("SEARCH_TYPE", "DRUG_WISE_SEARCH");
        // AppDriver.open builds and starts the activity from the given intent, then get returns
        // it.
        Activity search = AppDriver.open(SearchActivity.class, drugSearch).get();
        type(search, "Paracetamol");
        listRow(search, 0, R.id.product_list_item).performClick();
        Activity products = startNext(search);
        // forget the banners Home saved: the details screen fetches and saves its own for the area
        new SmsPreferences(home).setAdvertiseUrls(new HashSet<String>(), "19");
        listRow(products, 0, R.id.product_list_item).performClick();
        Activity details = startNext(products);
        LinearLayout dots = details.findViewById(R.id.llBannerIndicator);
        waitFor(() -> dots.getChildCount() == 4);
        ListView stockists = details.findViewById(R.id.lv_distributor);
        // Stockist "201" must come first in the adapter, and "202" second.
        waitFor(() -> stockists.getAdapter().getCount() == 2);
        assertEquals("201", ((DistributorDao) stockists.getAdapter().getItem(0)).getDistributorId());
        assertEquals("202", ((DistributorDao) stockists.getAdapter().getItem(1)).getDistributorId());
        // once both are stored with this product, Shree still shows its own stock
        waitFor(() -> new DistributorOrm(app).getDistributorDetails("202").size() == 1);
        assertEquals("1001", new DistributorOrm(app).getDistributorDetails("201").iterator().next().getProductDetails().get(0).getProductId());
        shadowOf(stockists).populateItems();
        // The stock label includes three trailing spaces, so the exact string is compared.
        assertEquals("Stock : 240   ", text(stockists.getChildAt(0), R.id.tvStock));

        details.findViewById(R.id.btn_DrugInfo).performClick();
        assertEquals("Analgesic and antipyretic for pain and fever.", text(startNext(details), R.id.tvDescription));

        details.findViewById(R.id.btn_substitute).performClick();
        Activity substitutes = startNext(details);
        ListView list = substitutes.findViewById(R.id.lv_product);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // performItemClick goes through the ListView's item click listener, not a child view's
        // click.
        shadowOf(list).performItemClick(0);
        Activity substitute = startNext(substitutes);
        assertEquals("Sunpara 650 Tab", text(substitute, R.id.tv_product_name));
        // A substitute's details screen hides its own substitutes button.
        assertEquals(View.GONE, substitute.findViewById(R.id.btn_substitute).getVisibility());
        ListView its = substitute.findViewById(R.id.lv_distributor);
        waitFor(() -> its.getAdapter().getCount() == 1);
        // Shree stocks Sunpara too: its own offer for it is stored beside the one for Paracip
        waitFor(() -> storedOffers("201").size() == 2);
        assertEquals("1002", storedOffers("201").get(1).getProductId());
        assertEquals("23.50", storedOffers("201").get(1).getProductRate());

        // Paracip's details once more: Shree's stored offer for it is renewed, not repeated
        listRow(products, 0, R.id.product_list_item).performClick();
        startNext(products);
        // Reopening Paracip's details stores "201"'s offer for "1001" again, and it ends up last.
        // Waiting on the last entry detects the refresh.
        waitFor(() -> "1001".equals(storedOffers("201").get(storedOffers("201").size() - 1).getProductId()));
        List<ProductDao> offers = storedOffers("201");
        // Still two offers, so the old "1001" entry was replaced, not duplicated. "1002" moves to
        // index 0, and the renewed entry carries rate 9.80 and stock 240.
        assertEquals(2, offers.size());
        assertEquals("1002", offers.get(0).getProductId());
        assertEquals("9.80", offers.get(1).getProductRate());
        assertEquals("240", offers.get(1).getStock());
    }

    @Test
    public void businessGlanceHasNoReport() throws Exception {
        HomeActivity home = loginAsRetailer();
        home.findViewById(R.id.iBtnMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_bussiness_glance, 0);
        // With no report data, the menu item shows an alert instead of opening a screen.
        assertEquals("No Report Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void manualSyncFillsTheOfflineTablesThatTheSearchesUseWithoutNetwork() throws Exception {
        HomeActivity home = loginAsRetailer();
        // Sets the selected city to "21" before refreshing, so the sync covers that area.
        preferences.setSelectedCity("21", "Mumbai");
        home.findViewById(R.id.iBtnRefresh).performClick();
        // Robolectric records the started service but does not run it, so the test builds
        // ManualSyncService from the captured intent and drives create and startCommand itself.
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(ManualSyncService.class.getName(), service.getComponent().getClassName());
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to capture the sync's printed log. The finally block
        // restores it even if the toast never appears.
        System.setOut(new PrintStream(log, true));
        try {
            Robolectric.buildService(ManualSyncService.class, service).create().startCommand(0, 1);
            waitForToast("Data synced successfully.");
        } finally {
            System.setOut(out);
        }
        // the FTP command log hides the price lists' password
        assertTrue(log.toString().contains("PASS *******"));
        // The raw password placeholder must not appear in the captured output.
        assertFalse(log.toString().contains("FTP_PASSWORD"));
        // A successful sync records today's date and leaves the sync error flag unset.
        assertEquals(Utils.getCurrentDate(), preferences.getLastUpdateDate());
        assertFalse(preferences.isSyncErrorFound());
        // One distributor is stored for area "21". The product checks confirm both a code-keyed
        // and an id-keyed price list were loaded.
        assertEquals(1, new DistributorOrm(app).getDistributorDetailsByArea("21").size());
        assertEquals("203", new ProductOrm(app).getProductDetails("C03-9002").iterator().next().getDistributorId());
        assertEquals("Paracip 500 Tab", new ProductOrm(app).getProductDetails("1001").iterator().next().getProductName());
        assertEquals(3, new CompanyOrm(app).getCompanyDetails().size());
        assertEquals(4, new DrugOrm(app).getDrugDetails().size());

        // With no network, the next two searches can only find results in the tables the sync
        // filled.
        connectivity().setActiveNetworkInfo(null);
        Activity search = openSearchTile(home, R.id.rlDistributorWiseCompanySearch);
        type(search, "Mumbai");
        assertEquals("MUMBAI MEDICO TRADERS", ((TextView) listRow(search, 0, R.id.distributor_list_item)).getText().toString());
        Activity companies = openSearchTile(home, R.id.home_activity_place_expire_layout);
        type(companies, "Sun");
        assertEquals("SUN PHARMA", ((TextView) listRow(companies, 0, R.id.product_list_item)).getText().toString());
    }

    @Test
    public void backOnHomeAsksAndQuits() throws Exception {
        HomeActivity home = loginAsRetailer();
        home.onBackPressed();
        assertEquals("Do you want to quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may happen after the dialog's click handler returns, so waitFor polls
        // isFinishing.
        waitFor(home::isFinishing);
    }

    @Test
    public void bannerTimersEndWithTheirScreens() throws Exception {
        HomeActivity firstHome = loginAsRetailer();
        LinearLayout firstDots = firstHome.findViewById(R.id.llBannerIndicator);
        waitFor(() -> firstDots.getChildCount() == 4);
        // Records the timer threads running after the first Home's banners are up. Threads started
        // later must all end by the end of the test.
        Set<Thread> before = AppDriver.timerThreads();

        // A second Home is opened through a controller so its lifecycle can be driven step by step
        // below.
        ActivityController<HomeActivity> home = AppDriver.open(HomeActivity.class, null);
        ViewPager homeBanners = home.get().findViewById(R.id.vpBanners);
        waitFor(() -> homeBanners.getAdapter() != null);
        home.get().findViewById(R.id.home_activity_product_search_layout).performClick();
        ActivityController<Activity> searchHome = AppDriver.startNextController(home.get());
        ViewPager searchBanners = searchHome.get().findViewById(R.id.vpBanners);
        waitFor(() -> searchBanners.getAdapter() != null);

        Intent drugSearch = new Intent(searchHome.get(), SearchActivity.class).putExtra("SEARCH_TYPE", "DRUG_WISE_SEARCH");
        Activity search = AppDriver.open(SearchActivity.class, drugSearch).get();
        type(search, "Paracetamol");
        listRow(search, 0, R.id.product_list_item).performClick();
        Activity products = startNext(search);
        listRow(products, 0, R.id.product_list_item).performClick();
        ActivityController<Activity> details = AppDriver.startNextController(products);
        ViewPager detailsBanners = details.get().findViewById(R.id.vpBanners);
        waitFor(() -> detailsBanners.getAdapter() != null);
        // back from the substitutes: the banners load again
        PagerAdapter first = detailsBanners.getAdapter();
        // A pause and resume must replace the details adapter, which shows that resume reloads the
        // banners.
        details.pause().resume();
        waitFor(() -> detailsBanners.getAdapter() != first);

        // Each screen is backed out and then taken through pause, stop and destroy, which is where
        // its banner timer is expected to end.
        details.get().onBackPressed();
        details.pause().stop().destroy();
        searchHome.get().onBackPressed();
        searchHome.pause().stop().destroy();
        home.get().onBackPressed();
        // Home's back press asks to quit, and the positive answer finishes it.
        AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.get().isFinishing());
        home.pause().stop().destroy();
        // Passes only when no timer thread is left that was not already running when the first
        // Home's banners were up.
        waitFor(() -> before.containsAll(AppDriver.timerThreads()));
    }

    // ---------------------------------------------------------------- playing Android's part

    private ShadowConnectivityManager connectivity() {
        // Shadows the app's ConnectivityManager so tests can switch the reported active network
        // off and back on.
        return shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    /** The one line of retailer1's PRODUCT cart. */
    private CartDao productCartLine() throws Exception {
        // The line is read from the database, not the screen. Exactly one PRODUCT line must exist,
        // or the assertion fails before the line is returned.
        Collection<CartDao> cart = new CartOrm(app).getCartByType("PRODUCT", "101");
        assertEquals(1, cart.size());
        return cart.iterator().next();
    }

    /** Home's Product Search tile, then one of the search home's tiles. */
    private static Activity openSearchTile(HomeActivity home, int tile) throws Exception {
        // Each search tile is reached through Home's product search screen, so two screens are
        // started in turn.
        home.findViewById(R.id.home_activity_product_search_layout).performClick();
        Activity searchHome = startNext(home);
        searchHome.findViewById(tile).performClick();
        return startNext(searchHome);
    }

    /** Distributor-wise company search: the first distributor found opens its profile. */
    private static Activity profileFoundByFirmName(String text) throws Exception {
        // Logs in afresh on each call.
        Activity search = openSearchTile(loginAsRetailer(), R.id.rlDistributorWiseCompanySearch);
        type(search, text);
        listRow(search, 0, R.id.distributor_list_item).performClick();
        return startNext(search);
    }

    private static RecyclerView searchProducts(HomeActivity home, String text) throws Exception {
        // The product search tile opens a screen with a live field, etSearch. Typing filters
        // rvProducts without pressing a button.
        Activity search = openSearchTile(home, R.id.home_activity_place_order_layout);
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        RecyclerView products = search.findViewById(R.id.rvProducts);
        // Waits only for the first results. Callers assert the exact counts they expect.
        waitFor(() -> products.getAdapter().getItemCount() > 0);
        return products;
    }

    /** Types into a search screen's field and waits for its list. */
    private static void type(Activity search, String text) throws Exception {
        ((EditText) search.findViewById(R.id.atvProductName)).setText(text);
        ListView list = search.findViewById(R.id.lvProductResult);
        // Waits for the list to become visible and hold rows, because results load after typing.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
    }

    private static View listRow(Activity screen, int position, int clickable) {
        // Every screen passed in is expected to show its results in a ListView with the id
        // lvProductResult.
        ListView list = screen.findViewById(R.id.lvProductResult);
        // A ListView lays out no children in Robolectric until populateItems runs. Without it,
        // getChildAt returns null and the click fails with a NullPointerException.
        shadowOf(list).populateItems();
        return list.getChildAt(position).findViewById(clickable);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lets the RecyclerView bind the row.
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        // Assumes the id names a TextView on the screen, and returns its current text as a String.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        // Same as the screen version, but the lookup is limited to one row's views.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
