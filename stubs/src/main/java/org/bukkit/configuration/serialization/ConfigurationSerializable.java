/* Stand-in for Bukkit 1.12.2's org.bukkit.configuration.serialization.ConfigurationSerializable. */
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
	Map<String, Object> serialize();
}
