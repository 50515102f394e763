/*
 * Abstract base for extension result descriptions; it returns null as its description type, and
 * the annotation keeps it out of the client-server serialization factory.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class ExtensionBaseAnalyzerResultDescription implements AnalyzerResultDescriptionInterface {
  public AnalyzerResultDescriptionInterface.AnalyzerResultDescriptionType getAnalyzerResultDescriptionType() {
    return null;
  }
}
