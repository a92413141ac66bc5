/* Stand-in for CraftBukkit's players: name, UUID, location, op and permissions, 36 inventory slots, the inventory open. */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
	private final StandInServer server;
	private final String name;
	private final UUID uuid;
	private final StandInInventory inventory = new StandInInventory("Inventory", InventoryType.PLAYER, 36);
	final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	boolean op;
	volatile Location location;
	Player killer;
	private InventoryView view;

	public StandInPlayer(StandInServer server, String name, UUID uuid, Location location) {
		this.server = server;
		this.name = name;
		this.uuid = uuid;
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public EntityType getType() {
		return EntityType.PLAYER;
	}

	@Override
	public Player getKiller() {
		return killer;
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public ItemStack getItemInHand() {
		ItemStack hand = inventory.getItem(0);
		return hand != null ? hand : new ItemStack(Material.AIR);
	}

	public InventoryView getOpenInventory() {
		return view;
	}

	@Override
	public InventoryView openInventory(final Inventory inv) {
		closeInventory();
		view = new InventoryView() {
			@Override
			public Inventory getTopInventory() {
				return inv;
			}

			@Override
			public HumanEntity getPlayer() {
				return StandInPlayer.this;
			}
		};
		server.show(this, "opens: " + inv.getTitle(), inv);
		return view;
	}

	@Override
	public void closeInventory() {
		if (view != null) {
			InventoryView closed = view;
			view = null;
			server.callEvent(new InventoryCloseEvent(closed));
		}
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		Boolean set = permissions.get(permission);
		if (set != null) {
			return set;
		}
		return op || server.hasPermissionByDefault(permission);
	}
}
