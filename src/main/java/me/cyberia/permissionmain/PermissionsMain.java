/*
 * Serves as the plugin entry point. On enable it registers the JavaPerms command and the join,
 * chat and quit listeners, then creates file storage through PermissionsAPI. When the config key
 * mysql is true, it also opens the shared MySQL connection, creates the four tables and adds the
 * group "spieler" if it is absent. Other classes reach the plugin through the static instance
 * field and the database through the static mysql field.
 */
package me.cyberia.permissionmain;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.cyberia.commands.JavaPerms;
import me.cyberia.listeners.ChatListener;
import me.cyberia.listeners.JoinListener;
import me.cyberia.listeners.QuitListener;
import me.cyberia.methoden.MySQL;
import me.cyberia.methoden.PermissionsAPI;
import me.cyberia.methoden.PermissionsMySQLAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionsMain extends JavaPlugin {

	/**
	 * Read when the plugin object is constructed rather than in onEnable; each & becomes §, so
	 * "&aPerms" turns into "§aPerms".
	 */
	public String pr = getConfig().getString("Prefix").replace("&", "§");
	private static PermissionsMain instance;
	/**
	 * A cached pool creates threads on demand and reuses idle ones.
	 */
	public ExecutorService exec = Executors.newCachedThreadPool();

	public static PermissionsMain getInstance() {
		return instance;
	}

	public static MySQL mysql;

	public void onEnable() {
		// Assigned first so getInstance already returns this plugin while the command and
		// listeners are set up.
		instance = this;
		saveDefaultConfig();
		getCommand("JavaPerms").setExecutor(new JavaPerms());
		Bukkit.getPluginManager().registerEvents(new JoinListener(), this);
		Bukkit.getPluginManager().registerEvents(new ChatListener(), this);
		Bukkit.getPluginManager().registerEvents(new QuitListener(), this);
		PermissionsAPI.createFile();
		if (getConfig().getBoolean("mysql")) {
			// The connection and tables must exist before existGroup queries TPermissions, because
			// the helpers all go through the static mysql field.
			ConnectMySQL();
			if (!PermissionsMySQLAPI.existGroup("spieler")) {
				PermissionsMySQLAPI.createGroup("spieler");
			}
		}
	}

	private void ConnectMySQL() {
		// Connection settings come from the config keys Host, Database, Benutzername and Passwort.
		mysql = new MySQL(getConfig().getString("Host"), getConfig().getString("Database"),
				getConfig().getString("Benutzername"), getConfig().getString("Passwort"));
		// The unique keys give one row per permission and group, one option row and one prefix row
		// per group, and one UserPerm row per player UUID.
		mysql.update(
				"CREATE TABLE IF NOT EXISTS TPermissions (PERM varchar(100), PERMGROUP varchar(64), UNIQUE KEY(PERM, PERMGROUP));");
		mysql.update(
				"CREATE TABLE IF NOT EXISTS OptionsPerms (PERMGROUP varchar(64), ISCHATPREFIXALLOWED varchar(64), ISTABPREFIXALLOWED varchar(64), UNIQUE KEY(PERMGROUP));");
		mysql.update(
				"CREATE TABLE IF NOT EXISTS OptionsPrPerms (PERMGROUP varchar(64), CHATPREFIX varchar(64), TABPREFIX varchar(64), UNIQUE KEY(PERMGROUP));");
		mysql.update(
				"CREATE TABLE IF NOT EXISTS UserPerm (PERMUSERUUID varchar(64), USERNAME varchar(64), PERMGROUP varchar(64), UNIQUE KEY(PERMUSERUUID));");
	}

	// Filled by joins on exec and read by chat on the main thread, so access is synchronized.
	public Map<String, String> chatprefix = Collections.synchronizedMap(new HashMap<String, String>());
}
