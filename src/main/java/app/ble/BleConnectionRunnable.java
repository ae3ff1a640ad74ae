/*
 * Runs one of several connection tasks against a shared CoolerSession, chosen by the integer kind
 * fixed at construction. Kind 0 reposts itself as the keep-alive check on the session's handler,
 * kind 1 starts a GATT connection after checking the adapter, kind 2 handles a connection timeout
 * with one reconnect before giving up, and kind 3 hands stored capabilities to the cooler
 * callback. The failure paths share one shape: report an SCSException carrying the localized
 * timeout text, disconnect and close, then clear activeRequest.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dravalix.scs.scscommunicationsdk.CoolerBleUtilsKt;
import com.dravalix.scs.scscommunicationsdk.CoolerCapabilitiesImpl;
import com.dravalix.scs.scscommunicationsdk.CoolerSession;
import com.dravalix.scs.scscommunicationsdk.R;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCallback;
import com.dravalix.scs.scscommunicationsdk.SCSException;
import com.dravalix.scs.scscommunicationsdk.SCSRequestStatus;

import java.util.concurrent.Future;

import timber.log.Timber;

public final class BleConnectionRunnable implements Runnable {
    public final int kind;
    public final CoolerSession connection;

    public BleConnectionRunnable(CoolerSession connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        String message = "";
        // kind selects the task: 0 posts the keep-alive task, 1 connects, 2 handles a connection
        // timeout, 3 reports capabilities, anything else runs the keep-alive check
        switch (kind) {
            case 0:
                CoolerSession connection = this.connection;
                // Kind 4 falls to the default branch, so the keep-alive check itself runs on the
                // session handler's thread rather than the caller's.
                connection.handler.post(new BleConnectionRunnable(connection, 4));
                return;
            case 1:
                CoolerSession connection2 = this.connection;
                Timber.d("CONNECT_CHECK About to connect to GATT for %s. We're on the %s thread.", connection2.getScsCoolerName(), Thread.currentThread().getName());
                // A fresh connect starts the reconnect counter from zero; only the timeout path
                // increments it.
                connection2.reconnectAttempts.set(0);
                BluetoothAdapter bluetoothAdapter = connection2.bluetoothAdapter;
                // A missing or disabled adapter cannot connect, so this fails at once with the
                // same timeout error that the timeout path reports.
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    Context context = connection2.contextRef.get();
                    if (context != null) {
                        String string = context.getString(R.string.scsc_connection_timeout);
                        if (string != null) {
                            message = string;
                        }
                    }
                    // If the context is gone or the string lookup returns null, the exception
                    // keeps the default message set at the top of run.
                    CoolerBleUtilsKt.reportError(connection2, new SCSException(message, 0));
                    CoolerBleUtilsKt.disconnectClose(connection2);
                    // Clearing it marks that no request is outstanding on this session any more.
                    connection2.activeRequest = null;
                    return;
                }
                connection2.connect(connection2.getBluetoothDevice());
                return;
            case 2:
                CoolerSession connection3 = this.connection;
                // The count goes up before the test, so the first timeout (count 1) passes the
                // check and retries, while the second (count 2) falls through to the error path.
                connection3.timeoutRetryCount++;
                // Set even when a retry follows, so the status reads FAILED_TO_CONNECT until some
                // later step changes it.
                connection3.requestStatus = SCSRequestStatus.FAILED_TO_CONNECT;
                Timber.d("CONNECT_CHECK In mConnectionTimeoutRunnable. TimeoutRetry count is:  %s", Integer.valueOf(connection3.timeoutRetryCount));
                if (connection3.timeoutRetryCount <= 1) {
                    BluetoothAdapter bluetoothAdapter2 = connection3.bluetoothAdapter;
                    if (bluetoothAdapter2 != null && bluetoothAdapter2.isEnabled()) {
                        Timber.d("CONNECT_CHECK In mConnectionTimeoutRunnable. About to call reconnect");
                        connection3.reconnectAttempts.incrementAndGet();
                        connection3.connect(connection3.getBluetoothDevice());
                        return;
                    }
                }
                Context context2 = connection3.contextRef.get();
                if (context2 != null) {
                    String string2 = context2.getString(R.string.scsc_connection_timeout);
                    if (string2 != null) {
                        message = string2;
                    }
                }
                CoolerBleUtilsKt.reportError(connection3, new SCSException(message, 0));
                CoolerBleUtilsKt.disconnectClose(connection3);
                connection3.activeRequest = null;
                return;
            case 3:
                CoolerSession session = this.connection;
                // The callback is read again before use, and nothing is reported unless both it
                // and capabilities are non-null.
                if (session.coolerCallback != null) {
                    CoolerCapabilitiesImpl capabilities = session.capabilities;
                    if (capabilities != null) {
                        SCSCoolerCallback sCSCoolerCallback = session.coolerCallback;
                        if (sCSCoolerCallback != null) {
                            sCSCoolerCallback.onSCSGetCapabilitiesRequestComplete(capabilities);
                        }
                    }
                }
                return;
            default:
                CoolerSession connection4 = this.connection;
                // A keep-alive goes out only when the session is connected and has no active
                // request; otherwise both keep-alive futures are cancelled with cancel(true),
                // which may interrupt a task already running.
                if (connection4.activeRequest == null && connection4.connected) {
                    Timber.d("%s keep alive active request is null: %s isConnected %s keepAliveHandle: %s", connection4.getScsCoolerName(), Boolean.valueOf(connection4.activeRequest == null), Boolean.valueOf(connection4.connected), String.valueOf(connection4.keepAliveHandle));
                    connection4.sendKeepAlive(null, 1);
                    return;
                }
                Timber.d("Keep alive cancel called: active request is null: %s connected %s keepAliveHandle %s", Boolean.valueOf(connection4.activeRequest == null), Boolean.valueOf(connection4.connected), String.valueOf(connection4.keepAliveHandle));
                Future<?> future = connection4.keepAliveHandle;
                if (future != null) {
                    future.cancel(true);
                }
                Future<?> future2 = connection4.keepAliveTimeoutHandle;
                if (future2 != null) {
                    future2.cancel(true);
                    return;
                }
                return;
        }
    }
}
