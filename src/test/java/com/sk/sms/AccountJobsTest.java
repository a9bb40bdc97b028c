/*
 * Drives the app through its account screens under Robolectric. Each test starts from the
 * launcher, acts on real views and waits through AppDriver for background work. It then checks
 * toasts, stored preferences, the screens that opened and the requests StandIns recorded.
 * StandIns.start runs once for the class. freshDatabase runs before each test and closeScreens
 * after it, so one test's database and open screens do not carry into the next.
 */
package com.sk.sms;

import static com.sk.sms.AppDriver.login;
import static com.sk.sms.AppDriver.startApp;
import static com.sk.sms.AppDriver.startNext;
import static com.sk.sms.AppDriver.waitFor;
import static com.sk.sms.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.sms.activities.ForgotPasswordActivity;
import com.sk.sms.activities.HomeActivity;
import com.sk.sms.activities.LoginActivity;
import com.sk.sms.activities.NewUserActivity;
import com.sk.sms.activities.PlaceOrderActivity;
import com.sk.sms.activities.ReportErrorActivity;
import com.sk.sms.orm.RegionOrm;
import com.sk.sms.utility.SmsPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Built on the same application the screens run in, so assertions read what the screens
     * stored.
     */
    private final SmsPreferences preferences = new SmsPreferences(RuntimeEnvironment.getApplication());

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

    @Test
    public void startLoadsAreasAndRolesBehindTheLoginScreen() throws Exception {
        LoginActivity login = startApp();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_screen_login_button).getVisibility());
        // Checks real rows, not just a non-empty table: the loaded areas must hold id 19 with city
        // Pune.
        assertEquals("Pune", new RegionOrm(login).getRegionById("19").get(0).getCityName());
    }

    @Test
    public void loginOpensHomeWithTheUsersScreensAndRemembersThem() throws Exception {
        LoginActivity login = startApp();
        ((android.widget.CheckBox) login.findViewById(R.id.login_screen_remember_me_check_box)).setChecked(true);
        Activity home = login(login, "retailer1", "pass123");
        assertTrue(home instanceof HomeActivity);
        // Screen ids are stored bar-delimited, so the Place Order right is looked up with its
        // bars.
        assertTrue(preferences.getLoginDetails().getScreenIds().contains("|Place Order|"));
        assertEquals("Pune", preferences.getSelectedRegion().getCityName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iBtnRefresh).getVisibility());

        // A second launch in the same test must show the remembered credentials already filled in,
        // which proves remember-me was saved.
        LoginActivity next = startApp();
        assertEquals("retailer1", ((EditText) next.findViewById(R.id.login_screen_userName_editText)).getText().toString());
        assertEquals("pass123", ((EditText) next.findViewById(R.id.login_screen_password_editText)).getText().toString());
    }

    @Test
    public void wrongPasswordExpiredAccountAndEmptyFieldsGoNoFurther() throws Exception {
        LoginActivity login = startApp();
        // login returns null when a toast appeared and no screen was started.
        assertNull(login(login, "retailer1", "wrong"));
        assertEquals("Incorrect username or password.", ShadowToast.getTextOfLatestToast());
        assertNull(login(login, "olduser", "expired1"));
        assertEquals("Your account is expired. Please contact the administrator.", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt may mark the user as logged in.
        assertFalse(preferences.isLoggedIn());

        EditText password = login.findViewById(R.id.login_screen_password_editText);
        password.setText("");
        login.findViewById(R.id.login_screen_login_button).performClick();
        assertEquals("Please enter Password", password.getError().toString());
        // The field error is set and the progress dialog is not showing, so validation stops
        // before any request is made.
        assertFalse(login.mProgressDialog.isShowing());
    }

    @Test
    public void guestGetsHomeWithTheFirstAreaAndNoLogout() throws Exception {
        LoginActivity login = startApp();
        login.findViewById(R.id.btnGuestUser).performClick();
        HomeActivity home = startNext(login);
        // A guest gets the first stored region, without credentials.
        assertEquals(new RegionOrm(login).getAllRegion().get(0).getCityCode(), preferences.getSelectedRegion().getCityCode());
        assertEquals(View.GONE, home.findViewById(R.id.iBtnLogout).getVisibility());

        home.findViewById(R.id.home_activity_place_expire_layout).performClick();
        assertEquals("You donot have access to this module. Please contact administrator.", ShadowToast.getTextOfLatestToast());
        // No intent was queued, so the access toast is the only result of the tap.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newUserRegistrationReachesTheServer() throws Exception {
        LoginActivity login = startApp();
        login.findViewById(R.id.login_screen_newUser_button).performClick();
        NewUserActivity form = startNext(login);
        ((EditText) form.findViewById(R.id.etName)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.etContact)).setText("9800000001");
        ((EditText) form.findViewById(R.id.etFirmName)).setText("Ravi Medicals");
        ((Spinner) form.findViewById(R.id.spArea)).setSelection(2);
        form.findViewById(R.id.btnSubmit).performClick();
        // Any toast counts as the sign that the registration request has finished.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The last recorded registration is the one this submit sent.
        Map<String, String> sent = StandIns.registrations().get(StandIns.registrations().size() - 1);
        assertEquals("Ravi Medicals", sent.get("compname"));
        // Spinner position 2 is the third stored region, and its city code is what goes out as
        // areaId.
        assertEquals(new RegionOrm(form).getAllRegion().get(2).getCityCode(), sent.get("areaId"));
        // A role id is sent even though the test never picks one.
        assertFalse(sent.get("roleid").isEmpty());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        LoginActivity login = startApp();
        login.findViewById(R.id.login_screen_forgot_password_testView).performClick();
        ForgotPasswordActivity forgot = startNext(login);
        ((EditText) forgot.findViewById(R.id.etEmail)).setText("retailer1");
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the message is fixed; the rest is not asserted.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your password has been sent to"));
        assertTrue(StandIns.forgotPasswordRequests().contains("retailer1"));
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        HomeActivity home = AppDriver.loginAsRetailer();
        home.findViewById(R.id.iBtnLogout).performClick();
        // Confirms the logout dialog with its positive button.
        AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(startNext(home) instanceof LoginActivity);
        assertFalse(preferences.isLoggedIn());
        // Home is finishing, so it is not left behind the login screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void regionChosenFromTheActionBarIsSelectedAndShown() throws Exception {
        HomeActivity home = AppDriver.loginAsRetailer();
        home.findViewById(R.id.home_activity_place_order_layout).performClick();
        PlaceOrderActivity placeOrder = startNext(home);
        TextView location = placeOrder.findViewById(R.id.tvLocation);
        location.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView regions = popup.getContentView().findViewById(R.id.lvRegions);
        // Makes the ListView create its row views; without them getChildAt has nothing to return.
        shadowOf(regions).populateItems();
        regions.getChildAt(2).performClick();
        // The third row of the popup is the region with code 21, shown as Mumbai.
        assertEquals("21", preferences.getSelectedRegion().getCityCode());
        assertEquals("Mumbai", location.getText().toString());
    }

    @Test
    public void errorReportReachesTheServer() throws Exception {
        HomeActivity home = AppDriver.loginAsRetailer();
        // For a logged-in retailer this tile opens the error report, where a guest got the access
        // toast.
        home.findViewById(R.id.home_activity_place_expire_layout).performClick();
        ReportErrorActivity report = startNext(home);
        ((EditText) report.findViewById(R.id.etErrorText)).setText("Stock of Paracip is wrong");
        report.findViewById(R.id.btnSubmit).performClick();
        // waitForToast matches the whole text exactly, so a changed message makes this wait fail
        // after 20 seconds.
        waitForToast("Report submitted sucessfully.");
        StandIns.ErrorReport last = StandIns.errorReports().get(StandIns.errorReports().size() - 1);
        // "101" is the user id stored for retailer1 at login.
        assertEquals("101", last.userId());
        assertEquals("Stock of Paracip is wrong", last.description());
    }
}
