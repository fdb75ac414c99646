// Stand-in for Bukkit's scheduler. Sync tasks run on the thread that calls tick(), the main
// thread, 20 ticks standing for one second; async tasks run on a thread pool. Each tick first
// waits for the async tasks, so that a test or the console sees their results in a fixed order.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(long due, long period, long seq, Runnable run) {}

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private long tick;
    private long seq;
    private int running;

    public void runTask(Plugin plugin, Runnable task) { schedule(task, 1, 0); }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) { schedule(task, delay, 0); }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        synchronized (this) {
            running++;
        }
        pool.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Logger.getLogger("").log(Level.SEVERE, "Async task failed", t);
            } finally {
                synchronized (this) {
                    running--;
                    notifyAll();
                }
            }
        });
    }

    synchronized void schedule(Runnable task, long delay, long period) {
        tasks.add(new Task(tick + Math.max(1, delay), period, seq++, task));
    }

    /** Waits until no async task is running. */
    public synchronized void awaitAsync() {
        while (running > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the given number of ticks pass, running every sync task that falls due. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            awaitAsync();
            List<Task> due;
            synchronized (this) {
                tick++;
                due = tasks.stream().filter(t -> t.due <= tick).sorted(Comparator.comparingLong(Task::due).thenComparingLong(Task::seq)).toList();
                tasks.removeAll(due);
            }
            for (Task t : due) {
                try {
                    t.run.run();
                } catch (Throwable e) {
                    Logger.getLogger("").log(Level.SEVERE, "Task failed", e);
                }
                if (t.period > 0) schedule(t.run, t.period, t.period);
            }
            awaitAsync();
        }
    }

    public void shutdown() {
        awaitAsync();
        pool.shutdown();
    }
}
