package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.dnd.SerializerTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopyPasteable;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The global's workbenches Paste action.<br>
 * This action is only enabled, if at least one paste handler exists which can handle the current clipboard content transfer types.
 *  
 * 
 */
public final class PasteAction extends GlobalWorkbenchAction implements ClipboardAccessor {
	
	/** Logger. */
	private static final Logger log = Logger.getLogger(PasteAction.class.getName());
	/** 
	 * The instance. 
	 */
	private static PasteAction instance = new PasteAction();
	
	/**
	 * @return the instance
	 */
	public static PasteAction instance() {
		return instance;
	}

	/**
	 * Handler bound to Ctrl+V. It recomputes the enabled state from the current clipboard before
	 * running, because the stored state may be out of date when the shortcut fires.
	 */
	private class AcceleratorAction extends Action {
		@Override
		public void run() {
			checkEnabledState();
			PasteAction.this.run();
		}
	}
	
	/**
	 * Constructor
	 */
	private PasteAction() {
		super("&Paste");
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
		setToolTipText("Paste");
		
		setImageDescriptor(ImageManager.instance().getImageDescriptor("paste.gif"));
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("paste_d.gif"));
		
		// Starts enabled. isEnabled works out the real state from the focus widget and the paste
		// target on every query.
		setEnabled(true);
		
		registerAcceleratorAction(new AcceleratorAction(), this.getClass().getName(), Action.convertAccelerator("CTRL+V"));
	}
	
	public void runWithEvent(final Event event) {
		run();
	}
	
	/**
	 * @return the paste supporting object
	 */
	private PasteSupportingInterface getPasteSupportingObject() {
		// While a dialog is open, the paste target is the object held by the action service.
		// Otherwise that stored object is cleared and the active part is used if it supports
		// paste. Null means there is no paste target.
		if (Client.isDialogActive()) {
			return PortletsActivator.getActionService().getPasteSupportingObject();
			
		} else {
			// utilize the active part as being marked "copy able"
			PortletsActivator.getActionService().setPasteSupportingObject(null);
			IWorkbenchPart workbenchPart = getActiveWorkbenchPart();
			if (workbenchPart instanceof PasteSupportingInterface) {
				return (PasteSupportingInterface) workbenchPart;
			}
		}
		return null;
	}
	
	@Override
	public void run() {
		// Focused text widgets use their own paste and skip the clipboard type and permission
		// checks entirely.
		final Control c = Display.getCurrent().getFocusControl();
		if (c instanceof Text) {
			final Text t = (Text)c;
			t.paste(); return;
		} 
		if (c instanceof StyledText) {
			final StyledText st = (StyledText) c;
			st.paste(); return;
		}		

		// The checks are repeated here because run can also be reached through runWithEvent,
		// without any enabled check by the menu.
		if (!isEnabled())
			return;
		if (!isPasteable())
			return;
		
		final PasteSupportingInterface pasteSupportingObject = getPasteSupportingObject();
		if (pasteSupportingObject != null) {
			// Pasteability was just checked, so the private overload is told not to check again.
			pasteFromClipboard(pasteSupportingObject, false);
		}
	}
	
	/**
	 * Retrieve the data from clipboard into the <code>pasteSupportingObject</code>.
	 * @param pasteSupportingObject
	 */
	public void pasteFromClipboard(final PasteSupportingInterface pasteSupportingObject) {
		pasteFromClipboard(pasteSupportingObject, true);
	}
		
	/**
	 * Retrieve the data from clipboard into the <code>pasteSupportingObject</code>.
	 * @param pasteSupportingObject
	 * @param isPastableCheckRequired
	 */
	private void pasteFromClipboard(final PasteSupportingInterface pasteSupportingObject,
			final boolean isPastableCheckRequired) {
		// Only the public overload checks. The call from run passes false and relies on run having
		// already checked isPasteable, including non-null.
		if (isPastableCheckRequired && (pasteSupportingObject == null || !isPasteable(pasteSupportingObject))) {
			return;
		}
		pasteSupportingObject.paste(this);
	}

	
	/**
	 * Null re-evaluates against the current paste target. Objects that do not support paste leave
	 * the enabled state unchanged.
	 */
	public void checkEnabledState(final Object obj) {
		if (obj == null) {
			setEnabled(isPasteable());
			return;
		}
		if (obj instanceof PasteSupportingInterface) {
			checkEnabledState((PasteSupportingInterface) obj);
			return;
		}
	}


	@Override
	public boolean isEnabled() {
		// always check first if the focus is on a Text/StyledText widget,
		// for which we support paste as standard option
		final Control c = Display.getCurrent().getFocusControl();
		// A focused text widget always allows paste, whatever the stored enabled flag says.
		if (c instanceof Text || c instanceof StyledText) {
			return true;
		}
		return super.isEnabled() &&
			getPasteSupportingObject() != null;
	}
	
	public void checkEnabledState() {
		setEnabled(isPasteable());
	}
	
	@Override
    public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
    }
	
	public void checkEnabledState(final PasteSupportingInterface pasteSupportingObject) {
		setEnabled(isPasteable(pasteSupportingObject));
	}

	/**
	 * @return If the current paste supporting object is pasteable
	 */
	private boolean isPasteable() {
		PasteSupportingInterface pasteSupportingObject = getPasteSupportingObject();	
		if (pasteSupportingObject == null) {
			return false;
		}
		return isPasteable(pasteSupportingObject);
	}
	
	/**
	 * @param pasteSupportingObject
	 * @return If the specified <code>pasteSupportingObject</code> is pasteable
	 */
	public boolean isPasteable(final PasteSupportingInterface pasteSupportingObject) {
		return isPasteable(pasteSupportingObject, Client.getClipboard().getAvailableTypes());
	}
	
	/**
	 * @param pasteSupportingObject
	 * @param availableTransferData
	 * @return If the specified <code>pasteSupportingObject</code> is pasteable
	 */
	public boolean isPasteable(final PasteSupportingInterface pasteSupportingObject,
			final TransferData[] availableTransferData) {
		// A target is pasteable only if it enables paste, declares transfers, at least one
		// transfer matches a clipboard type, and both permission checks pass. An empty clipboard
		// gives false.
		if (!pasteSupportingObject.isPasteOptionEnabled())
			return false;
		final Transfer[] availableTransferInstances = pasteSupportingObject.getSupportedPasteTransfers();
		if (availableTransferInstances == null) {
			return false;
		}

		// One entry is added per matching pair of clipboard type and transfer, so a transfer may
		// appear more than once. Repeats only cause its permissions to be checked again.
		final ArrayList<Transfer> supportedTransfers = new ArrayList<Transfer>(8);
		for (final TransferData transferData : availableTransferData) {
			for (final Transfer transfer : availableTransferInstances) {
				if (transfer != null && transfer.isSupportedType(transferData)) {
					supportedTransfers.add(transfer);
				}
			}
		}
		if (supportedTransfers.isEmpty())
			return false;
		if (!checkPermissions(pasteSupportingObject, supportedTransfers))
			return false;
		if (!checkSystemPermissions(pasteSupportingObject, supportedTransfers))
			return false;
		
		return true;
	}
	
	/**
	 * Make sure the permissions required to paste the objects are granted.
	 * @param pasteSupportingObject
	 * @param supportedTransfers
	 * @return <code>true</code> if the required permissions are granted
	 */
	private boolean checkPermissions(final PasteSupportingInterface pasteSupportingObject, 
			final Collection<Transfer> supportedTransfers) {
		final PermissionChecker permissionChecker = pasteSupportingObject.getPermissionChecker();
		// A target without a permission checker is allowed to paste. This is only logged at FINE.
		if (permissionChecker == null) {
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, TextUtils.merge(
						"Class {0} is supporting paste operations but does not provide a permission checker.",
						pasteSupportingObject.getClass().getSimpleName()
					));
			}
			return true;
		}
		if (supportedTransfers == null)
			return true;
		// Only SerializerTransfer instances declare paste permissions; other transfers need none.
		// Every permission of every matching transfer must be granted.
		for (final Transfer transfer : supportedTransfers) {
			if (transfer == null || !(transfer instanceof SerializerTransfer)) {
				continue;
			}
			final SerializerTransfer serializerTransfer = (SerializerTransfer) transfer;
			final Permission[] requiredPastePermissions = serializerTransfer.getPastePermissions();
			if (requiredPastePermissions == null) {
				continue;
			}
			for (final Permission p: requiredPastePermissions) {
				if (!permissionChecker.hasPermission(p)) {
					return false;
				}
			}			
		}
		return true;
	}
	
	/**
	 * Make sure the system permissions required to paste the objects are granted.
	 * @param pasteSupportingObject
	 * @param supportedTransfers
	 * @return <code>true</code> if the required permissions are granted
	 */
	private boolean checkSystemPermissions(final PasteSupportingInterface pasteSupportingObject, 
			final Collection<Transfer> supportedTransfers) {
		if (supportedTransfers == null)
			return true;
		final SystemPermissionChecker permissionChecker = pasteSupportingObject.getSystemPermissionChecker();
		if (permissionChecker == null) {
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, TextUtils.merge(
					"Class {0} is supporting paste operations but does not provide a permission checker.",
					pasteSupportingObject.getClass()
				));
			}
			return true;
		}
		// Each required system permission must be granted for every non-null session reference. If
		// there are no session references, no system permission is checked.
		final SessionReference[] sessionReferences = pasteSupportingObject.getSessionReferences();
		if (sessionReferences != null) {
			for (final Transfer transfer : supportedTransfers) {
				if (transfer == null || !(transfer instanceof SerializerTransfer)) {
					continue;
				}
				final SerializerTransfer serializerTransfer = (SerializerTransfer) transfer;
				final Permission[] requiredPastePermissions = serializerTransfer.getPasteSystemPermissions();
				if (requiredPastePermissions == null) {
					continue;
				}
				for (final Permission p: requiredPastePermissions) {
					for (final SessionReference sessionReference : sessionReferences) {
						if (sessionReference != null) {
							if (!permissionChecker.hasSystemPermission(sessionReference, p)) {
								return false;
							}
						}
					}
				}			
			}
		}
		return true;
	}
	
	/**
	 * @param copyPasteable
	 * @param availableTransferData
	 * @return If the specified transfer data can be inserted to the specified copy/pastable object
	 */
	public boolean isPasteable(final CopyPasteable copyPasteable, final TransferData availableTransferData) {
		return isPasteable(copyPasteable, new TransferData[]{availableTransferData});
	}

	/**
	 * @param transfers
	 * @return If the clipboard's content provides data of any of the specified transfers
	 */
	public boolean isClipboardHoldingData(final Transfer[] transfers) {
		// Null or empty input and an empty clipboard both give false. Otherwise returns true on
		// the first clipboard type that any given transfer supports.
		if (transfers == null || transfers.length == 0) {
			return false;
		}
		
		final TransferData[] availableTransferData = Client.getClipboard().getAvailableTypes();
		if (availableTransferData == null || availableTransferData.length == 0) {
			return false;
		}
		for (final TransferData transferData : availableTransferData) {
			for (final Transfer transfer : transfers) {
				if (transfer.isSupportedType(transferData)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * An encapsulating structure to get type safe clipboard contents from the clipboard content.
	 * 
	 */
	private class PasteRunnable implements Runnable {

		/**
		 * Holds the contents read on the display thread so the caller can fetch them afterwards.
		 */
		private Object result;
		private Transfer transfer;
		
		public PasteRunnable(final Transfer transfer) {
			this.transfer = transfer;
		}
		
		public Object getResult() {
			return result;
		}
		
		@Override
		public void run() {
			result = Client.getClipboard().getContents(transfer);
		}
		
	}
	
	/**
	 * A thread safe (Display thread) method to get the clipboard data.
	 * @param transfer
	 * @return Retrieves the contents from the clipboard for the specified transfer instance
	 */
	@SuppressWarnings("rawtypes")
    public Collection<?> receiveUntyped(final Transfer transfer) {
		final PasteRunnable pr = new PasteRunnable(transfer);
		// The result is read right after this call, so pr.run must have finished by the time it
		// returns.
		Client.runInDisplayThread(pr, false);
		
		final Object result = pr.getResult();
		// Null contents, contents that are not a collection and empty collections all map to null.
		// Callers therefore get either a nonempty collection or null.
		if (result == null) return null;
		// require the result to be a (nonempty) collection
		if (!(result instanceof Collection))
			return null;
		if (((Collection)result).isEmpty()) {
			return null;
		}
		return (Collection)result;
	}

	@Override
	@SuppressWarnings("unchecked")
    public <T> Collection<T> receive(Class<T> clazz, Transfer transfer) {
		if (clazz == null) return null;
		Collection result = receiveUntyped(transfer);
		if (result == null) return null;
		// check the content
		for (final Object o : result) {
			// Only the first non-null element decides. If it is an instance of clazz, the whole
			// collection is returned without checking the rest; otherwise null. A collection
			// holding only nulls gives null.
			if (o == null) continue;
			if (clazz.isAssignableFrom(o.getClass()))
				return (Collection<T>)result;
			return null;
		}
		return null;
	}

}
