/*
 * Each test empties its own folder under target/servers, then runs the server one or more times in
 * fresh processes, feeding console lines and checking the printed output and permission.yml as
 * read back from disk. Nothing but the files in that folder carries over between runs, so a player
 * joined or opped in one run is gone in the next. Edits made with permissions() and save() between
 * runs must be read by the next start.
 */
package me.cyberia;

import static me.cyberia.ServerRun.count;
import static me.cyberia.ServerRun.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

/** The jobs with mysql: false, which keep everything in plugins/JavaPerms/permission.yml. */
class FileModeTest {

	/**
	 * Some replies are checked with this tag in front and some without it, so each assertion pins
	 * whether the plugin adds it.
	 */
	private static final String PREFIX = "§7[§6JavaPerms§7] ";

	@Test
	void startWritesConfigAndDefaultGroupAndJoinGetsIt() throws Exception {
		// No configure() here, so the first run must write config.yml itself, byte for byte the
		// jar's resource.
		ServerRun server = new ServerRun("start");
		server.run();
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
				Files.readString(server.dir.resolve("plugins/JavaPerms/config.yml")));
		FileConfiguration permissions = server.permissions();
		assertEquals(List.of("spieler"), permissions.getStringList("PermissionSystem.Groups"));
		assertTrue(permissions.getBoolean("PermissionSystem.Group.spieler.Options.default"));
		assertEquals("[spieler]", permissions.getString("PermissionSystem.Group.spieler.Options.TabPrefix"));
		assertEquals("[spieler]", permissions.getString("PermissionSystem.Group.spieler.Options.ChatPrefix"));

		// configure() then overwrites config.yml and a second run starts; its whole output must be
		// exactly this one tab list line.
		assertEquals("Alice tab list name: [spieler]Alice\n", server.configure().run("join Alice"));
		// getString renders a list as "[spieler]", so this equality also requires Groups to be
		// stored as a plain string, not a list.
		assertEquals("spieler", server.permissions().getString("PermissionSystem.Player." + uuid("Alice") + ".Groups"));
	}

	@Test
	void joinKeepsTheEntryAndGrantsGroupAndOwnPermissions() throws Exception {
		ServerRun server = new ServerRun("join").configure();
		server.run("join Alice", "op Alice", "Alice /JavaPerms user Alice addPerm *",
				"Alice /JavaPerms group spieler addPerm build.use", "quit Alice");
		FileConfiguration permissions = server.permissions();
		// Edited between runs with no server up; the next start must read the file from disk and
		// turn the &a code into §a.
		permissions.set("PermissionSystem.Group.spieler.Options.TabPrefix", "&a[spieler]");
		permissions.save(server.dir.resolve("plugins/JavaPerms/permission.yml").toFile());
		// "*" as the player's own permission, processed last, sets op.
		assertEquals("Alice tab list name: §a[spieler]Alice\nAlice op: true, permissions: [build.use]\n",
				server.run("join Alice", "perms Alice"));
		// The name was typed as Alice but must be stored lowercased.
		assertEquals("alice", server.permissions().getString("PermissionSystem.Player." + uuid("Alice") + ".Name"));
	}

	@Test
	void chatShowsTheGroupPrefixOnlyWhenEnabled() throws Exception {
		ServerRun server = new ServerRun("chat").configure();
		// The % in the message must come out as "Prozent" in the printed chat line.
		assertTrue(server.run("join Alice", "Alice 100% sure").contains("chat: [spieler]Alice §7➜ §f100Prozent sure\n"));
		FileConfiguration permissions = server.permissions();
		permissions.set("PermissionSystem.Group.spieler.Options.ChatPrefixEnabled", false);
		permissions.save(server.dir.resolve("plugins/JavaPerms/permission.yml").toFile());
		// With the flag off, the chat line falls back to the plain <name> message form.
		assertTrue(server.run("join Alice", "Alice hi").contains("chat: <Alice> hi\n"));
	}

	@Test
	void addGroupCreatesTheLowercasedGroupOnce() throws Exception {
		ServerRun server = new ServerRun("addGroup").configure();
		// Admin, then admin: the second is refused, so names are compared after lowercasing.
		String out = server.run("join Alice", "op Alice", "Alice /JavaPerms addGroup Admin", "Alice /JavaPerms addGroup admin");
		assertTrue(out.contains("Alice: The group was successfully created.\n"), out);
		assertTrue(out.contains("Alice: The specified group already exists\n"), out);
		FileConfiguration permissions = server.permissions();
		// The new group is appended after spieler, keeping list order.
		assertEquals(List.of("spieler", "admin"), permissions.getStringList("PermissionSystem.Groups"));
		// An empty list renders as "[]" through getString, so the group starts with no
		// permissions.
		assertEquals("[]", permissions.getString("PermissionSystem.Group.admin.Permissions"));
		assertEquals("[admin]", permissions.getString("PermissionSystem.Group.admin.Options.TabPrefix"));
		assertEquals("[admin]", permissions.getString("PermissionSystem.Group.admin.Options.ChatPrefix"));
		// Unlike spieler, a created group is not the default one.
		assertFalse(permissions.getBoolean("PermissionSystem.Group.admin.Options.default"));
		assertTrue(permissions.getBoolean("PermissionSystem.Group.admin.Options.TabPrefixEnabled"));
		assertTrue(permissions.getBoolean("PermissionSystem.Group.admin.Options.ChatPrefixEnabled"));
	}

	@Test
	void groupAddPermSavesAndRefreshesOnlinePlayers() throws Exception {
		ServerRun server = new ServerRun("groupAddPerm").configure();
		String out = server.run("join Alice", "op Alice", "Alice /JavaPerms user Alice addPerm *",
				"Alice /JavaPerms group spieler addPerm build.use", "perms Alice",
				"Alice /JavaPerms group spieler addPerm build.use", "Alice /JavaPerms group nosuch addPerm x",
				"Alice /JavaPerms group spieler addPerm *", "join Bob", "perms Bob");
		// Three group addPerm calls on spieler, but only two report success: the repeated
		// build.use does not, and the user addPerm reply ends in "to the player." so it is not
		// counted.
		assertEquals(2, count(out, "Alice: " + PREFIX + "The permission was successfully added\n"), out);
		// Alice was opped from the console, so op true proves nothing about "*"; the list shows
		// the group's build.use without a rejoin.
		assertTrue(out.contains("Alice op: true, permissions: [build.use]\n"), out);
		assertTrue(out.contains("Alice: The specified group does not exist\n"), out);
		// The group's "*" makes Bob op, who has no permissions of his own.
		assertTrue(out.contains("Bob op: true, permissions: [build.use]\n"), out);
		// build.use is stored once although it was added twice.
		assertEquals(List.of("build.use", "*"), server.permissions().getStringList("PermissionSystem.Group.spieler.Permissions"));
	}

	@Test
	void setGroupKicksAnOnlineTargetWhoRejoinsInTheGroup() throws Exception {
		ServerRun server = new ServerRun("setGroup").configure();
		String out = server.run("join Alice", "op Alice", "Alice /JavaPerms user Alice addPerm *",
				"Alice /JavaPerms addGroup admin", "Alice /JavaPerms group admin addPerm build.use", "join Bob",
				"Alice /JavaPerms user Bob setGroup Admin", "join Bob", "perms Bob",
				"Alice /JavaPerms user Carol setGroup admin", "Alice /JavaPerms user Bob setGroup nosuch");
		// The online Bob is kicked with the lowercased group name, though Admin was typed.
		assertTrue(out.contains("Bob kicked: §7You have a new group set.\n§6New Group: §eadmin\n"), out);
		assertTrue(out.contains("Alice: " + PREFIX + "The specified group was successfully set to the player.\n"), out);
		// Bob's rejoin picks up the new group's prefix and permission; op stays false, as Bob was
		// never opped.
		assertTrue(out.contains("Bob tab list name: [admin]Bob\nBob op: false, permissions: [build.use]\n"), out);
		// This refusal comes without the tag, unlike the success reply above.
		assertTrue(out.contains("Alice: The specified group does not exist\n"), out);
		FileConfiguration permissions = server.permissions();
		assertEquals("admin", permissions.getString("PermissionSystem.Player." + uuid("Bob") + ".Groups"));
		// Carol never joined, yet setGroup writes her entry under the UUID that ServerRun.uuid
		// gives.
		assertEquals("admin", permissions.getString("PermissionSystem.Player." + uuid("Carol") + ".Groups"));
	}

	@Test
	void userAddPermGrantsAnOnlineTargetAtOnce() throws Exception {
		ServerRun server = new ServerRun("userAddPerm").configure();
		String out = server.run("join Alice", "op Alice", "join Bob", "Alice /JavaPerms user Bob addPerm fly.use",
				"perms Bob", "Alice /JavaPerms user Nobody addPerm x");
		// This success reply carries the tag; the unknown-user reply below does not.
		assertTrue(out.contains("Alice: " + PREFIX + "The permission was successfully added to the player.\n"), out);
		// Bob holds fly.use in the same run, before any rejoin.
		assertTrue(out.contains("Bob op: false, permissions: [fly.use]\n"), out);
		// Nobody never joined in this folder, and addPerm answers that the user does not exist.
		assertTrue(out.contains("Alice: The specified user does not exist.\n"), out);
		assertEquals(List.of("fly.use"),
				server.permissions().getStringList("PermissionSystem.Player." + uuid("Bob") + ".Permissions"));
	}

	@Test
	void otherShapesShowHelpAndOthersThanOpsAreRefused() throws Exception {
		ServerRun server = new ServerRun("help").configure();
		String out = server.run("join Alice", "op Alice", "Alice /JavaPerms", "Alice /JavaPerms foo x",
				"Alice /JavaPerms foo a b c", "Alice /JavaPerms a b c", "join Bob", "Bob /JavaPerms addGroup x");
		// The bare command, an unknown word with one argument, one with three arguments and a
		// three-word line starting with an unknown word each print the help once, so this line
		// appears four times.
		assertEquals(4, count(out, "Alice: §e/JavaPerms user <Player> setGroup <Group>\n"), out);
		// Bob was never opped, so he is refused.
		assertTrue(out.contains("Bob: " + PREFIX + "You do not have enough permissions.\n"), out);
		// The refused addGroup left the group list as it was.
		assertEquals(List.of("spieler"), server.permissions().getStringList("PermissionSystem.Groups"));
		// Language: DE rewrites config.yml and a new run starts, where Bob must join again before
		// he can type; the refusal is then in German.
		assertTrue(server.configure("Language: DE").run("join Bob", "Bob /JavaPerms addGroup x")
				.contains("Bob: " + PREFIX + "Du hast nicht genügend Permissions.\n"));
	}
}
