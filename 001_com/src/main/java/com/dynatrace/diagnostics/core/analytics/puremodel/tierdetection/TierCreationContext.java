package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection;

import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.util.Objects;

/** Context which was used to create a {@link Tier}. */
public class TierCreationContext {

	/** The type of context object.
	 * @see CompoundTierDetector */
	public enum Type {
		/** object is a {@link #contextObject RootExecPathInterface rootExecPath}  */
		ROOTPATH,
		/* object is a {@link #contextObject ExecPathInterface subPath}  */
		SUBPATH,
		/* object is a {@link #contextObject ExecPathNodeInterface node}  */
		NODE
	}


	private final Type type; // public getter
	/**
	 * Tier closing compares this object by identity with the path or node being left, and getType
	 * tells callers which interface to cast it to.
	 */
	private final Object contextObject; // public getter

	/**
	 * The constructor chosen sets the type, so the type and the class of the context object always
	 * match.
	 */
	public TierCreationContext(RootExecPathInterface rootPath) { contextObject = Objects.requireNonNull(rootPath); type = Type.ROOTPATH; }
	public TierCreationContext(ExecPathInterface subPath) { contextObject = Objects.requireNonNull(subPath); type = Type.SUBPATH; }
	public TierCreationContext(ExecPathNodeInterface node) { contextObject = Objects.requireNonNull(node); type = Type.NODE; }

	public Type getType() {
		return type;
	}

	public Object getContextObject() {
		return contextObject;
	}

	@Override
	public String toString() {
		return "TierCreationContext [type=" + type + ", contextObject=" + contextObject + "]";
	}


}
