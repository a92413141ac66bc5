/* Stand-in for Residence's com.bekvon.bukkit.residence.api.ResidenceInterface: the residence at a location, or null. */
package com.bekvon.bukkit.residence.api;

import com.bekvon.bukkit.residence.protection.ClaimedResidence;

import org.bukkit.Location;

public interface ResidenceInterface {
	ClaimedResidence getByLoc(Location loc);
}
