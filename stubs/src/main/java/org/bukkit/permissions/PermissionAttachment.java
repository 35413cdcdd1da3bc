// Stand-in for the Bukkit API (not the real one).
package org.bukkit.permissions;

import java.util.Map;

public class PermissionAttachment {

	private final Map<String, Boolean> permissions;

	/** permissions: the player's own, which setPermission writes to. */
	public PermissionAttachment(Map<String, Boolean> permissions) {
		this.permissions = permissions;
	}

	public void setPermission(String name, boolean value) {
		permissions.put(name, value);
	}
}
