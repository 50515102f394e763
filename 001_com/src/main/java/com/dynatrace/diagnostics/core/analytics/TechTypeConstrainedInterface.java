/*
 * Lets callers set and read a byte tech type and set an int agent tech type.
 */
package com.dynatrace.diagnostics.core.analytics;

public interface TechTypeConstrainedInterface
{

	void setTechType(byte type);
	byte getTechType();
	void setAgentTechType(int type);
}
