/*
 * Writes a raw event stream with DataOutputStream and loads it through EventProcessor.load into a
 * Session. The session info sets the start at 1000 ticks and a frequency of 1000000 ticks per
 * second. navigate writes one event of kind 10 with its time stamp and URL. The tests check that
 * navigations become pages whose end is the next page's start, that a stream cut off inside an
 * event ends the session, and that an unknown kind stops the load with an error naming it.
 */
package com.dynatrace.diagnostics.browser.server.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EventProcessorTest {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private SessionInfo sessionInfo() {
        SessionInfo info = new SessionInfo();
        info.setStartTicks(1000);
        // At this frequency a tick is a microsecond, so tick 2000 becomes time 1000 and tick 5000
        // becomes 4000.
        info.setTickFrequency(1000000);
        return info;
    }

    private void navigate(long ticks, String url) throws IOException {
        out.writeInt(10);
        // Only the time stamp and URL vary; the other fields after it are written as the same
        // fixed values in every event.
        out.writeLong(ticks);
        out.writeLong(0);
        out.writeInt(1);
        out.writeInt(1);
        byte[] s = url.getBytes(StandardCharsets.UTF_16LE);
        out.writeInt(s.length);
        out.write(s);
    }

    private Session load() throws IOException {
        return EventProcessor.load(sessionInfo(), new ByteArrayInputStream(bytes.toByteArray()), new SessionMetadata());
    }

    @Test
    void eachNavigationOpensAPageThatEndsWithTheNext() throws IOException {
        out.writeInt(6);
        navigate(2000, "http://localhost/a");
        navigate(5000, "http://localhost/b");
        // a stream that ends within an event ends the session there
        out.writeInt(10);
        // A kind and a time stamp with nothing after them, so the stream ends inside this event.
        out.writeLong(9000);

        Session session = load();
        assertEquals(Arrays.asList("http://localhost/a", "http://localhost/b"),
                Arrays.asList(session.getPages().get(0).getUrl(), session.getPages().get(1).getUrl()));
        // times count from the session start: (ticks - start) * 1000000 / frequency, as the session converts them
        assertEquals(1000, session.getPages().get(0).getStart());
        // Page a ends where page b starts: tick 5000 becomes 4000.
        assertEquals(4000, session.getPages().get(0).getEnd());
        assertEquals(4000, session.getPages().get(1).getStart());
    }

    @Test
    void anUnknownEventStopsTheLoad() throws IOException {
        out.writeInt(6);
        navigate(2000, "http://localhost/a");
        // 12345 is not a kind the processor handles.
        out.writeInt(12345);

        // assertThrows also accepts subclasses of RuntimeException, so only the message pins down
        // the failure.
        RuntimeException e = assertThrows(RuntimeException.class, this::load);
        assertEquals("Unknown event kind 12345", e.getMessage());
    }
}
