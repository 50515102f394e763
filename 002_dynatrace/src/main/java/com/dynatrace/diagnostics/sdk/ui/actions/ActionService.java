package com.dynatrace.diagnostics.sdk.ui.actions;

import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * The actions the client offers to the dashlets: copy, paste and delete (shared instances that
 * act on the registered copy and paste supporting objects), details of a record, the manual page
 * of a dashlet type, import of a session, and the serializers for the clipboard.
 */
public interface ActionService {

	AbstractAction getDeleteAction();

	AbstractAction getCopyAction();

	AbstractAction getPasteAction();

	/** An action that shows the details of the record as the provider describes them. */
	AbstractAction createDetailsAction(SummaryDetailsProvider<?> provider, Object record, TableConfiguration<?> tableConfig);

	/** An action that opens the manual page with the id. */
	AbstractAction getShowManualAction(String id);

	AbstractAction getCommunityPortalAction();

	AbstractAction getImportAction(String id, AbstractSourceReference sourceRef, boolean hasToOpenInNewDashboard, boolean isSourceReferenceSelectable);

	CopySupportingInterface getCopySupportingObject();

	void setCopySupportingObject(CopySupportingInterface copySupportingObject);

	PasteSupportingInterface getPasteSupportingObject();

	void setPasteSupportingObject(PasteSupportingInterface pasteSupportingObject);

	<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> SerializerService<EmitterType, ResolverType> getSerializerService(
			Class<EmitterType> emitterClass, Class<ResolverType> resolverClass);
}
