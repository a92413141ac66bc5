/* Stand-in for Bukkit 1.12.2's org.bukkit.enchantments.Enchantment: the key type of ItemStack.getEnchantments(). */
package org.bukkit.enchantments;

public abstract class Enchantment {
}
