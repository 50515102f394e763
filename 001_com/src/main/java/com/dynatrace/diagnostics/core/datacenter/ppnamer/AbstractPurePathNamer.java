/*
 * Empty common base for the attachment-based namers; it adds no behavior to PurePathNamer.
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

public abstract class AbstractPurePathNamer implements PurePathNamer {

    public AbstractPurePathNamer() {

    }

}
