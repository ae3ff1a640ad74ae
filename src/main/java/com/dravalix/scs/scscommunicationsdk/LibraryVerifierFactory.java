/*
 * Dagger factory that builds a LibraryVerifierImpl and, on each get, also passes
 * NativeLibraryLoader.INSTANCE to BinaryUtils to run on its executor.
 */
package com.dravalix.scs.scscommunicationsdk;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

public final class LibraryVerifierFactory implements Factory<LibraryVerifier> {

    public final AppContextInfo module;

    public LibraryVerifierFactory(AppContextInfo module) {
        this.module = module;
    }

    @Override
    public final LibraryVerifier get() {
        LibraryVerifierImpl result = new LibraryVerifierImpl();
        ExecutorService executor = BinaryUtils.INSTANCE.getExecutor();
        // Runs on every get before the verifier is returned, so each provision triggers this call
        // again.
        BinaryUtils.INSTANCE.runOnExecutor(NativeLibraryLoader.INSTANCE);
        return result;
    }
}
