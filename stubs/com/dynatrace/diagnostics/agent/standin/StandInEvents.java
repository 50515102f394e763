package com.dynatrace.diagnostics.agent.standin;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the events kept by the stand-in native agent library (stubs/native/dtagent_standin.c).
 */
public class StandInEvents {

	/** Type under which the stand-in library keeps end path events. */
	public static final int END_PATH = 100;

	/** One kept event: its type and its bytes, big-endian as the agent wrote them. */
	public static final class Event {
		public final int type;
		public final byte[] data;

		Event(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}

		public ByteBuffer buffer() {
			return ByteBuffer.wrap(data);
		}

		public String toString() {
			return "event " + type + " (" + data.length + " bytes)";
		}
	}

	static native byte[] drain();

	public static native int skippedEvents();

	/** Bytes one event buffer holds from the next request on. */
	public static native void setBufferSize(int size);

	/**
	 * The events kept since the last call, oldest first; they are dropped from the library.
	 */
	public static List<Event> take() {
		ByteBuffer in = ByteBuffer.wrap(drain());
		List<Event> events = new ArrayList<Event>();
		while (in.remaining() >= 8) {
			int type = in.getInt();
			byte[] data = new byte[in.getInt()];
			in.get(data);
			events.add(new Event(type, data));
		}
		return events;
	}
}
