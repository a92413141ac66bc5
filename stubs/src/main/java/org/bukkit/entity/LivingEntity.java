/* Stand-in for Bukkit 1.12.2's org.bukkit.entity.LivingEntity: who killed it. */
package org.bukkit.entity;

public interface LivingEntity extends Entity {
	Player getKiller();
}
