package retrofit2;

import java.io.IOException;

public final class a_2 implements Runnable {
    public final  DefaultCallAdapterFactory$ExecutorCallbackCall$1 b;
    public final int a;
    public final  Callback c;
    public final  Object d;

    /**
     * The int selects the outcome: 0 means obj is a Response, any other value means obj is a
     * Throwable.
     */
    public a_2(DefaultCallAdapterFactory$ExecutorCallbackCall$1 parentClassOutput, Callback callback, Object obj, int i) {
        this.a = i;
        this.b = parentClassOutput;
        this.c = callback;
        this.d = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 delivers a response, any other value delivers a failure
        switch (this.a) {
            case 0:
                Response response = (Response) this.d;
                DefaultCallAdapterFactory.ExecutorCallbackCall executorCallbackCall = this.b.b;
                // A call cancelled before this runnable ran reports a failure instead of the
                // response, even though one arrived.
                boolean canceled = executorCallbackCall.delegate.isCanceled();
                Callback callback = this.c;
                if (canceled) {
                    callback.onFailure(executorCallbackCall, new IOException("Canceled"));
                    return;
                } else {
                    callback.onResponse(executorCallbackCall, response);
                    return;
                }
            default:
                Throwable th = (Throwable) this.d;
                DefaultCallAdapterFactory.ExecutorCallbackCall executorCallbackCall2 = this.b.b;
                // Failures go to the callback unchanged, whether or not the call was cancelled.
                this.c.onFailure(executorCallbackCall2, th);
                return;
        }
    }
}
