/*
 * Wraps the support-library permission calls for fine location, camera, and reading and writing
 * external storage, with one check method and one request method for each. A caller first asks a
 * check method, which returns true only when ContextCompat reports PERMISSION_GRANTED, and calls
 * the matching request method otherwise. A request method either shows a toast or opens the system
 * dialog. The dialog's outcome reaches the activity's onRequestPermissionsResult tagged with one
 * of the request codes below.
 */
package com.dalbevia.lite.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class MarshMallowPermission {

    /**
     * Each code must stay unique, because the result callback receives only this number to tell
     * which permission it answers.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 4;

    // Write External Storage

    public static boolean checkPermissionForWriteExternalStorage(Activity activity) {
        // Before runtime permissions existed, ContextCompat reports a permission declared in the
        // manifest as granted, so on such devices this returns true.
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkPermissionForReadExternalStorage(Activity activity) {
        // Reading and writing are checked apart, so holding one of them says nothing here about
        // the other.
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkPermissionForCamera(Activity activity) {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    // Location
    public static boolean checkPermissionForLocation(Activity activity) {
        // Asks only for fine location, so an app that holds just coarse location gets false.
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    // ------------------------------------------------------------------------------------------
    public static void requestPermissionForWriteExternalStorage(Activity activity) {

        // The rationale flag is true after the user has denied once without choosing not to be
        // asked again. In that case only the toast appears, no dialog is requested and no result
        // callback follows.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            // The dialog runs asynchronously, and the answer arrives later in
            // onRequestPermissionsResult with WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE. If
            // the user chose not to be asked again, the system denies it without showing anything.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    public static void requestPermissionForReadExternalStorage(Activity activity) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            // The result is delivered with READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, so the
            // activity can tell it apart from the write request.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    public static void requestPermissionForCamera(Activity activity) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Toast.makeText(activity, "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            // The result is delivered with CAMERA_PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    public static void requestPermissionForLocation(Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(activity, "Location permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            // The result is delivered with LOCATION_PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }
}
