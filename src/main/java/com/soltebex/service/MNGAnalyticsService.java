/*
 * Runs two self-rescheduling tasks on the main looper: one sends stored ad events and the other
 * sends request counts. Each run sends only when something is stored and the device is online,
 * then queues itself again after its interval. onStartCommand reads both intervals from the
 * managers and restarts both timers, while the receiver replaces one interval and restarts only
 * that timer. When both intervals are zero or negative the service stops itself, and onDestroy
 * removes the queued runs and the receiver.
 */
package com.soltebex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGRequestAnalyticsManager;
import com.soltebex.util.MNGUtils;

/**
 * Sends the stored events and request counts every interval (seconds) the server gave; a local
 * broadcast "mng_local_msg" hands it a new interval. Stops when neither interval is positive.
 */
public class MNGAnalyticsService extends Service {

    private static final String TAG = MNGAnalyticsService.class.getSimpleName();
    private static final String ACTION = "mng_local_msg";
    private static final String EXTRA_MESSAGE = "mng_local_brodcast_msg";
    private static final String EXTRA_TIME = "mng_local_brodcast_msg_time";
    private static final String MESSAGE_EVENT = "mng_local_msg_event";
    private static final String MESSAGE_REQUEST = "mng_local_msg_request";

    /**
     * Uses the main looper, so the tasks, the receiver and the lifecycle methods all touch the
     * interval fields on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mEventInterval;
    private long mRequestInterval;

    private final Runnable mSendEvents = new Runnable() {
        @Override
        public void run() {
            MNGEventAnalyticsManager manager = MNGEventAnalyticsManager.getInstance();
            if (manager.getTrackingLength(MNGAnalyticsService.this) > 0 && MNGUtils.isOnline(MNGAnalyticsService.this)) {
                manager.sendAdEventsFromThread(MNGAnalyticsService.this);
            }
            // Reads the current field, so a zero or negative interval set in the meantime ends
            // this chain instead of queuing another run.
            schedule(this, mEventInterval);
        }
    };

    private final Runnable mSendRequests = new Runnable() {
        @Override
        public void run() {
            MNGRequestAnalyticsManager manager = MNGRequestAnalyticsManager.getInstance();
            if (manager.getTrackingLength(MNGAnalyticsService.this) > 0 && MNGUtils.isOnline(MNGAnalyticsService.this)) {
                manager.sendAdRequestsFromThread(MNGAnalyticsService.this);
            }
            schedule(this, mRequestInterval);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing time extra reads as 0, which cancels that timer and may stop the service.
            long interval = intent.getLongExtra(EXTRA_TIME, 0);
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (MESSAGE_EVENT.equals(message)) {
                mEventInterval = interval;
                schedule(mSendEvents, interval);
            } else if (MESSAGE_REQUEST.equals(message)) {
                mRequestInterval = interval;
                schedule(mSendRequests, interval);
            }
            stopIfIdle();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MNGUtils.setServiceRunning(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on every start command; because each timer is first removed and then queued again,
        // repeated starts do not add duplicate runs.
        mEventInterval = MNGEventAnalyticsManager.getInstance().getSendInterval(this);
        mRequestInterval = MNGRequestAnalyticsManager.getInstance().getSendInterval(this);
        MNGDebugLog.d(TAG, "intervals: events " + mEventInterval + " s, requests " + mRequestInterval + " s");
        schedule(mSendEvents, mEventInterval);
        schedule(mSendRequests, mRequestInterval);
        stopIfIdle();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }

    private void schedule(Runnable task, long intervalSeconds) {
        // Removing first keeps one pending run per task; intervals are in seconds, so 30 becomes a
        // 30000 ms delay.
        mHandler.removeCallbacks(task);
        if (intervalSeconds > 0) {
            mHandler.postDelayed(task, intervalSeconds * 1000);
        }
    }

    private void stopIfIdle() {
        if (mEventInterval <= 0 && mRequestInterval <= 0) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mSendEvents);
        mHandler.removeCallbacks(mSendRequests);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        MNGUtils.setServiceRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
