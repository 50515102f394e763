/*
 * Implements the client's global Copy action. When a Text or StyledText widget has the focus, the
 * action copies that widget's own selection. Otherwise it finds a copy supporting object: the one
 * registered at the action service while a dialog is active, or else the active workbench part. It
 * checks that object's copy option and permissions, then passes itself as the ClipboardFeeder. The
 * object pushes its data back through the sendToClipboard methods, which write to the shared
 * client clipboard on the display thread.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.dnd.SerializerTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;

public final class CopyAction extends GlobalWorkbenchAction implements ClipboardFeeder {

	private static final Logger log = Logger.getLogger(CopyAction.class.getName());

	/**
	 * The singleton is created eagerly when the class loads, so instance() never returns null.
	 */
	private static volatile CopyAction instance = new CopyAction();

	public static synchronized CopyAction instance() {
		return instance;
	}

	private CopyAction() {
		
		super("&Copy");

		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
		setToolTipText("Copy");
		setImageDescriptor(ImageManager.instance().getImageDescriptor("copy.gif"));
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("copy_d.gif"));
		setEnabled(true);

		// The accelerator action gets this class's name as its definition id, so CTRL+C reaches
		// AcceleratorAction; registerAcceleratorAction gives it an id with the ".acc" suffix and
		// registers it with the action bar advisor.
		registerAcceleratorAction(new AcceleratorAction(), getClass().getName(), Action.convertAccelerator("CTRL+C"));
	}

	private class AcceleratorAction extends Action {

		@Override public void run() {
			
			// Refreshes the base enabled flag from the active part before running, because run()
			// consults isEnabled(), which combines that flag with the current copy supporting
			// object.
			checkEnabledState();
			CopyAction.this.run();
			
		}
	}

	/**
	 * Besides looking up the object, this has a side effect: whenever no dialog is active, it
	 * clears the object registered at the action service, and isEnabled() also calls it.
	 */
	private CopySupportingInterface getCopySupportingObject() {

		// while a dialog is active, the copy supporting object registered at the action service is used
		if (!Client.isDialogActive()) {

			// no dialog is active, so reset the registered copy supporting object
			PortletsActivator.getActionService().setCopySupportingObject(null);
			// The active part comes from the quick menu instead when the focus is inside the quick
			// menu.
			final IWorkbenchPart activeWorkbenchPart = getActiveWorkbenchPart();

			if(activeWorkbenchPart instanceof CopySupportingInterface){
				
				return (CopySupportingInterface) activeWorkbenchPart;
			}
			
			return null;
		}
		
		
		// During a dialog the result may be null if nothing has been registered.
		return PortletsActivator.getActionService().getCopySupportingObject();
	}

	@Override public void run() {

		/*
		 * Hard code copy for Text and StyledText fields.
		 */
		Control focusControl = Client.getDisplay().getFocusControl();
		// Text fields are handled before the enabled check, so copying from a focused text widget
		// works even when no copy supporting object exists; the return keeps an object copy from
		// also running.
		if (focusControl instanceof Text) {
			
			Text text = ((Text) focusControl);
			text.copy();
			return;
		}
		
		if (focusControl instanceof StyledText){
			
			StyledText styledText = ((StyledText)focusControl);
			styledText.copy();
			return;
		}

		// The overridden isEnabled() is evaluated again here, not just read from a cached flag.
		if (!isEnabled()) {
			return;
		}

		CopySupportingInterface copySupportingObject = getCopySupportingObject();

		// The copy option and permissions are checked on the object that is copied, which during
		// a dialog is the one registered at the action service.
		if(copySupportingObject != null && isCopyable(copySupportingObject)){
			// false, because isCopyable has already checked the copy option and permissions.
			copyToClipboard(copySupportingObject, false);
		}
	}

	/**
	 * This method is used to disable/enable the copy action.
	 * 
	 * The action is always enabled while a Text or StyledText field has the focus; otherwise
	 * it is enabled only if a copy supporting object is available.
	 */
	@Override public boolean isEnabled() {

		boolean result = false;
		
		Control focusControl = Client.getDisplay().getFocusControl();
		if ((focusControl instanceof Text) || (focusControl instanceof StyledText)){
			result = true;
		} else {
			// super.isEnabled() reflects the last setEnabled call, for example from
			// checkEnabledState().
			result = super.isEnabled() && getCopySupportingObject() != null;
		}
		
		return result;
	}

	public void copyToClipboard(CopySupportingInterface copySupportingObject) {
		// The public path checks for null and the copy option itself, because callers have not run
		// isCopyable.
		copyToClipboard(copySupportingObject, true);
	}

	private void copyToClipboard(CopySupportingInterface copySupportingObject, boolean checkCopyable) {

		// With checkCopyable false even the null check is skipped, so such callers must pass a
		// non-null object; run() does so.
		if (checkCopyable && (copySupportingObject == null || !copySupportingObject.isCopyOptionEnabled())) {
			return;
		}

		// Passing this lets the object call back any sendToClipboard overload with the data it
		// chooses.
		copySupportingObject.provideCopyDataSet(this);

	}

	/**
	 * A null element falls back to the active workbench part; an element that does not support
	 * copying leaves the enabled state unchanged.
	 */
	public void checkEnabledState(Object element) {

		if (element == null) {
			checkEnabledState();
			return;
		}

		if (element instanceof CopySupportingInterface) {
			setEnabled(isCopyable((CopySupportingInterface) element));
			return;
		}
	}

	public void checkEnabledState() {
		setEnabled(isCopyable());
	}

	public void checkEnabledState(CopySupportingInterface object) {
		setEnabled(isCopyable(object));
	}

	private boolean isCopyable() {

		final IWorkbenchPart activePart = getActiveWorkbenchPart();

		if (activePart == null) {
			return false;
		}

		if (!(activePart instanceof CopySupportingInterface)) {
			return false;
		}

		return isCopyable((CopySupportingInterface) activePart);
	}

	/**
	 * This method checks if the {@link CopySupportingInterface} is able to copy.<br/>
	 * The copy permissions of all {@link SerializerTransfer} instances among the supported copy transfers
	 * are checked with the <code>permissionChecker</code>; their copy system permissions are checked for
	 * every non-null {@link SessionReference} with the system permission checker.<br/>
	 * 
	 * If no permission checker (or no system permission checker) is provided, the object is considered copyable.
	 * 
	 * @param copySupportingObject object to check if it supports copy actions.<br/>
	 * @return <code>TRUE</code> if the object is copyable, otherwise <code>FALSE</code>.
	 */
	private boolean isCopyable(CopySupportingInterface copySupportingObject) {

		// A disabled copy option ends the check before any permission checker is consulted.
		if (!copySupportingObject.isCopyOptionEnabled()) {
			return false;
		}

		final PermissionChecker permissionChecker = copySupportingObject.getPermissionChecker();
		
		if (permissionChecker == null){

			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, TextUtils.merge("Class {0} is supporting copy operations but does not provide a permission checker.", new Object[] { copySupportingObject.getClass().getSimpleName() }));
			}

			// Without a permission checker the object counts as copyable, and its transfers and
			// system permissions are not examined.
			return true;
		}
		
		final Transfer[] availableTransferInstances = copySupportingObject.getSupportedCopyTransfers();
		
		// Once a checker exists, at least one transfer is required.
		if (availableTransferInstances == null || availableTransferInstances.length == 0){
			return false;
		}
		
		for (final Transfer transfer : availableTransferInstances) {
			
			Permission[] copyPermissions = null;
			
			// Only SerializerTransfer instances carry permissions; other transfers and null
			// entries add no requirement.
			if ((transfer != null && transfer instanceof SerializerTransfer)){
				copyPermissions = ((SerializerTransfer) transfer).getCopyPermissions();
			}
			
			if(copyPermissions != null){
				
				for(Permission p : copyPermissions){
					// Each permission is checked on its own, so one missing permission fails the
					// whole copy; if a transfer needs permissions A and B and only A is granted,
					// the loop returns false at B.
					if(!permissionChecker.hasPermission(new Permission[] { p })){
						return false;
					}
				}
				
			}
		}
		
		/*
		 * check system permission
		 */
		final SystemPermissionChecker systemPermissionChecker = copySupportingObject.getSystemPermissionChecker();
		if (systemPermissionChecker == null) {			
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, TextUtils.merge("Class {0} is supporting copy operations but does not provide a permission checker.", new Object[] { copySupportingObject.getClass().getSimpleName() }));
			}
			// Reaching this point means the ordinary permissions have already passed.
			return true;
		}
		
		SessionReference[] sessionReferences = copySupportingObject.getSessionReferences();
		
		// With no session references the system check is skipped and the object is copyable.
		if (sessionReferences != null) {
			
			for (final Transfer transfer : availableTransferInstances) {
				
				Permission[] copyPermissions = null;
				
				if ((transfer != null && transfer instanceof SerializerTransfer)){
					copyPermissions = ((SerializerTransfer) transfer).getCopySystemPermissions();
				}
				
				if(copyPermissions != null){
					
					for(Permission p : copyPermissions){
						for(SessionReference sessionReference : sessionReferences){
							// Every system permission is checked against every non-null session,
							// so 2 permissions and 3 sessions mean up to 6 checks; any single
							// denial returns false.
							if(sessionReference != null && !systemPermissionChecker.hasSystemPermission(sessionReference, new Permission[] { p })){
								return false;
							}
						}
					}
					
				}
			}
			
		}

		return true;

	}
	
	public void sendToClipboard(Object object, final Transfer transfer) {
		
		setClipboardContents(new Object[] { object }, new Transfer[] { transfer });
		
	}

	/**
	 * The data and transfer arrays are parallel: entry i of objects is stored under transfer i.
	 */
	private void setClipboardContents(final Object[] objects, final Transfer[] transfer){
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				try {
					// SWT rejects arrays of different length or with null entries; the catch logs
					// such failures instead of throwing them into the display thread.
					Client.getClipboard().setContents(objects, transfer);
				} catch (Throwable t) {
					Client.logWarning("Clipboard storage failed", t);
				}
				
			}
		};
		
		Client.runInDisplayThread(r, false);
	}
	
	@Override
	public <T> void sendToClipboard(Collection<T> objects, Transfer transfer) {
		
		// A null collection is ignored silently, while an empty one is logged as a warning.
		if(objects == null){
			return;
		}

		if (objects.isEmpty()) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Tried to send an empty collection to clipboard. Ignoring copy operation.");
			}
			return;
		}

		try {
			// Only the first element decides the format; if it is stateful, every element is cast,
			// and a later non-stateful element throws inside the try, so it is logged and nothing
			// is copied.
			final T next = objects.iterator().next();
			
			if (next instanceof StatefulObjectInterface){
				
				StringWriter sw = new StringWriter();

				ArrayList<MementoInterface> l = new ArrayList<MementoInterface>();
				XMLMementoSerializer serializer = new XMLMementoSerializer();
				
				for (T t : objects){
					l.add(MementoBuilder.saveState((StatefulObjectInterface) t));
				}
								
				serializer.serialize(sw, l.toArray(new MementoInterface[l.size()]));
				sw.flush();
				
				// The clipboard receives two representations: the XML text of all the mementos
				// under TextTransfer for plain pasting, and the collection itself under the
				// caller's transfer.
				setClipboardContents(new Object[] { sw.getBuffer().toString(), objects }, new Transfer[] { TextTransfer.getInstance(), transfer});
				
			} else {
				// A collection of non-stateful objects is stored as one data item under the given
				// transfer.
				setClipboardContents(new Object[] { objects }, new Transfer[] { transfer });
			}

		} catch (Throwable t) {
			Client.logWarning("Clipboard storage failed", t);
		}
	}

	public void sendToClipboard(Object[] objects, Transfer[] transfers) {
		setClipboardContents(objects, transfers);		
	}

	@Override
	public void sendToClipboard(Collection<?>[] pobjectCollections, Transfer[] ptransfers) {
		
		if(pobjectCollections == null || pobjectCollections.length == 0){
			return;
		}
		
		// Collections and transfers are paired by index, so arrays of different length are dropped
		// without any message.
		if(pobjectCollections.length != ptransfers.length){
			return;
		}
		
		final ArrayList<Collection<?>> collections = new ArrayList<Collection<?>>();
		final ArrayList<Transfer> transferlist = new ArrayList<Transfer>();
		
		for(int i = 0; i < pobjectCollections.length; i++){
			
			final Collection<?> currentCollection = pobjectCollections[i];
			
			// Pairs with a null or empty collection or a null transfer are removed together,
			// keeping the arrays aligned; [A, empty, C] with [t1, t2, t3] becomes [A, C] with [t1,
			// t3].
			if(currentCollection != null && !currentCollection.isEmpty() && ptransfers[i] != null){
				
				collections.add(currentCollection);	
				transferlist.add(ptransfers[i]);
				
			}
			
			
		}
		
		final Collection<?>[] objectCollections = collections.toArray(new Collection[collections.size()]);
		final Transfer[] transfers = transferlist.toArray(new Transfer[transferlist.size()]);
		
		// If every pair was removed, empty arrays are passed on.
		setClipboardContents(objectCollections, transfers);
		
			
	}

	
	@Deprecated public void copyToClipboardHackFor31(CopySupportingInterface copySupportingObject){
		// Delegates to the checking variant, so the copy option is still honoured.
		copyToClipboard(copySupportingObject);
	}
	
}
