/*
 * Builds a plugin project into a jar as a background job, reporting text through a FeedbackWriter
 * and steps through ProgressInfoInterface. execute loads and cleans the project, then asks the
 * server for the install state of each required bundle with the version cleared. When the server
 * reports versions, every bundle must be installed and resolved there, and the server's version is
 * adopted. Bundle jars are then gathered from the client temp "plugins" directory, and any missing
 * ones are downloaded from the server into that directory. The project is compiled against the
 * gathered jars and jarred, and the feedback ends with "SUCCESS" or an "ERRORS" section.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.pde.PluginManifest;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import org.osgi.framework.Version;

/**
 * Performs the compilation of a plugin -> bundle-build
 * 
 */
public class AsyncBuildPluginJob extends AsyncCallJob<Boolean> {
	/**
	 * Set in the constructor and cleared to null by cleanUp, so the job's methods must not run
	 * after cleanup.
	 */
	private ServerCommunicationManager serverCommunicationManager;
	private PluginProject project;
	private ExceptionHandlerInterface requestBundleExceptionHandler;
	private ExceptionHandlerInterface saveBundleExceptionHandler;
	private FeedbackWriter feedbackWriter;
	private ProgressInfoInterface progressInfo;
	/**
	 * Shared by execute and indicateMissingBundleError; maxProgress is one step per required
	 * bundle plus one for compilation.
	 */
	private int currentProgress = 0;
	private int maxProgress = 0;

	/**
	 * Build bundle against local bundles in workspace or retrieved
	 * from server
	 * 
	 * @param serverCommunicationManager
	 * @param callListener
	 * @param runnableInBackground
	 * @param project
	 * @param feedbackWriter
	 * @param requestBundleExceptionHandler
	 * @param saveBundleExceptionHandler
	 * @param progressInfo
	 */
	public AsyncBuildPluginJob(ServerCommunicationManager serverCommunicationManager, CallListener<Boolean> callListener,
			boolean runnableInBackground, PluginProject project, FeedbackWriter feedbackWriter,
			ExceptionHandlerInterface requestBundleExceptionHandler, ExceptionHandlerInterface saveBundleExceptionHandler,
			ProgressInfoInterface progressInfo) {
		super("Build Bundle", TextUtils.merge("Build bundle {0} plugin with sources from {1}",
				new Object[] { project.getSourceBundleName(), project.getBaseDir().getAbsolutePath().toString() }),
				callListener, runnableInBackground);

		this.requestBundleExceptionHandler = requestBundleExceptionHandler;
		this.saveBundleExceptionHandler = saveBundleExceptionHandler;
		this.project = project;
		this.progressInfo = progressInfo;
		this.feedbackWriter = feedbackWriter;
		this.serverCommunicationManager = serverCommunicationManager;
	}

	/**
	 * Drops the references to the project, handlers and writers, then lets the superclass finish
	 * its own cleanup.
	 */
	@Override
	protected void cleanUp() {
		this.requestBundleExceptionHandler = null;
		this.saveBundleExceptionHandler = null;
		this.project = null;
		this.progressInfo = null;
		this.feedbackWriter = null;
		this.serverCommunicationManager = null;

		super.cleanUp();
	}

	@Override
	protected Boolean execute() {
		// Downloaded bundles are kept in this directory, so a later build finds them locally
		// instead of requesting them again.
		File clientTemp = Client.getClientConfig().getDirectoryTemp();
		File bundleDir = new File(clientTemp, "plugins"); //$NON-NLS-1$

		if (!bundleDir.exists()) {
			bundleDir.mkdirs();
		}

		DiagnosticCollector<JavaFileObject> diagnostic = new DiagnosticCollector<JavaFileObject>();

		boolean errors = false;

		try {
			feedbackWriter.append("Preparing project directory..."); //$NON-NLS-1$
			feedbackWriter.write("\r\n"); //$NON-NLS-1$
			feedbackWriter.flush();

			project.load();
			project.clean();

			feedbackWriter.append("Done."); //$NON-NLS-1$
			feedbackWriter.write("\r\n"); //$NON-NLS-1$
			feedbackWriter.flush();

			// The bundles the build must resolve; later steps remove each bundle from the list
			// once a jar for it is found.
			Collection<BundleDesc> requiredBundles = project.getPluginManifest()
					.getRequiredBundles();

			//query the server for the required bundles regardless of their version
			Collection<BundleDesc> requiredBundlesWithoutVersion = new ArrayList<BundleDesc>(requiredBundles.size());
			// The empty version lets the server report whichever version of each bundle it has,
			// rather than only an exact match.
			for (BundleDesc requiredBundle : requiredBundles) {
				BundleDesc requiredBundleWithoutVersion = new BundleDesc(requiredBundle.getURL(), requiredBundle.getName(), Version.emptyVersion, requiredBundle.getTimestamp());
				requiredBundlesWithoutVersion.add(requiredBundleWithoutVersion);
			}
			
			//If no install state carries a version we assume it is an out dated server without the required functionality
			boolean haveServerVersionInfo = false;
			
			List<BundleInstallState> serverBundleInstallStates = serverCommunicationManager.getSpecificBundleInstallState(
					requiredBundlesWithoutVersion.toArray(new BundleDesc[requiredBundlesWithoutVersion.size()]),
					requestBundleExceptionHandler);
			// If the answer is null or every state has the empty version, the manifest versions
			// stay in place. The local lookup then picks the newest jar per name instead of an
			// exact version.
			if(serverBundleInstallStates != null) {
				for (BundleInstallState bundleInstallState : serverBundleInstallStates) {
					if(!bundleInstallState.getVersion().equals(Version.emptyVersion)) {
						haveServerVersionInfo = true;
					}
				}					
			}
			
			if(serverBundleInstallStates != null && haveServerVersionInfo) {
				//find map for installed and resolved server bundles
				Map<String, BundleInstallState> installStateByBundleName = new HashMap<String, BundleInstallState>(serverBundleInstallStates.size());
				
				// Only bundles both installed and resolved count as present. Bundles are matched
				// by name, so a required bundle whose installed copy is unresolved is reported
				// missing.
				for (BundleInstallState bundleInstallState : serverBundleInstallStates) {
					if(bundleInstallState.isInstalled() && bundleInstallState.isResolved() ) {
						installStateByBundleName.put(bundleInstallState.getName(), bundleInstallState);
					}
				}				
								
				//check if all requested bundles were found on server
				Collection<BundleDesc> bundlesMissingOnServer = new ArrayList<BundleDesc>();
				bundlesMissingOnServer.addAll(requiredBundles);
				Iterator<BundleDesc> iterator = bundlesMissingOnServer.iterator();
				while (iterator.hasNext()) {
					BundleDesc bundleCandidate = iterator.next();
					
					BundleInstallState bundleInstallState = installStateByBundleName.get(bundleCandidate.getName());
					if(bundleInstallState != null) {
						iterator.remove();
					}					
				}
				
				// Any missing bundle stops the build before download or compilation, with the
				// project status set to compilation failed.
				if(bundlesMissingOnServer.size() > 0) {
					//if not tell the user he should install missing bundles...
					indicateMissingBundleError(bundlesMissingOnServer);
					return false;
				} else {
					//if yes replace the bundles with correct version from server					
					Collection<BundleDesc> requiredBundlesCorrectVersion = new ArrayList<BundleDesc>();
					// Every name is in the map here because the missing check passed, so the
					// lookup cannot return null.
					for (BundleDesc requiredBundle : requiredBundles) {
						BundleInstallState bundleInstallState = installStateByBundleName.get(requiredBundle.getName());
						BundleDesc requiredBundleWithCorrectVersion = new BundleDesc(requiredBundle.getURL(), requiredBundle.getName(), bundleInstallState.getVersion(), requiredBundle.getTimestamp());
						requiredBundlesCorrectVersion.add(requiredBundleWithCorrectVersion);
					}
					requiredBundles = requiredBundlesCorrectVersion;
				}
			}
			
			//Use this as max progress value
			maxProgress = requiredBundles.size() + 1;
			// Example: with three required bundles the maximum is 4. If two are found locally, one
			// remains and progress becomes 4 - 1 - 1 = 2. It becomes 4 after compilation.
			currentProgress = 0;
						
			if (progressInfo != null) {
				progressInfo.startProgress(maxProgress);
			}

			Collection<File> resolvedBundleFiles = new ArrayList<File>();
			if (requiredBundles.size() > 0) {
				feedbackWriter.append("Retrieving required bundles locally..."); //$NON-NLS-1$
				feedbackWriter.write("\r\n"); //$NON-NLS-1$
				feedbackWriter.flush();

				Map<BundleDesc, File> locallyRetrieveBundles = retrieveRequiredBundlesLocally(
						requiredBundles, bundleDir, haveServerVersionInfo);

				feedbackWriter.append("Done."); //$NON-NLS-1$
				feedbackWriter.write("\r\n"); //$NON-NLS-1$
				feedbackWriter.flush();

				resolvedBundleFiles.addAll(locallyRetrieveBundles.values());

				Iterator<BundleDesc> requiredBundlesIt = requiredBundles
						.iterator();

				while (requiredBundlesIt.hasNext()) {
					BundleDesc bundle = requiredBundlesIt.next();

					// Removal depends on BundleDesc equality between the required descriptor and
					// the one built from a jar's manifest, which carries the plugins URL and
					// timestamp -1.
					if (locallyRetrieveBundles.get(bundle) != null) {
						requiredBundlesIt.remove();
					}
				}

				currentProgress = maxProgress - 1 - requiredBundles.size();

				if (progressInfo != null) {
					progressInfo.setProgress(currentProgress);
				}

				if (requiredBundles.size() > 0) {
					feedbackWriter
							.append("Retrieving missing bundles from server..."); //$NON-NLS-1$
					feedbackWriter.write("\r\n"); //$NON-NLS-1$
					feedbackWriter.flush();

					Map<BundleDesc, File> retrieveRequiredBundlesFromServer = retrieveMissingBundlesFromServer(
							requiredBundles, bundleDir);

					feedbackWriter.append("Done."); //$NON-NLS-1$
					feedbackWriter.write("\r\n"); //$NON-NLS-1$
					feedbackWriter.flush();

					// A null result means a download failed; the bundles still in the list are
					// then reported missing below.
					if (retrieveRequiredBundlesFromServer != null) {
						resolvedBundleFiles
								.addAll(retrieveRequiredBundlesFromServer
										.values());
						requiredBundlesIt = requiredBundles.iterator();

						while (requiredBundlesIt.hasNext()) {
							BundleDesc bundle = requiredBundlesIt.next();

							if (retrieveRequiredBundlesFromServer.get(bundle) != null) {
								requiredBundlesIt.remove();
							}
						}
					}
				}
			}

			// Bundles left here were found neither locally nor on the server, so execution stops
			// without compiling.
			if (requiredBundles.size() > 0) {
				indicateMissingBundleError(requiredBundles);
				return false;
			}

			feedbackWriter.append("Building ..."); //$NON-NLS-1$
			feedbackWriter.write("\r\n"); //$NON-NLS-1$
			feedbackWriter.flush();

			boolean compiled = project.compile(feedbackWriter, diagnostic,
					resolvedBundleFiles);

			currentProgress = maxProgress;
			if (progressInfo != null) {
				progressInfo.setProgress(currentProgress);
			}

			// Sent to the catch block below so the compiler diagnostics are written to the
			// feedback.
			if (!compiled) {
				throw new RuntimeException("Compilation failed");
			}

			File jarFile = project.getJarFile();
			project.jar(jarFile);
		} catch (Exception ex) {
			// Load and clean failures end here without writing diagnostics. The stored exception
			// keeps the cause, and the status changes to compilation failed.
			if (project.getStatus() == PluginProject.Status.LOAD_FAILED) {
				project.setException(ex);
				project.setStatus(PluginProject.Status.COMPILATION_FAILED);

				return false;
			} else if (project.getStatus() == PluginProject.Status.CLEAN_FAILED) {
				project.setException(ex);
				project.setStatus(PluginProject.Status.COMPILATION_FAILED);

				return false;
			} else {
				// The "ERRORS:" header is written once, before the first diagnostic. Each
				// diagnostic then follows on its own line as its kind and message.
				try {
					for (Diagnostic<? extends JavaFileObject> diag : diagnostic
							.getDiagnostics()) {
						if (!errors) {
							errors = true;
							feedbackWriter.write("ERRORS"); //$NON-NLS-1$
							feedbackWriter.write(":"); //$NON-NLS-1$
						}

						feedbackWriter.write("\r\n"); //$NON-NLS-1$
						feedbackWriter.write(diag.getKind().toString());
						feedbackWriter.write(" "); //$NON-NLS-1$
						feedbackWriter.write(diag.getMessage(null));
						feedbackWriter.flush();
					}
				} catch (IOException ioe) {
					// ignore, all errors are already reported to the client
				}

				// errors is set here even when there were no diagnostics, so no success marker is
				// written.
				project.setStatus(PluginProject.Status.COMPILATION_FAILED);
				errors = true;
			}
		}

		// "SUCCESS" is written only when no step failed; the early returns above skip this block
		// entirely.
		try {
			if (!errors) {
				feedbackWriter.write("SUCCESS"); //$NON-NLS-1$
				feedbackWriter.flush();
			}
		} catch (IOException ioe) {
			// ignore, all errors are already reported to the client
		}

		return !errors;
	}

	/**
	 * Writes an "ERRORS:" section listing each missing bundle on a "Missing:" line, moves progress
	 * to its maximum and marks the project as failing compilation. Its IOException reaches
	 * execute's catch block.
	 */
	private void indicateMissingBundleError(Collection<BundleDesc> requiredBundles)
			throws IOException {
		feedbackWriter.write("ERRORS"); //$NON-NLS-1$
		feedbackWriter.write(":"); //$NON-NLS-1$
		feedbackWriter.write("\r\n"); //$NON-NLS-1$
		feedbackWriter
				.write("Not all required Bundles could be retrieved."); //$NON-NLS-1$
		feedbackWriter.write("\r\n"); //$NON-NLS-1$

		for (BundleDesc bundle : requiredBundles) {
			feedbackWriter.write("Missing"); //$NON-NLS-1$
			feedbackWriter.write(":"); //$NON-NLS-1$
			feedbackWriter.write(bundle.toString());
			feedbackWriter.write("\r\n"); //$NON-NLS-1$
		}

		currentProgress = maxProgress;
		if (progressInfo != null) {
			progressInfo.setProgress(currentProgress);
		}

		project.setStatus(PluginProject.Status.COMPILATION_FAILED);
	}

	/**
	 * Reads the manifest of each jar in bundleDir and maps a descriptor built from its symbolic
	 * name and version to the file. Only jars matching a required bundle by symbolic name are
	 * kept. Jars with no manifest entry or that cannot be read are skipped, and the finally block
	 * closes the stream and jar in both cases.
	 */
	private Map<BundleDesc, File> retrieveRequiredBundlesLocally(
			Collection<BundleDesc> requiredBundles, File bundleDir, boolean exactVersionMatch)
			throws IOException {
		Map<BundleDesc, File> existingBundles = new HashMap<BundleDesc, File>();
		Map<String, Version> symbolicNameToMaxVersionMap = new HashMap<String, Version>();
		List<File> existingFiles = FileTools.listFiles(bundleDir,
				false, new FileFilter() {
						@Override
						public boolean accept(File file) {					
							return file.isFile()
								&& file.getName().endsWith(".jar"); //$NON-NLS-1$
						}
					});

		for (File existingFile : existingFiles) {
			PluginManifest manifest = new PluginManifest();

			JarFile jarFile = null;
			InputStream inputStream = null;

			try {
				jarFile = new JarFile(existingFile);
				ZipEntry entry = jarFile
						.getEntry(ClientServerConstants.PATH_MANIFEST_ENTRY);
				if (entry == null) {
					continue;
				}
				inputStream = jarFile.getInputStream(entry);

				manifest.load(inputStream);
			} catch (IOException ioe) {
				// ignore broken files
				continue;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}

				if (jarFile != null) {
					jarFile.close();
				}
			}
			
			// The removal below rebuilds a descriptor with the same plugins URL and timestamp -1,
			// so it relies on these fields to find the older entry.
			BundleDesc foundBundle = new BundleDesc(
					BundleDesc.getPluginsURL(),
					manifest.getSymbolicName(), manifest.getBundleVersion(),
					-1L);

			// In exact mode, every jar whose version equals the required one is kept. Otherwise a
			// jar is added whenever it is newer than any seen so far. An older jar found earlier is
			// then replaced, so the map holds one file per name.
			for (BundleDesc requiredBundle : requiredBundles) {
				if (foundBundle.getSymbolicName().equals(
						requiredBundle.getSymbolicName())) {
					Version version = symbolicNameToMaxVersionMap
							.get(foundBundle.getSymbolicName());

					if (exactVersionMatch) {
						if (requiredBundle.getVersion().equals(
								foundBundle.getVersion())) {
							existingBundles.put(foundBundle, existingFile);
						}
					} else {
						// Example in newest mode: jars at 1.0 then 2.0 leave only 2.0 in the map.
						// Jars at 2.0 then 1.0 ignore 1.0, since it is not newer.
						if (version == null
								|| version.compareTo(foundBundle.getVersion()) < 0) {
							if (version != null) {
								existingBundles.remove(new BundleDesc(
										BundleDesc.getPluginsURL(), foundBundle
												.getSymbolicName(), version, -1L));
							}
							symbolicNameToMaxVersionMap.put(foundBundle
									.getSymbolicName(), foundBundle
									.getVersion());

							existingBundles.put(foundBundle, existingFile);
						}
					}
				}
			}

		}

		return existingBundles;
	}

	/**
	 * Downloads each bundle into bundleDir, naming the file after its descriptor text plus ".jar",
	 * and maps the descriptor to the file. Any failure to open, write or fetch returns null,
	 * dropping the results already gathered in this call, though their files stay on disk. Null
	 * entries are skipped.
	 */
	private Map<BundleDesc, File> retrieveMissingBundlesFromServer(
			Collection<BundleDesc> requiredBundles, File bundleDir) {
		Map<BundleDesc, File> existingBundles = new HashMap<BundleDesc, File>();
		boolean success = true;

		for (BundleDesc requiredBundle : requiredBundles) {
			if (requiredBundle == null) {
				continue;
			}

			File file = new File(bundleDir, requiredBundle.toString()
					+ ".jar");
			FileOutputStream fout;

			try {
				fout = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				if (saveBundleExceptionHandler != null) {
					saveBundleExceptionHandler.handleException(e);
				}

				// The output file could not be opened, so there is nothing to delete.
				return null;
			}			

			try {
				success = serverCommunicationManager.requestBundleArchive(
						requiredBundle, fout, requestBundleExceptionHandler,
						progressInfo);

				// If the versioned request fails, the bundle is requested again with an empty
				// version, writing the file again from the start.
				if(!success) {
					try {
						fout.close();
						fout = new FileOutputStream(file);
					} catch (IOException e) {
						if (saveBundleExceptionHandler != null) {
							saveBundleExceptionHandler.handleException(e);
						}
						file.delete();

						return null;
					}
					BundleDesc requiredBundleEmptyVersion = new BundleDesc(requiredBundle.getURL(), requiredBundle.getSymbolicName(), Version.emptyVersion, requiredBundle.getTimestamp());
					success = serverCommunicationManager.requestBundleArchive(
							requiredBundleEmptyVersion, fout, requestBundleExceptionHandler,
							progressInfo);
				}
			} finally {
				// The stream is closed on every path, including when a request throws.
				try {
					fout.close();
				} catch (IOException e) {
					if (saveBundleExceptionHandler != null) {
						saveBundleExceptionHandler.handleException(e);
					}

					// this should not happen, just continue and hope for the best
				}
			}

			// The partial or empty file is deleted so a later build's local lookup does not find
			// it.
			if (!success) {
				file.delete();

				return null;
			}

			existingBundles.put(requiredBundle, file);
		}

		return existingBundles;
	}
	
	// for testing only
	public Boolean executeSynchronouslyForTesting() {
		// Runs execute directly on the calling thread and returns its result; it does not call
		// cleanUp itself.
		return execute();
	}
}
