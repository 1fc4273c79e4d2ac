/*
 * Tests the first step's four ways to a filter set against pages served by the stub server: a
 * typed code, a scanned QR code, a Wi-Fi name and the built-in set. Each successful path is
 * checked the same way, by waiting for the open screen and comparing the activity's filter set,
 * images then tags; failures are checked by their toast text and by the code screen staying shown.
 */
package com.dalbevia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevia.lite.activity.CustomScannerActivity;
import com.dalbevia.lite.fragments.FragmentHashtagInput;
import com.dalbevia.lite.fragments.FragmentOpen;
import com.google.zxing.client.android.Intents;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeLookupTest extends AppTest {

    /**
     * Image links from the stub pages start with this base, as the expected lists below show.
     */
    private static final String HOST = "http://codes.example/";

    private void lookUp(String text) {
        ((EditText) view(R.id.etCode)).setText(text);
        click(R.id.rlButton_search);
    }

    private void waitForToast(int text) {
        // Waits for any toast, so a toast left from an earlier step has to be cleared with
        // ShadowToast.reset first.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private void assertFilterSet(String... imagesThenTags) {
        waitFor(() -> screen() instanceof FragmentOpen);
        // The expected values list images then tags; the tag count comes from the actual set, so
        // with four values and two tags the first two are compared as images.
        int images = imagesThenTags.length - activity.getFilterSet().tags.size();
        assertEquals(Arrays.asList(imagesThenTags).subList(0, images), activity.getFilterSet().imgLinks);
        assertEquals(Arrays.asList(imagesThenTags).subList(images, imagesThenTags.length), activity.getFilterSet().tags);
    }

    @Test
    public void launcherStartShowsCodeScreen() {
        start();
        assertTrue(screen() instanceof FragmentHashtagInput);
        assertEquals(activity.getString(R.string.step_1), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void typedCodeBecomesTheFilterSetAndOpensTheOpenScreen() {
        start();
        lookUp("#EZsunset");
        assertFilterSet(HOST + "img/heart.png", HOST + "img/star.png", "#sunset", "#summer");
    }

    @Test
    public void unknownEmptyOrOfflineCodeKeepsTheCodeScreenWithItsError() {
        start();
        lookUp("nope");
        waitForToast(R.string.toast_code_error);
        ShadowToast.reset();
        lookUp("empty");
        waitForToast(R.string.toast_code_error);
        // With no active network the internet error toast is present at once, without waiting, and
        // no filter set exists after any of the three failures.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lookUp("sunset");
        assertEquals(activity.getString(R.string.toast_internet_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof FragmentHashtagInput);
        assertNull(activity.getFilterSet());
    }

    private void scanned(String contents) {
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.rlButton_qr);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        Intent result = new Intent();
        // A null contents leaves the result without Intents.Scan.RESULT, as a scan with no text
        // would.
        if (contents != null) result.putExtra(Intents.Scan.RESULT, contents);
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void qrCodeIsLookedUpDirectlyOrThroughItsVqrPage() {
        start();
        scanned(null);
        assertEquals(activity.getString(R.string.toast_qr_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        scanned("vqr.mx/q1");
        waitForToast(R.string.toast_code_error_vqr);
        scanned("#ezsunset");
        assertFilterSet(HOST + "img/heart.png", HOST + "img/star.png", "#sunset", "#summer");
        // Goes back to the code screen, where the QR button is, before the next scan.
        activity.displayFragment(0);
        scanned("http://vqr.mx/q1");
        assertFilterSet(HOST + "img/star.png", HOST + "img/moon.png", HOST + "img/heart.png", "#party", "#friends", "#night");
    }

    @Test
    public void wifiNamesWithEzAreListedAfterTheLocationCheckAndATapLooksOneUp() {
        start();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off, the Wi-Fi button shows the not-enabled dialog and no
        // progress dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(R.id.rlButton_wifi);
        TextView message = (TextView) latestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.gps_network_not_enabled), message.getText().toString());
        assertFalse(activity.getProgressDialog().isShowing());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Permission granted and GPS on, but a scan that can't start still leaves no progress
        // dialog showing.
        shadowOf(wifiManager).setStartScanSucceeds(false);
        click(R.id.rlButton_wifi);
        assertFalse(activity.getProgressDialog().isShowing());

        shadowOf(wifiManager).setStartScanSucceeds(true);
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        ScanResult code = new ScanResult();
        code.SSID = "#EZsunset";
        // Of the three results only the EZ name is listed, and the two equal results make a single
        // row.
        shadowOf(wifiManager).setScanResults(Arrays.asList(cafe, code, code));
        click(R.id.rlButton_wifi);
        // The broadcast a finished scan sends is delivered by hand here.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        ListView list = ((AlertDialog) latestDialog()).getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("#EZsunset", list.getAdapter().getItem(0));
        // Tapping the row looks that name up like a typed code.
        list.performItemClick(null, 0, 0);
        assertFilterSet(HOST + "img/heart.png", HOST + "img/star.png", "#sunset", "#summer");
    }

    @Test
    public void builtInSetGivesTheAssetsImagesAndTags() {
        start();
        click(R.id.rlButton_builtin);
        // The built-in set's images are asset paths rather than HTTP links.
        assertFilterSet("assets://filters/frame.png", "assets://filters/sun.png", "#dalbevia", "#lite");
    }
}
