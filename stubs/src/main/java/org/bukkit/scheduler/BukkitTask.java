// Stand-in for the Bukkit API's BukkitTask: a task the scheduler holds.
package org.bukkit.scheduler;

public interface BukkitTask {
}
