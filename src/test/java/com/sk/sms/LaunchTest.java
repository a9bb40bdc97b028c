/*
 * Starts the activity the package manager names as this package's launcher entry. It then checks
 * that this is the login screen, that the application object is AppApplication, and that the login
 * fields and the "Login" button are shown.
 */
package com.sk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sk.sms.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sk.sms");
        // The class comes from the launch intent rather than from LoginActivity itself, so a
        // manifest that launches another screen fails the first assertion.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof LoginActivity);
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_screen_userName_editText).getVisibility());
        assertTrue(activity.findViewById(R.id.login_screen_password_editText) instanceof EditText);
        assertEquals("Login", ((Button) activity.findViewById(R.id.login_screen_login_button)).getText().toString());
    }
}
