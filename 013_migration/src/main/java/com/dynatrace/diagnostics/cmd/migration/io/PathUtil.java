package com.dynatrace.diagnostics.cmd.migration.io;

import com.dynatrace.diagnostics.cmd.migration.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PathUtil {

    /**
     * Returns the earlier of the first '/' and the first '\', or -1 when neither occurs; e.g.
     * "a\b/c" gives 1.
     */
    public static int indexOfAnySlash(String path) {
        int idxSlash     = path.indexOf('/');
        int idxBackslash = path.indexOf('\\');

        if(idxSlash == -1) {
            return idxBackslash;
        } else if(idxBackslash == -1) {
            return idxSlash;
        } else {
            return Math.min(idxSlash, idxBackslash);
        }
    }


    /** @throws IllegalArgumentException if no slash or backslash found */
    public static int indexOfAnySlashEx(String path) throws IllegalArgumentException {
        int result = indexOfAnySlash(path);
        if(result == -1)
            throw new IllegalArgumentException("Couldn't find any slash in path=" + path);

        return result;
    }

    /** replaces all forward and backward slashes with {@link Constants#DIRSEP} <br>
     * may return the input path
     * @throws NullPointerException if input is null
     */
    public static String toPlatformSlash(String path) {
        // Only the first character of DIRSEP is used as the separator.
        char platformSlash = Constants.DIRSEP.charAt(0);
        String result = path.replace('/', platformSlash);
        return result.replace('\\', platformSlash);
    }

    /**
     * Probes the file system by creating a temp file with a '?' suffix. The result is either empty
     * or exactly {'?'}.
     */
    public static Set<Character> getInvalidFilenameChars() {

        boolean questionMarkSupported = true;

        try {
            File.createTempFile("123", "?").delete(); // probe whether '?' is allowed in file names
        } catch(IOException ioe) {
            questionMarkSupported = false;
        }

        if(questionMarkSupported) {
            return Collections.emptySet();
        } else {
            HashSet<Character> unsupporteds = new HashSet<>();
            unsupporteds.add('?');
            return unsupporteds;
        }
    }

    /** checks the name for characters the file system does not support */
    public static boolean isInvalidFilename(String name) {
        // The probe runs again on every call, so each check creates a temp file.
        for(Character invalidChar : getInvalidFilenameChars()) {
            int index = name.indexOf(invalidChar.charValue());
            if(index != -1)
                return true;
        }
        return false;
    }
}
