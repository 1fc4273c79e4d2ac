package com.dalbevia.lite.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen that startScanQR hands to IntentIntegrator; the library's CaptureActivity
 * does the scanning and returns the result to MainActivity.onActivityResult.
 */
public class CustomScannerActivity extends CaptureActivity
{
}
