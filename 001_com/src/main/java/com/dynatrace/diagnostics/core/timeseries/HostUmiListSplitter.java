package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list of unique measure identifiers into host and other unique measure identifiers.
 * With the method {@link #getHostUmis()} the host unique measure identifiers
 * and with the method {@link #getOtherUmis}  the other unique measure identifiers can be retrieved.
 * The Method {@link #hasHostUmis()} and {@link #foundOtherUmis()} return true if any host or
 * other unique measure identifiers exist.
 */
class HostUmiListSplitter {
	/**
	 * Both lists keep the input order and are returned directly, not copied, so callers share
	 * them.
	 */
	private final List<UniqueMeasureIdentifierInterface> hostUmis;
	private final List<UniqueMeasureIdentifierInterface> otherUmis;

	HostUmiListSplitter(List<UniqueMeasureIdentifierInterface> umis) {
		hostUmis = new ArrayList<UniqueMeasureIdentifierInterface>();
		otherUmis = new ArrayList<UniqueMeasureIdentifierInterface>();

		split(umis, MeasureType.HostPerformanceMeasure);
	}

	List<UniqueMeasureIdentifierInterface> getHostUmis() {
		assert hostUmis != null;
		return hostUmis;
	}

	List<UniqueMeasureIdentifierInterface> getOtherUmis() {
		assert otherUmis != null;
		return otherUmis;
	}

	private void split(List<UniqueMeasureIdentifierInterface> umis, MeasureType measureType) {
		// sort each umi into host or other umis by its measure type
		for (UniqueMeasureIdentifierInterface umi: umis) {
			assert umi.getMeasure() != null : "getMeasure() must not return null " + umi;
			// If assertions are off, a umi without a measure goes to otherUmis instead of failing.
			if(umi.getMeasure() != null && (measureTypeOf(umi) == measureType)) {
				hostUmis.add(umi);
			} else {
				otherUmis.add(umi);
			}
		}
		// Every umi lands in exactly one list. An empty input leaves both lists empty.
		assert umis.size() == (hostUmis.size() + otherUmis.size());
	}

	private MeasureType measureTypeOf(UniqueMeasureIdentifierInterface umi) {
		return umi.getMeasure().getMeasureType();
	}

	boolean hasHostUmis() {
		return 0 < getHostUmis().size();
	}

	public boolean foundOtherUmis() {
		return 0 < getOtherUmis().size();
	}

}
