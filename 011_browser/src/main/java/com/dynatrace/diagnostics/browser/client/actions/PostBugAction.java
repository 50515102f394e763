/*
 * Gathers recent client log files, agent log files and agent crash dumps into a zip, then opens
 * the bug URL in a workbench browser with the zip's canonical path as the file query parameter.
 * zipLogFiles copies the files into a timestamped subfolder of reports under the config directory,
 * zips that folder flat beside it, and removes the copies and the folder as it goes. A single
 * instance is created lazily through getInstance, and any exception during run ends in
 * DialogCenter.openException.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;
import com.dynatrace.diagnostics.browser.util.FileUtil;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

public class PostBugAction extends AbstractAction {

	/**
	 * Resolved against the config directory, not against the working directory.
	 */
	private static final String DIR_ZIP = "./reports";
	private static final String DIR_REPORT_PREFIX = "dtbd_report_";
	/**
	 * Gives a 14-digit stamp from year down to second, so report names differ only when they are
	 * made in different seconds.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	private static final String LOGIFLE_SUFFIX = ".log";
	private static final String CRASHDUMP_SUFFIX = ".dmp";
	/**
	 * The cap applies to each kind in each source folder: up to 10 logs per folder and up to 10
	 * dumps per agent folder.
	 */
	private static final int LOG_FILE_COUNT = 10;
	
	private FilenameFilter logfileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(LOGIFLE_SUFFIX);
		}
	};
	
	private FilenameFilter crashdumpFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(CRASHDUMP_SUFFIX);
		}
	};
	
	/**
	 * Orders newest first, because a later lastModified compares as smaller; after sorting,
	 * files[0] is the most recent, and the cap keeps the newest files.
	 */
	private Comparator<File> fileComparator = new Comparator<File>() {
		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() < file2.lastModified()) {
				return 1;
			}
			if (file1.lastModified() > file2.lastModified()) {
				return -1;
			}
			return 0;
		}
	};
	
	private static IAction action;

	public static IAction getInstance() {
		if (action == null) {
			action = new PostBugAction();
		}
		return action;
	}

	private PostBugAction() {
		super(MessageConstants.ACTION_POST_BUG_TEXT, ImageManager.getReference("toolbar/reportBug_32.png"));
		setToolTipText(MessageConstants.ACTION_POST_BUG_TOOLTIP);
	}

	@Override
	public void run() {
		try {
			String zip = zipLogFiles();
			// The query value is the path returned by zipLogFiles.
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(MessageConstants.URL_BUG+"?file=" + zip));
		}
		catch (Exception e) {
			DialogCenter.openException("Preparing the error report caused an exception:", e);
		}
	}
	
	private String zipLogFiles() throws IOException {
		File reportDir = new File(ConfigUtil.getConfigDirectory(), DIR_ZIP);
		// mkdir creates only the reports folder itself, so the config directory must already
		// exist.
		if (!reportDir.exists()) reportDir.mkdir();
		File subDir = new File(reportDir, DIR_REPORT_PREFIX + DATE_FORMAT.format(new Date()));
		subDir.mkdir();
		
		// The client log folder is not checked for existence; copyLogFiles copies nothing when
		// listFiles returns null.
		copyLogFiles(ClientConfigManager.getInstance().getClientConfig().getDirectoryLog(), subDir.getAbsolutePath());
		Set<File> agentLogDirs = BrowserDiagnostics.SERVER.getAgentLogDirs();
		for (File agentLogDir : agentLogDirs) {
			// Agent folders that are null or missing are skipped for both logs and dumps.
			if (agentLogDir != null && agentLogDir.exists()) {
				copyLogFiles(agentLogDir, subDir.getAbsolutePath());
			}
			if (agentLogDir != null && agentLogDir.exists()) {
				copyCrashDumps(agentLogDir, subDir.getAbsolutePath());
			}
		}
		
		// The zip sits next to the subfolder and takes its name, for example
		// dtbd_report_<stamp>.zip.
		File zipFile = new File(reportDir, subDir.getName() + ".zip");
		
		FileOutputStream fos = new FileOutputStream(zipFile);
		byte[] buffer = new byte[1024 * 10];
		ZipOutputStream zin = new ZipOutputStream(fos);
		boolean complete = false;
		try {
			// Entries use only the bare file name, so the archive has no folders in it.
			for (File file : subDir.listFiles()) {
				zin.putNextEntry(new ZipEntry(file.getName()));
				
				FileInputStream fis = new FileInputStream(file);
				try {
					int length;
					
					// read returns -1 at end of file, which ends the loop.
					while ((length = fis.read(buffer)) > 0) {
						zin.write(buffer, 0, length);
					}
				} finally {
					fis.close();
				}
				zin.closeEntry();
				// Each copy is deleted once zipped, because File.delete removes a directory only
				// when it is empty.
				file.delete();
			}
			subDir.delete();
			complete = true;
		} finally {
			try {
				zin.close();
			} finally {
				fos.close();
				if (!complete) {
					zipFile.delete();
				}
			}
		}
		
		// The canonical path resolves the "./" in the reports folder name.
		return zipFile.getCanonicalPath();
	}
	
	/**
	 * Copies the newest LOG_FILE_COUNT ".log" files from srcDir into destFolder; listFiles returns
	 * null when srcDir is not a readable directory, and then nothing is copied.
	 */
	private void copyLogFiles(File srcDir, String destFolder) throws IOException {
		File[] files = srcDir.listFiles(logfileFilter);
		if (files != null) {
			Arrays.sort(files, fileComparator);
			for (int i = 0; i < files.length && i < LOG_FILE_COUNT; i++) {				
				FileUtil.copy(files[i], destFolder, true);
			}
		}
	}
	
	/**
	 * Same as copyLogFiles, but for ".dmp" crash dumps.
	 */
	private void copyCrashDumps(File srcDir, String destFolder) throws IOException {
		File[] files = srcDir.listFiles(crashdumpFilter);
		if (files != null) {
			Arrays.sort(files, fileComparator);
			for (int i = 0; i < files.length && i < LOG_FILE_COUNT; i++) {				
				FileUtil.copy(files[i], destFolder, true);
			}
		}
	}

}
