/*
 * Wraps one ItemStack so Bukkit's configuration serialization can write it to YAML under the
 * single key "item"; the Map constructor reads that same key back to rebuild the object.
 */
package com.plugin.FulingBing.pojo;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;

/**
 * 保存到itemSave中的物品 序列化后写入yml
 */
public class PlayerReleaseTasksSave implements ConfigurationSerializable {

	private ItemStack item;

	public PlayerReleaseTasksSave(ItemStack item) {
		this.item = item;
	}

	public PlayerReleaseTasksSave(Map<String, Object> map) {
		// A map without an "item" entry leaves the item null rather than failing.
		this.item = (ItemStack) map.get("item");
	}

	public ItemStack getItem() {
		return item;
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("item", item);
		return map;
	}
}
