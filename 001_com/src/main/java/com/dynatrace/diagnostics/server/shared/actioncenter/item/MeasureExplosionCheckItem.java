/*
 * Raises one error when any system profile has exploded measures; a null or empty map raises
 * nothing.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public class MeasureExplosionCheckItem extends AbstractCheckItem {

	@Override
	public CheckType getType() {
		return CheckType.MEASURE_EXPLOSION_STATUS;
	}

	@Override
	public void setResponse(DisplayItemData displayItemData) {
		if (null != displayItemData.getSystemProfilesWithExplodedMeasures() && !displayItemData.getSystemProfilesWithExplodedMeasures().isEmpty()) {
			errors++;
		}
	}

}
