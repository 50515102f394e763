package com.dynatrace.diagnostics.sdk.units;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The scales charts offer: the automatic one and the powers of ten from
 * {@value #MIN_POWER} to {@value #MAX_POWER}.
 */
public final class Scales {

	private static final int MIN_POWER = -6;
	private static final int MAX_POWER = 6;

	public static final Scale SCALE_AUTO = new Scale("auto", "Auto", 0);

	private static final List<Scale> SCALES;
	static {
		List<Scale> scales = new ArrayList<Scale>();
		scales.add(SCALE_AUTO);
		for (int power = MIN_POWER; power <= MAX_POWER; power++) {
			scales.add(new Scale(String.valueOf(power), "x" + formatFactor(power), power));
		}
		SCALES = Collections.unmodifiableList(scales);
	}

	public static final Scale SCALE_DEFAULT = getScaleForPower(0);

	private Scales() {
	}

	private static String formatFactor(int power) {
		if (power >= 0) {
			return java.math.BigDecimal.TEN.pow(power).toPlainString();
		}
		return java.math.BigDecimal.ONE.movePointLeft(-power).toPlainString();
	}

	/**
	 * The automatic scale first, then the powers of ten in ascending order.
	 */
	public static List<Scale> getScales() {
		return SCALES;
	}

	public static Scale getAuto() {
		return SCALE_AUTO;
	}

	/**
	 * The scale of power 0 (values drawn as they are).
	 */
	public static Scale getDefault() {
		return SCALE_DEFAULT;
	}

	/**
	 * The fixed scale of the given power, clamped to the offered range.
	 */
	public static Scale getScaleForPower(int power) {
		int clamped = Math.max(MIN_POWER, Math.min(MAX_POWER, power));
		return SCALES.get(clamped - MIN_POWER + 1);
	}

	/**
	 * The scale of the given id; the default scale for an unknown or null id.
	 */
	public static Scale getScaleForId(String id) {
		for (Scale scale : SCALES) {
			if (scale.getId().equals(id)) {
				return scale;
			}
		}
		return SCALE_DEFAULT;
	}
}
