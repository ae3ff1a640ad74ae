package com.iot.codescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stand-in for the camera barcode scanner's result contract (an outside library no registry
 * serves; these machines have no camera). Launching it asks for a scan with the SCAN action; the
 * scan's result intent carries the code as the SCAN_RESULT extra, which is what the caller gets.
 * A cancelled or empty scan gives "".
 */
public class ScanContract extends ActivityResultContract<Void, String> {
    public static final String ACTION_SCAN = "com.iot.codescanner.SCAN";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    @Override
    public Intent createIntent(Context context, Void input) {
        return new Intent(ACTION_SCAN).setPackage(context.getPackageName());
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return "";
        }
        String code = intent.getStringExtra(EXTRA_SCAN_RESULT);
        return code != null ? code : "";
    }
}
