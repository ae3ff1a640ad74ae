/*
 * Choreographer frame callback whose doFrame reads static fields of three coroutine dispatcher
 * classes, which makes the JVM initialize those classes, and then throws, so a frame delivered
 * here never returns normally.
 */
package app.frame;

import android.view.Choreographer;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.android.HandlerDispatcherKt;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultScheduler;

public final class VsyncFrameCallback implements Choreographer.FrameCallback {

    @Override
    public final void doFrame(final long frameTimeNanos) {
        int handlerState = HandlerDispatcherKt.a;
        DefaultScheduler defaultScheduler = Dispatchers.a;
        MainCoroutineDispatcher mainDispatcher = MainDispatcherLoader.dispatcher;
        // Always ends with a NullPointerException
        throw null;
    }
}
