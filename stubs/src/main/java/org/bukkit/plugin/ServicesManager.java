/* Stand-in for Bukkit 1.12.2's org.bukkit.plugin.ServicesManager: the services plugins provide, such as Vault's economy. */
package org.bukkit.plugin;

public interface ServicesManager {
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
