/*
 * On join, makes sure the player has a stored record, then applies their group's tab-list name,
 * chat prefix and permissions, with the config's "mysql" flag choosing the store. In MySQL mode
 * the chat prefix is cached in chatprefix, which ChatListener reads and QuitListener clears.
 */
package me.cyberia.listeners;

import me.cyberia.methoden.PermissionsAPI;
import me.cyberia.methoden.PermissionsMySQLAPI;
import me.cyberia.methoden.UUIDFetcher;
import me.cyberia.permissionmain.PermissionsMain;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// This runs on exec, so the join event finishes before any storage lookups. What changes
		// the player is handed back to the main thread.
		PermissionsMain.getInstance().exec.submit(() -> {
			if (PermissionsMain.getInstance().getConfig().getBoolean("mysql")) {

				// The record is created before getCurrentGroup so the group lookup finds the
				// player.
				if (PermissionsMySQLAPI.existPlayer(UUIDFetcher.getUUID(p.getName())) == false) {
					PermissionsMySQLAPI.createPlayer("spieler", p.getName());
				}
				// The player's group, on which every prefix and permission lookup below keys.
				String group = PermissionsMySQLAPI.getCurrentGroup(UUIDFetcher.getUUID(p.getName()));
				if (PermissionsMySQLAPI.isTabListPrefixEnabled(group)) {
					// The name is built on the executor; only setPlayerListName runs on the main
					// thread.
					String listName = PermissionsMySQLAPI.getTabListPrefix(group).replace("&", "§") + p.getName();
					Bukkit.getScheduler().callSyncMethod(PermissionsMain.getInstance(), () -> {
						p.setPlayerListName(listName);
						return null;
					});
				}

				if (PermissionsMySQLAPI.isChatPrefixEnabled(group)) {
					// Without an enabled prefix nothing is cached, so ChatListener leaves that
					// player's format unchanged.
					PermissionsMain.getInstance().chatprefix.put(p.getName(), PermissionsMySQLAPI.getChatPrefix(group));
				}

				PermissionsAPI.createUserWhenMySQLAllowed(p.getName());
				PermissionsMySQLAPI.UpdatePerms(group, p);

			} else {

				// The user is created before updatePermissions and the prefix lookups, which read
				// that user's entry.
				PermissionsAPI.createUser(p.getName());
				PermissionsAPI.updatePermissions(p);
				if (PermissionsAPI.isTabPrefixEnabled(p.getName())) {
					String listName = PermissionsAPI.getTabPrefixFromGroup(p.getName()).replace("&", "§") + p.getName();
					Bukkit.getScheduler().callSyncMethod(PermissionsMain.getInstance(), () -> {
						p.setPlayerListName(listName);
						return null;
					});
				}
			}

		});

	}

}
