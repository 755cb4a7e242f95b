// Stand-in for Bukkit's scheduler: delayed tasks on the server's main thread and repeating
// asynchronous ones, timed in ticks of 50 ms.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static final long TICK_MILLIS = 50;

    private volatile Thread mainThread;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(
            task -> mainThread = new Thread(task, "Server thread"));
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    /** Runs the action on the main thread, where spawns and commands run, and waits for it. */
    public void runOnMainThread(Runnable action) {
        if (Thread.currentThread() == mainThread) {
            action.run();
            return;
        }
        try {
            main.submit(action).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns no task and ignores plugin; Bukkit returns a BukkitTask and rejects a null or
     * disabled plugin.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        main.schedule(task, delay * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        runTaskLater(plugin, task, delay);
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        executor.scheduleAtFixedRate(task, delay * TICK_MILLIS, period * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Delayed tasks already scheduled run to their end; repeating ones are cancelled. */
    public void shutdown() throws InterruptedException {
        main.shutdown();
        executor.shutdown();
        main.awaitTermination(1, TimeUnit.MINUTES);
        executor.awaitTermination(1, TimeUnit.MINUTES);
    }
}
