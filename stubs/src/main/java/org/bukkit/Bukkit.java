// Stand-in for the Bukkit API (not the real one): the static entry to the server that Server plays.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static final PluginManager pluginManager = new PluginManager();

	/** Hands each task to the server's main thread, which runs it between console lines. */
	private static final BukkitScheduler scheduler = new BukkitScheduler() {
		public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
			FutureTask<T> future = new FutureTask<>(task);
			Server.mainThread.add(future);
			return future;
		}
	};

	private Bukkit() {
	}

	/** The online player of that name, in any case, or null. */
	public static Player getPlayer(String name) {
		return Server.players.get(name.toLowerCase());
	}

	public static Collection<Player> getOnlinePlayers() {
		return Collections.unmodifiableCollection(Server.players.values());
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}
}
