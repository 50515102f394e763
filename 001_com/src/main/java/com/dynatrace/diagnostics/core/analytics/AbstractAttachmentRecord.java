/*
 * Declares a serializable, error-aware base record whose concrete subclasses must each build a
 * base node attachment.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;

import java.io.Serializable;

public abstract class AbstractAttachmentRecord extends ErrorAwareBaseRecord implements Serializable {

	public abstract AbstractNodeAttachment createBaseNodeAttachment();
}
