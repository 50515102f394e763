/*
 * Consumer base whose or wraps this and another into an OrArgumentConsumer.
 */
package com.dynatrace.cmd;

public abstract class AbstractArgumentConsumer implements ArgumentConsumer {
	
	@Override
	public ArgumentConsumer or(ArgumentConsumer another) {
		return new OrArgumentConsumer(this, another);
	}

}
