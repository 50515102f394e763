package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoOffsetDelegator;
import com.dynatrace.diagnostics.sdk.ui.utils.BilingualMessage;
import com.dynatrace.diagnostics.util.Pack200Archivist;
import com.dynatrace.diagnostics.util.compatible.JvmInfo;
import com.dynatrace.diagnostics.util.validation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class unzips files.
 */
public class Unpacker {
    /**
     * Matched case-insensitively anywhere in an exception message.
     */
    private static final String NATIVE_MARKER = "native";

    /**
     * ZipEntry reports -1 when the compressed size is unknown.
     */
    private static final int UNKNOWN_SIZE = -1;

    private static final Logger logger = Logger.getLogger(Unpacker.class.getName());

    private static final Pack200Archivist archivist = new Pack200Archivist();

    /**
     * Unzip fromFile to toDir.
     *
     * @param fromFile
     * File to be unzipped
     * @param toDir
     * Directory where <code>fromFile</code> is unzipped to
     *
     * @return <code>true</code> if successful; <code>false</code> otherwise
     */
    public static boolean unzipFile(File fromFile, File toDir) {
        return unzipFile(fromFile, toDir, new ProgressInfoAdapter());
    }

    /**
     * Unzip fromFile to toDir. Reports the progress to the given progress info.
     *
     * @param fromFile
     * File to be unzipped
     * @param toDir
     * Directory where <code>fromFile</code> is unzipped to
     * @param progressInfo
     * Progress info to be informed
     *
     * @return <code>true</code> if successful; <code>false</code> otherwise
     */
    public static boolean unzipFile(File fromFile, File toDir, ProgressInfoInterface progressInfo) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(fromFile);
            // Progress compares summed compressed entry sizes against the archive length, so it
            // stays below 100 because of headers.
            final long originalSize = fromFile.length();

            double countedFileSize = 0;

            for (ZipEntry currentEntry : Collections.list(zipFile.entries())) {
                // Resolving comes before the directory check, so directory entries are also
                // path-checked. Only parents are created, so empty directories are not recreated.
                final File targetFile = resolveEntryFile(toDir, currentEntry.getName());

                if (currentEntry.isDirectory()) {
                    continue;
                }

                // Files.copy fails when the target exists, so an existing file aborts the unzip.
                // Entries extracted before that point stay on disk.
                final long entrySize = extractEntry(zipFile, currentEntry, targetFile);
                countedFileSize += entrySize;
                progressInfo.setProgress(toPercent(countedFileSize, originalSize));
            }

            progressInfo.done();

            return true;
        } catch (IOException exception) {
            final BilingualMessage message = BilingualMessage.newBilingualMessage(
                Messages.Unpacker_FAILED_UNZIP_FILE_ERROR_MESSAGE,
                fromFile
                    .getAbsolutePath(),
                toDir
                    .getAbsolutePath());

            logger.log(
                Level.WARNING,
                message.getEnglishMessage(),
                exception);

            progressInfo.error(message.getLocalizedMessage());
            return false;
        } finally {
            // This also runs when opening failed and zipFile is still null.
            IOUtils.closeQuietly(zipFile);
        }
    }

    /**
     * Unpacks given pack200 file and saves it as .jar into targetDirectory. Progress is logged to given
     * {@link ProgressInfoInterface}. In case of error, the error is reported to it.
     *
     * @param pack200File
     * File in pack200 format
     * @param progressInfo
     * Progress info to be informed
     * @param targetDirectory
     * Directory where pack200File is unpacked to
     * @throws InterruptedIOException
     * if the file was cancelled
     * @throws IOException
     * if an exception occurs while extracting the file
     */

    public static void unpack200(
            File pack200File,
            final ProgressInfoInterface progressInfo,
            File targetDirectory) throws InterruptedIOException, IOException {
        // The target is checked before any stream is opened, so a bad target creates no jar.
        if (!targetDirectory.isDirectory()) {
            throw new IOException(String.format("The given target '%s' is not a directory", targetDirectory.getAbsolutePath()));
        }
        FileInputStream fileIn = null;
        FileOutputStream fileOut = null;
        GZIPInputStream gzipIn = null;
        JarOutputStream jarOut = null;
        ProgressInfoInputStream progressIn = null;
        try {
            fileIn = new FileInputStream(pack200File);

            gzipIn = new GZIPInputStream(fileIn);

            // "foo.pack.gz" becomes "foo.jar", while a name without that suffix just gets ".jar"
            // appended, for example "foo.gz.jar". An existing jar of that name is overwritten.
            final String jarFileName = StringUtils.removeEnd(pack200File.getName(), ".pack.gz") + ".jar";
            fileOut = new FileOutputStream(new File(targetDirectory, jarFileName));
            jarOut = new JarOutputStream(fileOut);

            progressIn = new ProgressInfoInputStream(gzipIn, progressInfo);

            archivist.unpack(progressIn, jarOut);

            progressInfo.done();

        } catch (InterruptedIOException e) {
            logger.log(
                    Level.INFO,
                    String.format(
                            "The unpacking of Pack200 file '%s' to '%s' has been canceled",
                            pack200File.getAbsolutePath(),
                            targetDirectory.getAbsolutePath()),
                    e);
            throw e;

        } catch (IOException exception) {
            final BilingualMessage message = BilingualMessage.newBilingualMessage(
                Messages.Unpacker_FAILED_UNPACK_PACK200_FILLE,
                pack200File
                    .getAbsolutePath(),
                targetDirectory
                    .getAbsolutePath());

            logger.log(
                Level.WARNING,
                message.getEnglishMessage(),
                exception);

            progressInfo.error(message.getLocalizedMessage());
            warnOnNativeMemoryError(exception.getMessage());
            throw exception;

        } finally {
            // A partially written jar is left in the target directory on failure.
            IOUtils.closeQuietly(gzipIn);
            IOUtils.closeQuietly(jarOut);
            IOUtils.closeQuietly(fileIn);
            IOUtils.closeQuietly(fileOut);
            IOUtils.closeQuietly(progressIn);
        }
    }

    /**
     * Logs a warning if the exception message points to a native memory allocation failure while running a 32bit VM on
     * Windows.
     *
     * @param exceptionMessage
     * exception's message
     */
    private static void warnOnNativeMemoryError(@Nullable String exceptionMessage) {
        if (StringUtils.containsIgnoreCase(exceptionMessage, NATIVE_MARKER) && !JvmInfo.is64BitVM() && JvmInfo.isWindows()) {
            logger.warning("A native memory allocation error happened because you are using a 32bit dT process on Windows. Please use the 64bit version instead or contact dynaTrace support!");
        }
    }

    /**
     * Unpacks given pack200 files and saves each of them as .jar into targetDirectory. Progress is logged to given
     * {@link ProgressInfoInterface}. In case of error, the error is reported to it.
     *
     * @param pack200Files
     * files in pack200 format to unpack
     * @param progressInfo
     * Progress info to be informed
     * @param targetDirectory
     * Directory where pack200File is unpacked to
     * @throws InterruptedIOException
     * if the file was cancelled
     * @throws IOException
     * if an exception occurs while extracting the file
     */
    public static void unpack200(Iterable<File> pack200Files, ProgressInfoInterface progressInfo, File targetDirectory) throws InterruptedIOException, IOException {
        // The total byte count is cast to int, so sums above Integer.MAX_VALUE do not fit.
        progressInfo.startProgress((int) totalLength(pack200Files));
        long offset = 0;
        // Each file gets its own slice of the overall range. For example, sizes 100 and 300 map to
        // 0–100 and 100–400. The first failure stops the loop, and jars already written stay.
        for (File file : pack200Files) {
            unpack200(file, ProgressInfoOffsetDelegator.createWithOffsetRange(progressInfo, offset, offset + file.length()), targetDirectory);
            offset += file.length();
        }
        progressInfo.done();
    }

    /**
     * @return sum of lengths of given files
     */
    private static long totalLength(Iterable<File> files) {
        long totalLength = 0;
        for (File file : files) {
            totalLength += file.length();
        }
        return totalLength;
    }

    /**
     * Unpacks pack200 files with .pack.gz suffix in source directory into target directory.
     *
     * @param sourceDirectory
     * containing pack200 files with .pack.gz suffix
     * @param progressInfo
     * receiving information how far the unpacking is
     * @param targetDirectory
     * unpacked files
     * @see #unpack200(Iterable, ProgressInfoInterface, File)
     */
    public static void unpack200Directory(File sourceDirectory, ProgressInfoInterface progressInfo, File targetDirectory) throws InterruptedIOException, IOException {
        if (!sourceDirectory.isDirectory()) {
            throw new IOException(String.format("The given source '%s' is not a directory", sourceDirectory.getAbsolutePath()));
        }
        // The suffix match is case-sensitive, and file order is not guaranteed. listFiles returns
        // null on an I/O error.
        final File[] files = sourceDirectory.listFiles((java.io.FileFilter) FileFilterUtils.suffixFileFilter(".pack.gz"));
        if (files == null) {
            throw new IOException(String.format("Cannot read files from directory '%s'", sourceDirectory.getAbsolutePath()));
        }
        unpack200(Arrays.asList(files), progressInfo, targetDirectory);
    }

    private static File resolveEntryFile(File toDir, String name) throws IOException {
        final File targetFile = new File(toDir, name);

        // reject entries that would end up outside of the target directory
        if (!targetFile.getCanonicalPath().startsWith(toDir.getCanonicalPath() + File.separator)) {
            throw new IOException(String.format("The zip entry '%s' is outside of the target directory", name));
        }

        // The result of mkdirs is ignored; a failure shows up as an IOException from the copy.
        targetFile.getParentFile().mkdirs();

        return targetFile;
    }

    private static long extractEntry(ZipFile zipFile, ZipEntry currentEntry, File targetFile) throws IOException {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(zipFile.getInputStream(currentEntry));
            Files.copy(in, targetFile.toPath());
        } finally {
            IOUtils.closeQuietly(in);
        }
        // Compressed size is counted so progress matches the archive file length. An unknown size
        // adds 0.
        return currentEntry.getCompressedSize() == UNKNOWN_SIZE ? 0 : currentEntry.getCompressedSize();
    }

    private static int toPercent(double countedFileSize, long originalSize) {
        // For example, 512 of 2048 bytes gives 25; fractions are truncated.
        return Double.valueOf(countedFileSize / originalSize * 100).intValue();
    }
}
