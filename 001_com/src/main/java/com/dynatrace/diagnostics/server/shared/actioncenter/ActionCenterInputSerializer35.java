/*
 * Reads and writes an ActionCenterInput as four fields in fixed order: the repository-ignore
 * boolean, the added check type name, the removed check type name, and the transaction storage
 * ignore boolean. Check types travel as their enum names through the emitter and resolver, with
 * null for an absent value, so serialize and deserialize must keep the same field order.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.actioncenter.item.CheckType;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ActionCenterInputSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<ActionCenterInput, EmitterType, ResolverType> {

	public ActionCenterInputSerializer35(Version v) {
		super(v);
	}

	@Override
	public ActionCenterInput deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		ActionCenterInput object = new ActionCenterInput();
		deserialize(object, in, resolver);
		return object;
	}

	@Override
	public void deserialize(ActionCenterInput object, DataInputInterface in, ResolverType resolver) throws IOException {
		// The order must match serialize below; reading out of order shifts every later field.
		object.setSetRepositoryWarningIgnore(in.readBoolean());
		
		String ignore = resolver.resolveString(in);
		if (ignore != null) {
			// valueOf throws IllegalArgumentException if the name matches no CheckType constant,
			// for example a type the receiving side does not define.
			object.setAddIgnore(CheckType.valueOf(ignore));
		}

		ignore = resolver.resolveString(in);
		if (ignore != null) {
			object.setRemoveIgnore(CheckType.valueOf(ignore));
		}

		object.setContinuousTransactionStorageWarningIgnore(in.readBoolean());
	}

	@Override
	public void serialize(ActionCenterInput input, DataOutputInterface out, EmitterType emitter) throws IOException {
		out.writeBoolean(input.isSetRepositoryWarningIgnore());
		
		CheckType ignore = input.getAddIgnore();
		// A null check type is emitted as a null string; deserialize leaves the field unset
		// whenever the resolver returns null.
		emitter.emitString(out, ignore == null ? null : ignore.name());
		
		ignore = input.getRemoveIgnore();
		emitter.emitString(out, ignore == null ? null : ignore.name());
		out.writeBoolean(input.ignoreContinuousTransactionStorageWarning());
	}

	@Override
	public DefaultSerializer<ActionCenterInput, EmitterType, ResolverType> newInstance(Version version) {
		return new ActionCenterInputSerializer35<EmitterType, ResolverType>(version);
	}
}
