/*
 * Logs a rate-limited warning for a web request that carries a header tag with parsed entries but
 * was not tagged by the framework. This only happens while synthetic integration is enabled in the
 * provider's current config. init installs the single instance that the static log methods use.
 * init always clears the old instance first, so a null provider or logger switches logging off.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

import java.util.logging.Logger;

public class GomezTaggedWebRequestsLogger {
	
	/**
	 * Volatile, so a log call on another thread sees the instance set by the latest init.
	 */
	private static volatile GomezTaggedWebRequestsLogger instance = null;
	
	private Logger logger;
	private SyntheticConfigProvider syntheticConfigProvider;

	private long lastWarningTime = 0;
	
	private GomezTaggedWebRequestsLogger(SyntheticConfigProvider syntheticConfigProvider) {
		this.syntheticConfigProvider = syntheticConfigProvider;
	}
	
	public static void init(SyntheticConfigProvider syntheticConfigProvider) {
		
		Logger logger = Logger.getLogger(GomezTaggedWebRequestsLogger.class.getName());
		init(syntheticConfigProvider, logger);
	}
	
	public static void init(SyntheticConfigProvider syntheticConfigProvider, Logger logger) {

		instance = null;
		if (syntheticConfigProvider == null || logger == null)
			return;
		GomezTaggedWebRequestsLogger newInstance = new GomezTaggedWebRequestsLogger(syntheticConfigProvider);
		newInstance.logger = logger;
		instance = newInstance;
	}
	
	public static void log(WebRequestNodeAttachment wna) {
		log(wna, System.currentTimeMillis());
	}
	
	public static void log(WebRequestNodeAttachment wna, long recordTst) {

		// Reads the field once, so a concurrent init cannot null it between the check and the
		// call.
		GomezTaggedWebRequestsLogger current = instance;
		if (current != null)
			current.warnIfIncomplete(wna, recordTst);
	}

	private void warnIfIncomplete(WebRequestNodeAttachment wna, long recordTst) {
		
		if (!syntheticConfigProvider.getConfig().isIntegrationEnabled())
			return;
		
		// Allows one warning per window. After a warning at recordTst 1000, the next needs
		// recordTst above 61000. lastWarningTime moves only when a warning is actually logged.
		if (lastWarningTime + WARNING_SUPPRESSION_MS < recordTst) {
			
			if (wna == null)
				return;
			
			if (wna.isWebpageTaggedByFW())
				return;
			
			if (wna.getHttpTag() == null)
				return;	// no tagging, no error
			
			if (!hasParsedTags(wna))
				return;	// no parsed tags, no warning
			
			logger.warning("incomplete synthetic web request found. "
					+ "Tagged header content: '" + wna.getHttpTag() + "'. " +
					"Suppressing warning for another " + WARNING_SUPPRESSION_MS + "ms.");
			lastWarningTime = recordTst;
		}
	}

	/**
	 * True if parsing the header tag yields at least one non-null entry. An array holding only
	 * nulls counts as no tags.
	 */
	private boolean hasParsedTags(WebRequestNodeAttachment wna) {
		String[] tags = DtHeaderTag.parseTags(wna.getHttpTag());
		for (String tag : tags) {
			if (tag != null)
				return true;
		}
		return false;
	}

	private static final long WARNING_SUPPRESSION_MS = 60*1000; // 1 minute
}
