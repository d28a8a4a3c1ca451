package at.calnoren.ekey.hwservice.handler;

import android.os.Handler;
import android.os.Looper;

import at.calnoren.ekey.data.enums.HWExceptionEnum;

/**
 * Receives the answer of a request. onServiceResult and onServiceError may be called from any
 * thread; onResult and onError always run on the main thread.
 */
public class ResultHandler<T> {

    /** How long a device request waits for its answer by default, in milliseconds. */
    public static final long DEFAULT_TIMEOUT = 20000;

    /**
     * Bound to the main looper, so every posted runnable runs on the main thread whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 0 waits without limit */
    private final long mTimeout;

    /** Set on the main thread once the time is up; later answers are dropped. */
    private boolean mTimedOut = false;

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set before onError, so answers already queued behind this runnable are
            // dropped.
            mTimedOut = true;
            onError(new HWException(HWExceptionEnum.ConnectionTimeout));
        }
    };

    public ResultHandler() {
        this(DEFAULT_TIMEOUT);
    }

    public ResultHandler(long timeout) {
        mTimeout = timeout;
    }

    /**
     * Called when the request is sent to the device. The time starts here and not at
     * construction, so a handler that waits on the user (e.g. in a dialog) never times out.
     */
    public void startTimeout() {
        // A timeout of 0 or less posts nothing, so the handler waits without limit.
        if (mTimeout > 0) {
            mHandler.postDelayed(mTimeoutRunnable, mTimeout);
        }
    }

    public void onServiceResult(final T result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is only read and written on the main thread, so it needs no locking.
                if (mTimedOut) {
                    return;
                }
                // Removing the pending timeout keeps onError from following onResult.
                mHandler.removeCallbacks(mTimeoutRunnable);
                onResult(result);
            }
        });
    }

    public void onServiceError(final Exception ex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTimedOut) {
                    return;
                }
                mHandler.removeCallbacks(mTimeoutRunnable);
                onError(ex);
            }
        });
    }

    protected void onResult(T result) {
    }

    protected void onError(Exception ex) {
    }

    /**
     * Answer read from the local database, before the device answers.
     */
    protected void onDbResult(T result) {
    }

    protected void onCancelled(T result) {
    }
}
