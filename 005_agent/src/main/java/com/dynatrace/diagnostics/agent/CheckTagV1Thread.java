/*
 * Thread that performs one Introspection.checkTag call when started, then ends.
 */
package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.introspection.Introspection;

class CheckTagV1Thread extends Thread {
	
    @Override
    public void run() {
		Introspection.checkTag();
    }
}
