/* Stand-in for Bukkit 1.12.2's org.bukkit.Material: the materials config.yml, the code and the tests name, with their legacy ids. */
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), BEDROCK(7), STATIONARY_WATER(9), SAND(12), LOG(17),
	GLASS(20), LONG_GRASS(31), CHEST(54), SNOW(78), IRON_PICKAXE(257, 1), ARROW(262), DIAMOND(264), IRON_INGOT(265),
	GOLD_INGOT(266), IRON_SWORD(267, 1), DIAMOND_SWORD(276, 1), STICK(280), PAPER(339), BOOK(340), COMPASS(345),
	WATCH(347), BONE(352), ENDER_PEARL(368, 16), BLAZE_ROD(369), BOOK_AND_QUILL(386, 1), EMERALD(388),
	BARRIER(166);

	private final int id;
	private final int maxStack;

	Material(int id) {
		this(id, 64);
	}

	Material(int id, int maxStack) {
		this.id = id;
		this.maxStack = maxStack;
	}

	@Deprecated
	public int getId() {
		return id;
	}

	public int getMaxStackSize() {
		return maxStack;
	}

	public static Material getMaterial(String name) {
		for (Material m : values()) {
			if (m.name().equals(name)) {
				return m;
			}
		}
		return null;
	}

	@Deprecated
	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}
}
