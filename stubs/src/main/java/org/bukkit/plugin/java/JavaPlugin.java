// Stand-in for the Bukkit API (not the real one): a plugin that its plugin.yml describes, with its data in
// plugins/<name>/. Name, data folder and commands are known while the plugin object is being built.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

	private final Map<String, Object> description = new Yaml().load(resource("plugin.yml"));
	private final File dataFolder = new File("plugins", (String) description.get("name"));
	private final File configFile = new File(dataFolder, "config.yml");
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private FileConfiguration config;

	@SuppressWarnings("unchecked")
	protected JavaPlugin() {
		Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
		if (declared != null) {
			declared.forEach((name, options) -> commands.put(name.toLowerCase(),
					new PluginCommand(name, options == null ? null : options.get("usage"))));
		}
	}

	private InputStream resource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public void onEnable() {
	}

	/** The plugin's config.yml, or the jar's while that file does not exist yet; read once. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = configFile.exists() ? YamlConfiguration.loadConfiguration(configFile)
					: YamlConfiguration.loadConfiguration(new InputStreamReader(resource("config.yml"), StandardCharsets.UTF_8));
		}
		return config;
	}

	/** Copies the jar's config.yml to the data folder when it is not there. */
	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			dataFolder.mkdirs();
			try (InputStream in = resource("config.yml")) {
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The command of that name, in any case, that plugin.yml declares, or null. */
	public PluginCommand getCommand(String name) {
		return commands.get(name.toLowerCase());
	}
}
