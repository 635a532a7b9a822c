/*
 * Hands Runnables to a shared cached thread pool and returns at once; failures are logged instead
 * of reaching the caller, and the pool is shut down when the Spring context closes.
 */
package jes.subsystem.s;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 后台运行：把任务交给后台线程后立即返回。
 */
@Service
public class AsynRunner {
    private static final Logger logger = Logger.getLogger(AsynRunner.class);

    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so concurrent
     * tasks do not wait behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "jes-asyn");
            // Daemon threads do not keep the JVM alive when the application exits.
            t.setDaemon(true);
            return t;
        }
    });

    public void run(final Runnable runnable) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Catching Throwable keeps a failing task from ending unnoticed; the error
                    // goes to this class's log4j logger.
                    runnable.run();
                } catch (Throwable e) {
                    logger.error("后台任务运行失败", e);
                }
            }
        });
    }

    @PreDestroy
    public void stop() {
        // Interrupts running tasks; any run call after this is rejected by the executor with
        // RejectedExecutionException.
        executor.shutdownNow();
    }
}
