package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.util.HelpManager;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionService;
import com.dynatrace.diagnostics.sdk.ui.actions.SerializerService;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * An Implementation of the ActionService. It handles the Copy, Paste and Delete actions and provides access to actions.
 * 
 *
 */
public class ActionServiceImpl implements ActionService {
	
	/**
	 * Created eagerly when the class loads, so every caller of instance() shares this service and
	 * its single clipboard serializer.
	 */
	private static ActionService INSTANCE = new ActionServiceImpl();
	private ClipboardSerializerService clipboardSerializerService;

	private ActionServiceImpl(){
		clipboardSerializerService = new ClipboardSerializerService();
	}
	
	/**
	 * This method will return an implementation of the ActionService.
	 * @return Returns an implementation of the ActionService.
	 */
	public static ActionService instance() {
		return INSTANCE;
	}

	/**
	 * Delete, copy and paste return shared action instances. Details, manual and import actions
	 * are created new on every call because they carry per-call arguments.
	 */
	public AbstractAction getDeleteAction() {
		return DeleteAction.instance();
	}

	public AbstractAction getCopyAction() {
		return CopyAction.instance();
	}

	public AbstractAction getPasteAction() {
		return PasteAction.instance();
	}

	@SuppressWarnings("unchecked")
	public AbstractAction createDetailsAction(SummaryDetailsProvider<?> provider, Object record, TableConfiguration<?> tableConfig){
		return new DetailsAction<Object>((SummaryDetailsProvider<Object>) provider, record, (TableConfiguration<Object>) tableConfig);
	}
	
	/**
	 * The id is captured by the anonymous action and passed to the help manager each time the
	 * action runs.
	 */
	public AbstractAction getShowManualAction ( final String id ) {
		return new AbstractAction() {
			public void run() {
				HelpManager.showManual(id);
			}
		};
	}
	
	/**
	 * Returns the current instance which supports copy actions that wants to set data (objects) to the clipboard.
	 */
	@Override
	public CopySupportingInterface getCopySupportingObject() {
		// The supporting objects are held by Client, not by this service, so registrations made
		// here are shared with any code that goes through Client directly.
		return Client.getCopySupportingObject();
	}

	/**
	 * Registers a CopySupportingInterface instance which supports copy actions that wants to set data (objects) to the clipboard.
	 */
	@Override
	public void setCopySupportingObject(CopySupportingInterface copySupportingObject) {
		Client.setCopySupportingObject(copySupportingObject);
	}

	/**
	 * Returns the instance which currently holds the clipboard for paste actions.
	 */
	@Override
	public PasteSupportingInterface getPasteSupportingObject() {
		return Client.getPasteSupportingObject();
	}

	/**
	 * Registers a PasteSupportingInterface instance which supports paste actions that read the data from the clipboard.
	 * It will be returned when {@link #getPasteSupportingObject()} is invoked next time.
	 */
	@Override
	public void setPasteSupportingObject(PasteSupportingInterface pasteSupportingObject) {
		Client.setPasteSupportingObject(pasteSupportingObject);
	}

	/**
	 * The class arguments are ignored. Every call returns the same clipboard serializer cast to
	 * the requested types, so callers must request the clipboard emitter and resolver types. With
	 * other types, the unchecked cast fails only later, where the values are used.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public <EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> SerializerService<EmitterType, ResolverType> getSerializerService(Class<EmitterType> emitterClass, Class<ResolverType> resolverClass) {
		return (SerializerService<EmitterType, ResolverType>) clipboardSerializerService;
	}

	@Override
	public AbstractAction getCommunityPortalAction() {
		return CommunityPortalAction.instance();
	}

	public AbstractAction getImportAction(String id, AbstractSourceReference sourceRef, boolean hasToOpenInNewDashboard, boolean isSourceReferenceSelectable) {
		return new ImportSessionAction(id, sourceRef, hasToOpenInNewDashboard, isSourceReferenceSelectable);
	}

}
