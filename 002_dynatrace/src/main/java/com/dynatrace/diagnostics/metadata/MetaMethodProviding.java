package com.dynatrace.diagnostics.metadata;

/**
 * Anything that stands for a method call: a PurePath node, a sampled stack element ...
 */
public interface MetaMethodProviding {

	MetaMethod getMetaMethod();
}
