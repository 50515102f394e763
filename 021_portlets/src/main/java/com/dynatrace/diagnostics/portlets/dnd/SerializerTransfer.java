package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.actions.ActionService;
import com.dynatrace.diagnostics.sdk.ui.actions.EmitterAccessor;
import com.dynatrace.diagnostics.sdk.ui.actions.ResolverAccessor;
import com.dynatrace.diagnostics.sdk.ui.actions.SerializerService;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Superclass of Eclipse Transfer classes that make use of the serialization
 * API. This class implements the serialize and deserialize steps using the
 * SDK serializer service, and also defines the transfer type names, which can
 * be used by all concrete implementations.
 * 
 * @param <T>
 *            The elements that are put into the Clipboard.
 * 
 */
public abstract class SerializerTransfer<EmitterTyp extends EmitterInterface, ResolverTyp extends ResolverInterface, T> extends ByteArrayTransfer
		implements EmitterAccessor<EmitterTyp, T>, ResolverAccessor<ResolverTyp, T> {

	private final static Logger log = Logger.getLogger(SerializerTransfer.class.getName());

	/**
	 * These strings are the clipboard format names passed to registerType. Data can only be pasted
	 * where a transfer registered the identical string, so renaming one breaks paste from clients
	 * using the old name. Each name must be unique, because equal names yield the same type id.
	 */
	protected final static String TRANSFER_NAME_SYSTEM_PROFILE = "com.dynatrace.diagnostics.dnd.systemprofile";

	protected final static String TRANSFER_NAME_PROFILE_CONFIGURATION = "com.dynatrace.diagnostics.dnd.profileconfiguration";

	protected final static String TRANSFER_NAME_AGENTGROUP = "com.dynatrace.diagnostics.dnd.agentgroup";
	protected final static String TRANSFER_NAME_AGENTGROUPSETTINGSMAPPING = "com.dynatrace.diagnostics.dnd.agentgroupsettingsmapping";
	protected final static String TRANSFER_NAME_JAVA_SENSORGROUP = "com.dynatrace.diagnostics.dnd.javasensorgroup";
	protected final static String TRANSFER_NAME_DOTNET_SENSORGROUP = "com.dynatrace.diagnostics.dnd.dotnetsensorgroup";

	protected final static String TRANSFER_NAME_SENSORRULE = "com.dynatrace.diagnostics.dnd.sensorrule";
	protected final static String TRANSFER_NAME_JAVASENSORRULE = "com.dynatrace.diagnostics.dnd.sensorrule.java";
	protected final static String TRANSFER_NAME_JAVAMEMORYSENSORRULE = "com.dynatrace.diagnostics.dnd.sensorrule.java.memory";
	protected final static String TRANSFER_NAME_DOTNETSENSORRULE = "com.dynatrace.diagnostics.dnd.sensorrule.dotnet";
	protected final static String TRANSFER_NAME_DOTNETMEMORYSENSORRULE = "com.dynatrace.diagnostics.dnd.sensorrule.dotnet.memory";

	protected final static String TRANSFER_NAME_SCHEDULEREFERENCE = "com.dynatrace.diagnostics.dnd.schedulereference";
	protected final static String TRANSFER_NAME_TASKREFERENCE = "com.dynatrace.diagnostics.dnd.taskreference";
	protected final static String TRANSFER_NAME_THREADDUMP_TASKREFERENCE = "com.dynatrace.diagnostics.dnd.taskreference.threaddump";
	protected final static String TRANSFER_NAME_SAMPLING_TASKREFERENCE = "com.dynatrace.diagnostics.dnd.taskreference.sampling";
	protected final static String TRANSFER_NAME_SELECTIVEMEMDUMP_TASKREFERENCE = "com.dynatrace.diagnostics.dnd.taskreference.memdump.selective";
	protected final static String TRANSFER_NAME_MEMDUMP_TASKREFERENCE = "com.dynatrace.diagnostics.dnd.taskreference.memdump";
	protected final static String TRANSFER_NAME_MONITOR_TASKREFERENCE = "com.dynatrace.diagnostics.dnd.taskreference.monitor";

	protected final static String TRANSFER_NAME_MEASUREREFERENCE = "com.dynatrace.diagnostics.dnd.measurereference";

	protected final static String TRANSFER_NAME_TRANSACTIONCONFIGREFERENCE = "com.dynatrace.diagnostics.dnd.transactionconfigreference";
	protected final static String TRANSFER_NAME_INCIDENTRULECONFIGREFERENCE = "com.dynatrace.diagnostics.dnd.incidentruleconfigreference";
	protected final static String TRANSFER_NAME_CHARTSOURCECONFIGURATION = "com.dynatrace.diagnostics.dnd.chartsourceconfiguration";
	
	protected final static String TRANSFER_NAME_USERROLE = "com.dynatrace.diagnostics.dnd.userrole";
	protected final static String TRANSFER_NAME_USERGROUP = "com.dynatrace.diagnostics.dnd.usergroup";
	protected final static String TRANSFER_NAME_USERDATACONFIG = "com.dynatrace.diagnostics.dnd.userdataconfig";
	protected final static String TRANSFER_NAME_AGENTMAPPINGREFERENCE = "com.dynatrace.diagnostics.global.agentmappingreference";
	
	/**
	 * One array instance is returned by several transfers, so a caller that modifies it changes
	 * permissions everywhere.
	 */
	protected final static Permission[] WRITE_SYSTEM_PROFILE_PERMISSION = new Permission[] { Permission.WriteApplicationConfig };

	private ActionService getActionService() {
		return PortletsActivator.getActionService();
	}

	/**
	 * Fetched from the activator on every call, keyed by the emitter and resolver types the
	 * subclass declares. It requires the portlets activator to be started.
	 */
	private SerializerService<EmitterTyp, ResolverTyp> getSerializerService() {
		return getActionService().getSerializerService(getEmitterType(), getResolverType());
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Unchecked cast: object must be a Collection of T. Anything else throws
			// ClassCastException, which is caught below, so nothing reaches the clipboard. A false
			// result from serialize also leaves transferData untouched.
			if (getSerializerService().serialize((Collection<T>) object, this, dos) == false) {
				return;
			}

			byte[] data = baos.toByteArray();
			// No bytes means nothing is written to transferData at all.
			if (data == null || data.length == 0) {
				return;
			}

			super.javaToNative(data, transferData);
		} catch (VirtualMachineError vme) {
			throw vme;
		} catch (RuntimeException re) {
			// The guard skips building the merged message when WARNING is disabled. The copy fails
			// silently apart from this log entry.
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, TextUtils.merge("Unable to store {0} in clipboard. Probably wrong Transfer implementation used.", new Object[] { object }), re);
			}
		} catch (Error e) {
			// Any other Error is logged and swallowed like a runtime failure.
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, TextUtils.merge("Unable to store {0} in clipboard. Probably wrong Transfer implementation used.", new Object[] { object }), e);
			}
		}
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {

		try {
			// ByteArrayTransfer returns null when transferData is not one of this transfer's
			// types. Null or empty data yields null, meaning there is nothing to paste.
			byte[] data = (byte[]) super.nativeToJava(transferData);
			if (data == null || data.length == 0) {
				return null;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			// The service calls back into resolve on this object. Any runtime failure or non-VM
			// error below returns null instead of propagating.
			return getSerializerService().deserialize(this, dis);
		} catch (VirtualMachineError vme) {
			throw vme;
		} catch (RuntimeException re) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Unable to retrieve data from clipboard. Probably wrong Transfer implementation used.", re);
			}
			return null;
		} catch (Error e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Unable to retrieve data from clipboard. Probably wrong Transfer implementation used.", e);
			}
			return null;
		}
	}

	/**
	 * emit and resolve must be exact inverses: resolve reads fields in the order and format emit
	 * wrote them.
	 */
	public abstract void emit(EmitterTyp emitter, DataOutputInterface out, T object) throws IOException;

	public abstract T resolve(ResolverTyp resolver, DataInputInterface in) throws IOException;

	/**
	 * this method useful to specify which class actually contains your
	 * emit methods
	 * 
	 * @return the current class of the emitter interface
	 */
	protected abstract Class<EmitterTyp> getEmitterType();

	/**
	 * this method useful to specify which class actually contains your
	 * resolve methods
	 * 
	 * @return the current class of the resolver interface
	 */
	protected abstract Class<ResolverTyp> getResolverType();

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * Get an array of permissions that are needed for a paste operation as user.
	 * 
	 * @return array of permissions
	 */
	public Permission[] getPastePermissions() {
		// Returns null by default, meaning no user-level paste permission is declared.
		// SystemProfileTransfer overrides this.
		return null;
	}

	/**
	 * Get an array of permissions that are needed for a paste operation as
	 * system.
	 * 
	 * @return array of permissions
	 */
	public Permission[] getPasteSystemPermissions() {
		// The system-level default for paste is WriteApplicationConfig. Subclasses replace it with
		// their own sets.
		return WRITE_SYSTEM_PROFILE_PERMISSION;
	}

	/**
	 * Get an array of permissions that are needed for a copy operation as user.
	 * 
	 * @return array of permissions
	 */
	public Permission[] getCopyPermissions() {
		return null;
	}

	/**
	 * Get an array of permissions that are needed for a copy operation as
	 * system.
	 * 
	 * @return array of permissions
	 */
	public Permission[] getCopySystemPermissions() {
		// Copying also defaults to WriteApplicationConfig at system level.
		return WRITE_SYSTEM_PROFILE_PERMISSION;
	}
}
