/* Stand-in for Vault's net.milkbowl.vault.economy.Economy: the balance calls PlayerReleaseTasks makes. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
	double getBalance(OfflinePlayer player);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);

	@Deprecated
	EconomyResponse depositPlayer(String playerName, double amount);
}
