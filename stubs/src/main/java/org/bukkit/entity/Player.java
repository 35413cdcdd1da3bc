// Stand-in for the Bukkit API (not the real one): an online player who is only a name at the console.
package org.bukkit.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public class Player implements CommandSender {

	private final String name;
	private volatile boolean op;
	private final Map<String, Boolean> permissions = new ConcurrentSkipListMap<>();

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void sendMessage(String message) {
		System.out.println(name + ": " + message);
	}

	public void setPlayerListName(String listName) {
		System.out.println(name + " tab list name: " + listName);
	}

	public void kickPlayer(String reason) {
		System.out.println(name + " kicked: " + reason);
		Server.quit(this);
	}

	/** Every attachment of this player sets this player's own permissions. */
	public PermissionAttachment addAttachment(Plugin plugin) {
		return new PermissionAttachment(permissions);
	}

	/** The permissions set through the attachments, for the console's perms line. */
	public Map<String, Boolean> getPermissions() {
		return permissions;
	}
}
