/* Stand-in for Bukkit 1.12.2's org.bukkit.plugin.java.JavaPlugin: a plugin loaded by a PluginClassLoader, its data
 * folder, its config.yml (the jar's own as defaults) and its logger. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
	private final File configFile = new File(loader.dataFolder, "config.yml");
	private FileConfiguration newConfig;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public final File getDataFolder() {
		return loader.dataFolder;
	}

	public final Server getServer() {
		return loader.server;
	}

	public final Logger getLogger() {
		return loader.logger;
	}

	public FileConfiguration getConfig() {
		if (newConfig == null) {
			reloadConfig();
		}
		return newConfig;
	}

	public void reloadConfig() {
		newConfig = YamlConfiguration.loadConfiguration(configFile);
		URL defaults = loader.findResource("config.yml");
		if (defaults != null) {
			YamlConfiguration defConfig = new YamlConfiguration();
			try (Scanner s = new Scanner(defaults.openStream(), "UTF-8")) {
				defConfig.loadFromString(s.useDelimiter("\\A").next());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			newConfig.setDefaults(defConfig);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			try (InputStream in = loader.findResource("config.yml").openStream()) {
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
