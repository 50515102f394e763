package com.dynatrace.diagnostics.cmd.migration.io;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupContext;
import com.dynatrace.diagnostics.cmd.migration.config.MigrationStrategy;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.converters.ContentConverter;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.entries.EntryMigrator;
import com.dynatrace.diagnostics.cmd.migration.entries.EntryMigrators;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;
import com.dynatrace.diagnostics.cmd.migration.util.DTFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

public class MigrationIOUtil implements Constants {

    /** All files/folders that require an xml editor for migration (and can hence not just be copied over). */
    private static final List<String> IGNORED_AT_INSTANCE_PREPARATION = Arrays.asList(
            DIRSEP + "plugins" + DIRSEP + "siteconfig.xml"
    );

    /**
     * Both folder constants end with DIRSEP, so file names can be appended to them directly.
     */
    private static final String PATH_CONF_PLUGINS = "conf" + DIRSEP + "plugins" + DIRSEP;
    private static final String PATH_CONF_SENSORS_PLUGINS = "conf" + DIRSEP + "sensors" + DIRSEP + "plugins" + DIRSEP;

    public static void backupAndMigrate(MigrationDataSource source, MigrationEntry sourceEnt,
            InstallTarget target, MigrationStrategy migrationStrategy, UserInstructions impl, boolean isNewInstance, ContentConverter converter) throws Exception {
        // The migrator is chosen from source, strategy and target; this method only builds and
        // runs it.
        EntryMigrator migrator = EntryMigrators.create(
                source, migrationStrategy, target, impl);

        migrator.run(sourceEnt, isNewInstance, converter);
    }    
    
    /**
     * Chops off the first two parts of the path, the result uses {@link PathUtil#toPlatformSlash}
     * @param zipEntry must not be null
     * @return never null
     */
    public static String getPathRelativeToDTHome(ZipEntry zipEntry) {
        String entryName = zipEntry.getName();

        // Strips the first two path segments, counting both '/' and '\' as separators. E.g.
        // "a/b/c/d.xml" becomes "c/d.xml" in platform separators, "a/b" becomes "b", and "a" stays
        // "a".
        int firstSlashIndex = PathUtil.indexOfAnySlash(entryName);
        if(firstSlashIndex > -1) { // domain and path exists

            String relativePath = entryName.substring(firstSlashIndex+1);

            int secondSlashIndex = PathUtil.indexOfAnySlash(relativePath);
            if(secondSlashIndex > -1) { // path exists
                relativePath = relativePath.substring(secondSlashIndex+1);
            }

            return PathUtil.toPlatformSlash(relativePath);
        } else {
            return PathUtil.toPlatformSlash(entryName);
        }
    }

    /**
     * Checks if the path relative to DT home equals that of a folder from the instance to install.
     * If yes, this migration entry is considered to be a <b>suspicious to be a user-added</b> default server folder (instance),
     * thus this method creates all the related plugin folders that are needed for every dynatrace server installation or migration:
     * <ul><li>/server/mybean/conf/plugins/</li>
     *     <li>/server/mybean/conf/sensors/plugins/</li>
     * </ul> <br>
     * Creates the Plugin folders as copies from the related plugin folders of the main instance to install
     *
     * @throws IOException when copying the plugin folders fails
     *
     * @param relPath as returned by {@link #getPathRelativeToDTHome(java.util.zip.ZipEntry)}
     */
    public static void prepareInstanceConfig(String relPath, InstallTarget target) throws IOException {

        // Paths outside any instance folder are a no-op.
        if(!DTFileHelper.isInstanceFile(relPath)) return; // not an instance folder

        String targetFolder = DTFileHelper.getInstanceFolderPathRelativeToDTHome(relPath);
        if(targetFolder == null || targetFolder.isEmpty())
            throw new IllegalArgumentException("Invalid target folder: " + targetFolder);

        // Server instances get both conf/plugins and conf/sensors/plugins; every other instance
        // type gets only conf/sensors/plugins.
        if(DTFileHelper.isServerInstanceFile(relPath)) {
            prepareInstanceConfigFolder(target, targetFolder + DIRSEP + PATH_CONF_PLUGINS);
        }
        prepareInstanceConfigFolder(target, targetFolder + DIRSEP + PATH_CONF_SENSORS_PLUGINS);
    }

    /**
     * Rebuilds the folder tree of an instance folder, ignoring files/folders which require an editor to migrate (<b>IGNORED_AT_INSTANCE_PREPARATION</b>)
     * <p>
     * <ol>
     *  <li>Retrieves the counterpart folder from the instance to install</li>
     *  <li>Copies the full files and folder tree from it to the other instance (creating needed folders) (being aware of ignored folders/files)</li>
     * </ol>
     *
     * @param instanceSubFolderRelativeToDTHome eg. "/server/mybean/conf/plugins/
     * @throws IllegalArgumentException when instanceSubFolderRelativeToDTHome is no valid instance folder
     */
    private static void prepareInstanceConfigFolder(InstallTarget target, String instanceSubFolderRelativeToDTHome) throws IOException {

        if(!DTFileHelper.isInstanceFile(instanceSubFolderRelativeToDTHome))
            throw new IllegalArgumentException("An actual instance folder is required to prepare it, but found: " + instanceSubFolderRelativeToDTHome);

        // Maps the folder of the migrated instance onto the same folder of the main instance in
        // the target install.
        String pathMainInstanceCounterPart = DTFileHelper.getPathOfMainInstanceCounterpart(instanceSubFolderRelativeToDTHome);

        File fileMainInstanceCounterPart = new File(target.getDirectory(), pathMainInstanceCounterPart);
        // A missing counterpart is not an error; nothing is copied.
        if(!fileMainInstanceCounterPart.isDirectory()) return; // there's no main instance counterpart to the instance to migrate

        String[] mainInstFileList = fileMainInstanceCounterPart.list();
        if(mainInstFileList == null) throw new IOException("Failed to access main instance files: " + fileMainInstanceCounterPart);

        // Each top-level entry is copied recursively. The destination argument ends with DIRSEP,
        // so names can be appended to it.
        for(String fileToCopy : mainInstFileList) {
            prepareInstanceConfigFolderRec(target, pathMainInstanceCounterPart, fileToCopy, instanceSubFolderRelativeToDTHome);
        }

    }

    /**
     * @param pathMainInstanceCounterPart must end with '/' (do not call with folder itself) eg. /dynatrace-[version]/server/mybean/
     * @param filenameToCopy full filename relative to pathMainInstanceCounterPart, eg. WEB-INF or test.xml. May point to a folder
     * @throws CommandExecutionException When sourcefile is a directory and listing its content fails
     */
    private static void prepareInstanceConfigFolderRec(InstallTarget target, String pathMainInstanceCounterPart, String filenameToCopy, String instanceSubFolderRelativeToDTHome) throws IOException {

        // Plain concatenation: pathMainInstanceCounterPart must already end with a separator,
        // which the recursive call below provides for subfolders.
        File fileToCopy = new File(target.getDirectory(), pathMainInstanceCounterPart+filenameToCopy);

        // Checked before recursing, so an ignored folder skips its whole subtree.
        if(isToBeIgnoredAtInstancePreparation(fileToCopy)) return;
        
        // Mirrors the source name under the instance folder, e.g. "x.xml" below the main instance
        // lands at instanceSubFolderRelativeToDTHome + "x.xml".
        String filenameInstance = instanceSubFolderRelativeToDTHome + filenameToCopy;

        // Directories are walked and regular files copied; anything else matches neither branch
        // and is left alone.
        if(fileToCopy.isDirectory()) {

            String[] copyFileList = fileToCopy.list();
            if(copyFileList == null) throw new CommandExecutionException("Failed to list directory: " +  fileToCopy);

            for(String file : copyFileList) {
                // Both paths get a trailing DIRSEP so the next level can append its file name.
                prepareInstanceConfigFolderRec(target, pathMainInstanceCounterPart + filenameToCopy + DIRSEP, file, filenameInstance + DIRSEP); // recursion

            } // for

        } else if(fileToCopy.isFile()) {


            //
            // backup it if already exists
            //
            target.getBackup().backupMoveIfExists(filenameInstance, BackupContext.COPYOFDEFAULINSTANCE);


            //
            // copy the file itself
            //
            File copyTargetFile = new File(target.getDirectory(), filenameInstance);
            // The destination tree may not exist yet in the target. mkdirs does nothing when it
            // already does.
            copyTargetFile.getParentFile().mkdirs(); // ensure all parent folders exist


            // Copied byte for byte. Any existing destination was moved to backup above before this
            // write.
            FileInputStream is = new FileInputStream(fileToCopy.getAbsolutePath());
            try {
                FileOutputStream os = new FileOutputStream(copyTargetFile.getAbsolutePath());

                try {
                    IOUtils.copy(is, os);

                } finally { // otherwise leak
                    os.close();
                }
            } finally {
                is.close();
            }

        }
    }

    /**
     * True for paths that must not be copied: nonexistent files, and anything whose canonical path
     * contains an entry of IGNORED_AT_INSTANCE_PREPARATION.
     */
    private static boolean isToBeIgnoredAtInstancePreparation(File fileToMigrate) throws IOException {
        if(! fileToMigrate.exists()) return true; // that might happen when symlinks exist, that got broken by the unpack procedure

        // The canonical path resolves symlinks and "..", so the substring match applies to the
        // real location.
        String canPath = fileToMigrate.getCanonicalPath();

        for(String subPath : IGNORED_AT_INSTANCE_PREPARATION) {

            if(canPath.contains(subPath)) {
                return true;
            }
        }
        return false;
    }
}
