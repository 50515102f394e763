/*
 * Maps each cache file of a memory dump directory to a fixed file name and groups those files by
 * the processing step that creates or rewrites them. The getters here each build a File from the
 * directory plus one name constant. The three list methods call these getters to return fresh
 * lists of paths, which may or may not exist yet. The remaining constants give the header magic
 * value, the format version and the raw-state byte codes.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpFileAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MemoryDumpFileAccess extends ResourceDumpFileAccess {
	
	/**
	 * Only deleteFile uses this logger, to report deletions that fail.
	 */
	private static Logger LOGGER = Logger.getLogger(MemoryDumpFileAccess.class.getName());
	
	/**
	 * Main file
	 */
	public static final String MEMORY_DUMP_FILE_MAIN = "main.dtm";
	/**
	 * Classes file
	 */
	public static final String MEMORY_DUMP_FILE_CLASSES = "classes.dtm";
	/**
	 * Index file
	 */
	public static final String MEMORY_DUMP_FILE_INDEX = "index.idx";	
	/**
	 * Objects file
	 */
	public static final String MEMORY_DUMP_FILE_OBJECTS = "objects.dtm";
	/**
	 * Linked list file for instances
	 */
	public static final String MEMORY_DUMP_FILE_LINKED_LIST_INSTANCE = "instances.lst";
	/**
	 * Linked list file for referrer data
	 */
	public static final String MEMORY_DUMP_FILE_LINKED_LIST_REFERRRER = "referrer.lst";
	/**
	 * Linked list file for referee data
	 */
	public static final String MEMORY_DUMP_FILE_LINKED_LIST_REFEREE = "referee.lst";
	/**
	 * Inheritance map file
	 */
	public static final String MEMORY_DUMP_FILE_IHERITANCE_MAP = "imap.dtm";
	/**
	 * Root set objects (pre-optimized) file
	 */
	public static final String MEMORY_DUMP_FILE_ROOTS = "roots.lst";
	/**
	 * Dominated IDs file
	 */
	public static final String MEMORY_DUMP_FILE_DOMINATED_IDS = "dominated.lst";
	/**
	 * Fields file
	 */
	public static final String MEMORY_DUMP_FILE_FIELDS = "fields.lst";
	/**
	 * Field values index file
	 */
	public static final String MEMORY_DUMP_FILE_VALUE_IDX = "valueIdx.idx";
	/**
	 * Field values file
	 */
	public static final String MEMORY_DUMP_FILE_VALUES = "values.dat";
	/**
	 * DFS Referee Index
	 */
	public static final String MEMORY_DUMP_DFS_REFEREE_INDEX = "dfsReferee.idx";
	/**
	 * DFS Referee File
	 */
	public static final String MEMORY_DUMP_DFS_REFEREE = "dfsReferee.lst";
	/**
	 * Topological Referrer Index
	 */
	public static final String MEMORY_DUMP_DOM_REFERRER_INDEX = "domReferrer.idx";
	/**
	 * Topological Referrer File
	 */
	public static final String MEMORY_DUMP_DOM_REFERRER = "domReferrer.lst";
	/**
	 * Duplicately used strings File
	 */
	public static final String MEMORY_DUMP_DUPLICATE_STRINGS = "duplicateStrings.lst";
	/**
	 * Duplicately used strings ID File
	 */
	public static final String MEMORY_DUMP_DUPLICATE_STRINGS_IDS = "duplicateStringIds.lst";
	/**
	 * Memory dump file access mode.
	 * By design using read-write access.
	 */
	public static final String MEMORY_DUMP_FILE_ACCESSMODE = "rw";

	
	// memory dump format type
	public static final int MEMORY_DUMP_MAGIC_HEADER = 0x01122DAF;
	// memory dump format version
	public static final int MEMORY_DUMP_VERSION_MAJOR = 1;
	/**
	 * Together with the major value above, this gives format version 1.0.
	 */
	public static final int MEMORY_DUMP_VERSION_MINOR = 0;
	// raw state of a memory dump
	public static final byte MEMDUMP_RAWSTATE_RAW = 0x00;
	/**
	 * The raw-state codes are compared as plain bytes; 0X02 with an uppercase X is the same
	 * literal as 0x02.
	 */
	public static final byte MEMDUMP_RAWSTATE_OPTIMIZED = 0x01;
	public static final byte MEMDUMP_RAWSTATE_RAW_CONVERTED = 0X02;
	
	
	/**
	 * Builds a new list on each call, so callers may change it freely. It holds sixteen paths:
	 * classes, index, objects, the three linked lists, fields, both value files, roots, both DFS
	 * referee files, both dominator referrer files and both duplicate-string files. dominated.lst
	 * is not among them; it belongs to the dominator group.
	 */
	public static List<File> getFilesAddedWhileOptimization(File directory){
		List<File> files = new ArrayList<File>();
		files.add(getClassesFile(directory));
		files.add(getIndexFile(directory));
		files.add(getObjectsFile(directory));
		files.add(getLinkedListReferrerFile(directory));
		files.add(getLinkedListRefereeFile(directory));
		files.add(getLinkedListInstanceFile(directory));
		files.add(getFieldsFile(directory));
		files.add(getValuesIndexFile(directory));
		files.add(getFieldValuesFile(directory));
		files.add(getRootsFile(directory));
		files.add(getDFSRefereeIndexFile(directory));
		files.add(getDFSRefereeFile(directory));
		files.add(getDOMReferrerIndexFile(directory));
		files.add(getDOMReferrerFile(directory));
		files.add(getDuplicateStringsFile(directory));
		files.add(getDuplicateStringsIDFile(directory));
		return files;
	}
	
	/**
	 * @param directory of MemDump cache
	 * @return list of files, which may change during optimization
	 */
	public static List<File> getFilesAddedOrChangedWhileOptimization(File directory) {
		// Starts from the sixteen added files and appends main, string and inheritance-map files,
		// for nineteen entries in all.
		List<File> files = new ArrayList<File>();
		files.addAll(getFilesAddedWhileOptimization(directory));
		files.add(getMainFile(directory));
		files.add(getStringFile(directory));
		files.add(getIMapFile(directory));
		return files;
	}
	
	/**
	 * Matches the dominator step in DominatorTreeWriter, which rewrites class and object records
	 * and writes dominated.lst. The main file is listed here as well.
	 */
	public static List<File> getFilesAddedOrChangedWhileDominators(File directory) {
		List<File> files = new ArrayList<File>();
		files.add(getMainFile(directory));
		files.add(getClassesFile(directory));
		files.add(getObjectsFile(directory));
		files.add(getLinkedListDominatedFile(directory));
		return files;
	}
	
	/**
	 * new File does no I/O, so this and the other getters succeed even when the file is absent.
	 */
	public static File getClassesFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_CLASSES);
	}
	
	public static File getIndexFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_INDEX);
	}
	
	public static File getObjectsFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_OBJECTS);
	}
	
	/**
	 * A failed delete, including a file that does not exist, is only logged as a warning with the
	 * bare file name and is not reported to the caller.
	 */
	public static void deleteFile(File file){
		if (!file.delete()){
			LOGGER.log(Level.WARNING, "Unable to delete file: " + file.getName());
		}
	}
	
	/**
	 * The referrer and referee list files are both in the optimization group.
	 */
	public static File getLinkedListReferrerFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_LINKED_LIST_REFERRRER);
	}
	
	public static File getLinkedListRefereeFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_LINKED_LIST_REFEREE);
	}
	
	public static File getLinkedListInstanceFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_LINKED_LIST_INSTANCE);
	}
	
	public static File getRootsFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_ROOTS);
	}
	
	/**
	 * The inheritance map is not in the added group; it appears only in the added-or-changed
	 * group.
	 */
	public static File getIMapFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_IHERITANCE_MAP);
	}
	
	/**
	 * DominatorTreeWriter opens its linked-list writer on this path, using the updater's
	 * directory.
	 */
	public static File getLinkedListDominatedFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_DOMINATED_IDS);
	}
	
	public static File getFieldsFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_FIELDS);
	}
	
	public static File getValuesIndexFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_VALUE_IDX);
	}
	
	public static File getFieldValuesFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_FILE_VALUES);
	}
	
	/**
	 * The DFS referee data comes as an index file plus a list file; both are listed as added by
	 * optimization.
	 */
	public static File getDFSRefereeIndexFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_DFS_REFEREE_INDEX);
	}

	public static File getDFSRefereeFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_DFS_REFEREE);
	}
	
	/**
	 * Like the DFS pair, the dominator referrer data is an index file plus a list file, and both
	 * are in the optimization group.
	 */
	public static File getDOMReferrerIndexFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_DOM_REFERRER_INDEX);
	}

	public static File getDOMReferrerFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_DOM_REFERRER);
	}
	
	/**
	 * The strings file and the ID file below are the last two entries of the optimization group.
	 */
	public static File getDuplicateStringsFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_DUPLICATE_STRINGS);
	}
	
	public static File getDuplicateStringsIDFile(File directory)
	{
		return new File(directory, MEMORY_DUMP_DUPLICATE_STRINGS_IDS);
	}
	
}
