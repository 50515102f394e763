/*
 * Builds a tier key of type EXTERNALCALL_CUSTOM for generic communication attachments that carry a
 * custom external call configuration. The group and tier names come from the config's group name.
 * The instance name comes from the config's instance pattern formatted against the node, or from
 * the node's method name when the pattern is empty. Any other communication technology returns
 * null.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.global.customexternalcalls.CapturedMethodFormatterFactory;
import com.dynatrace.diagnostics.global.customexternalcalls.CustomExternalCallConfig;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.google.common.base.Strings;

import java.util.Objects;

public class CustomExternalCallTierDetectorHelper {

	private static final String DEFAULT_GROUP_NAME = "EXTERNALAPISERVICE";

	private final TierKeyFactory tierKeyFactory;

	public CustomExternalCallTierDetectorHelper(TierKeyFactory tierKeyFactory) {
		this.tierKeyFactory = Objects.requireNonNull(tierKeyFactory);
	}

	public TierKey detectTier(CommunicationSideAttachment communicationSideAttachment, ExecPathNodeInterface node) {
		// For the Generic technology, the cast below requires the attachment to be a
		// CustomExternalCallNodeAttachment, otherwise it throws ClassCastException.
		if (communicationSideAttachment.getCommunicationTechnology() != CommunicationSideAttachment.CommunicationTechnology.Generic) {
			return null;
		}

		CustomExternalCallConfig config = ((CustomExternalCallNodeAttachment) communicationSideAttachment).getConfig();

		String groupName = "";
		// Without a configured group name, the group stays empty and the tier is named
		// EXTERNALAPISERVICE; with one, both the group and the tier take that name.
		String tierName = DEFAULT_GROUP_NAME;
		if (!Strings.isNullOrEmpty(config.getGroupName())) {
			groupName = tierName = config.getGroupName();
		}
		String instanceName = config.getInstanceName();
		String instanceNamePattern = instanceName;
		String methodName = "";

		if (node.getMetaMethod() != null) {
			methodName = node.getMetaMethod().getName();
		}

		// A non-empty pattern is formatted against the node, with the tier and method names
		// supplied; if formatting throws, instanceName keeps the raw pattern.
		if (!instanceNamePattern.isEmpty()) {
			try {
				instanceName = CapturedMethodFormatterFactory.prepare(
						CapturedMethodFormatterFactory.newDefault(instanceNamePattern),
						instanceName, tierName, methodName).format(node);
			} catch (Exception e) {
				// parsing error - use the instance name pattern itself.
			}
		} else {
			// With an empty pattern the method name is used, or an empty string when the node has
			// no meta method.
			instanceName = methodName;
		}

		return tierKeyFactory.createTierKey(groupName, tierName, instanceName, TierType.EXTERNALCALL_CUSTOM);
	}

}
