/*
 * Describes one block to match, by type name when type is set or else by numeric id, with zid -1
 * accepting any data value.
 */
package com.plugin.FulingBing.pojo;

/**
 * 方块类型 按名称或id匹配 zid为-1时不限数据值
 */
public class PlayerReleaseTasksItem {
	public String type = null;
	public int id;
	public int zid;
}
