package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractCommunicationNodeAttachment;
import com.dynatrace.diagnostics.global.customexternalcalls.CustomExternalCallConfig;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRule;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Attachment of a node that calls out to a service the user named in a custom external call
 * configuration (group and instance name), on the calling side.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class CustomExternalCallNodeAttachment extends AbstractCommunicationNodeAttachment {

	private static final long serialVersionUID = 1L;

	public static final byte ID = 63;
	public static final AttachmentType<CustomExternalCallNodeAttachment> TYPE = AttachmentType.create(ID);

	private final CustomExternalCallConfig config;

	/**
	 * With an empty configuration, for readers that fill it in.
	 */
	public CustomExternalCallNodeAttachment() {
		this(new CustomExternalCallConfig());
	}

	public CustomExternalCallNodeAttachment(CustomExternalCallConfig config) {
		super(TYPE);
		this.config = config;
	}

	public CustomExternalCallConfig getConfig() {
		return config;
	}

	/**
	 * Always the calling side: the node makes the external call.
	 */
	@Override
	public byte getCommunicationSide() {
		return 1;
	}

	@Override
	public CommunicationTechnology getCommunicationTechnology() {
		return CommunicationTechnology.Generic;
	}

	/**
	 * The calling side answers no custom tier criterion.
	 */
	@Override
	public String getCriterion(CustomTierRule.CriterionType criterion) {
		return null;
	}
}
