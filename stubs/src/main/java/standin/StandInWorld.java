/* Stand-in for a CraftBukkit world: blocks by coordinates (AIR where none was set) and a count of the particles shown. */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class StandInWorld implements World {
	private final String name;
	private final Map<String, StandInBlock> blocks = new ConcurrentHashMap<String, StandInBlock>();
	private int particles;
	private final double[] box = new double[6];

	public StandInWorld(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Block getBlockAt(int x, int y, int z) {
		StandInBlock block = blocks.get(x + "," + y + "," + z);
		return block != null ? block : new StandInBlock(x, y, z, Material.AIR, (byte) 0);
	}

	public void setBlock(int x, int y, int z, Material type, byte data) {
		blocks.put(x + "," + y + "," + z, new StandInBlock(x, y, z, type, data));
	}

	/**
	 * Unlike Bukkit, no particles are shown; each call only adds to the count (at least one) and
	 * widens the box of positions.
	 */
	@Override
	public synchronized void spawnParticle(Particle particle, double x, double y, double z, int count) {
		double[] at = { x, y, z };
		for (int i = 0; i < 3; i++) {
			box[i] = particles == 0 ? at[i] : Math.min(box[i], at[i]);
			box[i + 3] = particles == 0 ? at[i] : Math.max(box[i + 3], at[i]);
		}
		particles += Math.max(count, 1);
	}

	public synchronized String describeParticles() {
		if (particles == 0) {
			return name + ": 0 particles";
		}
		return name + ": " + particles + " particles from " + box[0] + "," + box[1] + "," + box[2] + " to " + box[3] + ","
				+ box[4] + "," + box[5];
	}

	private class StandInBlock implements Block, BlockState {
		private final int x;
		private final int y;
		private final int z;
		private final Material type;
		private final byte data;

		StandInBlock(int x, int y, int z, Material type, byte data) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.type = type;
			this.data = data;
		}

		@Override
		public Material getType() {
			return type;
		}

		@Override
		public int getTypeId() {
			return type.getId();
		}

		/**
		 * Unlike Bukkit's snapshot, the state is this same block object.
		 */
		@Override
		public BlockState getState() {
			return this;
		}

		@Override
		public byte getRawData() {
			return data;
		}

		@Override
		public Location getLocation() {
			return new Location(StandInWorld.this, x, y, z);
		}
	}
}
