/*
 * Runs tasks on one shared cached thread pool that is created lazily on the first execute call. If
 * creating the pool throws, the error is logged and each task gets its own new Thread instead, and
 * the next call tries to create the pool again.
 */
package app.agent.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {
    public static final TaskExecutor instance = new TaskExecutor();
    private ExecutorService executor;

    private TaskExecutor() {
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            try {
                executor = Executors.newCachedThreadPool();
            } catch (Exception ex) {
                HMSLog.error("create thread service error:" + ex.getMessage());
            }
        }
        return executor;
    }

    public void execute(Runnable task) {
        ExecutorService es = getExecutor();
        if (es != null) {
            es.execute(task);
        } else {
            new Thread(task).start();
        }
    }
}
