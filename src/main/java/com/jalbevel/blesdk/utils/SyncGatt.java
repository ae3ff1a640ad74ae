/*
 * Wraps Android's callback-based BluetoothGatt in blocking calls. Each public operation registers
 * an Operation as the current one, starts the GATT request and waits until one of three things
 * ends it: the matching callback, a watchdog thread's timeout, or interrupt(). GATT callbacks
 * arrive on this same object. They record connection state, MTU and connection parameters,
 * complete the pending Operation by type and target, and are then forwarded to the optional user
 * callback. Every blocking operation has an Async twin that runs it on a single-thread executor
 * and reports through Callback, with optional retries. Because currentOperation holds one
 * Operation, calls are meant to run one at a time.
 */
package com.jalbevel.blesdk.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Extends BluetoothGattCallback so the instance itself is passed to connectGatt and receives the
 * GATT events it overrides. Inside this class the simple names Exception and InterruptedException
 * resolve to the nested classes, which is why JDK types are written as java.lang.Exception and
 * java.lang.InterruptedException.
 */
public class SyncGatt extends BluetoothGattCallback {
    /**
     * Connect failures that take less than this many milliseconds are retried by connect; slower
     * ones are rethrown.
     */
    private static final int CONNECT_FAST_FAIL = 3000;
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int OPERATION_TIMEOUT = 15000;
    private static final int RECONNECT_TRIES = 3;
    private static final HashSet<String> connected = new LinkedHashSet();
    /**
     * Single thread, so async operations queued through runAsync run one after another and never
     * in parallel.
     */
    private final Executor asyncExecutor;
    /**
     * Optional; receives each overridden GATT event after the wrapper has handled it, except
     * onConnectionUpdated.
     */
    private final BluetoothGattCallback mCallback;
    private final Context mCtx;
    private final String mMacAddress;
    private BluetoothAdapter mAdapter;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    /**
     * The operation a blocking call is waiting on; GATT callbacks complete it only if its type and
     * target match. It is replaced on each runSync under the SyncGatt.class lock.
     */
    private Operation currentOperation;
    private int interval;
    /**
     * Set by close so the next connect builds a fresh BluetoothGatt instead of reusing the closed
     * one.
     */
    private boolean isClosed;
    /**
     * Written by onConnectionStateChange and close, and checked before most operations, under the
     * SyncGatt.class lock, which is shared by every instance of this class.
     */
    private boolean isConnected;
    private int latency;
    /**
     * Set by interrupt and never cleared in this class, so after interrupt every later runSync
     * fails at once with InterruptedException.
     */
    private boolean needInterrupt;
    private int timeout;
    /**
     * Last MTU reported by onMtuChanged, 0 before any report.
     */
    private int mtu;

    public SyncGatt(@NonNull Context ctx, @NonNull String macAddress) {
        this(ctx, macAddress, null);
    }

    public SyncGatt(@NonNull Context ctx, @NonNull String macAddress, @Nullable BluetoothGattCallback callback) {
        // Each instance owns its own single-thread executor.
        this.asyncExecutor = Executors.newSingleThreadExecutor();
        this.isClosed = false;
        this.isConnected = false;
        this.needInterrupt = false;
        this.mCallback = callback;
        mCtx = ctx;
        mMacAddress = macAddress;
    }

    // Runs the action on the single-thread executor and reports to the callback,
    // rescheduling the action while the callback asks for a retry and attempts remain.
    @SuppressLint("StaticFieldLeak")
    private void runAsync(ThrowableAction op, @Nullable Callback cb) {
        // doInBackground runs on asyncExecutor, while onPostExecute runs on the main thread, so
        // Callback methods are invoked on the UI thread.
        new AsyncTask<Void, Void, Object>() {
            @Override
            public Object doInBackground(Void... params) {
                // ThrowableAction can only throw the nested Exception, which is returned as the
                // result. An unchecked exception is wrapped into one with no operation and a null
                // status, so onPostExecute treats both alike.
                try {
                    op.run();
                    return null;
                } catch (Exception e) {
                    return e;
                } catch (RuntimeException e) {
                    return new Exception(String.valueOf(e), (Integer) null);
                }
            }

            @Override
            public void onPostExecute(Object res) {
                if (cb != null) {
                    // The counter is decremented before the outcome is reported, so canRetry means
                    // another attempt remains. With Callback(3, 1000) the runs see counters 2, 1
                    // and 0: the first two errors may ask for a retry after 1000 ms, and the third
                    // gets canRetry false. With the no-argument Callback the counter drops from 0
                    // to -1 and nothing is retried.
                    cb.repeatCounter = cb.repeatCounter - 1;
                    boolean shouldRetry = false;
                    if (res instanceof Exception) {
                        shouldRetry = cb.error(SyncGatt.this, (Exception) res, cb.repeatCounter > 0);
                    } else {
                        cb.success(SyncGatt.this);
                    }
                    // always runs after success or error on every attempt, including attempts that
                    // will be retried.
                    cb.always(SyncGatt.this);
                    if (shouldRetry && cb.repeatCounter > 0) {
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SyncGatt.this.runAsync(op, cb);
                            }
                        }, (long) cb.repeatDelay);
                    }
                }
            }
        }.executeOnExecutor(this.asyncExecutor, new Void[0]);
    }

    /**
     * Overload for operations not tied to a characteristic or descriptor; the null target matches
     * the null that unlockOperation passes for those types.
     */
    private void runSync(Operation.Type operationType, int timeoutMillis, @NonNull Action action) throws Exception {
        this.runSync(operationType, timeoutMillis, null, action);
    }

    // Starts the action and blocks until a GATT callback completes the operation
    // or the watchdog thread marks it as timed out.
    private void runSync(Operation.Type type, int timeoutMillis, Object target, @NonNull Action action) throws Exception {
        final Operation op = new Operation(type, target);
        // Watchdog: it sleeps for the timeout, then marks op as timed out; timedOut does nothing
        // once op is no longer active.
        Thread mRunnable = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the absolute value with a floor of 100 ms, so 0 waits 100 ms and -5000
                    // waits 5000 ms.
                    Thread.sleep((long) Math.max(Math.abs(timeoutMillis), 100));
                } catch (java.lang.InterruptedException e) {
                }
                synchronized (op) {
                    op.timedOut();
                }
            }
        });
        // Holding op's monitor from before the request starts until wait() releases it matters
        // because done() and timedOut() are synchronized on op. A callback that finishes very fast
        // therefore blocks until this thread is waiting and cannot be missed.
        synchronized (op) {
            try {
                // Published before the GATT request starts so the callback can find it.
                synchronized (SyncGatt.class) {
                    this.currentOperation = op;
                }
                // Checked after op is published, so an interrupt that came earlier fails the call
                // before any GATT request is sent.
                if (this.needInterrupt) {
                    SyncGatt.InterruptedException e = new SyncGatt.InterruptedException(Operation.typeOf(op));
                    Operation.setException(op, e);
                    throw e;
                }
                // The watchdog starts before action.run, so the timeout also counts the time spent
                // starting the request.
                mRunnable.start();
                // A false return means Android did not start the request; no callback will arrive,
                // so the call fails at once.
                if (!action.run()) {
                    throw new SyncGatt.Exception("start error", Operation.typeOf(op), (Integer) null);
                }

                // wait() releases op's monitor and returns after done() or timedOut() calls
                // notifyAll.
                op.wait();
            } catch (java.lang.Exception e) {
                // Any exception thrown while starting, including the start error and interrupt
                // exception above, deactivates op and is stored as its exception unless one was
                // already recorded, so the caller sees it below.
                Operation.deactivate(op);
                if (Operation.exceptionOf(op) == null) {
                    op.opException = e instanceof Exception ? (Exception) e : new SyncGatt.Exception(String.valueOf(e), Operation.typeOf(op), (Integer) null);
                }
            }

            // Cuts the watchdog's sleep short once the outcome is known. The interrupted watchdog
            // still calls timedOut, which has no effect on an op that done() or the catch block
            // has already deactivated.
            mRunnable.interrupt();
        }
        // A timeout is reported ahead of any stored exception, for example as "read - Timeout
        // reached".
        if (Operation.isTimedOutOf(op)) {
            throw new SyncGatt.Exception("Timeout reached", Operation.typeOf(op), (Integer) null);
        }

        // Otherwise the exception stored by done, interrupt or the catch block is rethrown; none
        // stored means the callback reported status 0.
        if (Operation.exceptionOf(op) != null) {
            throw Operation.exceptionOf(op);
        }
    }

    private void unlockOperation(Operation.Type operationType, int status) {
        this.unlockOperation(operationType, status, null);
    }

    /**
     * Called from GATT callbacks. It completes the waiting call only when the type matches and the
     * target is the same object (compared by reference), so a read callback for another
     * characteristic leaves the wait running. Status 0 counts as success. Any other status becomes
     * an exception carrying it: 133 on a read gives "read - execute error - 133" with getStatus()
     * 133.
     */
    private void unlockOperation(Operation.Type operationType, int status, Object target) {
        if (this.currentOperation != null && Operation.typeOf(this.currentOperation) == operationType && Operation.targetOf(this.currentOperation) == target) {
            synchronized (operationType) {
                // A call already finished or interrupted is not completed again.
                if (!Operation.isActiveOf(this.currentOperation)) {
                    return;
                }
                this.currentOperation.done(status == 0 ? null : new SyncGatt.Exception(String.format("execute error - %d", new Object[]{status}), operationType, status));
            }
        }
    }

    /**
     * Does nothing before the first connect. Otherwise it marks the BluetoothGatt as closed, so a
     * later connect calls connectGatt again, and clears isConnected at once.
     */
    public void close() {
        if (this.mGatt != null) {
            this.isClosed = true;
            this.mGatt.close();
            synchronized (SyncGatt.class) {
                this.isConnected = false;
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void connect(int timeoutMillis) throws Exception {
        // Returns at once if already connected. The adapter and device are looked up only on the
        // first call and reused afterwards.
        synchronized (SyncGatt.class) {
            if (this.isConnected) {
                return;
            }
        }
        if (this.mAdapter == null) {
            BluetoothManager btManager = (BluetoothManager) this.mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager == null) {
                throw new SyncGatt.Exception("Unable to obtain BluetoothManager", Operation.Type.connect, (Integer) null);
            }

            this.mAdapter = btManager.getAdapter();
            if (this.mAdapter == null) {
                throw new SyncGatt.Exception("Unable to obtain BluetoothAdapter", Operation.Type.connect, (Integer) null);
            }
            if (!mAdapter.isEnabled()) {
                throw new SyncGatt.Exception("Bluetooth is switched off", Operation.Type.connect, (Integer) null);
            }
        }

        if (this.mDevice == null) {
            this.mDevice = this.mAdapter.getRemoteDevice(this.mMacAddress);
        }

        // connectGatt creates the BluetoothGatt with autoConnect false and this object as
        // callback; it is recreated only when none exists or after close.
        if (this.mGatt == null || this.isClosed) {
            this.mGatt = this.mDevice.connectGatt(this.mCtx, false, this);
            this.isClosed = false;
        }

        // Retries only failures that happen quickly; slow failures are rethrown at once.
        for (int tries = 3; tries > 0; ) {
            long connectingTime = System.currentTimeMillis();
            try {
                // gatt.connect() starts the attempt, and onConnectionStateChange completes it.
                this.runSync(Operation.Type.connect, timeoutMillis, () -> mGatt.connect());
                break;
            } catch (java.lang.Exception e) {
                // An interrupt is never retried.
                if (this.needInterrupt) {
                    throw e;
                }
                --tries;
                connectingTime = System.currentTimeMillis() - connectingTime;
                // With timeoutMillis 30000, a failure after 1200 ms leaves tries at 2 and is
                // retried after a pause. A failure after 3000 ms or more, one past the timeout, or
                // the third failure is rethrown.
                if (connectingTime > timeoutMillis || connectingTime >= CONNECT_FAST_FAIL || tries == 0) {
                    throw e;
                }
                try {
                    // nextInt(1001) yields 0 to 1000, so the pause lasts 500 to 1500 ms.
                    Thread.sleep(500 + new Random().nextInt(1001));
                } catch (java.lang.InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void connect() throws Exception {
        // The blocking default wait is 30 seconds, the same value as CONNECTION_TIMEOUT.
        this.connect(30000);
    }

    public void connectAsync(@Nullable Callback callback, final int timeoutMillis) {
        this.runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                SyncGatt.this.connect(timeoutMillis);
            }
        }, callback);
    }

    public void connectAsync(@Nullable Callback callback) {
        // The async default is 15 seconds, shorter than the 30 used by connect().
        this.connectAsync(callback, 15000);
    }

    public void disconnect() throws Exception {
        // Has no isConnected check, and the action always reports a started request. Completion
        // comes from a STATE_DISCONNECTED callback or the 15-second timeout.
        this.runSync(Operation.Type.disconnect, 15000, new Action() {
            @Override
            public boolean run() {
                SyncGatt.this.mGatt.disconnect();
                return true;
            }
        });
    }

    public void disconnectAsync(@Nullable Callback callback) {
        this.runAsync(new SyncGatt.ThrowableAction() {
            @Override
            public void run() throws SyncGatt.Exception {
                SyncGatt.this.disconnect();
            }
        }, callback);
    }

    public void discoverServices(final int timeoutMillis) throws Exception {
        // The state check runs before runSync, so an unconnected link fails with "discoverServices
        // - Not connected" instead of waiting for the timeout.
        synchronized (SyncGatt.class) {
            if (!this.isConnected) {
                throw new SyncGatt.Exception("Not connected", Operation.Type.discoverServices, (Integer) null);
            }
        }
        this.runSync(Operation.Type.discoverServices, timeoutMillis, new Action() {
            @Override
            public boolean run() {
                return SyncGatt.this.mGatt.discoverServices();
            }
        });
    }

    public void discoverServices() throws Exception {
        this.discoverServices(15000);
    }

    public void discoverServicesAsync(@Nullable Callback callback, final int timeoutMillis) {
        this.runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                SyncGatt.this.discoverServices(timeoutMillis);
            }
        }, callback);
    }

    public void discoverServicesAsync(@Nullable Callback callback) {
        this.discoverServicesAsync(callback, 15000);
    }

    /**
     * Interval, latency and timeout hold the values last passed to onConnectionUpdated; they are 0
     * until then.
     */
    public int getCurrentConnectionInterval() {
        return this.interval;
    }

    public int getCurrentConnectionLatency() {
        return this.latency;
    }

    public int getCurrentConnectionTimeout() {
        return this.timeout;
    }

    public int getCurrentMtu() {
        return mtu;
    }

    /**
     * Null before the first connect.
     */
    public BluetoothGatt getGatt() {
        return this.mGatt;
    }

    /**
     * Ends the call now waiting, if still active, with InterruptedException, which runSync then
     * rethrows. The flag also makes every later call fail before starting. It takes the class lock
     * first and then the operation's monitor.
     */
    public void interrupt() {
        synchronized (SyncGatt.class) {
            this.needInterrupt = true;
            if (this.currentOperation != null) {
                synchronized (this.currentOperation) {
                    if (Operation.isActiveOf(this.currentOperation)) {
                        this.currentOperation.done(new SyncGatt.InterruptedException(Operation.typeOf(this.currentOperation)));
                    }
                }
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (this.mCallback != null) {
            this.mCallback.onCharacteristicChanged(gatt, characteristic);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The characteristic is the target, so this completes only a read started for this same
        // object.
        this.unlockOperation(Operation.Type.read, status, characteristic);
        if (this.mCallback != null) {
            this.mCallback.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.unlockOperation(Operation.Type.write, status, characteristic);
        if (this.mCallback != null) {
            this.mCallback.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        synchronized (SyncGatt.class) {
            // Any state other than connected, including connecting, clears the flag.
            this.isConnected = newState == BluetoothProfile.STATE_CONNECTED;
        }

        // A connected event completes a pending connect. A disconnected event is offered to both
        // connect and disconnect, and unlockOperation completes only the one matching the current
        // type.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.unlockOperation(Operation.Type.connect, status);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.unlockOperation(Operation.Type.connect, status);
            this.unlockOperation(Operation.Type.disconnect, status);
        }

        if (this.mCallback != null) {
            this.mCallback.onConnectionStateChange(gatt, status, newState);
        }
    }

    /**
     * Stores the new parameters before completing requestConnectionPriority, so they are in place
     * when that call returns. This event is not forwarded to mCallback.
     */
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        this.interval = interval;
        this.latency = latency;
        this.timeout = timeout;
        this.unlockOperation(Operation.Type.changePriority, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.unlockOperation(Operation.Type.readDescriptor, status, descriptor);
        if (this.mCallback != null) {
            this.mCallback.onDescriptorRead(gatt, descriptor, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.unlockOperation(Operation.Type.writeDescriptor, status, descriptor);
        if (this.mCallback != null) {
            this.mCallback.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Stored before unlocking, so getCurrentMtu gives the new size once requestMtu returns.
        this.mtu = mtu;
        this.unlockOperation(Operation.Type.requestMtu, status);
        if (this.mCallback != null) {
            this.mCallback.onMtuChanged(gatt, mtu, status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Discovery has no target, so the null target matches.
        this.unlockOperation(Operation.Type.discoverServices, status);
        if (this.mCallback != null) {
            this.mCallback.onServicesDiscovered(gatt, status);
        }
    }

    public void readCharacteristic(@NonNull final BluetoothGattCharacteristic characteristic, final int timeoutMillis) throws Exception {
        synchronized (SyncGatt.class) {
            if (!this.isConnected) {
                throw new SyncGatt.Exception("Not connected", Operation.Type.read, (Integer) null);
            }
        }
        this.runSync(Operation.Type.read, timeoutMillis, characteristic, new Action() {
            @Override
            public boolean run() {
                return SyncGatt.this.mGatt.readCharacteristic(characteristic);
            }
        });
    }

    public void readCharacteristic(@NonNull BluetoothGattCharacteristic characteristic) throws Exception {
        this.readCharacteristic(characteristic, 15000);
    }

    public void readCharacteristicAsync(@NonNull final BluetoothGattCharacteristic characteristic, @Nullable Callback callback, final int timeoutMillis) {
        this.runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                SyncGatt.this.readCharacteristic(characteristic, timeoutMillis);
            }
        }, callback);
    }

    public void readCharacteristicAsync(@NonNull BluetoothGattCharacteristic characteristic, @Nullable Callback callback) {
        this.readCharacteristicAsync(characteristic, callback, 15000);
    }

    public void readDescriptor(@NonNull final BluetoothGattDescriptor descriptor, final int timeoutMillis) throws Exception {
        synchronized (SyncGatt.class) {
            if (!this.isConnected) {
                throw new SyncGatt.Exception("Not connected", Operation.Type.readDescriptor, (Integer) null);
            }
        }
        this.runSync(Operation.Type.readDescriptor, timeoutMillis, descriptor, new Action() {
            @Override
            public boolean run() {
                return SyncGatt.this.mGatt.readDescriptor(descriptor);
            }
        });
    }

    public void readDescriptorAsync(@NonNull BluetoothGattDescriptor descriptor, @Nullable Callback callback, final int timeoutMillis) {
        this.runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                SyncGatt.this.readDescriptor(descriptor, timeoutMillis);
            }
        }, callback);
    }

    /**
     * Unlike the other overloads, this one is synchronized on the instance and holds that monitor
     * for the whole wait.
     */
    public synchronized void readDescriptor(@NonNull BluetoothGattDescriptor descriptor) throws Exception {
        this.readDescriptor(descriptor, 15000);
    }

    public void readDescriptorAsync(@NonNull BluetoothGattDescriptor descriptor, @Nullable Callback callback) {
        this.readDescriptorAsync(descriptor, callback, 15000);
    }

    /**
     * The call waits for onConnectionUpdated, which stores the new interval, latency and timeout.
     */
    public void requestConnectionPriority(final int connectionPriority, final int timeoutMillis) throws Exception {
        synchronized (SyncGatt.class) {
            if (!this.isConnected) {
                throw new SyncGatt.Exception("Not connected", Operation.Type.changePriority, (Integer) null);
            }
        }
        this.runSync(Operation.Type.changePriority, timeoutMillis, new Action() {
            @Override
            public boolean run() {
                return SyncGatt.this.mGatt.requestConnectionPriority(connectionPriority);
            }
        });
    }

    public void requestConnectionPriority(int connectionPriority) throws Exception {
        this.requestConnectionPriority(connectionPriority, 15000);
    }

    public void requestConnectionPriorityAsync(@Nullable Callback callback, final int timeoutMillis) {
        this.runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                // The async form always asks for the high priority.
                SyncGatt.this.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, timeoutMillis);
            }
        }, callback);
    }

    public void requestConnectionPriorityAsync(@Nullable Callback callback) {
        this.requestConnectionPriorityAsync(callback, 15000);
    }

    /**
     * The new size arrives through onMtuChanged.
     */
    public void requestMtu(final int mtu, final int timeoutMillis) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected) {
                throw new Exception("Not connected", Operation.Type.requestMtu, (Integer) null);
            }
        }
        this.runSync(Operation.Type.requestMtu, timeoutMillis, new Action() {
            @Override
            public boolean run() {
                return mGatt.requestMtu(mtu);
            }
        });
    }

    public void requestMtu(int mtu) throws Exception {
        this.requestMtu(mtu, 15000);
    }

    public void requestMtuAsync(final int mtu, @Nullable Callback callback, final int timeoutMillis) {
        this.runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                SyncGatt.this.requestMtu(mtu, timeoutMillis);
            }
        }, callback);
    }

    public void requestMtuAsync(int mtu, @Nullable Callback callback) {
        this.requestMtuAsync(mtu, callback, 15000);
    }

    /**
     * Writes the value already set on the characteristic and returns once onCharacteristicWrite
     * reports for this same object.
     */
    public void writeCharacteristic(@NonNull final BluetoothGattCharacteristic characteristic, final int timeoutMillis) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected) {
                throw new Exception("Not connected", Operation.Type.write, (Integer) null);
            }
        }
        this.runSync(Operation.Type.write, timeoutMillis, characteristic, new Action() {
            @Override
            public boolean run() {
                return mGatt.writeCharacteristic(characteristic);
            }
        });
    }

    public void writeCharacteristic(@NonNull BluetoothGattCharacteristic characteristic) throws Exception {
        this.writeCharacteristic(characteristic, 15000);
    }

    public void writeCharacteristicAsync(@NonNull final BluetoothGattCharacteristic characteristic, @Nullable Callback callback, final int timeoutMillis) {
        this.runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                SyncGatt.this.writeCharacteristic(characteristic, timeoutMillis);
            }
        }, callback);
    }

    public void writeCharacteristicAsync(@NonNull BluetoothGattCharacteristic characteristic, @Nullable Callback callback) {
        this.writeCharacteristicAsync(characteristic, callback, 15000);
    }

    /**
     * Writes the value already set on the descriptor and returns once onDescriptorWrite reports
     * for this same object.
     */
    public void writeDescriptor(@NonNull final BluetoothGattDescriptor descriptor, final int timeoutMillis) throws Exception {
        synchronized (SyncGatt.class) {
            if (!this.isConnected) {
                throw new SyncGatt.Exception("Not connected", Operation.Type.writeDescriptor, (Integer) null);
            }
        }
        this.runSync(Operation.Type.writeDescriptor, timeoutMillis, descriptor, new Action() {
            @Override
            public boolean run() {
                return SyncGatt.this.mGatt.writeDescriptor(descriptor);
            }
        });
    }

    public void writeDescriptor(@NonNull BluetoothGattDescriptor descriptor) throws Exception {
        this.writeDescriptor(descriptor, 15000);
    }

    public void writeDescriptorAsync(@NonNull BluetoothGattDescriptor descriptor, @Nullable Callback callback) {
        this.writeDescriptorAsync(descriptor, callback, 15000);
    }

    public void writeDescriptorAsync(@NonNull final BluetoothGattDescriptor descriptor, @Nullable Callback callback, final int timeoutMillis) {
        this.runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                SyncGatt.this.writeDescriptor(descriptor, timeoutMillis);
            }
        }, callback);
    }

    /**
     * Receives the outcome of an async call on the main thread. error returns true to ask for
     * another attempt, which happens only while attempts remain.
     */
    public abstract static class Callback {
        private int repeatCounter;
        private int repeatDelay;

        public Callback() {
            this(0, 0);
        }

        /**
         * attempts counts all runs including the first, so Callback(1, 0) never retries and
         * Callback(3, 500) runs at most three times, 500 ms apart.
         */
        public Callback(int attempts, int retryDelayMillis) {
            this.repeatCounter = attempts;
            this.repeatDelay = retryDelayMillis;
        }

        public void always(SyncGatt gatt) {
        }

        public abstract boolean error(SyncGatt gatt, Exception error, boolean canRetry);

        /**
         * Attempts left after the current one; it can be 0 or negative once all are used.
         */
        public int getRepeatCounter() {
            return this.repeatCounter;
        }

        public abstract void success(SyncGatt gatt);
    }

    /**
     * Messages built with an operation are prefixed by its name, as in "write - Not connected".
     * status is null unless the failure came from a GATT status, and operation is null when the
     * two-argument constructor is used.
     */
    public static class Exception extends java.lang.Exception {
        private final Integer status;
        private Operation.Type operation;

        public Exception(String message, Integer status) {
            super(message);
            this.status = status;
        }

        public Exception(String message, Operation.Type operation, Integer status) {
            this(operation.name() + " - " + message, status);
            this.operation = operation;
        }

        public Operation.Type getOperation() {
            return this.operation;
        }

        public Integer getStatus() {
            return this.status;
        }
    }

    /**
     * Starts a GATT request and returns the platform's result; false means it was not started.
     */
    public interface Action {
        boolean run();
    }

    /**
     * Thrown by runSync after interrupt(), either for the call waiting at that moment or for any
     * later one.
     */
    public static class InterruptedException extends SyncGatt.Exception {
        public InterruptedException(Operation.Type operation) {
            super("Interrupted", operation, null);
        }
    }

    /**
     * Work run by runAsync. It may throw only the nested Exception; unchecked exceptions are
     * wrapped in runAsync.
     */
    public interface ThrowableAction {
        void run() throws Exception;
    }

    /**
     * One pending blocking call. Its type and target match callbacks, isActive stops a second
     * completion, and the result is either opException or the isTimedOut flag. done and timedOut
     * are synchronized on the instance, the same monitor runSync waits on.
     */
    public static class Operation {
        private boolean isActive;
        private boolean isTimedOut;
        private Exception opException;
        private Type mType;
        private Object mTarget;

        public Operation(Type type, Object target) {
            this.isActive = true;
            this.mType = type;
            this.mTarget = target;
        }

        /**
         * These static accessors read fields without taking the operation's lock.
         */
        public static boolean isActiveOf(Operation operation) {
            return operation.isActive;
        }

        public static boolean isTimedOutOf(Operation operation) {
            return operation.isTimedOut;
        }

        public static Object targetOf(Operation operation) {
            return operation.mTarget;
        }

        public static Type typeOf(Operation operation) {
            return operation.mType;
        }

        public static Exception exceptionOf(Operation operation) {
            return operation.opException;
        }

        public static void deactivate(Operation operation) {
            operation.isActive = false;
        }

        /**
         * Used only for an interrupt detected before the request starts.
         */
        public static void setException(Operation operation, SyncGatt.InterruptedException exception) {
            operation.opException = exception;
        }

        /**
         * Completes the operation once and ignores later calls; a null e means success.
         */
        public synchronized void done(Exception e) {
            if (!this.isActive) {
                return;
            }

            this.isActive = false;
            this.opException = e;
            notifyAll();
        }

        public synchronized void timedOut() {
            if (!this.isActive) {
                return;
            }

            this.isActive = true;
            this.isTimedOut = true;
            notifyAll();
        }

        /**
         * One value per kind of blocking call; its name prefixes exception messages.
         */
        public enum Type {
            connect,
            changePriority,
            discoverServices,
            read,
            write,
            readDescriptor,
            writeDescriptor,
            disconnect,
            requestMtu;
        }
    }
}
