package me.cyberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import stub.ProfileService;

/**
 * The stand-in server with the plugin, run as the README starts it, in its own JVM and its own folder under target/.
 */
class ServerRun {

	private static final String PROFILES;

	static {
		try {
			PROFILES = "http://127.0.0.1:" + ProfileService.start(0) + "/";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	final Path dir;

	/** An empty folder target/servers/NAME. */
	ServerRun(String name) throws IOException {
		dir = Path.of("target", "servers", name);
		if (Files.exists(dir)) {
			try (Stream<Path> files = Files.walk(dir)) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		Files.createDirectories(dir.resolve("plugins/JavaPerms"));
	}

	/** Writes the jar's config.yml with UUID lookups on the profile stand-in, the test database and these settings. */
	ServerRun configure(String... settings) throws IOException {
		String config = Files.readString(Path.of("src/main/resources/config.yml"));
		for (String setting : Stream.concat(Stream.of("UUIDServer: " + PROFILES, "Host: 127.0.0.1", "Database: test"),
				Stream.of(settings)).toList()) {
			config = config.replaceAll("(?m)^" + setting.substring(0, setting.indexOf(':')) + ":.*", setting);
		}
		Files.writeString(dir.resolve("plugins/JavaPerms/config.yml"), config);
		return this;
	}

	/** Starts the server, types the console lines and gives what it printed until it stopped, which had no error. */
	String run(String... lines) throws Exception {
		Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "org.bukkit.Server").directory(dir.toFile())
				.redirectErrorStream(true).start();
		try (Writer console = server.outputWriter(StandardCharsets.UTF_8)) {
			for (String line : lines) {
				console.write(line + "\n");
			}
		}
		String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, server.waitFor(), out);
		assertFalse(out.contains("Exception"), out);
		return out;
	}

	FileConfiguration permissions() {
		return YamlConfiguration.loadConfiguration(dir.resolve("plugins/JavaPerms/permission.yml").toFile());
	}

	/** The player's key in permission.yml and UserPerm: the dashed UUID from the profile stand-in. */
	static String uuid(String name) {
		return ProfileService.uuid(name).toString();
	}

	static int count(String out, String text) {
		return out.split(Pattern.quote(text), -1).length - 1;
	}
}
