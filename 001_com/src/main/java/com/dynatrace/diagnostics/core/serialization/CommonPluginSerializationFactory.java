package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractPluginSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;

/**
 * The plug-in serializers of the types every stream knows; the client/server streams extend it
 * with their own extension point.
 */
public class CommonPluginSerializationFactory<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> extends
		AbstractPluginSerializationFactory<EmitterType, ResolverType> {
}
