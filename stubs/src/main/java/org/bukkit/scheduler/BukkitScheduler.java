// Stand-in for the Paper server API: the scheduler. Time moves only when the host part calls
// tick; a task asked for with delay 0 runs on the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, now + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Host part: advances the server by the given number of ticks, running the tasks due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            now++;
            for (BukkitTask t : new ArrayList<>(tasks)) {
                if (t.isCancelled() || t.next > now) continue;
                // A thrown exception leaves tick; Paper logs it and continues.
                t.task.run();
                if (t.period > 0) t.next = now + t.period;
                else t.cancel();
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
