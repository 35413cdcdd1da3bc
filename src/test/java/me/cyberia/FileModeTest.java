package me.cyberia;

import static me.cyberia.ServerRun.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

/** The jobs with mysql: false, which keep everything in plugins/JavaPerms/permission.yml. */
class FileModeTest {

	@Test
	void startWritesConfigAndDefaultGroupAndJoinGetsIt() throws Exception {
		ServerRun server = new ServerRun("start");
		server.run();
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
				Files.readString(server.dir.resolve("plugins/JavaPerms/config.yml")));
		FileConfiguration permissions = server.permissions();
		assertEquals(List.of("spieler"), permissions.getStringList("PermissionSystem.Groups"));
		assertTrue(permissions.getBoolean("PermissionSystem.Group.spieler.Options.default"));
		assertEquals("[spieler]", permissions.getString("PermissionSystem.Group.spieler.Options.TabPrefix"));
		assertEquals("[spieler]", permissions.getString("PermissionSystem.Group.spieler.Options.ChatPrefix"));

		assertEquals("Alice tab list name: [spieler]Alice\n", server.configure().run("join Alice"));
		assertEquals("spieler", server.permissions().getString("PermissionSystem.Player." + uuid("Alice") + ".Groups"));
	}
}
