package com.torneren.thirdpartysdk.wellington;

import android.content.Context;

/**
 * TEMPORARY placeholder on the app branch, to be replaced by the SCS SDK branch's SCSUtils: it
 * answers as the SDK does after its licence refusal (no communication).
 */
public class SCSUtils {
    public static Object getInstance(Context context) {
        return null;
    }

    public static void loadIdentifierFile(Object communication) {
    }
}
