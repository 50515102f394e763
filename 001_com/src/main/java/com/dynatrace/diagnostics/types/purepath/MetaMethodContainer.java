package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaMethodProviding;

/**
 * Something that holds a meta method and lets it be set, e.g. a PurePath node whose method is
 * resolved after it was read.
 */
public interface MetaMethodContainer extends MetaMethodProviding {

	void setMetaMethod(MetaMethod metaMethod);
}
