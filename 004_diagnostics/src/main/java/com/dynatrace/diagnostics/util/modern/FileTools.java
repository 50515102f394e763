package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SubProgressInfoDelegator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class FileTools {
    private static final Logger log = Logger.getLogger(FileTools.class.getName());

    /**
     * Common characters that will be used for generated file/folder names.
     * @see #containsIllegalCharacters(String)
     * @see #replaceInvalidFileNameCharacters(String)
     */
    public static final String FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE = "\\ / ? : * \" < > | " + File.separator;

    /**
     * Common characters that will be used for generated file/folder names in APIs dealing with PHP.
     * The only difference to {@link #FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE} is that the characters '/', '&lt;' and
     * '&gt;' are not contained.
     *
     * @see #containsIllegalCharacters(String)
     * @see #replaceInvalidFileNameCharacters(String)
     * @see com.dynatrace.diagnostics.util.modern.FileTools#FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE
     */
    public static final String FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE_FOR_PHP_API = "\\ ? : * \"  | "
            + File.separator;

    /**
     * Regular expression for common characters to be used for generated file/folder names.
     *
     * @see #containsIllegalCharacters(String)
     * @see #replaceInvalidFileNameCharacters(String)
     */
    public static final String FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE_REGEXP = "[\\\\/?:*\"<>|]";

    /**
     * Regular expression for common characters to be used for generated file/folder names in APIs dealing with PHP.
     *
     * @see #containsIllegalCharacters(String)
     * @see #replaceInvalidFileNameCharacters(String)
     * @see com.dynatrace.diagnostics.util.modern.FileTools#FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE_REGEXP
     */
    public static final String FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE_REGEXP_FOR_PHP_API = "[\\\\?:*\"|]";

    /**
     * Compiled once and reused by containsIllegalCharacters.
     */
    private static final Pattern FILENAME_ILLEGAL_CHARACTER_PATTERN =
            Pattern.compile(FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE_REGEXP);
    private static final String DOT = ".";

    /**
     * Time of the last warning message. If many files/directories are concerned, limiting the warnings prevents very
     * long logs.
     */
    private static long lastWarningTimestamp = 0;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final long WARNING_INTERVAL = 60 * 60 * 1000; // 1h

    private static final DebugFlag debug = DebugFlagUtils.getBooleanFlag(
            "com.dynatrace.diagnostics.util.modern.debugFileTools", false);

    /**
     * Returns the file name, optionally without the file extension.
     *
     * @param file
     *            the file for which the name will be returned
     * @param removeExtension
     *            If the extensiton should be stripped off or not
     * @return the file name, without extension if requested.
     */
    public static String getFileName(File file, boolean removeExtension) {
        // Only the last extension is removed: "a.tar.gz" gives "a.tar", ".profile" gives an empty
        // name.
        String fileName = file.getName();
        if (removeExtension) {
            int extensionPos = fileName.lastIndexOf(DOT);
            if (extensionPos != -1) {
                fileName = fileName.substring(0, extensionPos);
            }
        }
        return fileName;
    }

    /**
     * Parse the filename and return the extension
     *
     * @param filename
     *            A file name, including the extension
     * @return The extension
     */
    public static String getExtension(String filename) {
        if (filename == null || filename.length() == 0) {
            return "";
        }
        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex == -1) {
            return "";
        }
        // Text after the last dot, e.g. "a.tar.gz" gives "gz"; a trailing dot gives an empty
        // extension.
        return filename.substring(dotIndex + 1, filename.length());
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        return getBytesFromFile(file, 0);
    }

    public static byte[] getBytesFromFile(File file, long index) throws IOException {
        return getBytesFromFile(file, index, -1);
    }

    public static byte[] getBytesFromFile(File file, long index, long maxBytes) throws IOException {
        if (file == null) {
            throw new NullPointerException("file must not be null");
        }

        // A negative index is treated as 0.
        long startIdx = index < 0 ? 0 : index;

        InputStream is = null;
        byte[] bytes = null;

        try {
            is = new FileInputStream(file);

            // Get the size of the file
            long fileLength = file.length();
            // A start index beyond the end makes this negative, and creating the array below then
            // throws NegativeArraySizeException.
            long nmbBytes = fileLength - startIdx;

            // A negative maxBytes means no limit. Example: a 100-byte file with index 10 gives 90
            // bytes, or 50 with maxBytes 50.
            if (maxBytes >= 0) {
                nmbBytes = Math.min(maxBytes, nmbBytes);
            }

            // You cannot create an array using a long type.
            // It needs to be an int type.
            // Before converting to an int type, check
            // to ensure that file is not larger than Integer.MAX_VALUE.
            if (nmbBytes > Integer.MAX_VALUE) {
                throw new IOException("File is too large.");
            }

            // Create the byte array to hold the data
            bytes = new byte[(int) nmbBytes];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;

            if (startIdx > 0) {
                is.skip(startIdx);
            }

            // read may return fewer bytes than asked, so the loop continues until the array is
            // full or read returns -1.
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
        } finally {
            // Close the input stream
            if (is != null) {
                is.close();
            }
        }
        return bytes;
    }

    public static String[] listFilenames(File path, final String extension) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }

        if (!path.exists()) {
            return new String[0];
        }

        if (!path.isDirectory()) {
            throw new IllegalArgumentException("path '" + path + "' is not a directory");
        }

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File directory, String name) {
                // endsWith matches on the name's tail, so "xml" also matches "fooxml"; an empty
                // extension matches every name.
                return name.endsWith(extension);
            }
        };

        // list returns null on an I/O error; callers always get an array.
        String[] fileNames = path.list(filter);

        if (fileNames == null) {
            return new String[0];
        }

        return fileNames;
    }

    public static File[] listFiles(File path, final String extension) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }

        if (!path.exists()) {
            return new File[0];
        }

        if (!path.isDirectory()) {
            throw new IllegalArgumentException("path '" + path + "' is not a directory");
        }

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(extension);
            }
        };

        File[] files = path.listFiles(filter);

        if (files == null) {
            return new File[0];
        }

        return files;
    }

    /**
     * A set, so each file appears once.
     */
    public static Set<File> retrieveFilesRec(File dir, String extension) {
        Set<File> ret = new HashSet<File>();
        retrieveFilesRec(dir, extension, ret, getDirOrExtensionFileFilter(extension));
        return ret;
    }

    /**
     * Results are added to the caller's collection; a list receives duplicates if called twice.
     */
    public static void retrieveFilesRec(String dir, String extension, Collection<File> files) {
        retrieveFilesRec(new File(dir), extension, files, getDirOrExtensionFileFilter(extension));
    }

    /**
     * Returns a {@link FilenameFilter} which accepts directories and all files with the specified extension.
     *
     * @param extension
     *            the file extensions which should be accepted
     * @return the filter
     */
    private static FilenameFilter getDirOrExtensionFileFilter(final String extension) {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File directory, String name) {
                // Directories are accepted regardless of name so the recursion can descend into
                // them; only files are matched by extension.
                return name.endsWith(extension) || new File(directory.getAbsoluteFile(), name).isDirectory();
            }
        };
        return filter;
    }

    private static void retrieveFilesRec(File dir, String extension, Collection<File> files, FilenameFilter filter) {
        File file = dir;
        if (file.isDirectory()) {
            File[] list = file.listFiles(filter);
            if (list != null) {
                for (int i = 0; i < list.length; ++i) {
                    retrieveFilesRec(list[i], extension, files, filter);
                }
            }
        } else {
            // Only the start path can reach here without passing the filter, so a start path that
            // is a file, or does not exist, is added whatever its extension.
            files.add(file);
        }
    }

    /**
     * Zips files. Doesn't close the ZipOutputStream.
     *
     * @param relDir
     *            Directory to zip relative to. Assures that only file name w/o dirs of the given file object is zipped
     *            into the zip.
     * @param files
     *            List of files which should be zipped. Directories are skipped.
     * @param zipOutputStream
     *            Stream where the zip will be written.
     * @param progressInfo
     *            Provides information about the progress of the task; may be null.
     * @return FALSE if the zipping has been canceled via {@code progressInfo}.
     *         TRUE if the zipping has been successful.
     */
    public static boolean zipFiles(final File relDir, final Collection<File> files,
            final ZipOutputStream zipOutputStream, ProgressInfoInterface progressInfo) throws IOException {
        ByteProgressCalculator byteProgress = null;
        if (progressInfo != null) {
            // Total File size
            long totalFileSizes = 0;
            // Sizes are summed once up front; files that grow while zipping push the reported
            // position past this total.
            for (File file : files) {
                if (!file.isDirectory()) {
                    totalFileSizes += file.length();
                }
            }

            // Initialize the byteProgress
            byteProgress = new ByteProgressCalculator(totalFileSizes, progressInfo);
            // Reports zero before the first byte so the display starts at the beginning.
            byteProgress.updateProgress(0, false);

        }

        long currentPosition = 0;

        // 256 * 1024 = 262,144 bytes per read.
        byte[] readBuffer = new byte[256 * 1024]; // 256K
        int bytesIn = 0;

        for (File file : files) {

            if (file.isDirectory()) {
                continue;
            }

            InputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // Only the relDir prefix plus separator is removed; a file outside relDir keeps
                // its full absolute path as entry name. Zip entry names use '/', hence the second
                // replace.
                String fileName = file.getAbsolutePath().replace(relDir.getAbsolutePath() + File.separator, "");
                fileName = fileName.replace("\\", "/");
                ZipEntry anEntry = new ZipEntry(fileName);

                // Entries are written in the iteration order of files. ZipOutputStream throws
                // ZipException if two files map to the same entry name.
                zipOutputStream.putNextEntry(anEntry);
                while ((bytesIn = fileInputStream.read(readBuffer)) != -1) {

                    currentPosition += bytesIn;

                    if (byteProgress != null) {
                        byteProgress.updateProgress(currentPosition, false);
                    }

                    // Abort the method if the cancel button was pressed
                    if (progressInfo != null && progressInfo.isCanceled()) {
                        return false;
                    }

                    zipOutputStream.write(readBuffer, 0, bytesIn);
                }
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }

        } // end of for-loop
        return true;

    }

    /**
     * Zips a directory including the subdirectories, without progress, see
     * {@link #zipDirectoryRec(File, File, String, File, ProgressInfoInterface)}.
     */
    public static void zipDirectoryRec(File relDir, File dir, String extension, File zipFile) throws IOException {
        zipDirectoryRec(relDir, dir, extension, zipFile, null);
    }

    /**
     * Method to zip a directory including the subdirectories. The zip output stream will be closed.
     *
     * @param relDir
     *            Zip file will be relative to this directory. For more information see
     *            {@link #zipFiles(File, Collection, ZipOutputStream, ProgressInfoInterface)}
     * @param dir
     *            Directory to zip
     * @param extension
     *            Filter all files with the given extension.
     * @param zipFile
     *            Target file for the compressed directory content
     * @param progress
     *            Indicator for the progress of the compression task
     */
    public static void zipDirectoryRec(File relDir, File dir, String extension, File zipFile,
            ProgressInfoInterface progress) throws IOException {
        // Returns before zipFile is opened, so no archive is created for a missing directory.
        if (!dir.exists()) {
            return;
        }

        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            zipDirectoryRec(relDir, dir, extension, zipOutputStream, progress);
        } finally {
            if (zipOutputStream != null) {
                // Closing writes the zip's central directory; it also runs after a failure,
                // leaving a partial archive.
                zipOutputStream.close();
            }
        }
    }

    /**
     * Method to zip a directory including the subdirectories. The zip output stream won't be closed. For more information
     * see {@link #zipDirectoryRec(File, File, String, File, ProgressInfoInterface)}.
     *
     * @param dir
     *            Directory to zip
     */
    public static void zipDirectoryRec(File relDir, File dir, final String extension,
            ZipOutputStream zipOutputStream, ProgressInfoInterface progressInfo) throws IOException {
        if (!dir.exists()) {
            return;
        }

        // accepts non-hidden directories and non-hidden files with the given extension
        FilenameFilter filter = new FilenameFilter() {

            public boolean accept(File directory, String name) {

                if ((directory == null) || (name == null)) {
                    return false;
                }

                File newFile = new File(directory.getAbsoluteFile(), name);

                // A hidden directory is rejected, so its whole subtree is left out of the zip.
                if (directory.isHidden() || newFile.isHidden()) {
                    return false;
                }
                return name.endsWith(extension) || newFile.isDirectory();
            }
        };

        ArrayList<File> fileList = new ArrayList<File>();
        FileTools.retrieveFilesRec(dir, extension, fileList, filter);

        zipFiles(relDir, fileList, zipOutputStream, progressInfo);

    }

    /**
     * unzips the <code>file</code> to <code>dir</code>
     *
     * @param dir
     *            the destination directory
     * @param file
     *            file to unzip
     *
     * @throws IOException
     */
    public static void unzip(File dir, File file) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
        } catch (ZipException e) {
            // ZipException is wrapped so callers only deal with IOException, with source and
            // target in the message.
            throw new IOException("Cannot unzip '" + file.getName() + "' to '" + dir.getAbsolutePath() + "'", e);
        }
        try {
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();

            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                saveEntry(zipFile, zipEntry, dir);
            }

        } catch (ZipException e) {
            throw new IOException("Cannot unzip '" + file.getName() + "' to '" + dir.getAbsolutePath() + "'", e);
        } finally {
            // The archive is closed on success and failure; entries saved before a failing one
            // remain on disk.
            zipFile.close();
        }

    }

    /**
     * Concatenates the data of all non-directory entries into one stream in entry order. The given
     * ZipFile is closed here, the output stream is not.
     */
    public static void extractZipFileContents(ZipFile zipFile, OutputStream outputStream) throws IOException {
        try {
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                if (!zipEntry.isDirectory()) {

                    InputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    try {
                        byte[] readBuffer = new byte[2156];
                        int bytesIn = 0;

                        while ((bytesIn = in.read(readBuffer)) != -1) {
                            outputStream.write(readBuffer, 0, bytesIn);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (ZipException e) {
            throw new IOException("Cannot unzip file: '" + zipFile.getName() + "'", e);
        } finally {
            zipFile.close();
        }

    }

    /**
     * saves one entry into the <code>dir</code>
     */
    private static void saveEntry(ZipFile zipFile, ZipEntry zipEntry, File dir) throws ZipException, IOException {
        // Backslashes in entry names become '/', so names written with Windows separators resolve
        // to subdirectories here and are covered by the containment check below.
        File file = new File(dir, zipEntry.getName().replace("\\", "/"));
        // reject entries that would be written outside of the destination directory
        if (!file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
            throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
        }
        // File entries create their parent directory as well, since an archive need not list
        // directory entries before their files.
        if (zipEntry.isDirectory()) {
            // make sure the directory exists
            file.mkdirs();
        } else {
            InputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            try {
                // make sure the directory exists
                new File(file.getParent()).mkdirs();

                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Deletes all files and subdirectories under <i>dir</i> and the directory itself.
     * Doesn't delete the file <i>excludeFile</i>.
     *
     * @param dir
     *            Directory to delete
     * @param excludeFile
     *            File, which shouldn't be deleted. <b>The file has to be placed directly in the directory <i>dir</i>.</b>
     * @return boolean - true if the directory could be deleted
     */
    public static boolean deleteDirectory(File dir, File excludeFile) {
        if (dir.exists()) {

            File[] files = dir.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    // File.equals compares pathnames as given, so excludeFile must be built the
                    // same way as the listed entries, e.g. new File(dir, name). Only direct
                    // children are compared.
                    if (files[i].isDirectory()) deleteDirectory(files[i]);
                    else if (!files[i].equals(excludeFile)) files[i].delete();
                }
            }
        }

        // Fails, and returns false, while the excluded file or anything else remains, and also
        // when dir does not exist.
        return dir.delete();
    }

    /**
     * Deletes all files under the <i>dir</i> and the directory.
     * Doesn't delete subdirectories.
     *
     * @param dir
     *            Directory to delete
     * @return boolean - true if the directory could be deleted
     */
    public static boolean deleteSingleDirAndFiles(File dir) {
        if (dir.exists()) {

            File[] files = dir.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) files[i].delete();
                }
            }
        }

        // Any subdirectory left behind makes this delete fail.
        return dir.delete();
    }

    /**
     * copies the contents of <code>src</code> to <code>destination</code>
     *
     * @param src
     *            the source file
     * @param destination
     *            the destination file
     *
     * @throws IOException
     *             on copy errors
     */
    public static void copy(File src, File destination) throws IOException {
        copyFileByNIO(src, destination);
    }

    /**
     * copies the contents of <code>src</code> to <code>destination</code>
     *
     * @param src
     *            the source file
     * @param destination
     *            the destination file
     * @param progressInfo
     *            progress info interface for set progress information; may be null
     *
     * @throws IOException
     *             on copy errors
     */
    public static void copy(File src, File destination, ProgressInfoInterface progressInfo) throws IOException {
        File dest = destination;

        if (src == null || dest == null) {
            throw new IOException("source or destination file is null");
        }

        if (dest.isDirectory() && !dest.exists()) {
            throw new IOException("destination directory " + dest.getAbsolutePath() + " does not exist");
        }

        // A directory destination receives the file under the source's name.
        if (dest.isDirectory()) {
            dest = new File(dest, src.getName());
        }

        // Canonical paths catch the same file reached by different spellings or links. Opening the
        // FileOutputStream would truncate the source before it is read.
        if (src.getAbsoluteFile().getCanonicalFile().equals(dest.getAbsoluteFile().getCanonicalFile())) {
            throw new IOException("Source and destination file must not be equal, but had: " + src + " and "
                    + dest);
        }

        ByteProgressCalculator progressCalc = null;
        if (progressInfo != null) {
            progressCalc = new ByteProgressCalculator(src.length(), progressInfo);
            progressCalc.updateProgress(0, false);
        }
        long processedBytes = 0;

        InputStream fis = new FileInputStream(src);
        try {

            OutputStream fos = new FileOutputStream(dest);
            try {

                byte[] buf = new byte[8192];
                int i = 0;
                while ((i = fis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                    if (progressCalc != null) {
                        processedBytes += i;
                        progressCalc.updateProgress(processedBytes, false);
                    }

                }
            } finally {
                // done() runs even when copying fails, so the progress display is always finished.
                fos.close();
                if (progressInfo != null) {
                    progressInfo.done();
                }
            }

        } finally {
            fis.close();
        }
    }

    /**
     * Copies a directory and all its files and subdirectories to the destination folder, skipping all entries whose
     * name equals one of the exclude strings.
     *
     * @param src
     * @param dest
     * @param excludeStrings
     * @throws IOException
     */
    public static void copyDirectoryFast(File src, File dest, String... excludeStrings) throws IOException {
        if (src.isDirectory()) {

            // if directory not exists, create it
            if (!dest.exists()) {
                // mkdir creates one level only, so dest's parent must exist.
                dest.mkdir();
            }

            // list all the directory contents
            String files[] = src.list();

            for (int i = 0; i < files.length; i++) {
                // construct the src and dest file structure
                boolean exclude = false;
                for (int j = 0; !exclude && j < excludeStrings.length; j++) {
                    if (files[i].equals(excludeStrings[j])) exclude = true;
                }

                // Exclusion compares plain names at every depth, not only in the top directory.
                if (!exclude) copyDirectoryFast(new File(src, files[i]), new File(dest, files[i]), excludeStrings);
            }
        } else {
            copyFileByNIO(src, dest);
        }
    }

    /**
     * copies a directory and all its files and subdirectories to the destination folder
     *
     * @param src
     *            the source directory
     * @param dest
     *            the destination directory
     * @param extension
     *            the extension string all files must terminate with to be copied
     * @throws IOException
     *             on copy errors
     */
    public static void copyDirectoryByNIO(File src, File dest, String extension) throws IOException {
        if (src.isDirectory()) {

            // list all the directory contents
            String files[] = src.list();

            for (int i = 0; i < files.length; i++) {
                // construct the src and dest file structure
                copyDirectoryByNIO(new File(src, files[i]), new File(dest, files[i]), extension);
            }
        } else {
            // A null extension copies nothing. Target directories are created only for matching
            // files, so directories without matches are not reproduced.
            if (extension != null && src.getName().endsWith(extension)) {
                dest.getParentFile().mkdirs();
                copyFileByNIO(src, dest);
            }
        }
    }

    /**
     * Copies a file from {@code sourceFile} to {@code destFile}. A possible target directory is automatically resolved,
     * if {@code destFile} references to a directory that exists.
     *
     * @param sourceFile
     *            the source file
     * @param destFile
     *            the destination file (or directory)
     * @throws IOException
     *             on copy errors
     */
    public static void copyFileByNIO(File sourceFile, File destFile) throws IOException {

        if (sourceFile == null || destFile == null) {
            throw new IOException("source or destination file is null");
        }

        // Matches copy(File, File, ProgressInfoInterface): a directory destination gets the
        // source's name appended.
        if (destFile.isDirectory()) {
            destFile = new File(destFile, sourceFile.getName());
        }

        // Comparing canonical files prevents the output stream from truncating the source when
        // both name the same file.
        if (sourceFile.getAbsoluteFile().getCanonicalFile().equals(destFile.getAbsoluteFile().getCanonicalFile())) {
            throw new IOException("Source and destination file must not be equal, but had: " + sourceFile + " and "
                    + destFile);
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        try (FileInputStream input = new FileInputStream(sourceFile);
                FileOutputStream output = new FileOutputStream(destFile)) {
            FileChannel source = input.getChannel();
            FileChannel destination = output.getChannel();
            // copy file contents very efficiently
            destination.transferFrom(source, 0, source.size());
        }
    }

    /**
     * copies all files (without subdirectories) of a directory to the destination folder
     *
     * @param src
     *            the source directory
     * @param dest
     *            the destination directory
     * @param filter
     *            the filter to apply when copying files; may be null (then all files will be copied)
     * @param progressInfo
     *            progress info interface for set progress information; may be null
     * @throws IOException
     *             on copy errors
     */
    public static void copyDirectory(File src, File dest, FileFilter filter, ProgressInfoInterface progressInfo)
            throws IOException {
        if (src == null || !src.exists() || !src.isDirectory()) {
            return;
        }

        File[] files = null;
        if (filter == null) {
            files = src.listFiles();
        } else {
            files = src.listFiles(filter);
        }

        if (progressInfo != null) {

            // Total File size
            long totalFileSize = 0;
            for (File file : files) {
                if (!file.isDirectory()) {
                    totalFileSize += file.length();
                }
            }
            // Directories are not counted because only direct files are copied.
            progressInfo.startProgress(ByteProgressCalculator.getLengthKB(totalFileSize));
        }

        // if directory not exists, create it
        if (!dest.exists()) {
            dest.mkdirs();
        }

        try {

            // Total fileSize of all copied files
            long totalFileSize = 0;

            for (int i = 0; i < files.length; i++) {

                File file = files[i];

                if (!file.isDirectory()) {

                    long fileSize = file.length();

                    ProgressInfoInterface subProgress = null;

                    if (progressInfo != null) {
                        // Cancellation is checked only between files; done() still runs in the
                        // finally block.
                        if (progressInfo.isCanceled()) {
                            return;
                        }
                        // Each file gets its own window of the overall progress, starting at the
                        // size copied so far and as wide as the file.
                        subProgress = new SubProgressInfoDelegator(progressInfo, ByteProgressCalculator.getLengthKB(totalFileSize),
                                ByteProgressCalculator.getLengthKB(fileSize));
                    }

                    // dest is a directory here, so each file is written under its own name.
                    copy(file, dest, subProgress);

                    totalFileSize += fileSize;
                }
            }
        } finally {
            if (progressInfo != null) {
                progressInfo.done();
            }
        }
    }

    /**
     * copies a directory and all its files and subdirectories to the destination folder
     *
     * @param src
     *            the source directory
     * @param dest
     *            the destination directory
     * @throws IOException
     *             on copy errors
     */
    public static void copyDirectory(File src, File dest) throws IOException {
        if (src.isDirectory()) {

            // if directory not exists, create it
            if (!dest.exists()) {
                // mkdir creates one level only, so dest's parent must exist.
                dest.mkdir();
            }

            // list all the directory contents
            String files[] = src.list();

            for (int i = 0; i < files.length; i++) {
                // construct the src and dest file structure
                copyDirectory(new File(src, files[i]), new File(dest, files[i]));
            }
        } else {
            copy(src, dest);
        }
    }

    /**
     * copies a directory and all its files and subdirectories to the destination folder
     *
     * @param src
     *            the source directory
     * @param dest
     *            the destination directory
     * @throws IOException
     *             on copy errors
     */
    public static void copyDirectoryRecursively(File src, File dest, ProgressInfoInterface progressInfo)
            throws IOException {
        // endsWith("") is true for every name, so all files are copied.
        copyDirectoryRec(src, dest, src, "", progressInfo, 0);
    }

    /**
     * copies a directory and all its files and subdirectories to the destination folder
     *
     * @param src
     *            the source directory
     * @param dest
     *            the destination directory
     * @throws IOException
     *             on copy errors
     */
    public static void copyDirectoryRecursively(File src, File dest, String extension) throws IOException {
        copyDirectoryRec(src, dest, src, extension, null, 0);
    }

    /**
     * Copy all the files in the src directory to the dest directory.
     *
     * @param src
     * @param dest
     */
    public static void copyDirectoryContent(File src, File dest) throws IOException {
        // A source that is not a directory copies nothing; mkdirs creates missing parents of dest.
        if (src.isDirectory()) {
            // if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdirs();
            }
            File[] files = src.listFiles();

            for (File file : files) {
                if (file.isFile()) {
                    copy(file, dest);
                } else if (file.isDirectory()) {
                    // copyDirectory creates each level with mkdir, which works here because dest
                    // now exists.
                    copyDirectory(file, new File(dest, file.getName()));
                }
            }
        }
    }

    private static int copyDirectoryRec(File src, File dest, File cur, String extension,
            ProgressInfoInterface progressInfo, int currentProgress) throws IOException {
        // Only the top-level call has cur equal to src, so the total is computed and started once.
        if (progressInfo != null && src.equals(cur)) {
            progressInfo.startProgress(ByteProgressCalculator.getLengthKB(calculateDirectorySize(src, true)));
        }

        File[] files = cur.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                currentProgress = copyDirectoryRec(src, dest, file, extension, progressInfo, currentProgress);
            }

            if (file.isFile() && file.getName().endsWith(extension)) {
                // The path relative to src is rebuilt under dest, keeping the directory structure.
                String fileName = file.getAbsolutePath().replace(src.getAbsolutePath() + File.separator, "");
                File destFile = new File(dest, fileName);
                // Intermediate directories are created only for copied files; directories without
                // matching files are not reproduced.
                destFile.getParentFile().mkdirs();
                copy(file, destFile);

                if (progressInfo != null) {
                    currentProgress += ByteProgressCalculator.getLengthKB(file.length());
                    progressInfo.setProgress(currentProgress);
                }
            }
        }
        if (progressInfo != null && src.equals(cur)) {
            progressInfo.done();
        }
        return currentProgress;
    }

    /**
     * deletes a directory and all its sub-directories and any files.
     *
     * @param dir
     *            the directory that will be deleted
     * @param filesNotDeletedList
     *            receives the absolute paths of all direct entries which could not be deleted
     * @return true if the directory could be deleted.
     */
    public static boolean deleteDirectory(File dir, ArrayList<String> filesNotDeletedList) {

        // Only direct entries are recorded; a failure deep inside shows up as the direct
        // subdirectory holding it.
        boolean wasDeleted = true;

        if (dir.exists()) {

            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) wasDeleted = deleteDirectory(files[i]);
                else wasDeleted = files[i].delete();

                if (!wasDeleted) {
                    // put filename into ArrayList
                    filesNotDeletedList.add(files[i].getAbsolutePath());
                }
            }
        }

        return dir.delete();
    }

    /**
     * Deletes all contents (sub-directories and files) of the specified directory, but not the directory itself.
     *
     * @param dir
     *            the directory that will be cleared
     * @return <code>true</code> if the specified directory is empty afterwards;
     *         <code>false</code> otherwise.
     */
    public static boolean clearDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        File[] files = dir.listFiles();
        if (files != null) {
            deleteFiles(files);
        }

        // Emptiness is checked on disk, not from the delete results, which deleteFiles ignores.
        return dir.list().length == 0;
    }

    /**
     * Deletes the specified directory and all its contents.
     *
     * @param dir
     *            the directory that will be deleted
     * @return <code>true</code> if the specified directory and all its contents were deleted successfully;
     *         <code>false</code> otherwise.
     */
    public static boolean deleteDirectory(File dir) {

        if (dir.exists()) {

            File[] files = dir.listFiles();

            if (files != null) {
                deleteFiles(files);
            }
        }

        // A single false covers any child left behind, since a non-empty directory cannot be
        // deleted.
        return dir.delete();
    }

    /**
     * Deletes all the given files, including their subdirectories.
     *
     * @param files
     *            a list of files to delete
     * @return <code>true</code> if the all the given files were deleted successfully; <code>false</code> otherwise.
     */
    public static boolean deleteDirAndFiles(File[] files) {
        boolean res = true;
        for (File file : files) {

            if (file.isDirectory()) {
                // The right-hand side of &= is always evaluated, so every file is attempted even
                // after a failure.
                res &= deleteDirectory(file);
            } else {
                res &= file.delete();
            }
        }
        return res;
    }

    /**
     * Delete results are ignored; callers check emptiness or the parent's delete afterwards.
     */
    private static void deleteFiles(File[] files) {
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteDirectory(files[i]);
            } else {
                files[i].delete();
            }
        }
    }

    /**
     * Deletes all files and subdirectories under <i>dir</i>.
     * Doesn't delete the file <i>excludeInRoot</i>.
     *
     * @param dir
     *            Directory to clear
     * @param excludeInRoot
     *            File, which shouldn't be deleted. <b>The file has to be placed directly in the directory <i>dir</i>.</b>
     * @return boolean - true if ALL files could be deleted
     */
    public static boolean clearDirectory(File dir, File excludeInRoot) {

        int excludedCnt = 0;

        if (dir.exists()) {

            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {

                // Counts excluded entries found so the result can allow exactly that many
                // remaining entries. File.equals compares pathnames as given.
                if (files[i].equals(excludeInRoot)) excludedCnt++;
                else if (files[i].isDirectory()) deleteDirectory(files[i]);
                else files[i].delete();
            }
        }

        return dir.list().length == excludedCnt;
    }

    public static boolean clearDirectoryGeneric(File dir, File exclude) {

        boolean success = true;

        if (dir.exists()) {

            File files[] = dir.listFiles();

            for (int i = 0; i < files.length; i++) {

                // The exclude file is compared at every depth and left in place; a directory
                // holding it is kept because it stays non-empty.
                if (files[i].equals(exclude)) {
                    // we want to exclude this file
                } else if (files[i].isDirectory()) {
                    success &= clearDirectoryGeneric(files[i], exclude);

                    // delete dir if empty
                    if (files[i].list().length == 0) {
                        success &= files[i].delete();
                    }
                } else {
                    success &= files[i].delete();
                }
            }
        }

        return success;
    }

    /**
     * deletes all files and subdirectories under <i>dir</i>
     * without deleting the directory itself
     * deletes all files, that not contain the String <i>substring</i>
     *
     * @param dir
     *            a directory
     */
    public static boolean clearDirectory(File dir, final String substring) {

        boolean success = true;

        if (dir.exists()) {

            // Names containing substring are not listed and therefore kept, at every level; a
            // directory whose name contains it is kept with all its content. An empty substring is
            // contained in every name, so nothing is deleted.
            File[] files = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.contains(substring)) {
                        return false;
                    }
                    return true;
                }
            });

            for (int i = 0; i < files.length; i++) {
                boolean deleted = true;

                if (files[i].isDirectory()) {
                    deleted = clearDirectory(files[i], substring);
                    // The result of deleting the directory itself is not counted; the loop stops
                    // at the first failed deletion.
                    files[i].delete();
                } else {
                    deleted = files[i].delete();
                }

                if (!deleted) {
                    success = false;
                    break;
                }
            }
        }

        return success;
    }

    /**
     * lists all files and/or directories of the specified directory tree.
     *
     * @param directory
     *            a directory
     * @param recurse
     *            <code>true</code> if the directory tree should be processed recursively; <code>false</code> otherwise.
     * @param filter
     *            a {@link FilenameFilter filter} to apply while listing the files; may be <code>null</code> if all direcotries
     *            and files should be listed.
     * @return an array of the files and/or directories
     */
    public static File[] listFilesAsArray(File directory, boolean recurse, FilenameFilter filter) {
        Collection<File> files = listFiles(directory, recurse, filter);

        // The array is sized up front so toArray fills it in place.
        File[] arr = new File[files.size()];

        return files.toArray(arr);
    }

    /**
     * lists all files and/or directories of the specified directory tree.
     *
     * @param directory
     *            a directory
     * @param recurse
     *            <code>true</code> if the directory tree should be processed recursively; <code>false</code> otherwise.
     * @param filter
     *            a {@link FilenameFilter filter} to apply while listing the files; may be <code>null</code> if all direcotries
     *            and files should be listed.
     * @return a {@link Collection collection} of the Files and/or directories
     */
    public static Collection<File> listFiles(File directory, boolean recurse, FilenameFilter filter) {

        if (directory == null) {
            throw new IllegalArgumentException("directory must not be null");
        }

        if (!directory.exists()) {
            // The empty list is immutable, so callers must not add to the result for a missing
            // directory.
            return Collections.emptyList();
        }

        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("directory '" + directory + "' is not a directory");
        }

        Collection<File> files = new ArrayList<File>();

        File[] entries = directory.listFiles();
        for (File entry : entries) {

            // The filter only decides what is returned; recursion into directories happens whether
            // or not they were accepted.
            if (filter == null || filter.accept(directory, entry.getName())) {
                files.add(entry);
            }

            if (recurse && entry.isDirectory()) {

                boolean isSymLinkToParent = false;

                try {
                    // The entry is skipped when its canonical path is a prefix of the current
                    // directory's canonical path, which holds when it resolves to this directory
                    // or an ancestor; descending into such a link would never end. If
                    // canonicalization fails, the flag stays false and recursion goes ahead.
                    isSymLinkToParent = directory.getCanonicalPath().startsWith(entry.getCanonicalPath());
                } catch (IOException e) {
                    log.warning("Could not resolve canonical path: " + e.getMessage());
                }

                if (!isSymLinkToParent) {
                    files.addAll(listFiles(entry, recurse, filter));
                }
            }
        }

        return files;
    }

    /**
     * lists all files and/or directories of the specified directory tree.
     *
     * @param directory
     *            a directory
     * @param recurse
     *            <code>true</code> if the directory tree should be processed recursively; <code>false</code> otherwise.
     * @param filter
     *            a {@link FileFilter filter} to apply while listing the files; may be <code>null</code> if all direcotries
     *            and files should be listed.
     * @return a {@link List list} of the Files and/or directories
     */
    public static List<File> listFiles(File directory, boolean recurse, FileFilter filter) {

        if (directory == null) {
            throw new IllegalArgumentException("directory must not be null");
        }

        if (!directory.exists()) {
            // The empty list is immutable, so callers must not add to the result for a missing
            // directory.
            return Collections.emptyList();
        }

        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("directory '" + directory + "' is not a directory");
        }

        List<File> files = new ArrayList<File>();
        internalListFiles(directory, recurse, filter, files);
        return files;
    }

    private static void internalListFiles(File directory, boolean recurse, FileFilter filter, List<File> files) {
        File[] entries = directory.listFiles();
        for (File entry : entries) {

            // As above, the filter does not limit which directories are descended into.
            if (filter == null || filter.accept(entry)) {
                files.add(entry);
            }

            if (recurse && entry.isDirectory()) {
                internalListFiles(entry, recurse, filter, files);
            }
        }
    }

    /**
     * Calculates the size of a directory. You should expect that this method usually runs a very(!) long time,
     * depending on the File channel speed.
     *
     * @param directory
     * @return the sum of all file sizes of the directory
     */
    public static long calculateDirectorySize(File directory) {
        return calculateDirectorySize(directory, false);
    }

    /**
     * Calculates the size of a directory. You should expect that this method usually runs a very(!) long time,
     * depending on the File channel speed.
     *
     * @param directory
     * @param recursively
     *            States if the totalFileSize should contain all subdirectories or only the immediate parent
     *            directory.
     * @return the sum of all file sizes of the directory
     */
    public static long calculateDirectorySize(File directory, boolean recursively) {
        if (!directory.exists()) {
            // Write warning message every hour
            // (e.g. if more than hundred files/folders are concerned, it prevents very(!) long logs :-})
            managedLog(Level.WARNING, "Unable to calculate size of directory '" + directory.getAbsolutePath()
                    + ". Directory doesn't exist!");
            return 0;
        }

        if (!directory.isDirectory()) {
            // Write warning message every hour
            managedLog(Level.WARNING, "Unable to calculate size of directory. The specified File '"
                    + directory.getAbsolutePath() + "' is not a directory!");
            return 0;
        }

        // Get list of all files
        File[] files = directory.listFiles();
        if (files == null) {
            // Write warning message every hour
            managedLog(Level.WARNING, "Unable to calculate directory size of directory '" + directory.getAbsolutePath() + "'");
            return 0;
        }
        long size = 0;

        for (File file : files) {
            // With recursively false subdirectories add nothing; entries that are neither files
            // nor directories are ignored.
            if (recursively && file.isDirectory()) {
                size += calculateDirectorySize(file, true);
            }
            if (file.isFile()) {
                size += file.length();
            }
        }

        return size;
    }

    /**
     * At most once every <code>WARNING_INTERVAL</code> milliseconds the given <code>logMessage</code> will be added as
     * level <code>level</code> to the log.
     *
     * @param level
     * @param logMessage
     */
    private static void managedLog(Level level, String logMessage) {
        long now = System.currentTimeMillis();
        // One timestamp is shared by all messages, so a warning of a different kind inside the
        // hour is dropped as well. lastWarningTimestamp starts at 0, so the first call always
        // logs; the next one logs only after now + 3,600,000 ms.
        if (now > lastWarningTimestamp + WARNING_INTERVAL) {
            lastWarningTimestamp = now;
            log.log(level, logMessage + " This log will be suppressed for the next 60 minutes.");
        }
    }

    /**
     * Tests if the given filename starts with a dot or contains characters that are not allowed.
     *
     * @param filename
     *            The file name to check.
     * @return <code>True</code> if not allowed characters are contained in filename, otherwise <code>False</code> is
     *         returned.
     */
    public static boolean containsIllegalCharacters(String filename) {
        // A leading dot counts as illegal, which covers hidden names and "." and "..".
        if (filename.startsWith(FileTools.DOT)) {
            return true;
        }
        Matcher matcher = FILENAME_ILLEGAL_CHARACTER_PATTERN.matcher(filename);
        return matcher.find();
    }

    /**
     * Replaces invalid characters of the given <code>string</code> that is used as file/folder names or as part of
     * thereof.
     */
    public static String replaceInvalidFileNameCharacters(String string) {
        // Each illegal character becomes '-', e.g. "a/b:c" gives "a-b-c". A leading dot is left
        // unchanged, so the result can still fail containsIllegalCharacters.
        return string.replaceAll(FORMAT_STRING_ILLEGAL_CHARACTER_SEQUENCE_REGEXP, "-");
    }

    /**
     * returns the canonical absolute file of file.
     * Any {@link IOException catched} during {@link File#getCanonicalFile()} will be logged (with stacktrace).
     *
     * @param file
     * @return the canonical absolute file
     */
    public static File getCanonicalAbsoluteFile(File file) {
        // null is passed through unchanged.
        if (file == null) return file;
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            // On failure the absolute but non-canonical path is returned.
            log.log(Level.WARNING, "Unable to canonicalize " + file, e);
        }
        return file.getAbsoluteFile();
    }

    public static File unzipToTempFile(ZipFile source, String fileNamePrefix,
            TemporaryFileManager fileManager) throws IOException {
        // The temp file is obtained from fileManager before extracting; its lifetime is managed
        // there.
        File tempFile = fileManager.startUsingTmpFile(fileNamePrefix, ".tmp");

        OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(tempFile));
        try {
            // extractZipFileContents closes source, so the caller's ZipFile is unusable
            // afterwards.
            extractZipFileContents(source, fileStream);
            return tempFile;
        } finally {
            fileStream.close();
        }
    }

    /**
     * Enumeration with supported {@link CopyOption}s for the {@link CopyFileVisitor}.
     */
    public enum FileCopyOptions implements CopyOption {
        /**
         * Copied file will be ignored if target file exists. Cannot be combined with {@link StandardCopyOption#REPLACE_EXISTING}.
         */
        IGNORE_EXISTING
    }

    /**
     * Enumeration with supported {@link CopyOption}s for the {@link CopyFileVisitor} regarding the handling of symbolic links.
     */
    public enum SymlinkCopyOptions implements CopyOption {
        /**
         * Symbolic links will not be copied.
         */
        IGNORE_SYMLINK_FOLDER
    }

    /**
     * Recursively copies a directory including all containing directories and files.
     *
     * @param from
     *                      Origin path
     * @param to
     *                      Target path
     * @param copyOptions
     *                      Additional options for the copy procedure, like overwriting existing files etc.
     * @throws IOException
     *                     If anything goes wrong during copying the directory
     */
    public static void copyDirectory(Path from, Path to, CopyOption... copyOptions) throws IOException {
        // A non-directory source is reported with IllegalArgumentException rather than
        // IOException.
        if (!Files.isDirectory(from)) {
            throw new IllegalArgumentException(String.format("The path '%s' is not a directory", from.toAbsolutePath().toString()));
        }
        Files.walkFileTree(from, new CopyFileVisitor(to, copyOptions));
    }

    /**
     * The visitor will visit all directories and files to copy them to a new location.
     */
    private static class CopyFileVisitor extends SimpleFileVisitor<Path> {

        private final Path targetPath;
        private final CopyOption[] copyOptions;
        private final boolean ignoreSymlinkDir;
        private final boolean ignoreExistingFiles;

        private Path rootDir = null;

        /**
         * Constructs a new CopyFileVisitor with the given arguments.
         *
         * @param targetPath
         *                      Target path to copy files to
         * @param copyOptions
         *                      Additional options for the copy procedure, like overwriting existing files etc.
         */
        private CopyFileVisitor(Path targetPath, CopyOption... copyOptions) {
            this.targetPath = targetPath;

            ArrayList<CopyOption> copyOptionsList = new ArrayList<>(Arrays.asList(copyOptions));
            // List.remove returns whether the option was present. The custom options are stripped
            // here so Files.copy only receives options it understands.
            ignoreSymlinkDir = copyOptionsList.remove(SymlinkCopyOptions.IGNORE_SYMLINK_FOLDER);
            ignoreExistingFiles = copyOptionsList.remove(FileCopyOptions.IGNORE_EXISTING);
            // Skipping and overwriting existing targets contradict each other, so the combination
            // is rejected before any file is touched.
            if (ignoreExistingFiles && copyOptionsList.contains(StandardCopyOption.REPLACE_EXISTING)) {
                throw new IllegalArgumentException(String.format("The copy options '%s' and '%s' are mutual exclusive", FileCopyOptions.IGNORE_EXISTING,
                        StandardCopyOption.REPLACE_EXISTING));
            }
            this.copyOptions = copyOptionsList.toArray(new CopyOption[copyOptionsList.size()]);
        }

        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
            // walkFileTree visits the start directory before anything else, so the first call
            // fixes rootDir and every later path is relativized against it. The field is never
            // reset, so a visitor instance serves one walk only.
            if (rootDir == null) {
                if (debug.getValue()) {
                    log.info(String.format("Setting root directory to '%s'", dir.toAbsolutePath()));
                }
                rootDir = dir;
            }
            // createDirectories does not fail on existing directories, so copying into an existing
            // tree merges into it.
            Files.createDirectories(targetPath.resolve(rootDir.relativize(dir)));
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            // Without FOLLOW_LINKS the walk does not descend into links; links to directories are
            // reported here like files, so with the option set every symbolic link is skipped, not
            // only links to folders.
            if (Files.isSymbolicLink(file) && ignoreSymlinkDir) {
                return FileVisitResult.CONTINUE;
            }

            Path target = targetPath.resolve(rootDir.relativize(file));
            if (debug.getValue()) {
                log.info(String.format("Copying file '%s' to '%s', file", file.toAbsolutePath(), target.toAbsolutePath()));
            }
            // With IGNORE_EXISTING an existing regular file at the target is kept. Without it and
            // without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException for an
            // existing target.
            if (!ignoreExistingFiles || !Files.isRegularFile(target)) {
                Files.copy(file, target, copyOptions);
            }
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * Tries to create a file in the specified directory. On return the file will be deleted again!
     *
     * @param dir
     *            a directory
     * @return <code>true</code> if a temporary file could successfully be created within the specified directory;
     *         <code>false</code> otherwise.
     */
    public static boolean canCreateFileInDirectory(File dir) {
        // Invalid input is reported by exception, not by false, so false always means the create
        // attempt failed.
        if (dir == null) {
            throw new IllegalArgumentException("File must not be null");
        }

        if (!dir.exists()) {
            throw new IllegalArgumentException("File does not exist: " + dir.getAbsolutePath());
        }

        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("File must denote a directory: " + dir.getAbsolutePath());
        }

        File f = null;
        boolean result;
        try {
            f = File.createTempFile("temp", "", dir);
            result = f.exists();
        } catch (IOException e) {
            result = false;
        } finally {
            // The test file is removed in every case, so a successful check leaves nothing behind.
            if (f != null && f.exists()) {
                f.delete(); // delete temp file
            }
        }

        return result;
    }

    public static void validateDefaultTempFolderPermissions() {
        try {
            // Creates in java.io.tmpdir; a failure is only logged, nothing is thrown.
            File tempTestFile = File.createTempFile("tmpTest", "tmp");
            tempTestFile.delete();
        } catch (IOException e) {
            log.warning("System temp directory (specified in java.io.tmpdir) inaccessible: " + e.getMessage());
        }
    }

    /**
     * Tries to rename the File <code>file</code> to <code>newFile</code>. If the rename fails (due to e.g. duplicate file handles
     * or anti-virus software scans), a retry is performed after <code>waitTime</code> ms.
     *
     * @param file
     *            File to rename
     * @param newFile
     *            File to rename to
     * @param retries
     *            Number of retries
     * @param waitTime
     *            Time until the next retry, if the current retry was not successful
     * @return The success of the rename operation
     */
    public static boolean renameFile(File file, File newFile, int retries, int waitTime) {
    
        if (file == null || newFile == null) {
            return false;
        }
    
        // Wait times over 0x3E8 msec are too long.
        // Negative wait times are not allowed.
        if (waitTime > 0x3E8 || waitTime < 0 || retries < 0) {
            throw new IllegalArgumentException();
        }
    
        // The first attempt is made before any wait.
        boolean renamed = file.renameTo(newFile);
    
        while (!renamed && retries > 0) {
    
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
    
            renamed = file.renameTo(newFile);
            retries--;
        }
    
        return renamed;
    }

    /**
     * The current implementation uses a fixed threshold.
     *
     * @param directory
     *            Location on this specific block (e.g. /var,or C:\)
     * @return TRUE if less than <code>10MB</code> are free, otherwise FALSE
     */
    public static boolean isDiskSpaceLow(File directory) {

        // getFreeSpace returns 0 for a path that names no partition, e.g. a missing directory,
        // which then reports low space.
        long freeSpace = directory.getFreeSpace(); // byte
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        final long LIMIT = 10 * 1024 * 1024;

        return freeSpace < LIMIT;

    }

    /**
     * Checks whether a directory is empty.
     *
     * @param dir
     *                      The directory to check.
     * @return <code>false</code> if <code>dir</code> is null or has entries; <code>true</code> otherwise.
     * @see java.io.File#listFiles()
     */
    public static boolean isEmptyDir(File dir) {
    
        if (dir == null) {
            return false;
        }
    
        File[] files = dir.listFiles();
    
        // listFiles returns null for a missing path, a regular file or an I/O error, so all of
        // these count as empty.
        if (files == null || files.length == 0) {
            return true;
        }
        return false;
    }

}
