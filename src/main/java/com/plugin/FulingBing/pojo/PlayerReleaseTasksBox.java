/*
 * Holds a world name and two corner points of a box.
 */
package com.plugin.FulingBing.pojo;

public class PlayerReleaseTasksBox {

	public String world;
	public int x1;
	public int y1;
	public int z1;
	public int x2;
	public int y2;
	public int z2;
}
