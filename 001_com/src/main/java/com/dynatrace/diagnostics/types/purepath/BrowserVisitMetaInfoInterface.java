package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

/**
 * What is known about the browser of a visit.
 */
public interface BrowserVisitMetaInfoInterface extends VisitMetaInfoInterface {

	String getUserAgent();

	String getBrowserVersion();

	String getBrowserFamily();

	boolean isDesktop();

	boolean isMobile();

	boolean isRobot();

	boolean isSynthetic();

	boolean isDynatraceSynthetic();
}
