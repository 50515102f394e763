package com.dynatrace.diagnostics.core.datacenter.filestore.classcache;

import com.dynatrace.diagnostics.metadata.MetaClass;

/**
 * Told when a class asked for from the class cache is found; a class that is read from disk is
 * handed over later, on the cache's reading thread.
 */
public interface MetaClassListener {

	void metaClassFound(MetaClass metaClass);
}
