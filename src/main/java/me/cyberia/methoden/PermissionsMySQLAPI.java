/*
 * Reads and writes permission data in four MySQL tables: permissions per group in TPermissions,
 * prefix switches in OptionsPerms, prefix texts in OptionsPrPerms and each player's group in
 * UserPerm. Lookups run a query, read at most the first row, and close the result set through
 * MySQL.closeResultset. A missing row or a caught SQLException turns into false or null. Writers
 * send one INSERT or UPDATE each; setUserInGroup and addPerm swallow every exception, while the
 * group and player creators catch nothing. Group creation writes one row into each of the three
 * group tables, and UpdatePerms pushes a group's stored permissions to a player through
 * PermissionsAPI.
 */
package me.cyberia.methoden;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import me.cyberia.permissionmain.PermissionsMain;

import org.bukkit.entity.Player;

/**
 * Static helpers over the shared PermissionsMain.mysql connection; PermissionsMain.mysql must be
 * assigned before any of them runs. Values go through escape before being put into quoted SQL
 * literals, or are passed as parameters for the ? marks.
 */
public class PermissionsMySQLAPI {

	// TPermissions
	public static boolean existGroup(String group) {
		// Returns true only when a row for this group is found and its PERMGROUP is not NULL; the
		// result set is closed before every return, including after a printed SQLException.
		ResultSet rs = null;
		try {
			rs = PermissionsMain.mysql.query("SELECT * FROM TPermissions WHERE PERMGROUP= '" + escape(group) + "'");

			if (!rs.next()) {
				MySQL.closeResultset(rs);
				return false;
			}
			String s = rs.getString("PERMGROUP");
			MySQL.closeResultset(rs);
			if (s != null) {
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MySQL.closeResultset(rs);
		return false;
	}

	// UserPerm
	public static void setUserInGroup(String groupname, String uuid) {
		try {
			// Exceptions are ignored, and a UUID with no UserPerm row is left as it is because the
			// UPDATE matches nothing; only createPlayer adds that row.
			PermissionsMain.mysql.update("UPDATE UserPerm SET PERMGROUP= '" + escape(groupname) + "' WHERE PERMUSERUUID= '"
					+ escape(uuid) + "';");
		} catch (Exception e) {
		}
	}

	// TPermission
	public static boolean existPerm(String groupname, String perm) {
		ResultSet rs = null;
		try {
			// The arguments fill the ? marks in order, so perm goes to PERM and groupname to
			// PERMGROUP.
			rs = PermissionsMain.mysql.query("SELECT * FROM TPermissions WHERE PERM= ? AND PERMGROUP= ?", perm, groupname);

			if (!rs.next()) {
				MySQL.closeResultset(rs);
				return false;
			}
			String s = rs.getString("PERM");
			MySQL.closeResultset(rs);
			if (s != null) {
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MySQL.closeResultset(rs);
		return false;
	}

	// UserPerm
	public static boolean existPlayer(String uuid) {
		ResultSet rs = null;
		try {
			// The UUID is compared as text, so it must be written the same way createPlayer stored
			// it.
			rs = PermissionsMain.mysql.query("SELECT * FROM UserPerm WHERE PERMUSERUUID= '" + escape(uuid) + "'");

			if (!rs.next()) {
				MySQL.closeResultset(rs);
				return false;
			}
			String s = rs.getString("PERMUSERUUID");
			MySQL.closeResultset(rs);
			if (s != null) {
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MySQL.closeResultset(rs);
		return false;
	}

	// OptionsPerms
	public static boolean isTabListPrefixEnabled(String groupname) {
		ResultSet rs = null;
		try {
			rs = PermissionsMain.mysql.query("SELECT * FROM OptionsPerms WHERE PERMGROUP= '" + escape(groupname) + "'");

			if (!rs.next()) {
				MySQL.closeResultset(rs);
				return false;
			}
			String s = rs.getString("ISTABPREFIXALLOWED");
			MySQL.closeResultset(rs);
			// Only the stored text "true" in any letter case, such as "TRUE", enables the tab
			// prefix; a group without an OptionsPerms row gives false.
			if (!s.equalsIgnoreCase("true")) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MySQL.closeResultset(rs);
		return false;
	}

	// OptionsPerms
	public static boolean isChatPrefixEnabled(String groupname) {
		ResultSet rs = null;
		try {
			rs = PermissionsMain.mysql.query("SELECT * FROM OptionsPerms WHERE PERMGROUP= '" + escape(groupname) + "'");

			if (!rs.next()) {
				MySQL.closeResultset(rs);
				return false;
			}
			String s = rs.getString("ISCHATPREFIXALLOWED");
			MySQL.closeResultset(rs);
			// Same rule as the tab switch, read from ISCHATPREFIXALLOWED instead.
			if (!s.equalsIgnoreCase("true")) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MySQL.closeResultset(rs);
		return false;
	}

	// TPermissions, OptionsPerms, OptionsPrPerms
	public static void createGroup(String groupname) {
		// The placeholder is prefixed with the group name, e.g. "spieler" gets
		// "spieler.nopermission.noperm". Both prefixes start as the group name and both flags as
		// "true".
		PermissionsMain.mysql.update("INSERT INTO TPermissions(PERM, PERMGROUP) VALUES ('" + escape(groupname)
				+ ".nopermission.noperm" + "','" + escape(groupname) + "');");
		PermissionsMain.mysql
				.update("INSERT INTO OptionsPerms(PERMGROUP, ISCHATPREFIXALLOWED, ISTABPREFIXALLOWED) VALUES ('"
						+ escape(groupname) + "','" + "true" + "','" + "true" + "');");
		PermissionsMain.mysql
				.update("INSERT INTO OptionsPrPerms(PERMGROUP, CHATPREFIX, TABPREFIX) VALUES ('" + escape(groupname) + "', '"
						+ escape(groupname) + "', '" + escape(groupname) + "');");
	}

	// UserPerm
	public static void createPlayer(String groupname, String name) {
		// The UUID is looked up from the name through UUIDFetcher and stored as text next to the
		// name; the group is stored as given.
		PermissionsMain.mysql
				.update("INSERT INTO UserPerm(PERMUSERUUID, USERNAME, PERMGROUP) VALUES ('"
						+ escape(String.valueOf(UUIDFetcher.getUUID(name))) + "','" + escape(name) + "','"
						+ escape(groupname) + "');");
	}

	// TPermission
	public static void UpdatePerms(String groupname, Player p) {
		ResultSet rs = null;
		try {
			// Each PERM row of the group is handed to PermissionsAPI.updateMySQLPermissions; errors
			// are ignored.
			rs = PermissionsMain.mysql.query("SELECT PERM FROM TPermissions WHERE PERMGROUP= ? ORDER BY PERMGROUP DESC;", groupname);
			while (rs.next()) {
				// Permissions are applied one at a time in the order the query returns them, and
				// the set is closed after the last row.
				PermissionsAPI.updateMySQLPermissions(p, rs.getString("PERM"));
			}
			rs.close();
		} catch (Exception e) {
		}
	}

	// UserPerm
	public static String getCurrentGroup(String uuid) {
		String group = null;
		ResultSet rs = null;
		try {
			rs = PermissionsMain.mysql.query("SELECT * FROM UserPerm WHERE PERMUSERUUID= '" + escape(uuid) + "'");

			if (!rs.next() || Arrays.asList(rs.getString("PERMGROUP")) == null) {
				group = String.valueOf(rs.getString("PERMGROUP"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The result comes from this second read. With a matching row it is the PERMGROUP value,
		// and String.valueOf turns an SQL NULL into the text "null". With no row both reads throw
		// SQLException, which is printed, and null is returned.
		try {
			group = String.valueOf(rs.getString("PERMGROUP"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MySQL.closeResultset(rs);
		return group;
	}

	// OptionsPrPerms
	public static String getTabListPrefix(String groupname) {
		String prefix = null;
		ResultSet rs = null;
		try {
			rs = PermissionsMain.mysql.query("SELECT * FROM OptionsPrPerms WHERE PERMGROUP= '" + escape(groupname) + "'");

			if (!rs.next() || Arrays.asList(rs.getString("TABPREFIX")) == null) {
				prefix = String.valueOf(rs.getString("TABPREFIX"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// As in getCurrentGroup, this read decides the result: the group's TABPREFIX text, or null
		// when the group has no OptionsPrPerms row.
		try {
			prefix = String.valueOf(rs.getString("TABPREFIX"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MySQL.closeResultset(rs);
		return prefix;
	}

	// OptionsPrPerms
	public static String getChatPrefix(String groupname) {
		String prefix = null;
		ResultSet rs = null;
		try {
			rs = PermissionsMain.mysql.query("SELECT * FROM OptionsPrPerms WHERE PERMGROUP= '" + escape(groupname) + "'");

			if (!rs.next() || Arrays.asList(rs.getString("CHATPREFIX")) == null) {
				prefix = String.valueOf(rs.getString("CHATPREFIX"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Same two-read pattern as getTabListPrefix, reading CHATPREFIX.
		try {
			prefix = String.valueOf(rs.getString("CHATPREFIX"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		MySQL.closeResultset(rs);
		return prefix;
	}

	// TPermission
	public static void addPerm(String groupname, String perm, Player p) {
		try {
			// Any exception from the insert is ignored, so the caller gets no sign of whether the
			// row was added.
			PermissionsMain.mysql
					.update("INSERT INTO TPermissions(PERM, PERMGROUP) VALUES ('" + escape(perm) + "','" + escape(groupname) + "');");
		} catch (Exception e) {
		}
	}

	// TPermissions, OptionsPerms, OptionsPrPerms
	public static void addGroup(String groupname) {
		// Unlike createGroup, the placeholder permission is the bare "nopermission.noperm" with no
		// group prefix; the option and prefix rows match createGroup's.
		PermissionsMain.mysql.update(
				"INSERT INTO TPermissions(PERM, PERMGROUP) VALUES ('nopermission.noperm','" + escape(groupname) + "');");
		PermissionsMain.mysql
				.update("INSERT INTO OptionsPerms(PERMGROUP, ISCHATPREFIXALLOWED, ISTABPREFIXALLOWED) VALUES ('"
						+ escape(groupname) + "','" + "true" + "','" + "true" + "');");
		PermissionsMain.mysql
				.update("INSERT INTO OptionsPrPerms(PERMGROUP, CHATPREFIX, TABPREFIX) VALUES ('" + escape(groupname) + "', '"
						+ escape(groupname) + "', '" + escape(groupname) + "');");
	}

	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escape(String value) {
		// A null value stays null, and once it is concatenated between quotes the SQL receives the
		// literal text 'null'.
		if (value == null) {
			return null;
		}
		// Backslashes and single quotes are each doubled, so it's becomes it''s and a\b becomes
		// a\\b, and the value cannot end the quoted literal early.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
