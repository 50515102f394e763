package com.dynatrace.diagnostics.cmd.migration.io;

import com.dynatrace.diagnostics.cmd.migration.util.FormatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;

/**
 * Utility methods around input and output
 */
public class IOUtil {

    /**
     * Size of the data buffer in bytes used to copy data from once stream to the other
     */
    private static final int DEFAULT_BUFFER_SIZE = 1*1024*1024;

    /**
     * Defines the chunk size for progress steps in bytes.
     * Update display after each 1MiB.
     */
    private static final long PROGRESS_STEPS_BYTES = 1*1024*1024;

    /**
     * Human-readable form of PROGRESS_STEPS_BYTES; keep both in step when changing the chunk size.
     */
    public static final String PROGRESS_STEPS_SIZE_PRETTY = "1MB";


    /** Copies data from src (InputStream) to dest (OutputStream).
     * Tries to display progress updates according to the given observer
     * (skipped if streamLengthBytes is not larger than the progress step size).
     * @throws IOException when src, dest, or observer is null, or when streamLengthBytes < 0
     */
    public static void copy(InputStream src, OutputStream dest, long streamLengthBytes,
                   ProgressObserver observer) throws IOException {

        // The observer is required even when no progress will be reported. Neither stream is
        // closed here.
        if(src == null || dest == null || observer == null )
            throw new IOException("Arguments must be non-null: src=" + src + ", dest=" + dest + ", observer" + observer );
        if(streamLengthBytes < 0)
            throw new IOException("streamLengthBytes must be >= 0");        


        // Only streams above 1 MiB report progress. This also guarantees a positive
        // streamLengthBytes for the percentage division below.
        boolean reportProgress = shallReportProgress(streamLengthBytes);

        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long totalBytesRead = 0;
        int bytesRead;
        long bytesTillNextProgressUpdate = PROGRESS_STEPS_BYTES;

        while (-1 != (bytesRead = src.read(buffer))) {

            dest.write(buffer, 0, bytesRead);

            if(reportProgress) {

                // Reads may be shorter than the buffer, so the counter carries the overshoot. E.g.
                // two reads of 600000 bytes leave -151424, and totalBytesRead grows by 1048576 +
                // 151424 = 1200000, which is every byte read so far.
                bytesTillNextProgressUpdate -= bytesRead;

                if(bytesTillNextProgressUpdate <= 0) {
                    totalBytesRead += PROGRESS_STEPS_BYTES;
                    totalBytesRead += -bytesTillNextProgressUpdate; // add excessive number of bytes

                    bytesTillNextProgressUpdate = PROGRESS_STEPS_BYTES; // reset

                    // Multiplied as long before dividing; 1200000 of 3000000 bytes gives 40.
                    int percentDone = (int) (totalBytesRead * 100L / streamLengthBytes);
                    observer.progress(percentDone);
                }
            }
        }

        if(reportProgress) {
            observer.done(); // clean up
        }

    } // static copy

    /**
     * Decides whether to report any progress to the user (further use)
     * @throws IllegalArgumentException if streamLengthBytes &lt; 0
     */
    public static boolean shallReportProgress(long streamLengthBytes) {
        if(streamLengthBytes < 0)
            throw new IllegalArgumentException("streamLengthBytes cannot be < 0");
        
        return streamLengthBytes > PROGRESS_STEPS_BYTES;
    }


    /**
     * Host name is lowercased. Falls back to "unknownHost" when the local host cannot be resolved.
     */
    public static String getLocalHost() {
        try {
            return InetAddress.getLocalHost().getHostName().toLowerCase();
        } catch (UnknownHostException e) {
            return "unknownHost"; // should almost never happen
        }
    }

    public static synchronized String getFilenameTimeStamp() {
        Calendar currentDate = Calendar.getInstance();
        return FormatUtil.getFileNameDateTime(currentDate.getTime());
    }


} // class
