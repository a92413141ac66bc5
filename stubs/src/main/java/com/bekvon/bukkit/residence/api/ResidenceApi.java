/* Stand-in for Residence's com.bekvon.bukkit.residence.api.ResidenceApi: the residence manager, which the server running Residence sets. */
package com.bekvon.bukkit.residence.api;

public class ResidenceApi {
	private static ResidenceInterface residenceManager;

	public static ResidenceInterface getResidenceManager() {
		return residenceManager;
	}

	public static void setResidenceManager(ResidenceInterface manager) {
		residenceManager = manager;
	}
}
