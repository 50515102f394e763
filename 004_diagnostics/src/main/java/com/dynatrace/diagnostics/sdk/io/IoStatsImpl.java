package com.dynatrace.diagnostics.sdk.io;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Default IoStats implementation that provides thread safe counters.
 * 
 */
public class IoStatsImpl implements IoStats {
	/**
	 * Each counter is atomic on its own. A reader can see one counter already updated and another
	 * not yet.
	 */
	private final AtomicLong bytesWritten = new AtomicLong(0);
	private final AtomicLong bytesRead = new AtomicLong(0);
	private final AtomicLong bytesWrittenCompressed = new AtomicLong(0);
	private final AtomicLong bytesReadCompressed = new AtomicLong(0);

	/**
	 * Returns an empty instance of IoStats.
	 * 
	 */
	public IoStatsImpl() {

	}

	/**
	 * Returns an instance of IoStats for the given argument.
	 * The values of the argument are copied into the new instance.
	 * 
	 * @param ioStats
	 *            another instance to construct with
	 */
	public IoStatsImpl(IoStats ioStats) {
		// The new instance takes a snapshot of the argument, read counter by counter; later
		// changes to the argument are not reflected.
		copyFrom(ioStats);
	}

	@Override
	public long getBytesWritten() {
		return bytesWritten.get();
	}

	public void setBytesWritten(long bytesWritten) {
		this.bytesWritten.set(bytesWritten);
	}

	@Override
	public long getBytesRead() {
		return bytesRead.get();
	}

	public void setBytesRead(long bytesRead) {
		this.bytesRead.set(bytesRead);
	}

	@Override
	public long getBytesTransported() {
		// Two separate reads, so a concurrent update can land between them. The sum is not one
		// snapshot.
		return getBytesWritten() + getBytesRead();
	}
	
	@Override
	public long getBytesWrittenCompressed() {
		return bytesWrittenCompressed.get();
	}

	public void setBytesWrittenCompressed(long bytesWrittenCompressed) {
		this.bytesWrittenCompressed.set(bytesWrittenCompressed);
	}

	@Override
	public long getBytesReadCompressed() {
		return bytesReadCompressed.get();
	}

	public void setBytesReadCompressed(long bytesReadCompressed) {
		this.bytesReadCompressed.set(bytesReadCompressed);
	}

	@Override
	public long getBytesTransportedCompressed() {
		return getBytesWrittenCompressed() + getBytesReadCompressed();
	}

	/**
	 * No sign check. Negative amounts are accepted, and subtract() relies on this.
	 */
	public void addBytesRead(long bytes) {
		bytesRead.addAndGet(bytes);
	}

	public void addBytesWritten(long bytes) {
		bytesWritten.addAndGet(bytes);
	}

	public void addBytesReadCompressed(long bytes) {
		bytesReadCompressed.addAndGet(bytes);
	}

	public void addBytesWrittenCompressed(long bytes) {
		bytesWrittenCompressed.addAndGet(bytes);
	}

	/**
	 * Logs all counters in the arguments' logger with the given level.
	 * 
	 * @param logger
	 * @param level
	 */
	public void log(Logger logger, Level level) {
		if (logger.isLoggable(level)) {
			logger.log(level, "read    : " + getBytesRead() + "b");
			logger.log(level, "read*   : " + getBytesReadCompressed() + "b");
			logger.log(level, "written : " + getBytesWritten() + "b");
			logger.log(level, "written*: " + getBytesWrittenCompressed() + "b");
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(80);
		// synchronized on this, to have a consistent view of the data set
		synchronized (this) {
			builder.append("read: ");
			builder.append(getBytesRead());
			builder.append("b");
			builder.append(" | read*: ");
			builder.append(getBytesReadCompressed());
			builder.append("b");
			builder.append(" | written: ");
			builder.append(getBytesWritten());
			builder.append("b");
			builder.append(" | written*: ");
			builder.append(getBytesWrittenCompressed());
			builder.append("b");
		}
		return builder.toString();
	}

	/**
	 * Resets all counters to 0.
	 */
	public void reset() {
		synchronized (this) {
			setBytesRead(0);
			setBytesReadCompressed(0);
			setBytesWritten(0);
			setBytesWrittenCompressed(0);
		}
	}

	/**
	 * Adds all counter-values of the arguments to this ones.
	 * 
	 * @param ioStats
	 *            the other {@link IoStats} opject
	 */
	public void add(IoStats ioStats) {
		synchronized (this) {
			addBytesRead(ioStats.getBytesRead());
			addBytesReadCompressed(ioStats.getBytesReadCompressed());
			addBytesWritten(ioStats.getBytesWritten());
			addBytesWrittenCompressed(ioStats.getBytesWrittenCompressed());
		}
	}

	/**
	 * Subtracts all counter-values of the arguments from this ones.
	 * 
	 * @param ioStats
	 *            the other {@link IoStats} opject
	 */
	public void subtract(IoStats ioStats) {
		synchronized (this) {
			// The result is a difference per counter; for example, read 100 minus read 30 gives
			// 70. It goes negative when the argument is larger.
			addBytesRead(-ioStats.getBytesRead());
			addBytesReadCompressed(-ioStats.getBytesReadCompressed());
			addBytesWritten(-ioStats.getBytesWritten());
			addBytesWrittenCompressed(-ioStats.getBytesWrittenCompressed());
		}
	}

	/**
	 * Replaces every counter value in this instance with the value in the argument.
	 * 
	 * @param ioStats
	 *            the {@link IoStats} object to copy values from
	 */
	public void copyFrom(IoStats ioStats) {
		synchronized (this) {
			// Values are read one at a time from the argument, so an argument being updated
			// concurrently can yield a mixed copy.
			setBytesRead(ioStats.getBytesRead());
			setBytesReadCompressed(ioStats.getBytesReadCompressed());
			setBytesWritten(ioStats.getBytesWritten());
			setBytesWrittenCompressed(ioStats.getBytesWrittenCompressed());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparison uses the exact class, so a subclass instance is never equal to an
		// IoStatsImpl.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		IoStatsImpl ioStats = (IoStatsImpl) obj;

		// The four counters are compared without locking, so equal results hold only for that
		// moment.
		if (getBytesRead() != ioStats.getBytesRead()) {
			return false;
		}
		if (getBytesReadCompressed() != ioStats.getBytesReadCompressed()) {
			return false;
		}
		if (getBytesWritten() != ioStats.getBytesWritten()) {
			return false;
		}
		if (getBytesWrittenCompressed() != ioStats.getBytesWrittenCompressed()) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Each long is folded into an int by XOR of its high and low halves, combined with factor
		// 31.
		int result = (int) (getBytesWritten() ^ (getBytesWritten() >>> 32));
		result = 31 * result + (int) (getBytesRead() ^ (getBytesRead() >>> 32));
		result = 31 * result + (int) (getBytesWrittenCompressed() ^ (getBytesWrittenCompressed() >>> 32));
		result = 31 * result + (int) (getBytesReadCompressed() ^ (getBytesReadCompressed() >>> 32));
		return result;
	}
}
