/* Stand-in for Bukkit 1.12.2's org.bukkit.configuration.serialization.ConfigurationSerialization: the classes a
 * configuration may hold, by class name, rebuilt through their static deserialize(Map) or a constructor taking the Map. */
package org.bukkit.configuration.serialization;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSerialization {
	public static final String SERIALIZED_TYPE_KEY = "==";
	private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new HashMap<String, Class<? extends ConfigurationSerializable>>();

	static {
		registerClass(ItemStack.class);
	}

	protected ConfigurationSerialization() {
	}

	public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
		aliases.put(clazz.getName(), clazz);
	}

	public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
		Class<? extends ConfigurationSerializable> clazz = aliases.get(args.get(SERIALIZED_TYPE_KEY));
		if (clazz == null) {
			throw new IllegalArgumentException("Specified class does not exist ('" + args.get(SERIALIZED_TYPE_KEY) + "')");
		}
		// Tries only deserialize(Map) and a Map constructor and throws on failure; Bukkit also
		// tries valueOf(Map) and on failure logs and returns null.
		try {
			try {
				return (ConfigurationSerializable) clazz.getMethod("deserialize", Map.class).invoke(null, args);
			} catch (NoSuchMethodException e) {
				return clazz.getConstructor(Map.class).newInstance(args);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot deserialize " + clazz.getName(), e);
		}
	}
}
