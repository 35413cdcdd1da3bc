// Stand-in for a Minecraft server (not the real one): it loads the plugin that plugin.yml on the classpath names,
// enables it and plays the host from console lines, in the working folder that holds plugins/:
//   join NAME | quit NAME | op NAME | perms NAME | NAME /command args | NAME chat text | stop
// What a player is sent or shown is printed with the player's name. After each line the server waits until the
// plugin's pending work (its worker threads and the tasks it hands to the main thread) is done.
package org.bukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {

	/** The online players by lowercased name. */
	static final Map<String, Player> players = new ConcurrentHashMap<>();
	static final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();

	private Server() {
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.onEnable();
		settle();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); settle()) {
			try {
				handle(plugin, line.trim().split(" ", 2));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		System.exit(0);
	}

	private static void handle(JavaPlugin plugin, String[] words) {
		if (words.length < 2) {
			System.out.println("Unknown console line: " + words[0]);
			return;
		}
		boolean verb = words[0].matches("join|quit|op|perms");
		if (words[0].equals("join")) {
			players.put(words[1].toLowerCase(), new Player(words[1]));
		}
		String name = verb ? words[1] : words[0];
		Player player = Bukkit.getPlayer(name);
		if (player == null) {
			System.out.println(name + " is not online");
			return;
		}
		switch (verb ? words[0] : "") {
		case "join" -> Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
		case "quit" -> quit(player);
		case "op" -> player.setOp(true);
		case "perms" -> System.out.println(player.getName() + " op: " + player.isOp() + ", permissions: "
				+ player.getPermissions().entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).toList());
		default -> {
			if (words[1].startsWith("/")) {
				String[] typed = words[1].substring(1).split(" ");
				PluginCommand command = plugin.getCommand(typed[0]);
				if (command == null) {
					player.sendMessage("Unknown command.");
				} else {
					command.execute(player, typed[0], Arrays.copyOfRange(typed, 1, typed.length));
				}
			} else {
				PlayerChatEvent chat = new PlayerChatEvent(player, words[1]);
				Bukkit.getPluginManager().callEvent(chat);
				System.out.println("chat: " + String.format(chat.getFormat(), player.getName(), chat.getMessage()));
			}
		}
		}
	}

	/** Takes the player offline and fires the quit event. */
	public static void quit(Player player) {
		players.remove(player.getName().toLowerCase(), player);
		Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
	}

	/** Runs the main thread's tasks until none is queued and no worker thread of a pool is running one. */
	private static void settle() throws InterruptedException {
		while (true) {
			Runnable task = mainThread.poll(50, TimeUnit.MILLISECONDS);
			if (task != null) {
				task.run();
			} else if (!poolWorking() && mainThread.isEmpty()) { // in this order: a worker queues before it ends
				return;
			}
		}
	}

	private static boolean poolWorking() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			String trace = Arrays.toString(thread.getValue());
			if (!thread.getKey().isDaemon() && trace.contains("ThreadPoolExecutor.runWorker")
					&& !trace.contains("ThreadPoolExecutor.getTask")) {
				return true;
			}
		}
		return false;
	}
}
