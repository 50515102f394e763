/*
 * Base for object transfers inside one client: the superclass hands over the dragged object, and
 * this class gives the drop side the result of SerializationTools.deepCopy of it.
 */
package com.dynatrace.diagnostics.client.core.internal.dnd;

import com.dynatrace.diagnostics.util.modern.SerializationTools;

import java.io.Serializable;
import java.util.logging.Logger;

import org.eclipse.gef.dnd.SimpleObjectTransfer;
import org.eclipse.swt.dnd.TransferData;

public abstract class SerializableTransfer<T extends Serializable> extends SimpleObjectTransfer
{
	private static final Logger logger = Logger.getLogger(SerializableTransfer.class.getName());

	@Override
	public Object nativeToJava(TransferData transferData)
	{
		// The cast fails with a ClassCastException if the dragged object is not Serializable.
		Object ret = super.nativeToJava(transferData);
		return SerializationTools.deepCopy((Serializable) ret);
	}
}
