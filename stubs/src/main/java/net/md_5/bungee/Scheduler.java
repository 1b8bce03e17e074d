// Stand-in for the BungeeCord proxy: its task scheduler. Each task runs on a pool of daemon threads; a repeating
// one sleeps its period after each run and goes on after a run throws.
package net.md_5.bungee;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.*;

public class Scheduler implements TaskScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "BungeeCord scheduler");
        t.setDaemon(true);
        return t;
    });

    /** The tasks neither cancelled nor finished (a snapshot). */
    public Collection<ScheduledTask> getTasks() { return new ArrayList<ScheduledTask>(tasks.values()); }

    public void cancel(int id) {
        // An unknown id is ignored here, where the real scheduler rejects it with an exception.
        Task t = tasks.get(id);
        if (t != null) t.cancel();
    }
    public void cancel(ScheduledTask task) { task.cancel(); }
    public int cancel(Plugin plugin) {
        int n = 0;
        for (Task t : tasks.values()) {
            if (t.owner == plugin) {
                t.cancel();
                n++;
            }
        }
        return n;
    }
    void cancelAll() { for (Task t : tasks.values()) t.cancel(); }

    public ScheduledTask runAsync(Plugin owner, Runnable task) { return schedule(owner, task, 0, 0, TimeUnit.MILLISECONDS); }
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) { return schedule(owner, task, delay, 0, unit); }
    /**
     * Owner and task are not checked for null here, unlike the real scheduler, which rejects
     * either.
     */
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        Task t = new Task(ids.incrementAndGet(), owner, task, unit.toMillis(delay), unit.toMillis(period));
        tasks.put(t.id, t);
        pool.execute(t);
        return t;
    }
    public Unsafe unsafe() { throw new UnsupportedOperationException(); }

    class Task implements ScheduledTask, Runnable {
        final int id;
        final Plugin owner;
        final Runnable task;
        final long delay, period;
        private boolean running = true;

        Task(int id, Plugin owner, Runnable task, long delay, long period) {
            this.id = id;
            this.owner = owner;
            this.task = task;
            this.delay = delay;
            this.period = period;
        }

        public int getId() { return id; }
        public Plugin getOwner() { return owner; }
        public Runnable getTask() { return task; }

        public synchronized void cancel() {
            running = false;
            tasks.remove(id, this);
            notifyAll();
        }

        /** Waits ms milliseconds; false when cancelled meanwhile. */
        private synchronized boolean pause(long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            for (long left = ms; running && left > 0; left = end - System.currentTimeMillis()) wait(left);
            return running;
        }

        public void run() {
            try {
                for (boolean go = pause(delay); go; go = period > 0 && pause(period)) {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        ProxyServer.getInstance().getLogger().log(Level.WARNING, "Task " + id + " encountered an exception", t);
                    }
                }
            } catch (InterruptedException e) {
                // pool shut down
            } finally {
                tasks.remove(id, this);
            }
        }
    }
}
