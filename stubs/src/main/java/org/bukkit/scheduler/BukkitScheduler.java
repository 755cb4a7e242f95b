// Stand-in for Bukkit's scheduler: asynchronous tasks, delayed or repeating, timed in ticks of 50 ms.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static final long TICK_MILLIS = 50;

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    public void runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delay) {
        executor.schedule(task, delay * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    public void scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        runTaskLaterAsynchronously(plugin, task, delay);
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        executor.scheduleAtFixedRate(task, delay * TICK_MILLIS, period * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Delayed tasks already scheduled run to their end; repeating ones are cancelled. */
    public void shutdown() throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(1, TimeUnit.MINUTES);
    }
}
