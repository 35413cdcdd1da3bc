/*
 * Keeps the plugin's groups, per-player permissions and prefix options in one YAML file and
 * applies them to online players. Every method reads and writes the shared in-memory configuration
 * cfg, and each change is written back through saveConfig. The layout is a PermissionSystem.Groups
 * list of group names, PermissionSystem.Group.<name> with Permissions and Options, and
 * PermissionSystem.Player.<uuid> with Name, Groups (one group name) and Permissions. Players are
 * keyed by the UUID that UUIDFetcher.getUUID returns for a name. Changes to the Bukkit player
 * (kicks, attachments, op) are scheduled onto the main thread with callSyncMethod.
 */
package me.cyberia.methoden;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.cyberia.permissionmain.PermissionsMain;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public class PermissionsAPI {
	
	//Initialize the permission.yml.
	
	public static File file = new File("plugins//JavaPerms//","permission.yml");
	/**
	 * Loaded once when the class initialises; every method edits this one object, and nothing here
	 * reloads it from disk.
	 */
	public static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	
	/**
	 * Read once at class initialisation, so the plugin instance must already exist when this class
	 * is first used; it is put only before the messages for added permissions and set groups.
	 */
	private static String prefix = PermissionsMain.getInstance().pr;
	
	
	
	//All the API Methodes
	
	public static void sendMessagePlayerNotExists(Player p){
		// The Language setting must be present; DE in any letter case picks German and any other
		// value English, the same rule every message method here follows.
		if(PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")){
			p.sendMessage("Der angegebene User existiert nicht.");
		}else{
			p.sendMessage("The specified user does not exist.");
		}
	}
	
	public static void sendMessageGroupNotExists(Player p){
		if(PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")){
			p.sendMessage("Die angegebene Gruppe existiert nicht.");
		}else{
			p.sendMessage("The specified group does not exist");
		}
	}
	
	public static void sendMessageGroupAlreadyExists(Player p){
		if(PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")){
			p.sendMessage("Die angegebene Gruppe existiert bereits.");
		}else{
			p.sendMessage("The specified group already exists");
		}
	}
	
	public static void sendMessageGroupAdd(Player p){
		if(PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")){
			p.sendMessage("Die Gruppe wurde erfolgreich erstellt.");
		}else{
			p.sendMessage("The group was successfully created.");
		}
	}
	
	public static void sendMessageGroupPermissionAdd(Player p){
		if(PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")){
			p.sendMessage(prefix + "Die Permission wurde erfolgreich hinzugef\u00fcgt.");
		}else{
			p.sendMessage(prefix + "The permission was successfully added");
		}
	}
	
	public static void kickPlayerWhileNewGroup(Player p,String message){
		// The kick runs on the main thread; the Callable must return a value, hence the null, and
		// message is shown as the new group name.
		Bukkit.getScheduler().callSyncMethod(PermissionsMain.getInstance(), () ->{
		if(PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")){
			p.kickPlayer("§7Dir wurde eine neue Gruppe gesetzt.\n§6Neue Gruppe: §e" + message);
		}else{
			p.kickPlayer("§7You have a new group set.\n§6New Group: §e" + message);
		}
		return null; } );
	}
	
	
	public static void sendMessageGroupSuccefullySetToPlayer(Player p){
		if(PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")){
			p.sendMessage(prefix + "Die angegebene Gruppe wurde dem Spieler erfolgreich gesetzt.");
		}else{
			p.sendMessage(prefix + "The specified group was successfully set to the player.");
		}
	}
	
	public static void sendMessagePermissionsAdd(Player p){
		if(PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")){
			p.sendMessage(prefix + "Die Permission wurde dem Spieler erfolgreich hinzugef\u00fcgt.");
		}else{
			p.sendMessage(prefix + "The permission was successfully added to the player.");
		}
	}
	
	/**
	 * Returns a fresh list with the permissions of the player's stored group, or an empty list
	 * when that group has no section in the file.
	 */
	public static List<String> getPermissionsFromPlayer(String name){
		List<String> permissions = new ArrayList<String>();
			String group = cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Groups");
			if(cfg.getString("PermissionSystem.Group." + group) != null){
				for(String perm : getGroupPermissions(group)){
					permissions.add(perm);
				}
				return permissions;
			}else{
				return permissions;
			}
	}
	
	/**
	 * Returns the player's own permissions. The string "null" is the marker createUser stores for
	 * none; that case and an unknown player both give a list holding one empty string, and the
	 * unknown case also messages p.
	 */
	public static List<String> getPermissionsFromPlayerWhileMySQL(Player p ,String name){
		List<String> permissions = new ArrayList<String>();
			if(cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Name") != null){
				if(!cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Permissions").equalsIgnoreCase("null")){
					for(String perm : cfg.getStringList("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Permissions")){
						permissions.add(perm);
					}
					return permissions;
				}else{
					permissions.add("");
					return permissions;
				}
			}else{
				sendMessagePlayerNotExists(p);
				permissions.add("");
				return permissions;
			}
	}
	
	/**
	 * The prefix getters below use the same lookup, name to UUID to stored group to the option
	 * under that group; getBoolean gives false when the option or group is missing, the string
	 * getters give null.
	 */
	public static boolean isChatPrefixEnabled(String name){
		String group = cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Groups");
		return cfg.getBoolean("PermissionSystem.Group." + group + ".Options.ChatPrefixEnabled");
	}
	
	public static boolean isTabPrefixEnabled(String name){
		String group = cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Groups");
		return cfg.getBoolean("PermissionSystem.Group." + group + ".Options.TabPrefixEnabled");
	}
	
	public static String getTabPrefixFromGroup(String name){
		String group = cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Groups");
		return cfg.getString("PermissionSystem.Group." + group + ".Options.TabPrefix");
	}

	/**
	 * getStringList gives an empty list both for a missing key and for the "[]" string that
	 * addGroup and createFile store, so a new group reads as having no permissions.
	 */
	public static List<String> getGroupPermissions(String group){
		return cfg.getStringList("PermissionSystem.Group." + group + ".Permissions");
	}
	
	public static String getChatPrefixFromGroup(String name){
		String group = cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Groups");
		return cfg.getString("PermissionSystem.Group." + group + ".Options.ChatPrefix");
	}
	
	public static void updatePermissions(Player p){
		List<String> groupPermissions = getPermissionsFromPlayer(p.getName());
		List<String> playerPermissions = getPermissionsFromPlayerWhileMySQL(p, p.getName());
		// The lookups run on the caller's thread; attachments and the op flag are changed on the
		// server's main thread, like the kick above.
		Bukkit.getScheduler().callSyncMethod(PermissionsMain.getInstance(), () ->{
		// Each call adds one more attachment. Every non-empty entry, in order, rewrites the op
		// flag: "*" or "'*'" sets it and anything else clears it. Example: group ["*", "build"]
		// with no personal permissions leaves the player not op with build granted, while
		// ["build", "*"] leaves the player op.
		PermissionAttachment attach = p.addAttachment(PermissionsMain.getInstance());
		for(String perms : groupPermissions){
			if(perms.equalsIgnoreCase("*") || perms.equalsIgnoreCase("'*'")){
				p.setOp(true);
				continue;
			}
			p.setOp(false);
			attach.setPermission(perms, true);
		}
		for(String perm : playerPermissions){
			// The empty entry that stands for no personal permissions is no permission and keeps
			// the op flag that the group gave.
			if(perm.isEmpty()){
				continue;
			}
			if(perm.equalsIgnoreCase("*")  || perm.equalsIgnoreCase("'*'")){
				p.setOp(true);
				continue;
			}
			p.setOp(false);
			attach.setPermission(perm, true);
		}
		return null; } );
	}
	
	/**
	 * perm alone decides whether op is set or cleared and is granted even when it is "*"; after
	 * that, stored personal entries here only ever set op and never clear it.
	 */
	public static void updateMySQLPermissions(Player p,String perm){
		List<String> playerPermissions = getPermissionsFromPlayerWhileMySQL(p, p.getName());
		Bukkit.getScheduler().callSyncMethod(PermissionsMain.getInstance(), () ->{
		PermissionAttachment attach = p.addAttachment(PermissionsMain.getInstance());
		if(perm.equalsIgnoreCase("*")){
			p.setOp(true);
		}else{
			p.setOp(false);
		}
			attach.setPermission(perm, true);
		for(String perms : playerPermissions){
			if(perms.equalsIgnoreCase("*") || perms.equalsIgnoreCase("'*'")){
				p.setOp(true);
				continue;
			}
			attach.setPermission(perms, true);
		}
		return null; } );
	}
	
	public static void addGroupPermission(String group,String perm,Player p){
		// Group names are stored in lower case, so lookups lowercase the argument first.
		group = group.toLowerCase();
		if(cfg.getString("PermissionSystem.Group." + group) != null){
			List<String> perms = cfg.getStringList("PermissionSystem.Group." + group + ".Permissions");
			// A permission already in the list is ignored and no message is sent.
			if(perms.contains(perm)){
				return;
			}else{
				perms.add(perm);
				// The first add replaces the "[]" placeholder string with a real list.
				cfg.set("PermissionSystem.Group." + group + ".Permissions", perms);
				sendMessageGroupPermissionAdd(p);
				saveConfig();
				// Every online player is refreshed, since any of them may be in this group.
				for(Player all : Bukkit.getOnlinePlayers()){
					updatePermissions(all);		
				}
			}
		}else{
			sendMessageGroupNotExists(p);
		}
	}
	
	public static void addGroup(String group,Player p){
		group = group.toLowerCase();
		if(cfg.getString("PermissionSystem.Group." + group) == null){
			// Prefixes default to the name in brackets, so group admin gets "[admin]", and a new
			// group is not a default group.
			cfg.set("PermissionSystem.Group." + group +".Permissions", "[]");
			cfg.set("PermissionSystem.Group." + group +".Options.TabPrefix", "[" + group + "]");
			cfg.set("PermissionSystem.Group." + group +".Options.ChatPrefix", "[" + group + "]");
			cfg.set("PermissionSystem.Group." + group +".Options.default", false);
			cfg.set("PermissionSystem.Group." + group +".Options.TabPrefixEnabled", true);
			cfg.set("PermissionSystem.Group." + group +".Options.ChatPrefixEnabled", true);
			sendMessageGroupAdd(p);
			// updateCompleteGroups appends the name to the group list and saves on its own.
			updateCompleteGroups(group);
			saveConfig();
		}else{
			sendMessageGroupAlreadyExists(p);
		}
	}
	
	public static void createUser(String name){
		List<String> groups = cfg.getStringList("PermissionSystem.Groups");
		// An existing player record is left unchanged.
		if(cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Name") == null){
			cfg.set("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Name", name.toLowerCase());
			// Only groups in PermissionSystem.Groups are checked; each default group overwrites
			// Groups, so the last default in the list wins, and with none the player gets no
			// Groups entry.
			for(String group : groups){
				if(cfg.getBoolean("PermissionSystem.Group." + group.toLowerCase()+".Options.default")){
					cfg.set("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Groups", group.toLowerCase());	
				}
			}
			// The string "null" marks a player with no personal permissions; the readers test for
			// it.
			cfg.set("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Permissions", "null");	
			saveConfig();
		}else{
			return;
		}
	}
	
	/**
	 * Same as createUser but assigns no group.
	 */
	public static void createUserWhenMySQLAllowed(String name){
		if(cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Name") == null){
			cfg.set("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Name", name.toLowerCase());
			cfg.set("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Permissions", "null");
			saveConfig();
		}
	}
	
	public static void addUserAPermission(Player p,String name,String perm){
		if(cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Name") != null){	
			// The "null" marker is replaced by a new one-entry list; otherwise perm is appended
			// with no duplicate check. The file is saved before the message, and no online player
			// is updated here.
			if(cfg.getString("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Permissions").equalsIgnoreCase("null")){
				List<String>currentPerms = new ArrayList<String>();
				currentPerms.add(perm);
				cfg.set("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Permissions", currentPerms);
				saveConfig();
				sendMessagePermissionsAdd(p);
			}else{
				List<String>currentPerms = cfg.getStringList("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Permissions");
				currentPerms.add(perm);
				cfg.set("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Permissions", currentPerms);
				saveConfig();
				sendMessagePermissionsAdd(p);
			}
		}else{
			sendMessagePlayerNotExists(p);
		}
	}
	
	public static void addUserToGroup(String group, String name,Player p){
		// createUser saves on its own, so a new player record stays even when the group below does
		// not exist.
		createUser(name.toLowerCase());
		group = group.toLowerCase();
		if(cfg.getString("PermissionSystem.Group." + group) != null){
			// Groups holds a single name, so this replaces the previous group.
			cfg.set("PermissionSystem.Player." + UUIDFetcher.getUUID(name) + ".Groups", group);
			Player p2 = Bukkit.getPlayer(name);
			if(p2 != null){
				kickPlayerWhileNewGroup(p2, group);
			}
			// p may be null, and then no reply is sent.
			if(p != null){
				sendMessageGroupSuccefullySetToPlayer(p);
			}
			saveConfig();
		}else{
			if(p != null){
				sendMessageGroupNotExists(p);
			}
		}
	}
	
	/**
	 * p is messaged only when the result is false.
	 */
	public static boolean existGroup(String group,Player p){
		if(cfg.getString("PermissionSystem.Group." +group.toLowerCase()) != null){
			return true;
		}else{
			sendMessageGroupNotExists(p);
			return false;
		}
	}
	
	
	public static void createFile(){
		// Creating the file does not reload cfg, which was read at class initialisation.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The spieler group is seeded only when its Permissions key is missing, so an edited
		// spieler group keeps its settings; it is marked default for new players.
		if(cfg.getString("PermissionSystem.Group.spieler.Permissions") == null){
			cfg.set("PermissionSystem.Group.spieler.Permissions", "[]");
			cfg.set("PermissionSystem.Group.spieler.Options.TabPrefix", "[spieler]");
			cfg.set("PermissionSystem.Group.spieler.Options.ChatPrefix", "[spieler]");
			cfg.set("PermissionSystem.Group.spieler.Options.default", true);
			cfg.set("PermissionSystem.Group.spieler.Options.TabPrefixEnabled", true);
			cfg.set("PermissionSystem.Group.spieler.Options.ChatPrefixEnabled", true);
		}
		// With null this only makes sure spieler is in the group list.
		updateCompleteGroups(null);
		saveConfig();
	}
	
	public static void updateCompleteGroups(String newgroup){
		// Copies the stored list, adds spieler when absent and appends newgroup with no duplicate
		// check. Example: stored [admin] with newgroup vip becomes [admin, spieler, vip].
		List<String> groups = new ArrayList<String>();
		for(String group : cfg.getStringList("PermissionSystem.Groups")){
			groups.add(group);
		}
		if(!groups.contains("spieler")){
			groups.add("spieler");
		}
		if(newgroup != null){
			groups.add(newgroup);
		}
		cfg.set("PermissionSystem.Groups", groups);
		saveConfig();
	}
	
	/**
	 * Writes all of cfg; an IOException is printed and not rethrown, so callers continue as if the
	 * save succeeded.
	 */
	public static void saveConfig(){
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
