/*
 * Turns Android's callback-driven BLE GATT API into blocking calls, plus async variants that
 * report results to a Callback. A blocking method checks the connection state. runSync then
 * publishes an Operation as current, starts the platform request and waits on that Operation. The
 * wait ends when the matching onXxx callback completes it through unlockOperation, when a watchdog
 * thread marks it timed out, or when interrupt() ends it. Async variants run the blocking method
 * on a single-thread executor through AsyncTask and can repeat it. Platform callbacks are also
 * forwarded to an optional user BluetoothGattCallback.
 */
package com.zaldaro.utils;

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

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SyncGatt extends BluetoothGattCallback {
    private static final int CONNECTION_TIMEOUT = 30000; //max time for synchronized connect, ms
    private static final int OPERATION_TIMEOUT = 15000; //max time for a BLE operation, ms
    private static final int CONNECT_FAST_FAIL = 3000; //time to retry fast BLE connections, ms
    /**
     * Number of connect attempts; connect() only retries an attempt that fails within
     * CONNECT_FAST_FAIL.
     */
    private static final int RECONNECT_TRIES = 3;

    /**
     * Last values reported by onConnectionUpdated and onMtuChanged; each stays 0 until its
     * callback fires.
     */
    private int interval, latency, timeout, mtu;

    /**
     * Checked exception for every failure here; inside this class it hides java.lang.Exception, so
     * catch clauses that mean the platform type spell out java.lang.Exception. The two-argument
     * form prefixes the operation type, e.g. "read - Not connected".
     */
    public static class Exception extends java.lang.Exception {
        public Exception(String message) {
            super(message);
        }

        public Exception(String detailMessage, Operation.Type type) {
            super(String.format("%s - %s", type.name(), detailMessage));
        }
    }

    /**
     * Raised when interrupt() ends a pending operation or stops one from starting; its message
     * reads like "connect - Interrupted".
     */
    public static class InterruptedException extends Exception {
        public InterruptedException(Operation.Type type) {
            super("Interrupted", type);
        }
    }

    /**
     * repeatCounter is decremented before each result is delivered. With Callback(3, 500), the
     * first failure leaves 2, error() gets hasRetries true, and returning true reruns the action
     * after 500 ms, for at most three runs. The default constructor leaves the counter at -1 after
     * the first run, so it never repeats.
     */
    public abstract static class Callback {
        private int repeatCounter, repeatDelay;

        protected Callback() {
            this(0, 0);
        }

        protected Callback(int repeatCounter, int repeatDelay) {
            this.repeatCounter = repeatCounter;
            this.repeatDelay = repeatDelay;
        }

        public abstract void success(SyncGatt g);

        /**
         * The return value asks for a retry; a retry is only scheduled if the counter still allows
         * one.
         */
        public abstract boolean error(SyncGatt g, Exception e, boolean hasRetries);

        /**
         * Runs after success() or error(), before any retry is scheduled.
         */
        public void always(SyncGatt g){
        };

        protected int getRepeatCounter() {
            return repeatCounter;
        }
    }

    /**
     * One pending request that a caller waits on. mTarget is the characteristic or descriptor
     * whose callback may complete it, and null for connection-level requests.
     */
    private static class Operation {
        private Operation.Type mType;
        private Exception opException;
        private boolean isActive = true;
        private boolean isTimedOut;
        private Object mTarget;

        enum Type {
            connect,
            changePriority,
            discoverServices,

            read,
            write,

            readDescriptor,
            writeDescriptor,

            disconnect, requestMtu
        }

        Operation(Type type, Object target) {
            mType = type;
            mTarget = target;
        }

        /**
         * Only the first completion counts, because clearing isActive makes later calls return
         * early; a null exception means success. notifyAll wakes the thread blocked in runSync.
         */
        synchronized void done(Exception exception) {
            if (!isActive)
                return;
            isActive = false;
            opException = exception;
            notifyAll();
        }

        /**
         * Sets isTimedOut and wakes the waiter; runSync checks isTimedOut before any recorded
         * exception.
         */
        synchronized void timedOut() {
            if (!isActive)
                return;
            isActive = true;
            isTimedOut = true;
            notifyAll();
        }
    }

    /**
     * Created in connect() and created again there after close().
     */
    private BluetoothGatt mGatt;
    private BluetoothDevice mDevice;
    private BluetoothAdapter mAdapter;
    private final Context mCtx;
    private final String mMacAddress;
    private final BluetoothGattCallback mCallback;
    /**
     * A single thread, so async requests run one at a time in submission order; this matters
     * because only one currentOperation is tracked.
     */
    private final Executor asyncExecutor = Executors.newSingleThreadExecutor();

    /**
     * isClosed makes the next connect() call connectGatt again instead of reusing mGatt.
     */
    private boolean isClosed = false;
    /**
     * Set only from connection-state callbacks and close(); the non-connect operations refuse to
     * start while it is false.
     */
    private boolean isConnected = false;
    /**
     * Once interrupt() sets this flag, every later runSync fails at once; nothing in this class
     * clears it.
     */
    private boolean needInterrupt = false;
    //static objects
    private static final HashSet<String> connected = new LinkedHashSet<>();
    /**
     * The operation most recently started by runSync; unlockOperation and interrupt() act on it.
     */
    private Operation currentOperation;

    public SyncGatt(Context ctx, String macAddress) {
        this(ctx, macAddress, null);
    }

    /**
     * callback may be null; when given, it receives every forwarded platform event.
     */
    public SyncGatt(Context ctx, String macAddress, BluetoothGattCallback callback) {
        mCallback = callback;
        mCtx = ctx;
        mMacAddress = macAddress;
    }

    private interface ThrowableAction {
        void run() throws Exception;
    }

    //disconnect and close immediately
    public void close() {
        // Does nothing before the first connect(). It does not wait for a disconnect callback, and
        // it marks mGatt for replacement on the next connect().
        if (mGatt != null) {
            isClosed = true;
            synchronized (SyncGatt.class) {
                isConnected = false;
            }
            mGatt.close();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void runAsync(final ThrowableAction action, final Callback cb) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    action.run();
                    return null;
                } catch (Exception e) {
                    return e;
                } catch (RuntimeException e) {
                    return new Exception(String.valueOf(e));
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // With no callback the result, including any error, is dropped.
                if (cb == null)
                    return;
                // Decremented first, so the hasRetries passed to error() tells whether another run
                // is still allowed.
                cb.repeatCounter--;
                boolean hasRetries = false;
                if (result instanceof Exception) {
                    hasRetries = cb.error(SyncGatt.this, (Exception) result, cb.repeatCounter > 0);
                } else {
                    cb.success(SyncGatt.this);
                }
                cb.always(SyncGatt.this);
                if (hasRetries && cb.repeatCounter > 0) {
                    // new Handler() binds to the looper of the thread running onPostExecute. The
                    // rerun goes through runAsync again, so it reaches the executor and the
                    // counter again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runAsync(action, cb);
                        }
                    }, cb.repeatDelay);
                }
            }
        }.executeOnExecutor(asyncExecutor);
    }

    private interface Action {
        boolean run();
    }

    /**
     * Overload for requests with no target: connect, disconnect, discoverServices, changePriority
     * and requestMtu.
     */
    private void runSync(final Operation.Type type, final int timeout, final Action action) {
        runSync(type, timeout, null, action);
    }

    /**
     * op's monitor is held from before the platform call until op.wait() releases it. A callback
     * that reaches done() or timedOut() early therefore blocks until the wait starts, and its
     * notify cannot be lost.
     */
    private void runSync(final Operation.Type type, final int timeout, final Object target, final Action action) {
        try {
            Operation op = new Operation(type, target);
            //Timeout handling in a separate thread
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sleeps at least 100 ms: a timeout of -50 gives 100 and 20000 gives
                        // 20000. When runSync interrupts the thread after completion, the sleep
                        // ends early and timedOut() returns without effect because the operation
                        // is no longer active.
                        Thread.sleep(Math.max(Math.abs(timeout), 100));
                    } catch (java.lang.InterruptedException e) {
                    }
                    synchronized (op) {
                        op.timedOut();
                    }
                }
            });
            synchronized (op) {
                try {
                    synchronized (SyncGatt.class) {
                        currentOperation = op;
                    }
                    // The flag is checked after op is published, so an interrupt() that comes
                    // later finds this operation; if the flag is already set, the request is never
                    // started.
                    if (needInterrupt) {
                        op.opException = new InterruptedException(op.mType);
                        throw op.opException;
                    }
                    // The watchdog starts before the platform call, so the time limit covers the
                    // call as well.
                    t.start();
                    // A false return means the platform did not accept the request, so no callback
                    // will complete it.
                    if (!action.run()) {
                        op.opException = new Exception("start error", op.mType);
                        throw op.opException;
                    }
                    op.wait();
                } catch (java.lang.Exception e) { //also catches InterruptedException of op.wait
                    // Marking the operation inactive makes late callbacks and the watchdog ignore
                    // it; an exception stored earlier is kept.
                    op.isActive = false;
                    if (op.opException == null)
                        op.opException = e instanceof java.lang.InterruptedException ? new InterruptedException(op.mType) : new Exception(String.valueOf(e), op.mType);
                }
                // Stops the watchdog once the wait is over, whatever the outcome.
                t.interrupt();
            }
            // A timeout is reported ahead of any stored exception.
            if (op.isTimedOut) {
                throw new Exception("Timeout reached", op.mType);
            } else if (op.opException != null) {
                throw op.opException;
            }
        } catch (Throwable thrown) {
            // Lets the checked SyncGatt.Exception leave a method that declares nothing;
            // disconnect() can throw it the same way.
            throw sneakyThrow(thrown);
        }
    }

    //rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void unlockOperation(Operation.Type type, int status) {
        unlockOperation(type, status, null);
    }

    /**
     * A callback whose type or target (compared by identity) differs from the current operation is
     * ignored, so a read of characteristic A cannot complete a pending read of B. Status
     * GATT_SUCCESS completes it normally; status 5 on a write fails it with "write - execute error
     * - 5".
     */
    private void unlockOperation(Operation.Type type, int status, Object target) {
        if (currentOperation == null || currentOperation.mType != type || currentOperation.mTarget != target)
            return;
        synchronized (type) {
            if (!currentOperation.isActive)
                return;
            currentOperation.done(status == BluetoothGatt.GATT_SUCCESS ? null : new Exception(String.format("execute error - %d", status), type));
        }
    }

    public void connect() throws Exception {
        connect(CONNECTION_TIMEOUT);
    }

    /**
     * Returns at once if already connected. The adapter is looked up once and must be enabled, and
     * the GATT is created with autoConnect false. Each attempt calls mGatt.connect() and waits for
     * a connection-state callback.
     */
    public void connect(final int timeout) throws Exception {
        synchronized (SyncGatt.class) {
            if (isConnected)
                return;
        }
        if (mAdapter == null) {
            BluetoothManager mManager = (BluetoothManager) mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mManager == null) {
                throw new Exception("Unable to obtain BluetoothManager", Operation.Type.connect);
            }
            mAdapter = mManager.getAdapter();
            if (mAdapter == null) {
                throw new Exception("Unable to obtain BluetoothAdapter", Operation.Type.connect);
            } else if (!mAdapter.isEnabled()) {
                throw new Exception("Bluetooth is switched off", Operation.Type.connect);
            }
        }
        if (mDevice == null)
            mDevice = mAdapter.getRemoteDevice(mMacAddress);
        if (mGatt == null || isClosed) {
            mGatt = mDevice.connectGatt(mCtx, false, this);
            isClosed = false;
        }
        //try reconnect
        for (int retryCounter = RECONNECT_TRIES; retryCounter > 0; ) {
            // Times each attempt to tell fast failures from slow ones.
            long start = System.currentTimeMillis();
            try {
                runSync(Operation.Type.connect, timeout, new Action() {
                    @Override
                    public boolean run() {
                        return mGatt.connect();
                    }
                });
                return; //done
            } catch (java.lang.Exception e) {
                // An interrupt is rethrown at once, with no retry.
                if (needInterrupt)
                    throw e;
                retryCounter--;
                start = System.currentTimeMillis() - start;
                // With timeout 30000, an attempt that fails after 1200 ms is retried after a
                // pause, and one that fails after 3000 ms or more is thrown. The third failure is
                // thrown regardless.
                if (start > timeout || start >= CONNECT_FAST_FAIL || retryCounter == 0)
                    throw e; //normal operation
                try {
                    // nextInt(1001) gives 0 to 1000, so the pause is 500 to 1500 ms.
                    Thread.sleep(new Random().nextInt(1001) + 500);
                } catch (java.lang.InterruptedException e1) {
                    // An interrupted pause is ignored, and the next attempt starts at once.
                    e1.printStackTrace();
                }
            }
        }
    }

    public void connectAsync(final Callback callback) {
        connectAsync(callback, OPERATION_TIMEOUT);
    }

    /**
     * The short form passes OPERATION_TIMEOUT (15 s), not the CONNECTION_TIMEOUT that connect()
     * uses.
     */
    public void connectAsync(final Callback callback, final int timeout) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                connect(timeout);
            }
        }, callback);
    }


    /**
     * Has no isConnected check and completes on a STATE_DISCONNECTED callback. A timeout is thrown
     * through sneakyThrow even though nothing is declared.
     */
    public void disconnect() {
        runSync(Operation.Type.disconnect, OPERATION_TIMEOUT, new Action() {
            @Override
            public boolean run() {
                mGatt.disconnect();
                return true;
            }
        });
    }

    public void disconnectAsync(final Callback callback) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() {
                disconnect();
            }
        }, callback);
    }

    public void discoverServices() throws Exception {
        discoverServices(OPERATION_TIMEOUT);
    }

    /**
     * Needs a live connection and completes in onServicesDiscovered; after it, the services can be
     * read from getGatt().
     */
    public void discoverServices(final int timeout) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected)
                throw new Exception("Not connected", Operation.Type.discoverServices);
        }
        runSync(Operation.Type.discoverServices, timeout, new Action() {
            @Override
            public boolean run() {
                return mGatt.discoverServices();
            }
        });
    }

    public void discoverServicesAsync(final Callback callback) {
        discoverServicesAsync(callback, OPERATION_TIMEOUT);
    }

    public void discoverServicesAsync(final Callback callback, final int timeout) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                discoverServices(timeout);
            }
        }, callback);
    }

    /**
     * Interval, latency and timeout are cached as onConnectionUpdated reports them.
     */
    public int getCurrentConnectionInterval() {
        return interval;
    }

    public int getCurrentConnectionLatency() {
        return latency;
    }

    public int getCurrentConnectionTimeout() {
        return timeout;
    }

    public int getCurrentMtu() {
        return mtu;
    }

    /**
     * Null until the first connect().
     */
    public BluetoothGatt getGatt() {
        return mGatt;
    }

    /**
     * The flag is set first, so an operation that has not reached its wait yet fails when it
     * checks the flag. An active current operation is completed with InterruptedException, and one
     * already finished is left alone.
     */
    public void interrupt() {
        synchronized (SyncGatt.class) {
            needInterrupt = true;
            if (currentOperation == null) //not started
                return;
            synchronized (currentOperation) {
                if (!currentOperation.isActive)
                    return;
                currentOperation.done(new InterruptedException(currentOperation.mType));
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (mCallback != null) {
            mCallback.onCharacteristicChanged(gatt, characteristic);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Completes a pending read of this same characteristic, then forwards the event.
        unlockOperation(Operation.Type.read, status, characteristic);
        if (mCallback != null) {
            mCallback.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        unlockOperation(Operation.Type.write, status, characteristic);
        if (mCallback != null) {
            mCallback.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // isConnected is updated before any unlock, so a thread woken from connect() already sees
        // the new state.
        synchronized (SyncGatt.class) {
            isConnected = (newState == BluetoothProfile.STATE_CONNECTED);
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            unlockOperation(Operation.Type.connect, status);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A disconnect event ends a pending connect or a pending disconnect, whichever is
            // current, with status deciding success or failure.
            unlockOperation(Operation.Type.connect, status);
            unlockOperation(Operation.Type.disconnect, status);
        }
        if (mCallback != null) {
            mCallback.onConnectionStateChange(gatt, status, newState);
        }
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency,int timeout, int status)
    {
        // Values are stored before changePriority is completed, and this event is not forwarded to
        // mCallback.
        this.interval = interval;
        this.latency = latency;
        this.timeout = timeout;
        unlockOperation(Operation.Type.changePriority, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        unlockOperation(Operation.Type.readDescriptor, status, descriptor);
        if (mCallback != null) {
            mCallback.onDescriptorRead(gatt, descriptor, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        unlockOperation(Operation.Type.writeDescriptor, status, descriptor);
        if (mCallback != null) {
            mCallback.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Stored before unlocking, so a caller returning from requestMtu can read getCurrentMtu().
        this.mtu = mtu;
        unlockOperation(Operation.Type.requestMtu, status);
        if (mCallback != null) {
            mCallback.onMtuChanged(gatt, mtu, status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Completes discoverServices, with the status deciding success or failure.
        unlockOperation(Operation.Type.discoverServices, status);
        if (mCallback != null) {
            mCallback.onServicesDiscovered(gatt, status);
        }
    }

    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) throws Exception {
        readCharacteristic(characteristic, OPERATION_TIMEOUT);
    }

    /**
     * Passes the characteristic as the target, so only its own read callback can complete the
     * wait.
     */
    public void readCharacteristic(final BluetoothGattCharacteristic characteristic, final int timeout) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected)
                throw new Exception("Not connected", Operation.Type.read);
        }
        runSync(Operation.Type.read, timeout, characteristic, new Action() {
            @Override
            public boolean run() {
                return mGatt.readCharacteristic(characteristic);
            }
        });
    }

    public void readCharacteristicAsync(final BluetoothGattCharacteristic characteristic, final Callback callback) {
        readCharacteristicAsync(characteristic, callback, OPERATION_TIMEOUT);
    }

    public void readCharacteristicAsync(final BluetoothGattCharacteristic characteristic, final Callback callback, final int timeout) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                readCharacteristic(characteristic, timeout);
            }
        }, callback);
    }

    public synchronized void readDescriptor(BluetoothGattDescriptor descriptor) throws Exception {
        readDescriptor(descriptor, OPERATION_TIMEOUT);
    }

    /**
     * Completes only in onDescriptorRead for this same descriptor object.
     */
    public void readDescriptor(final BluetoothGattDescriptor descriptor, final int timeout) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected)
                throw new Exception("Not connected", Operation.Type.readDescriptor);
        }
        runSync(Operation.Type.readDescriptor, timeout, descriptor, new Action() {
            @Override
            public boolean run() {
                return mGatt.readDescriptor(descriptor);
            }
        });
    }

    public void readDescriptorAsync(final BluetoothGattDescriptor descriptor, final Callback callback) {
        readDescriptorAsync(descriptor, callback, OPERATION_TIMEOUT);
    }

    public void readDescriptorAsync(final BluetoothGattDescriptor descriptor, final Callback callback, final int timeout) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                readDescriptor(descriptor, timeout);
            }
        }, callback);
    }

    public void requestConnectionPriority(int connectionPriority) throws Exception {
        requestConnectionPriority(connectionPriority, OPERATION_TIMEOUT);
    }

    /**
     * Completes only in onConnectionUpdated, which reports the status for changePriority.
     */
    public void requestConnectionPriority(final int connectionPriority, final int timeout) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected)
                throw new Exception("Not connected", Operation.Type.changePriority);
        }
        runSync(Operation.Type.changePriority, timeout, new Action() {
            @Override
            public boolean run() {
                return mGatt.requestConnectionPriority(connectionPriority);
            }
        });
    }

    public void requestConnectionPriorityAsync(final Callback callback) {
        requestConnectionPriorityAsync(callback, OPERATION_TIMEOUT);
    }

    public void requestConnectionPriorityAsync(final Callback callback, final int timeout) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                // The async form always asks for the high priority.
                requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, timeout);
            }
        }, callback);
    }

    public void requestMtu(final int mtu) throws Exception {
        requestMtu(mtu, OPERATION_TIMEOUT);
    }

    /**
     * Completes in onMtuChanged, which also records the MTU that was granted.
     */
    public void requestMtu(final int mtu, final int timeout) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected)
                throw new Exception("Not connected", Operation.Type.requestMtu);
        }
        runSync(Operation.Type.requestMtu, timeout, new Action() {
            @Override
            public boolean run() {
                return mGatt.requestMtu(mtu);
            }
        });
    }

    public void requestMtuAsync(final int mtu, final Callback callback) {
        requestMtuAsync(mtu,callback, OPERATION_TIMEOUT);
    }

    public void requestMtuAsync(final int mtu, final Callback callback, final int timeout) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                requestMtu(mtu, timeout);
            }
        }, callback);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) throws Exception {
        writeCharacteristic(characteristic, OPERATION_TIMEOUT);
    }

    /**
     * Completes in onCharacteristicWrite for this same characteristic object.
     */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, int timeout) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected)
                throw new Exception("Not connected", Operation.Type.write);
        }
        runSync(Operation.Type.write, timeout, characteristic, new Action() {
            @Override
            public boolean run() {
                return mGatt.writeCharacteristic(characteristic);
            }
        });
    }

    public void writeCharacteristicAsync(final BluetoothGattCharacteristic characteristic, final Callback callback) {
        writeCharacteristicAsync(characteristic, callback, OPERATION_TIMEOUT);
    }

    public void writeCharacteristicAsync(final BluetoothGattCharacteristic characteristic, final Callback callback, final int timeout) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                writeCharacteristic(characteristic, timeout);
            }
        }, callback);
    }

    public void writeDescriptor(BluetoothGattDescriptor descriptor) throws Exception {
        writeDescriptor(descriptor, OPERATION_TIMEOUT);
    }

    /**
     * Completes in onDescriptorWrite for this same descriptor object.
     */
    public void writeDescriptor(final BluetoothGattDescriptor descriptor, int timeout) throws Exception {
        synchronized (SyncGatt.class) {
            if (!isConnected)
                throw new Exception("Not connected", Operation.Type.writeDescriptor);
        }
        runSync(Operation.Type.writeDescriptor, timeout, descriptor, new Action() {
            @Override
            public boolean run() {
                return mGatt.writeDescriptor(descriptor);
            }
        });
    }

    public void writeDescriptorAsync(final BluetoothGattDescriptor descriptor, Callback callback) {
        writeDescriptorAsync(descriptor, callback, OPERATION_TIMEOUT);
    }

    public void writeDescriptorAsync(final BluetoothGattDescriptor descriptor, Callback callback, final int timeout) {
        runAsync(new ThrowableAction() {
            @Override
            public void run() throws Exception {
                writeDescriptor(descriptor, timeout);
            }
        }, callback);
    }
}
