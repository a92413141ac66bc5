/* Stand-in for Bukkit 1.12.2's org.bukkit.plugin.PluginManager: event handlers and the events sent to them. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);
}
