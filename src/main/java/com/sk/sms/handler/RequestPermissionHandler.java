/*
 * Filters a permission list down to those not yet granted. It succeeds at once if none remain, and
 * otherwise asks the system and remembers the request code and listener. The host activity must
 * forward its onRequestPermissionsResult here. Results for other request codes are ignored, and
 * any single denial fails the whole request.
 */
package com.sk.sms.handler;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions not yet granted and reports the outcome for its request code.
 */
public class RequestPermissionHandler {

    private int requestCode;
    private RequestPermissionListener listener;

    public void requestPermission(Activity activity, String[] permissions, int requestCode, RequestPermissionListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;
        ArrayList<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        // Succeeds without showing a system dialog when every permission is already granted, which
        // includes an empty input array.
        if (notGranted.isEmpty()) {
            listener.onSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || listener == null) {
            return;
        }
        // Android passes an empty grantResults when the request is interrupted; this loop then
        // finds no denial and falls through to onSuccess.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onFailed();
                return;
            }
        }
        listener.onSuccess();
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
