/*
 * Matches execution path nodes whose method metadata carries a given RIA link ID, and saves or
 * restores that single integer under one memento key.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class FindNodesByRiaLinkMatcher extends FindNodesMatcher {

	private static final String mementoTypeId = "findnodesbyrialink" ; //$NON-NLS-1$

	/**
	 * LinkId key
	 */
	private static final String linkIdKey = "linkid" ; //$NON-NLS-1$

	private int linkId = 0 ;

	public FindNodesByRiaLinkMatcher() {

	}

	public FindNodesByRiaLinkMatcher(int linkId) {
		super();
		this.linkId = linkId;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new FindNodesByRiaLinkMatcher() ;
	}

	@Override
	public String getMementoTypeId() {
		return mementoTypeId;
	}

	/**
	 * A node without a MetaMethod never matches, even when linkId is 0, the value a
	 * default-constructed matcher holds.
	 */
	@Override
	public boolean matches(ExecPathNodeInterface epni) {
		MetaMethod metaMethod = epni.getMetaMethod() ;
		if (metaMethod != null)
			// check if the RIA link ID matches
			return metaMethod.getRiaLinkId() == linkId ;
		else
			// no meta info
			return false ; // so the node does not match the link ID
	}

	/**
	 * The current linkId is the default, so a memento without the key leaves the field unchanged
	 * instead of resetting it.
	 */
	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soci) {
		linkId = mi.getInteger(linkIdKey, linkId);
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		mi.putInteger(linkIdKey, linkId);
	}

}
