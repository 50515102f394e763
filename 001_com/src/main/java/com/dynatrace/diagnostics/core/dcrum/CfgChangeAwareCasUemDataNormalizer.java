/*
 * Delegates normalization to a replaceable normalizer: each configuration change builds a new
 * implementation from the new text and swaps it in through a volatile field, so other threads pick
 * it up on their next call.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.dcrum.CasUemField;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapping class of CasUemDataNormalizer that is updatable in the case of CAS UEM normalizer configuration change. It is thread safe.
 *
 */
public class CfgChangeAwareCasUemDataNormalizer implements CasUemDataNormalizer, CasUemDataNormalizerCfgChangeListener {

	private static final Logger logger = Logger.getLogger(CfgChangeAwareCasUemDataNormalizer.class.getName());
	private static final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugCasUemIntegration", false);

	private volatile CasUemDataNormalizer normalizer;

	public CfgChangeAwareCasUemDataNormalizer(CasUemDataNormalizer normalizer) {
		this.normalizer = normalizer;
	}

	@Override
	public void normalizerConfigChanged(String oldConfig, String newConfig) {
		try {
			// If building from the new configuration throws, the field keeps the previous
			// normalizer and only a warning is logged.
			this.normalizer = new CasUemDataNormalizerImpl(newConfig);
			if(debugFlag.getValue()){
				logger.info(String.format("CAS UEM data normalizer configuration changed, configuration was:\n%s\nis now:\n%s", oldConfig, newConfig));
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not change the CAS UEM normalizer to use following configuration: \n" + newConfig, e);
		}
	}

	@Override
	public String normalize(CasUemField field, CharSequence value) {
		// Each call reads the field once, so a swap during a call does not mix two normalizers.
		return this.normalizer.normalize(field, value);
	}

}
