/*
 * Writes a gzip file of 1000 short lines, keeps only the first half of its bytes, and reads the
 * cut file through ConcurrentGZIPInputStream to the end. The read must throw an IOException within
 * 10 seconds instead of waiting for more data.
 */
package com.dynatrace.diagnostics.browser.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConcurrentGZIPInputStreamTest {

    @TempDir
    File dir;

    @Test
    void truncatedFileFailsInsteadOfBlocking() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        for (int i = 0; i < 1000; i++) {
            gzip.write(("event " + i + "\n").getBytes(StandardCharsets.US_ASCII));
        }
        gzip.close();
        byte[] whole = bytes.toByteArray();
        File file = new File(dir, "events");
        // Half the compressed bytes drops the gzip trailer and part of the data, so the stream
        // ends in the middle.
        Files.write(file.toPath(), Arrays.copyOf(whole, whole.length / 2));

        ConcurrentGZIPInputStream in = new ConcurrentGZIPInputStream(file);
        try {
            // assertTimeoutPreemptively runs the read on another thread and abandons it after 10
            // s, so a blocked read fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class, () -> {
                while (in.read() != -1) {
                }
            }));
        } finally {
            // Closed in finally, so it is closed even when the assertion fails or times out.
            in.close();
        }
    }
}
