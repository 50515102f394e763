/*
 * Lists three Windows editions and maps each one to its own license limit on LicenseResult and its
 * own maximum interactive instance count on ApplicationConfig. The static helpers pick the
 * matching getter or setter by switching on the edition, and one overload applies a single limit
 * to all editions.
 */
package com.dynatrace.diagnostics.server.shared;

public enum WindowsEdition {
	
	Datacenter ("Datacenter"),
	Enterprise ("Enterprise"),
	Standard ("Standard");
	
	/**
	 * Equal to the constant's name, and returned by `toString`.
	 */
	private String id;
	
	private WindowsEdition(String id)
	{
		this.id = id;
	}
	
	@Override
	public String toString()
	{
		return id;
	}
	public static int getMaxInteractiveWindowsLicenses(WindowsEdition edition, LicenseResult licResult)
	{
		switch (edition)
		{
		case Datacenter:
			return licResult.getMaxInteractiveWinDataCenterEditions();
		case Enterprise:
			return licResult.getMaxInteractiveWinEnterpriseEditions();
		case Standard:
			return licResult.getMaxInteractiveWinStandardEditions();
		default:
			// Reached only by an edition outside the three cases; it fails only when assertions
			// are enabled, and otherwise 0 is returned.
			assert false : "Unsupportd Windows Edition";
			return 0;
		}
	}
	
	public static void setMaxInteractiveWindowsInstances(WindowsEdition edition, int maxInteractive, ApplicationConfig config)
	{
		switch (edition)
		{
		case Datacenter:
			config.setMaxWosDataCenter(maxInteractive);
			break;
		case Enterprise:
			config.setMaxWosEnterprise(maxInteractive);
			break;
		case Standard:
			config.setMaxWosStandard(maxInteractive);
			break;
		default:
			// Reached only by an edition outside the three cases; it fails only when assertions
			// are enabled, and otherwise the config is not changed.
			assert false : "Unsupportd Windows Edition";
		}
	}
	
	/**
	 * Writes the same limit to every edition; for example, 5 sets the Datacenter, Enterprise and
	 * Standard maximums to 5 each.
	 */
	public static void setMaxInteractiveWindowsInstances(int maxInteractive, ApplicationConfig config)
	{
		for (WindowsEdition edition : WindowsEdition.values())
		{
			setMaxInteractiveWindowsInstances(edition, maxInteractive, config);
		}
	}
	

	public static int getMaxInteractiveWindowsInstances(WindowsEdition edition, ApplicationConfig config)
	{
		switch (edition)
		{
		case Datacenter:
			return config.getMaxWosDataCenter();
		case Enterprise:
			return config.getMaxWosEnterprise();
		case Standard:
			return config.getMaxWosStandard();
		default:
			// Same fallback as the license lookup: an assertion failure when assertions are
			// enabled, otherwise 0.
			assert false : "Unsupportd Windows Edition";
			return 0;
		}
	}
}
