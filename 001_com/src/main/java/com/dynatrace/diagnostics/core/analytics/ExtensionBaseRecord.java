/*
 * Abstract base record for extensions that matches no node, has no record type and cannot be
 * ordered: compareTo throws UnsupportedOperationException, so sorting these records by natural
 * ordering fails. getRecordType is final, so subclasses cannot give it a type.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class ExtensionBaseRecord extends BaseRecord {

	@Override
  public boolean matchesNode(NodeInfoInterface info) {
  	return false;
  }

	@Override
  public final Record.RecordType getRecordType() {
	  return null;
  }

	@Override
  public int compareTo(Record other) {
		throw new UnsupportedOperationException("compareTo is not supported by this type");
  }

}
