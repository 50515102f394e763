/*
 * Abstract base that joins the input, transport and I/O-stats interfaces and adds no members.
 */
package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

public abstract class DataInput implements DataInputInterface, DataTransport, IoStatsAware {

}
