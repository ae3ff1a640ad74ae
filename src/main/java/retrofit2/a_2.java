/*
 * Runnable that delivers one Retrofit call outcome to a Callback, with kind telling whether
 * responseOrFailure holds a Response or a Throwable. The call object handed to the callback is the
 * ExecutorCallbackCall taken from delegateCallback, not its inner delegate.
 */
package retrofit2;

import java.io.IOException;

public final class a_2 implements Runnable {
    public final  DefaultCallAdapterFactory$ExecutorCallbackCall$1 delegateCallback;
    public final int kind;
    public final  Callback callback;
    public final  Object responseOrFailure;

    /**
     * The kind selects the outcome: 0 means responseOrFailure is a Response, any other value means
     * it is a Throwable.
     */
    public a_2(DefaultCallAdapterFactory$ExecutorCallbackCall$1 delegateCallback, Callback callback, Object responseOrFailure, int kind) {
        this.kind = kind;
        this.delegateCallback = delegateCallback;
        this.callback = callback;
        this.responseOrFailure = responseOrFailure;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 delivers a response, any other value delivers a failure
        switch (this.kind) {
            case 0:
                Response response = (Response) this.responseOrFailure;
                DefaultCallAdapterFactory.ExecutorCallbackCall executorCallbackCall = this.delegateCallback.b;
                // Cancellation wins over a received response: if the inner call was cancelled, the
                // callback gets onFailure with an IOException saying Canceled instead of the
                // response.
                boolean canceled = executorCallbackCall.delegate.isCanceled();
                Callback callback = this.callback;
                if (canceled) {
                    callback.onFailure(executorCallbackCall, new IOException("Canceled"));
                    return;
                } else {
                    callback.onResponse(executorCallbackCall, response);
                    return;
                }
            default:
                // A non-zero kind with a payload that is not a Throwable would throw
                // ClassCastException here.
                Throwable th = (Throwable) this.responseOrFailure;
                DefaultCallAdapterFactory.ExecutorCallbackCall executorCallbackCall2 = this.delegateCallback.b;
                // Failures are passed on unchanged, with no cancellation check.
                this.callback.onFailure(executorCallbackCall2, th);
                return;
        }
    }
}
