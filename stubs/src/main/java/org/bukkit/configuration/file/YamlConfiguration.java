/* Stand-in for Bukkit 1.12.2's org.bukkit.configuration.file.YamlConfiguration: YAML through snakeyaml, with
 * ConfigurationSerializable values written as maps whose "==" key names their registered class. */
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists()) {
				config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			System.err.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(toYaml(map));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadFromString(String contents) {
		Object loaded = fromYaml(new Yaml().load(contents));
		// A top level that is a scalar or list gives an empty configuration here, where Bukkit
		// throws InvalidConfigurationException.
		map = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
	}

	private static Object toYaml(Object value) {
		if (value instanceof ConfigurationSerializable) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			// Writes the full class name under "==", where Bukkit writes the registered alias,
			// "ItemStack" for item stacks, which this stub's lookup cannot read back.
			result.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, value.getClass().getName());
			result.putAll(((ConfigurationSerializable) value).serialize());
			return toYaml(result);
		}
		if (value instanceof Map) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				result.put(e.getKey().toString(), toYaml(e.getValue()));
			}
			return result;
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				result.add(toYaml(o));
			}
			return result;
		}
		return value;
	}

	private static Object fromYaml(Object value) {
		if (value instanceof Map) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				result.put(e.getKey().toString(), fromYaml(e.getValue()));
			}
			if (result.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
				return ConfigurationSerialization.deserializeObject(result);
			}
			return result;
		}
		if (value instanceof List) {
			List<Object> result = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				result.add(fromYaml(o));
			}
			return result;
		}
		return value;
	}
}
