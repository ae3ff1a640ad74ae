/*
 * Implements LibraryVerifier with verify declared native, so its result comes from native code.
 */
package com.dravalix.scs.scscommunicationsdk;

import android.content.res.AssetManager;

public final class LibraryVerifierImpl implements LibraryVerifier {
    public final native boolean verify(AssetManager assetManager);
}
