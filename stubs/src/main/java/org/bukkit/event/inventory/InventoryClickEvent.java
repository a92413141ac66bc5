/* Stand-in for Bukkit 1.12.2's org.bukkit.event.inventory.InventoryClickEvent: a click at a raw slot of an open inventory. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {
	private final InventoryView view;
	private final int rawSlot;
	private final ClickType click;
	private Event.Result result = Event.Result.DEFAULT;

	public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
		this.view = view;
		this.rawSlot = rawSlot;
		this.click = click;
	}

	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public ClickType getClick() {
		return click;
	}

	public boolean isShiftClick() {
		return click.isShiftClick();
	}

	public void setResult(Event.Result result) {
		this.result = result;
	}

	@Override
	public boolean isCancelled() {
		return result == Event.Result.DENY;
	}

	@Override
	public void setCancelled(boolean cancel) {
		result = cancel ? Event.Result.DENY : Event.Result.ALLOW;
	}
}
