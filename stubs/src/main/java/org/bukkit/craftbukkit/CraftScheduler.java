/* Stand-in for the server's scheduler: runs plug-in tasks on the server's ticks, twenty a second. */
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * A task that runs once (period 0) or every period ticks.
     */
    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        private Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(plugin, task, currentTick + Math.max(delay, 1), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * Advances one tick and runs the tasks that are due; those of disabled plug-ins are dropped.
     */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> !task.plugin.isEnabled());
            for (Task task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                    task.nextRun += task.period;
                }
            }
            tasks.removeIf(task -> task.period <= 0 && due.contains(task));
        }
        for (Task task : due) {
            try {
                task.runnable.run();
            } catch (Throwable t) {
                task.plugin.getLogger().log(Level.WARNING, "Task of " + task.plugin.getName() + " threw", t);
            }
        }
    }

    /**
     * One line per pending task, for the console's tasks line.
     */
    public synchronized List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (Task task : tasks) {
            lines.add("task of " + task.plugin.getName() + ": next in " + (task.nextRun - currentTick) + " ticks"
                    + (task.period > 0 ? ", then every " + task.period + " ticks" : ""));
        }
        return lines;
    }
}
