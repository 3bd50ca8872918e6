/*
 * Forwards method calls to a remote ITransmissionService in another package, binding on demand and
 * unbinding after a quiet period. invokeService keeps binding off the main thread, and bindService
 * queues each call as a TransParam under mBinderLock and then binds. When the connection arrives,
 * or when a service is already connected, sendMsg posts MSG_INVOKE_SERVICE to a HandlerThread that
 * checkThread creates as needed. That handler drains the queue into the service and arms a delayed
 * MSG_UNBIND_SERVICE. unbindService then releases the binding, quits the thread and clears the
 * shared fields, so the next call starts over.
 */
package com.miui.home.launcher.assistant.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.miui.home.launcher.assistant.config.PALog;
import com.miui.home.launcher.assistant.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import miui.assistant.provider.ITransmissionService;

public class TransmissionProvider {
    private static final String TAG = "TransmissionProvider";
    private static final String SERVICE_ACTION = "com.miui.personalassistant.TRANSMISSION_PROVIDER";
    private static final String SERVICE_PACKAGENAME = "com.miui.personalassistant";
    /**
     * 30000 ms, which is 30 s, the handler waits after the queue empties before unbinding; each
     * sendMsg cancels a pending unbind, so steady calls keep the binding alive.
     */
    private static final long UNBIND_WAITING_TIME = 30000;
    private static final int MSG_UNBIND_SERVICE = 0x01;
    private static final int MSG_INVOKE_SERVICE = 0x02;

    /**
     * Calls waiting for the service, in arrival order; bindService adds and the handler removes,
     * both under mBinderLock.
     */
    private List<TransParam> mParamList = new ArrayList<>();
    /**
     * Null until onServiceConnected and again after unbindService; the handler stops draining
     * while it is null, leaving calls queued.
     */
    private ITransmissionService mService;
    private Context mContext;
    private boolean isBinded;
    private HandlerThread mThread;
    private Handler mHandler;
    private Object mBinderLock = new Object();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile TransmissionProvider sInstance;


    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connection callbacks arrive on the main thread, so the remote calls themselves are
            // handed to the handler thread through sendMsg.
            mService = ITransmissionService.Stub.asInterface(service);
            isBinded = true;
            sendMsg();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
           // A dropped connection is handled like the idle timeout; calls still queued stay in
           // mParamList until the next invokeService binds again.
           unbindService();
        }
    };

    public static TransmissionProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TransmissionProvider.class) {
                if (sInstance == null)
                    sInstance = new TransmissionProvider(context);
            }
        }

        return sInstance;
    }

    private TransmissionProvider(Context context) {
        // Holds the application context, so the singleton does not keep the caller's activity or
        // service alive.
        mContext = context.getApplicationContext();
    }

    public void invokeService(final String[] args, final String method, final String[] extras, final String extra) {
        // A call from the main thread is handed to ThreadPool and any other thread binds directly;
        // in both cases the remote method itself runs on the handler thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    bindService(args, method, extras, extra);
                }
            });
        } else {
            bindService(args, method, extras, extra);
        }
    }

    private void sendMsg() {

        checkThread();
        // Cancels a pending unbind so the binding stays while work is waiting; only one
        // MSG_INVOKE_SERVICE is kept queued, because one run drains the whole list.
        mHandler.removeMessages(MSG_UNBIND_SERVICE);
        if (!mHandler.hasMessages(MSG_INVOKE_SERVICE)) {
            Message msg = Message.obtain();
            msg.what = MSG_INVOKE_SERVICE;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * synchronized so concurrent senders create a single HandlerThread; a thread that is no longer
     * alive is replaced together with its Handler.
     */
    private synchronized void checkThread() {

        if (mThread == null || !mThread.isAlive()) {
                PALog.i(TAG, " new HandlerThread ");
                mThread = new HandlerThread(TAG);
                mThread.start();

                mHandler = new Handler(mThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        PALog.d(TAG, "handleMessage msg " + msg.what);
                        switch (msg.what) {
                            case MSG_INVOKE_SERVICE: {
                                try {
                                    synchronized (mBinderLock) {
                                        // Drains calls in order while connected; if a remote call
                                        // throws, that call is already removed and the rest stay
                                        // queued for the next MSG_INVOKE_SERVICE.
                                        while (!mParamList.isEmpty() && mService != null) {
                                            TransParam param = mParamList.remove(0);
                                            mService.invokeService(param.args, param.method, param.extras, param.extra);
                                        }
                                        if (mParamList.isEmpty() && !mHandler.hasMessages(MSG_UNBIND_SERVICE))
                                            sendEmptyMessageDelayed(MSG_UNBIND_SERVICE, UNBIND_WAITING_TIME);
                                    }
                                } catch (Exception e) {
                                    // The unbind timer still starts, so a failed call does not keep
                                    // the binding and the thread alive.
                                    if (!mHandler.hasMessages(MSG_UNBIND_SERVICE))
                                        sendEmptyMessageDelayed(MSG_UNBIND_SERVICE, UNBIND_WAITING_TIME);
                                }
                                break;
                            }
                            case MSG_UNBIND_SERVICE: {
                                unbindService();
                                break;
                            }
                        }
                    }
                };
            }

    }


    private void bindService(String[] args, String method, String[] extras, String extra) {
        synchronized (mBinderLock) {
            PALog.d(TAG, "invoke method:" + method);
            // The call is queued before binding, so it is sent whenever the connection comes up,
            // through either the branch below or onServiceConnected.
            mParamList.add(new TransParam(args, method, extras, extra));
            boolean success = bindIntentService(mContext);
            // With a service already connected, the queue is drained right away instead of waiting
            // for a connection callback.
            if (isBinded && success && mService != null) {
                sendMsg();
            }
            if (success) {
                isBinded = true;
            } else {
                isBinded = false;
                // On failure the bind is tried once more and its result is not checked; isBinded
                // stays false.
                bindIntentService(mContext);
            }
        }
    }

    private boolean bindIntentService(Context context) {
        final Intent intent = new Intent(TransmissionProvider.SERVICE_ACTION);
        intent.setPackage(TransmissionProvider.SERVICE_PACKAGENAME);
        // Action plus explicit package select the service, and BIND_AUTO_CREATE starts it if it is
        // not running; the result is false when nothing matching can be bound.
        return context.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Exceptions from unbinding, such as IllegalArgumentException when the connection is not
     * registered, are swallowed; the finally block resets state either way, so checkThread builds
     * a fresh thread and Handler on the next send.
     */
    private void unbindService() {
        synchronized (mBinderLock) {
            try {
                PALog.i(TAG, "unbindService & quitSafely");
                if (mServiceConn != null) {
                    mContext.unbindService(mServiceConn);
                }
                if (mThread != null) {
                    mThread.quitSafely();
                }
            } catch (Exception e) {

            } finally {
                isBinded = false;
                mService = null;
                mHandler = null;
                mThread = null;
            }
        }
    }

    /**
     * One invokeService call's arguments, held in mParamList until the service is connected.
     */
    private class TransParam {
        String[] args;
        String method;
        String[] extras;
        String extra;

        public TransParam(String[] args, String method, String[] extras, String extra) {
            this.args = args;
            this.method = method;
            this.extras = extras;
            this.extra = extra;
        }
    }
}
