/*
 * Rewrites the chat format to put a group chat prefix before the sender's name. In MySQL mode the
 * prefix comes from the chatprefix map that JoinListener fills; otherwise PermissionsAPI supplies
 * it.
 */
package me.cyberia.listeners;

import me.cyberia.methoden.PermissionsAPI;
import me.cyberia.permissionmain.PermissionsMain;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ChatListener implements Listener {

	@EventHandler
	public void onChat(PlayerChatEvent e) {
		Player p = e.getPlayer();
		if (PermissionsMain.getInstance().getConfig().getBoolean("mysql")) {

			if (PermissionsMain.getInstance().chatprefix.get(p.getName()) != null) {
				// "&" becomes "§" for colour codes, and "%" becomes "Prozent" in prefix and
				// message because the format string is run through formatting, where a stray "%"
				// would break it.
				e.setFormat(PermissionsMain.getInstance().chatprefix.get(p.getName()).replace("&", "§").replace("%",
						"Prozent") + p.getName() + " §7➜ §f" + e.getMessage().replace("%", "Prozent"));
			}

		} else {
			if (PermissionsAPI.isChatPrefixEnabled(p.getName())) {
				e.setFormat(PermissionsAPI.getChatPrefixFromGroup(p.getName()).replace("&", "§").replace("%", "Prozent") + p.getName()
						+ " §7➜ §f" + e.getMessage().replace("%", "Prozent"));
			}
		}
	}

}
