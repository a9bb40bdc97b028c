package com.sk.sms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.content.Context;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sk.sms.activities.HomeActivity;
import com.sk.sms.activities.LoginActivity;
import com.sk.sms.model.ProductDao;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.RegionOrm;
import com.sk.sms.orm.RolesOrm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Plays Android's part for the tests: runs the main looper while background work finishes, and
 * starts the activity that an activity's intent names.
 */
public class AppDriver {

    /** The screens the running test opened, in the states the test left them. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s. Each pass runs what was posted to the main looper, such as results
        // sent back by background tasks, then sleeps 20 ms so those tasks can move on.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the test instead of returning, so that a caller never goes on with the condition
        // unmet.
        fail("timed out waiting");
    }

    /** Taps a button of the dialog on screen and lets its click run. */
    public static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs whatever the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * OpenHelperManager keeps one DataHelper for the whole JVM; dropping it before each test gives
     * the test the fresh sms.db of its own fresh app, as a new install would, while the areas that
     * the app's start asks for are still on their way.
     */
    public static void freshDatabase() {
        // The next getHelper call then creates a new DataHelper, which opens its database anew.
        OpenHelperManager.setHelper(null);
    }

    /** Starts the launcher activity as Android does, once the areas and roles are loaded. */
    public static LoginActivity startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the user has granted what the app asks for at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.sk.sms");
        // The launcher activity comes from the manifest, as on a device.
        LoginActivity login = (LoginActivity) open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).get();
        // Login needs both lists: areas for the region and roles for registration.
        waitFor(() -> new RegionOrm(context).getAllRegion().size() > 0 && new RolesOrm(context).getAllRoles().size() > 0);
        return login;
    }

    /** Types the credentials and taps Login; returns the screen that opened, or null. */
    public static Activity login(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_screen_userName_editText)).setText(user);
        ((EditText) login.findViewById(R.id.login_screen_password_editText)).setText(password);
        // Clears the toast of an earlier attempt, which would otherwise end the wait before this
        // one answers.
        ShadowToast.reset();
        login.findViewById(R.id.login_screen_login_button).performClick();
        // Either outcome ends the wait: a toast when the login fails, a started screen when it
        // succeeds.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        // Peek leaves the intent in place; startNext then takes it.
        return shadowOf(login).peekNextStartedActivity() == null ? null : startNext(login);
    }

    public static HomeActivity loginAsRetailer() throws Exception {
        return (HomeActivity) login(startApp(), "retailer1", "pass123");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws Exception {
        return (T) startNextController(from).get();
    }

    /** As startNext, keeping the controller that takes the screen through pause, resume and destroy. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNextController(Activity from) throws Exception {
        // Peek while waiting, then getNextStartedActivity removes the intent, so the next call
        // sees the screen started after this one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Creates, starts and resumes a screen for the intent, as Android does. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, post-create, resume and visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded so closeScreens can destroy it after the test.
        screens.add(screen);
        return screen;
    }

    /**
     * Destroys each screen the test left open, as Android does once the user leaves, so that no
     * banner timer of theirs goes on swiping and saving banners in the next test.
     */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.close();
        }
        // Emptied so the next test does not close these screens again.
        screens.clear();
    }

    /** The products stored with a distributor, each with that distributor's offer. */
    public static List<ProductDao> storedOffers(String distributorId) throws Exception {
        // Uses the first stored row for the id; throws if none is stored.
        return new DistributorOrm(RuntimeEnvironment.getApplication()).getDistributorDetails(distributorId).iterator().next().getProductDetails();
    }

    /** The threads of the java.util.Timers running now. */
    public static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number.
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }
}
