package executors;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs each task on the handler's looper, never inline. */
public final class TypefaceExecutor implements Executor {
    public final Handler handler;

    public TypefaceExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable task) {
        // Posts even from the looper's own thread, so a task never runs inline.
        handler.post(task);
    }
}
