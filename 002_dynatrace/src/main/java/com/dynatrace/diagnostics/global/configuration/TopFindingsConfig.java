/*
 * Holds five independent percentage thresholds, one per contribution kind, each starting from the
 * same shared default; the getters and setters only read and write the fields, with no coupling or
 * checks between them.
 */
package com.dynatrace.diagnostics.global.configuration;

/**
 * Shares, in percent of a user action's duration, from which a contribution (CDN, server, network,
 * first party, third party) counts as a top finding of the action.
 */
public class TopFindingsConfig {

	/**
	 * Starting value for all five thresholds; changing it moves the default of every field, but
	 * not values already set through the setters.
	 */
	public static final int DEFAULT_HIGH_CONTRIBUTION_PROPORTION = 50;

	/**
	 * Each field is initialized from the default separately, so a new instance has all five at 50
	 * and setting one leaves the other four unchanged.
	 */
	private int highCdnContributionProportion = DEFAULT_HIGH_CONTRIBUTION_PROPORTION;
	private int highServerContributionProportion = DEFAULT_HIGH_CONTRIBUTION_PROPORTION;
	private int highNetworkContributionProportion = DEFAULT_HIGH_CONTRIBUTION_PROPORTION;
	private int highFirstPartyContributionProportion = DEFAULT_HIGH_CONTRIBUTION_PROPORTION;
	private int highThirdPartyContributionProportion = DEFAULT_HIGH_CONTRIBUTION_PROPORTION;

	public int getHighCdnContributionProportion() {
		return highCdnContributionProportion;
	}

	/**
	 * Stores the value as given, with no check that it lies within 0 to 100; the same holds for
	 * the other four setters.
	 */
	public void setHighCdnContributionProportion(int highCdnContributionProportion) {
		this.highCdnContributionProportion = highCdnContributionProportion;
	}

	public int getHighServerContributionProportion() {
		return highServerContributionProportion;
	}

	public void setHighServerContributionProportion(int highServerContributionProportion) {
		this.highServerContributionProportion = highServerContributionProportion;
	}

	public int getHighNetworkContributionProportion() {
		return highNetworkContributionProportion;
	}

	public void setHighNetworkContributionProportion(int highNetworkContributionProportion) {
		this.highNetworkContributionProportion = highNetworkContributionProportion;
	}

	public int getHighFirstPartyContributionProportion() {
		return highFirstPartyContributionProportion;
	}

	public void setHighFirstPartyContributionProportion(int highFirstPartyContributionProportion) {
		this.highFirstPartyContributionProportion = highFirstPartyContributionProportion;
	}

	public int getHighThirdPartyContributionProportion() {
		return highThirdPartyContributionProportion;
	}

	public void setHighThirdPartyContributionProportion(int highThirdPartyContributionProportion) {
		this.highThirdPartyContributionProportion = highThirdPartyContributionProportion;
	}
}
