package me.cyberia.methoden;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The one connection that PermissionsMain opens in MySQL mode. Errors are printed, not thrown.
 */
public class MySQL {

	private Connection con;

	public MySQL(String host, String database, String user, String password) {
		try {
			con = DriverManager.getConnection("jdbc:mysql://" + host + "/" + database, user, password);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(String qry) {
		try (Statement st = con.createStatement()) {
			st.executeUpdate(qry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the query fails. The values fill the ? marks in order. Closing the
	 * ResultSet closes its statement too.
	 */
	public ResultSet query(String qry, String... values) {
		try {
			PreparedStatement st = con.prepareStatement(qry);
			for (int i = 0; i < values.length; i++) {
				st.setString(i + 1, values[i]);
			}
			st.closeOnCompletion();
			return st.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void closeResultset(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
