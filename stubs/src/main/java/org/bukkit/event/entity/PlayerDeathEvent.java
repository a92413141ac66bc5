/* Stand-in for Bukkit 1.12.2's org.bukkit.event.entity.PlayerDeathEvent: a player's death, which is an EntityDeathEvent too. */
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
	public PlayerDeathEvent(Player player) {
		super(player);
	}

	@Override
	public Player getEntity() {
		return (Player) super.getEntity();
	}
}
