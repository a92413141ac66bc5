/* Stand-in for Bukkit 1.12.2's org.bukkit.plugin.RegisteredServiceProvider. */
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
	private final T provider;

	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}
