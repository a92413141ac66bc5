/* Stand-in for Bukkit 1.12.2's org.bukkit.inventory.ItemStack: type, amount, durability, name and lore, saved as YAML. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Defines no equals or hashCode, so stacks compare by identity, unlike Bukkit, which compares
 * amount and isSimilar.
 */
public class ItemStack implements ConfigurationSerializable {
	private Material type;
	private int amount;
	private short durability;
	private Meta meta = new Meta();

	@Deprecated
	public ItemStack(int type) {
		this(Material.getMaterial(type));
	}

	public ItemStack(Material type) {
		this(type, 1, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		if (type == null) {
			throw new IllegalArgumentException("Material cannot be null");
		}
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount, stack.durability);
		setItemMeta(stack.meta);
	}

	public Material getType() {
		return type;
	}

	@Deprecated
	public int getTypeId() {
		return type.getId();
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return new HashMap<Enchantment, Integer>();
	}

	public ItemMeta getItemMeta() {
		return Meta.copy(meta);
	}

	/**
	 * A null argument throws NullPointerException in Meta.copy, where Bukkit clears the meta.
	 */
	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = Meta.copy(itemMeta);
		return true;
	}

	public boolean isSimilar(ItemStack stack) {
		return stack != null && type == stack.type && durability == stack.durability
				&& Objects.equals(meta.name, stack.meta.name) && Objects.equals(meta.getLore(), stack.meta.getLore());
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("type", type.name());
		result.put("damage", (int) durability);
		result.put("amount", amount);
		if (meta.hasDisplayName()) {
			result.put("name", meta.getDisplayName());
		}
		if (meta.hasLore()) {
			result.put("lore", meta.getLore());
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static ItemStack deserialize(Map<String, Object> args) {
		// Needs amount and damage keys, throwing on unboxing otherwise; Bukkit omits amount 1 and
		// damage 0 and nests name and lore under a meta key.
		ItemStack result = new ItemStack(Material.getMaterial((String) args.get("type")), (Integer) args.get("amount"),
				((Integer) args.get("damage")).shortValue());
		result.meta.setDisplayName((String) args.get("name"));
		result.meta.setLore((List<String>) args.get("lore"));
		return result;
	}

	private static class Meta implements ItemMeta {
		private String name;
		private List<String> lore;

		private static Meta copy(ItemMeta from) {
			Meta copy = new Meta();
			copy.setDisplayName(from.getDisplayName());
			copy.setLore(from.getLore());
			return copy;
		}

		@Override
		public boolean hasDisplayName() {
			return name != null;
		}

		@Override
		public String getDisplayName() {
			return name;
		}

		@Override
		public void setDisplayName(String name) {
			this.name = name;
		}

		@Override
		public boolean hasLore() {
			return lore != null && !lore.isEmpty();
		}

		@Override
		public List<String> getLore() {
			return hasLore() ? new ArrayList<String>(lore) : null;
		}

		@Override
		public void setLore(List<String> lore) {
			this.lore = lore == null ? null : new ArrayList<String>(lore);
		}
	}
}
