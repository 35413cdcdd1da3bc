// Stand-in for the Bukkit API (not the real one).
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

	/** Runs the task on the server's main thread. */
	<T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task);
}
