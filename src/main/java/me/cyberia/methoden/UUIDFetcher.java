package me.cyberia.methoden;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.cyberia.permissionmain.PermissionsMain;

public class UUIDFetcher {

	private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})\"");

	/**
	 * Asks the profile service of the config key UUIDServer for the name's UUID and gives it in its
	 * dashed form, or null when the service knows no such name or can't be reached.
	 */
	public static String getUUID(String name) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(
					PermissionsMain.getInstance().getConfig().getString("UUIDServer") + name).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = con.getInputStream()) {
				Matcher m = ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				return m.find() ? m.group(1) + "-" + m.group(2) + "-" + m.group(3) + "-" + m.group(4) + "-" + m.group(5)
						: null;
			}
		} catch (IOException e) {
			return null;
		}
	}
}
