package nl.obrorex.codex.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs an action once after a delay, or every period when it repeats, from start() until
 * stop(). The UI thread type runs it on the main thread; the background type on a timer thread
 * of its own.
 */
public class Timer {

    public enum ThreadType {
        UI,
        BACKGROUND
    }

    private final Runnable mRunnable;
    private final long mMillis;
    private final ThreadType mThreadType;
    private final boolean mRepeat;

    private Handler mHandler;
    private Runnable mHandlerRunnable;
    private java.util.Timer mTimer;

    private Timer(Builder builder) {
        mRunnable = builder.mRunnable;
        mMillis = builder.mMillis;
        mThreadType = builder.mThreadType;
        mRepeat = builder.mRepeat;
    }

    public static Builder builder(Runnable runnable, long millis) {
        return new Builder(runnable, millis);
    }

    /**
     * Starts anew; a timer already running is stopped first.
     */
    public synchronized void start() {
        stop();
        if (mThreadType == ThreadType.UI) {
            mHandler = new Handler(Looper.getMainLooper());
            final Handler handler = mHandler;
            mHandlerRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mRepeat) {
                        handler.postDelayed(this, mMillis);
                    }
                    mRunnable.run();
                }
            };
            handler.postDelayed(mHandlerRunnable, mMillis);
        } else {
            mTimer = new java.util.Timer("Timer", true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mRunnable.run();
                }
            };
            if (mRepeat) {
                mTimer.schedule(task, mMillis, mMillis);
            } else {
                mTimer.schedule(task, mMillis);
            }
        }
    }

    public synchronized void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mHandlerRunnable);
            mHandler = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public static class Builder {
        private final Runnable mRunnable;
        private final long mMillis;
        private ThreadType mThreadType = ThreadType.BACKGROUND;
        private boolean mRepeat;

        Builder(Runnable runnable, long millis) {
            mRunnable = runnable;
            mMillis = millis;
        }

        public Builder threadType(ThreadType threadType) {
            mThreadType = threadType;
            return this;
        }

        public Builder repeat(boolean repeat) {
            mRepeat = repeat;
            return this;
        }

        public Timer build() {
            return new Timer(this);
        }
    }
}
