/*
 * Each test starts from dropped tables and lets the plugin recreate them on its first start, then
 * drives the server through console lines and reads the rows back with sql() over its own
 * connection to the same database. Rows come back as space-joined columns, ordered by PERMGROUP
 * where a table holds several. Some data still goes to permission.yml in this mode, and the tests
 * check it there.
 */
package me.cyberia;

import static me.cyberia.ServerRun.count;
import static me.cyberia.ServerRun.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs with mysql: true, on MariaDB at 127.0.0.1 (database test, user root, empty password), as configured. */
class MySQLModeTest {

	/**
	 * As in the file-mode tests, some replies are expected with this tag and some without.
	 */
	private static final String PREFIX = "§7[§6JavaPerms§7] ";

	/** Runs the statement with the values as parameters and gives the rows it reads, columns parted by spaces. */
	private static List<String> sql(String sql, Object... values) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1/test", "root", "");
				PreparedStatement st = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Binds each value in order to the ? marks, which are numbered from 1.
				st.setObject(i + 1, values[i]);
			}
			// execute() gives true only when the statement yields rows, so DROP and INSERT return
			// an empty list.
			if (st.execute()) {
				ResultSet rs = st.getResultSet();
				while (rs.next()) {
					StringJoiner row = new StringJoiner(" ");
					for (int column = 1; column <= rs.getMetaData().getColumnCount(); column++) {
						// A NULL column shows up as the text "null", since StringJoiner adds null
						// that way.
						row.add(rs.getString(column));
					}
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	@BeforeEach
	void emptyTables() throws SQLException {
		// Dropping all four tables before each test keeps one test's rows out of the next; IF
		// EXISTS lets it pass on a fresh database.
		sql("DROP TABLE IF EXISTS TPermissions, OptionsPerms, OptionsPrPerms, UserPerm");
	}

	@Test
	void startMakesTheTablesAndTheDefaultGroupOnce() throws Exception {
		ServerRun server = new ServerRun("mysqlStart").configure("mysql: true");
		server.run();
		// Two starts in a row, yet each table below must hold exactly one spieler row, so the
		// second start does not add the default group again.
		server.run();
		// TPermissions rows read as permission, then group; spieler starts with
		// spieler.nopermission.noperm.
		assertEquals(List.of("spieler.nopermission.noperm spieler"), sql("SELECT * FROM TPermissions"));
		assertEquals(List.of("spieler true true"), sql("SELECT * FROM OptionsPerms"));
		assertEquals(List.of("spieler spieler spieler"), sql("SELECT * FROM OptionsPrPerms"));
		assertEquals(List.of(), sql("SELECT * FROM UserPerm"));
	}

	@Test
	void joinStoresTheNewPlayerAndGrantsTheGroupsPrefixAndPermissions() throws Exception {
		ServerRun server = new ServerRun("mysqlJoin").configure("mysql: true");
		// A first start creates the tables, so the insert below has a table to go into.
		server.run();
		// fly.use belongs to admin, not to Alice's group, and must not reach her.
		sql("INSERT INTO TPermissions VALUES (?, ?)", "fly.use", "admin");
		// In this mode the tab name carries the bare prefix spieler with no brackets; the expected
		// list is in the sorted order the perms line prints.
		assertEquals("Alice tab list name: spielerAlice\nAlice op: false, permissions: [, spieler.nopermission.noperm]\n",
				server.run("join Alice", "perms Alice"));
		// UserPerm keeps the name as typed, while permission.yml below keeps it lowercased.
		assertEquals(List.of(uuid("Alice") + " Alice spieler"), sql("SELECT * FROM UserPerm"));
		assertEquals("alice", server.permissions().getString("PermissionSystem.Player." + uuid("Alice") + ".Name"));
	}

	@Test
	void chatShowsTheCachedPrefixWhichQuitDrops() throws Exception {
		ServerRun server = new ServerRun("mysqlChat").configure("mysql: true");
		server.run();
		// A group made by hand, with both flags "false" and no rows in the other tables.
		sql("INSERT INTO OptionsPerms VALUES (?, ?, ?)", "quiet", "false", "false");
		// Bob quits before his group changes, so he is not kicked, and only his rejoin picks up
		// quiet.
		String out = server.run("join Alice", "op Alice", "join Bob", "Bob 5% off", "quit Bob",
				"Alice /JavaPerms user Bob setGroup quiet", "join Bob", "Bob hi");
		assertTrue(out.contains("chat: spielerBob §7➜ §f5Prozent off\n"), out);
		// quiet's settings give the plain <name> message form.
		assertTrue(out.contains("chat: <Bob> hi\n"), out);
	}

	@Test
	void addGroupMakesTheRowsOncePerLowercasedName() throws Exception {
		ServerRun server = new ServerRun("mysqlAddGroup").configure("mysql: true");
		String out = server.run("join Alice", "op Alice", "Alice /JavaPerms addGroup Admin", "Alice /JavaPerms addGroup Mod",
				"Alice /JavaPerms addGroup mod");
		// Admin and Mod are created; mod is then refused as already existing.
		assertEquals(2, count(out, "Alice: " + PREFIX + "The group was successfully created.\n"), out);
		assertTrue(out.contains("Alice: " + PREFIX + "The specified group already exists\n"), out);
		// Each created group gets one row in each of the three tables, shaped like spieler's.
		assertEquals(List.of("admin.nopermission.noperm admin", "mod.nopermission.noperm mod",
				"spieler.nopermission.noperm spieler"), sql("SELECT * FROM TPermissions ORDER BY PERMGROUP"));
		assertEquals(List.of("admin true true", "mod true true", "spieler true true"),
				sql("SELECT * FROM OptionsPerms ORDER BY PERMGROUP"));
		assertEquals(List.of("admin admin admin", "mod mod mod", "spieler spieler spieler"),
				sql("SELECT * FROM OptionsPrPerms ORDER BY PERMGROUP"));
	}

	@Test
	void groupAddPermStoresEachPermissionOncePerGroup() throws Exception {
		ServerRun server = new ServerRun("mysqlGroupAddPerm").configure("mysql: true");
		String out = server.run("join Alice", "op Alice", "Alice /JavaPerms addGroup admin",
				"Alice /JavaPerms group admin addPerm Build.Use", "Alice /JavaPerms group spieler addPerm build.use",
				"Alice /JavaPerms group spieler addPerm build.use");
		// Only the repeated build.use on spieler fails, with the already-exists reply.
		assertEquals(2, count(out, "Alice: " + PREFIX + "The permission was successfully added\n"), out);
		assertEquals(1, count(out, "Alice: " + PREFIX + "The permission already exists.\n"), out);
		// Two rows, one per group, so the repeat added no second row for spieler.
		assertEquals(List.of("admin", "spieler"),
				sql("SELECT PERMGROUP FROM TPermissions WHERE PERM = ? ORDER BY PERMGROUP", "build.use"));
	}

	@Test
	void setGroupKicksAnOnlineTargetWhoRejoinsWithTheNewPrefixes() throws Exception {
		ServerRun server = new ServerRun("mysqlSetGroup").configure("mysql: true");
		String out = server.run("join Alice", "op Alice", "Alice /JavaPerms addGroup admin", "join Bob",
				"Alice /JavaPerms user bob setGroup admin", "join Bob", "Bob hi");
		assertTrue(out.contains("Bob kicked: §7You have a new group set.\n§6New Group: §eadmin\n"), out);
		// Unlike in file mode, this success reply comes without the tag.
		assertTrue(out.contains("Alice: The specified group was successfully set to the player.\n"), out);
		// After the rejoin, both the tab name and the chat line carry the bare admin prefix.
		assertTrue(out.contains("Bob tab list name: adminBob\n"), out);
		assertTrue(out.contains("chat: adminBob §7➜ §fhi\n"), out);
		assertEquals(List.of("admin"), sql("SELECT PERMGROUP FROM UserPerm WHERE PERMUSERUUID = ?", uuid("Bob")));
	}

	@Test
	void userAddPermIsKeptInThePermissionFile() throws Exception {
		ServerRun server = new ServerRun("mysqlUserAddPerm").configure("mysql: true");
		String out = server.run("join Alice", "op Alice", "join Bob", "Alice /JavaPerms user Bob addPerm fly.use",
				"perms Bob");
		// The player's own fly.use is granted at once, next to the group's permissions.
		assertTrue(out.contains("Bob op: false, permissions: [, fly.use, spieler.nopermission.noperm]\n"), out);
		// Player permissions are kept in permission.yml in this mode, not in a table.
		assertEquals(List.of("fly.use"),
				server.permissions().getStringList("PermissionSystem.Player." + uuid("Bob") + ".Permissions"));
	}
}
