package org.jboss.invocation;

import java.util.HashMap;
import java.util.Map;

/** Stands in for the pooled invoker's invocation: only the payload the tagging reads and writes. */
public class Invocation {

	private final Map payload = new HashMap();

	public Map getAsIsPayload() {
		return payload;
	}
}
