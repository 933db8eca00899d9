/*
 * Base for background jobs. A subclass supplies doInBackground, callers set listeners and then
 * call execute, and the outcome comes back on the main thread. All tasks share one cached thread
 * pool, so several can run at once. The listeners are read only when the outcome is delivered, so
 * they must be set before then. abort suppresses delivery but does not stop work already running.
 */
package tv.de.iboplayer.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread and hands its result, or the failure, to the listeners
 * on the main thread. An IOException counts as the network being unavailable; any other exception
 * is generic. An aborted task reports nothing.
 */
public abstract class NetworkTask<Params, Progress, Result> {
    /**
     * Static, so every task of every subclass shares these threads; the cached pool creates a new
     * thread whenever none is idle.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so each delivery runs on the UI thread whichever worker finished
     * the job.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompleteListener<Result> onCompleteListener;
    private OnExceptionListener onGenericExceptionListener;
    private OnExceptionListener onNetworkUnavailableListener;
    private volatile boolean complete;
    private volatile boolean aborted;

    protected abstract Result doInBackground() throws Exception;

    public void execute() {
        executor.execute(() -> {
            // The catch order matters. IOException must be caught before Exception, or network
            // failures would reach the generic listener instead.
            try {
                Result result = doInBackground();
                deliver(() -> onCompleteListener.onComplete(result));
            } catch (IOException e) {
                deliver(() -> onNetworkUnavailableListener.onException(e));
            } catch (Exception e) {
                deliver(() -> onGenericExceptionListener.onException(e));
            }
        });
    }

    private void deliver(Runnable runnable) {
        handler.post(() -> {
            // complete is set even for an aborted task, so isComplete becomes true once the
            // outcome reaches the main thread, whether or not a listener ran.
            complete = true;
            if (!aborted)
                runnable.run();
        });
    }

    public boolean isComplete() {
        return complete;
    }

    public void abort() {
        // Only stops delivery; doInBackground still runs to its end on the worker thread.
        aborted = true;
    }

    public void setOnCompleteListener(OnCompleteListener<Result> listener) {
        onCompleteListener = listener;
    }

    public void setOnGenericExceptionListener(OnExceptionListener listener) {
        onGenericExceptionListener = listener;
    }

    public void setOnNetworkUnavailableListener(OnExceptionListener listener) {
        onNetworkUnavailableListener = listener;
    }

    public interface OnCompleteListener<Result> {
        void onComplete(Result result);
    }

    public interface OnExceptionListener {
        void onException(Exception e);
    }
}
