/* Stand-in for Bukkit 1.12.2's org.bukkit.entity.EntityType: the mobs config.yml and the tests name, with their legacy ids. */
package org.bukkit.entity;

public enum EntityType {
	CREEPER(50), SKELETON(51), SPIDER(52), ZOMBIE(54), PIG(90), SHEEP(91), COW(92), PLAYER(-1);

	private final short typeId;

	EntityType(int typeId) {
		this.typeId = (short) typeId;
	}

	@Deprecated
	public short getTypeId() {
		return typeId;
	}
}
