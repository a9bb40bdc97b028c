/*
 * Builds the launcher activity directly instead of through AppDriver and waits only for the area
 * list, not the roles. It then walks the window's view tree to print its texts and draws the decor
 * view into an ARGB bitmap that is written out as a PNG.
 */
package com.sk.sms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.sms.orm.RegionOrm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): with the stand-in servers running, Robolectric creates the
 * Application named in the manifest, resolves the MAIN/LAUNCHER activity from the manifest and
 * starts it, then prints the screen's visible texts and saves it as target/start-screen.png.
 * Not a test: the default test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void standIns() {
        stubs.StandIns.start();
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sk.sms");
        // setup() takes the activity through create, start and resume. It is built without
        // AppDriver.open, so closeScreens never reaches it.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final RegionOrm regions = new RegionOrm(activity);
        // The same RegionOrm is queried on every poll until at least one area is stored.
        AppDriver.waitFor(() -> !regions.getAllRegion().isEmpty());
        System.out.println("Started " + activity.getClass().getName() + " (" + regions.getAllRegion().size() + " regions loaded)");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode is what makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, so empty form fields still show up in
            // the output.
            boolean hint = text instanceof EditText && text.getText().length() == 0;
            System.out.println("  " + (hint ? "[" + text.getHint() + "]" : text.getText()));
        }
        if (view instanceof ViewGroup) {
            // Depth-first, in child order, so texts print top to bottom as the layout declares
            // them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
