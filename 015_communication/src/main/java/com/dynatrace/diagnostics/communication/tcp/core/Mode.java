/*
 * Two constants, Active and Passive; ordinals follow declaration order, Active first.
 */
package com.dynatrace.diagnostics.communication.tcp.core;

public enum Mode {
	Active,
	Passive
}
