package com.dynatrace.diagnostics.cmd.migration.io;

import com.dynatrace.diagnostics.cmd.migration.UI;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.util.FormatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtil {

    public static final char ZIP_DIR_SEP = '/';

    /** shorthand to avoid confusion when using ZIP_DIR_SEP and want to add subpath  */
    public static final String ZIP_DIR_SEP_STRING = "" + ZIP_DIR_SEP;

    /* Signals that the uncompressed size of the ZIP file could not be determined*/
    private static final long SIZE_UNKNOWN = -1;

    /** safety margin in percent added to the uncompressed size */
    private static final long BLOCK_SPILLAGE_PERCENT = 5;


    private static final long MILLION = 1000L * 1000L;


    /**
     * @return {@link #SIZE_UNKNOWN} when any entry has an unknown size<br>
     *         Otherwise the sum of all entry sizes
     * @throws IOException If an I/O error has occurred
     */
    public static long getUncompressedSize(File zipFile) throws IOException {
        if (zipFile == null) {
            throw new IllegalArgumentException("Parameter zipFile must not be null!");
        }

        // Empty archives return 0 without being opened as a ZipFile.
        if(isEmpty(zipFile)) {
            return 0;
        }

        boolean allSizesKnown = true; // works fine if empty
        long uncompressedSizeBytes = 0; // works fine if empty

        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();

            while(entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                // A single unknown size makes the whole result SIZE_UNKNOWN, even when other
                // entries are known.
                long entrySizeBytes = zipEntry.getSize(); // -1 if the size is unknown
                if(entrySizeBytes == SIZE_UNKNOWN) {
                    allSizesKnown = false;
                } else {
                    uncompressedSizeBytes += entrySizeBytes;
                }
            }

        } finally {
            zip.close();
        }

        if(allSizesKnown) {
            return uncompressedSizeBytes;

        } else {
            return SIZE_UNKNOWN;
        }
    }


    /**
     * @return true if the zip file contains no entries
     * @throws IllegalArgumentException if zipFile is null
     * @throws IOException If an I/O error has occurred
     */
    private static boolean isEmpty(File zipFile) throws IOException {
        if (zipFile == null) {
            throw new IllegalArgumentException("Parameter zipFile must not be null!");
        }

        // Only the first entry is read; its absence means the archive has no entries.
        FileInputStream fin = new FileInputStream(zipFile.getAbsolutePath());
        try {
            ZipInputStream zin = new ZipInputStream(fin);
            try {
                return (zin.getNextEntry() == null);
            } finally {
                zin.close();
            }
        } finally {
            fin.close();
        }
    }


    /** Adds a safety margin of {@link #BLOCK_SPILLAGE_PERCENT} to the unpack size
     * @throws IllegalArgumentException if target is null
     */
    public static boolean hasEnoughSpace(File target, long unpackSize) {
        if(target == null) {
            throw new IllegalArgumentException("target cannot be null");
        }

        // Integer margin: 1000000000 bytes adds 50000000, so 1050000000 are required. Below 100
        // bytes the margin is 0.
        long requiredSizeBytes = unpackSize + (unpackSize / 100 * BLOCK_SPILLAGE_PERCENT);
        long freeSpaceBytes = target.getFreeSpace();
        // Sizes are shown in decimal megabytes (divided by 1000000) and truncated.
        String spaceResult =
                "Uncompressed size [MB]: " + FormatUtil.format(unpackSize/1000_000) +
                "; Required size [MB]: " + FormatUtil.format(requiredSizeBytes/1000_000) +
                "; Available space [MB]: " + FormatUtil.format(freeSpaceBytes/1000_000);

        UI ui = UIImpl.get();
        ui.printlnInfo(spaceResult);

        if(requiredSizeBytes > freeSpaceBytes) {
            return false;
        } else {
            return true;
        }
    }

    /** @return true, iff the given compression is in a valid range &lt;-1, 9&gt; */
    public static boolean isValidCompression(int compression) {
        // Deflater.DEFAULT_COMPRESSION is -1 and BEST_COMPRESSION is 9, so the accepted range is
        // -1 to 9 inclusive.
        if(compression < Deflater.DEFAULT_COMPRESSION
           || compression > Deflater.BEST_COMPRESSION)  {
            return false;
        } else {
            return true;
        }
    }

    /** Copies the content of a zipInput and adds a new entry.
     * @param newEntryName name of entry
     * @throws IllegalArgumentException if newEntryName exists already
     * */
    public static File copyAndAddEntry(ZipInputStream zipIn, String newEntryName, InputStream newEntry) throws IOException {
        if(zipIn == null)
            throw new IllegalArgumentException("zipIn cannot be null!");

        // Backslashes are rejected because entry names use ZIP_DIR_SEP '/'.
        if(newEntryName == null || newEntryName.isEmpty() || newEntryName.contains("\\"))
            throw new IllegalArgumentException("Invalid newEntryName: " + newEntryName);
        
        if(newEntry == null)
            throw new IllegalArgumentException("newEntry cannot be null!");
        
        // The result is a new temporary .jar file, and the caller owns it.
        File finalZipFile = File.createTempFile("dtmigration-newZipEntry", ".jar");

        boolean completed = false;
        ZipOutputStream newZip = new ZipOutputStream(new FileOutputStream(finalZipFile));
        try {

            // The duplicate check happens while copying, so a clash is only detected after earlier
            // entries were already written.
            for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {

                if(entry.getName().equals(newEntryName)) {
                    throw new IllegalArgumentException("An entry with that name already exists: " + newEntryName);
                }
                // Only the name is carried over; a fresh ZipEntry drops the original timestamp,
                // comment and extra data.
                newZip.putNextEntry(new ZipEntry(entry.getName()));
                // ZipInputStream signals end of stream at the end of the current entry, so this
                // copies exactly one entry.
                IOUtils.copy(zipIn, newZip);
                
                newZip.closeEntry();
            }

            
            // The new entry is always appended last.
            ZipEntry je = new ZipEntry(newEntryName);
            newZip.putNextEntry(je);
            IOUtils.copy(newEntry, newZip);
            newZip.closeEntry();
            newZip.flush();
            completed = true;

        } finally{
            // All three streams are closed here, on success and on failure, including the caller's
            // zipIn and newEntry.
            zipIn.close(); 
            newZip.close(); // implies flush()  
            if(!completed) {
                finalZipFile.delete();
            }
            newEntry.close();
        }
        
        return finalZipFile;
    } // method copyAndAddEntry

} // class
