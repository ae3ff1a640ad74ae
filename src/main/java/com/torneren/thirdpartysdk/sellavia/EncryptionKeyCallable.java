/*
 * Wraps loadEncryptionKeys as a Callable so init can run it on a background scheduler.
 */
package com.torneren.thirdpartysdk.sellavia;

import java.util.concurrent.Callable;

public final class EncryptionKeyCallable implements Callable {
    @Override
    public final Object call() {
        return SellaviaUtils.loadEncryptionKeys();
    }
}
