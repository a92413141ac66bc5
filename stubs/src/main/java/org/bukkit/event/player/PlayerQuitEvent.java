/* Stand-in for Bukkit 1.12.2's org.bukkit.event.player.PlayerQuitEvent. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
	public PlayerQuitEvent(Player who) {
		super(who);
	}
}
