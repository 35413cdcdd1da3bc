/*
 * Handles the JavaPerms command for operator players, choosing between creating a group, adding a
 * group permission, setting a player's group or adding a permission to a player from the argument
 * count and keywords. Each action is submitted to the plugin's exec executor, so storage work runs
 * off the calling thread and replies arrive after onCommand has returned. The config's "mysql"
 * flag picks PermissionsMySQLAPI or PermissionsAPI as the store, and "Language" set to "DE" picks
 * German replies over English. Kicking a player is handed back to the main thread through the
 * scheduler, and several malformed forms send writehelp's usage list.
 */
package me.cyberia.commands;

import me.cyberia.methoden.PermissionsAPI;
import me.cyberia.methoden.PermissionsMySQLAPI;
import me.cyberia.methoden.UUIDFetcher;
import me.cyberia.permissionmain.PermissionsMain;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class JavaPerms implements CommandExecutor {
	/**
	 * Read once when the class loads, so PermissionsMain must already be set up by then, and a
	 * later reassignment of pr is not seen here.
	 */
	private static String prefix = PermissionsMain.getInstance().pr;

	/**
	 * Returns true once a form has been dispatched; non-player senders, non-operators and
	 * four-argument forms with an unmatched keyword reach return false, which Bukkit reports as a
	 * usage failure.
	 */
	public boolean onCommand(CommandSender s, Command cmd, String label,
			String[] args) {

		if(s instanceof Player) {
		Player p = (Player) s;

		if (cmd.getName().equalsIgnoreCase("JavaPerms")) {

			// Access hinges on operator status, not on a permission node.
			if (p.isOp()) {
				// With two arguments only addGroup is accepted; any other first word gets the help
				// list.
				if (args.length == 2) {
					if (args[0].equalsIgnoreCase("addGroup")) {

						// The lambda captures p and args, so these stay in use on the executor
						// thread after the command returns.
						PermissionsMain.getInstance().exec.submit(() -> {
							if (PermissionsMain.getInstance().getConfig().getBoolean("mysql")) {
								// Group names are lowercased in MySQL mode, so "Admin" and "admin"
								// name one group; the existence check makes a duplicate only
								// produce a message.
								if (PermissionsMySQLAPI.existGroup(args[1].toLowerCase()) == false) {
									PermissionsMySQLAPI.createGroup(args[1].toLowerCase());
									if (PermissionsMain.getInstance().getConfig().getString("Language")
											.equalsIgnoreCase("DE")) {
										p.sendMessage(prefix + "Die Gruppe wurde erfolgreich erstellt.");
									} else {
										p.sendMessage(prefix + "The group was successfully created.");

									}
								} else {
									if (PermissionsMain.getInstance().getConfig().getString("Language")
											.equalsIgnoreCase("DE")) {
										p.sendMessage(prefix + "Die angegebene Gruppe existiert bereits.");
									} else {
										p.sendMessage(prefix + "The specified group already exists");
									}
								}
							} else {
								// File mode passes the name as typed and hands p over, so
								// PermissionsAPI sends its own reply.
								PermissionsAPI.addGroup(args[1], p);
							}
						});
						return true;

					} else {
						PermissionsMain.getInstance().exec.submit(() -> {
							writehelp(p);
						});
						return true;
					}
				} else {
					// Four arguments cover "group <Group> addPerm <Perm>" and "user <Player>
					// setGroup|addPerm <Value>".
					if (args.length == 4) {
						if (args[0].equalsIgnoreCase("group")) {
							if (args[2].equalsIgnoreCase("addPerm")) {

								PermissionsMain.getInstance().exec.submit(() -> {
									if (PermissionsMain.getInstance().getConfig().getBoolean("mysql")) {
										// Group and permission are both lowercased, matching how
										// addGroup stores group names.
										if (PermissionsMySQLAPI.existPerm(args[1].toLowerCase(), args[3].toLowerCase()) == false) {
											PermissionsMySQLAPI.addPerm(args[1].toLowerCase(), args[3].toLowerCase(),
													p);
											if (PermissionsMain.getInstance().getConfig().getString("Language")
													.equalsIgnoreCase("DE")) {
												p.sendMessage(prefix + "Die Permission wurde erfolgreich hinzugefügt.");
											} else {
												p.sendMessage(prefix + "The permission was successfully added");
											}
										} else {
											if (PermissionsMain.getInstance().getConfig().getString("Language")
													.equalsIgnoreCase("DE")) {
												p.sendMessage(prefix + "Die Permission gibt es bereits.");
											} else {
												p.sendMessage(prefix + "The permission already exists.");
											}
										}
									} else {
										// The PermissionsAPI permission is only added when the
										// group exists.
										if (PermissionsAPI.existGroup(args[1], p)) {
											PermissionsAPI.addGroupPermission(args[1], args[3], p);
										}
									}
								});
								return true;
							}
						} else {
							if (args[0].equalsIgnoreCase("user")) {
								if (args[2].equalsIgnoreCase("setGroup")) {
									PermissionsMain.getInstance().exec.submit(() -> {

										if (PermissionsMain.getInstance().getConfig().getBoolean("mysql")) {
											// The group is stored against the UUID that
											// UUIDFetcher resolves from the typed player name.
											PermissionsMySQLAPI.setUserInGroup(args[3],
													UUIDFetcher.getUUID(args[1]));
											// An online target is kicked so JoinListener loads the
											// new group's prefixes and permissions on the next
											// join.
											Player p2 = Bukkit.getPlayer(args[1]);
											if (p2 != null) {
												// kicking has to happen on the main thread
												Bukkit.getScheduler().callSyncMethod(PermissionsMain.getInstance(),
														() -> {
															if (PermissionsMain.getInstance().getConfig()
																	.getString("Language").equalsIgnoreCase("DE")) {
																p2.kickPlayer(
																		"§7Dir wurde eine neue Gruppe gesetzt.\n§6Neue Gruppe: §e"
																				+ args[3]);
															} else {
																p2.kickPlayer(
																		"§7You have a new group set.\n§6New Group: §e"
																				+ args[3]);
															}
															// callSyncMethod takes a Callable, so null is
															// returned only to satisfy it.
															return null;
														});
											}
											if (p != null) {
												if (PermissionsMain.getInstance().getConfig().getString("Language")
														.equalsIgnoreCase("DE")) {
													p.sendMessage(prefix
															+ "Die angegebene Gruppe wurde dem Spieler erfolgreich gesetzt.");
												} else {
													p.sendMessage(
															"The specified group was successfully set to the player.");
												}
											}
										} else {
											PermissionsAPI.addUserToGroup(args[3], args[1], p);
										}
									});
									return true;

								} else if (args[2].equalsIgnoreCase("addPerm")) {
									PermissionsMain.getInstance().exec.submit(() -> {
										// For an online target the stored name comes from
										// p2.getName() and its permissions are refreshed at once;
										// an offline target is stored under the name as typed.
										Player p2 = Bukkit.getPlayer(args[1]);
										if (p2 != null) {
											PermissionsAPI.addUserAPermission(p, p2.getName(), args[3]);
											PermissionsAPI.updatePermissions(p2);
										} else {
											PermissionsAPI.addUserAPermission(p, args[1], args[3]);
										}
									});
									return true;
								}
							} else {
								PermissionsMain.getInstance().exec.submit(() -> {
									writehelp(p);
								});
								return true;
							}
						}
					} else {
						PermissionsMain.getInstance().exec.submit(() -> {
							writehelp(p);
						});
						return true;
					}
				}
			} else {
				// Non-operators get a reply in the configured language and nothing else runs.
				if (PermissionsMain.getInstance().getConfig().getString("Language").equalsIgnoreCase("DE")) {
					p.sendMessage(
							PermissionsMain.getInstance().pr + "Du hast nicht genügend Permissions.");
				} else {
					p.sendMessage(PermissionsMain.getInstance().pr + "You do not have enough permissions.");
				}
			}
		}

	}
		return false;
	}

	/**
	 * Sends a header and one usage line per supported form; it is called from exec, not the main
	 * thread.
	 */
	public void writehelp(Player p) {
		p.sendMessage("§7§m---------§r §6JavaPerms §7§m----------");
		p.sendMessage("§ePlugin made by ExampleDev");
		p.sendMessage("§eVersion 1.0");
		p.sendMessage("§7§m-------------------------------");
		p.sendMessage("§e/JavaPerms addGroup <Group>");

		p.sendMessage("§e/JavaPerms group <Group> addPerm <Perm>");

		p.sendMessage("§e/JavaPerms user <Player> addPerm <Perm>");
		p.sendMessage("§e/JavaPerms user <Player> setGroup <Group>");

	}


}
