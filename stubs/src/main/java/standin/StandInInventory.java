/* Stand-in for CraftBukkit's inventories: a chest from Bukkit.createInventory, or a player's 36 slots (slot 0 in hand). */
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
	private final String title;
	private final InventoryType type;
	private final ItemStack[] items;

	public StandInInventory(String title, InventoryType type, int size) {
		this.title = title;
		this.type = type;
		items = new ItemStack[size];
	}

	@Override
	public int getSize() {
		return items.length;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public InventoryType getType() {
		return type;
	}

	@Override
	public ItemStack getItem(int index) {
		return items[index];
	}

	@Override
	public void setItem(int index, ItemStack item) {
		items[index] = item == null || item.getType() == Material.AIR ? null : new ItemStack(item);
	}

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < add.length; i++) {
			int amount = add[i].getAmount();
			for (int pass = 0; pass < 2; pass++) {
				for (int slot = 0; slot < items.length && amount > 0; slot++) {
					if (pass == 1 && items[slot] == null) {
						items[slot] = new ItemStack(add[i]);
						items[slot].setAmount(0);
					}
					if (items[slot] != null && items[slot].isSimilar(add[i])) {
						int moved = Math.min(amount, add[i].getMaxStackSize() - items[slot].getAmount());
						items[slot].setAmount(items[slot].getAmount() + moved);
						amount -= moved;
					}
				}
			}
			if (amount > 0) {
				ItemStack rest = new ItemStack(add[i]);
				rest.setAmount(amount);
				left.put(i, rest);
			}
		}
		return left;
	}

	@Override
	public ItemStack[] getContents() {
		return items.clone();
	}
}
