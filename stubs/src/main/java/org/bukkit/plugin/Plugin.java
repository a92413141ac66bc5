/* Stand-in for Bukkit 1.12.2's org.bukkit.plugin.Plugin. */
package org.bukkit.plugin;

public interface Plugin {
}
