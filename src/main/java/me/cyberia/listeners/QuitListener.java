/*
 * Drops the leaving player's cached chat prefix, so the map holds no offline players and a rejoin
 * reads the prefix afresh.
 */
package me.cyberia.listeners;

import me.cyberia.permissionmain.PermissionsMain;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitListener implements Listener {

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		if(PermissionsMain.getInstance().chatprefix != null) {
			PermissionsMain.getInstance().chatprefix.remove(e.getPlayer().getName());
		}
	}
}
