/*
 * Downloads a set of bundle archives from the server into the client's plugins folder, one jar per
 * bundle, and unpacks an archive into a folder of the same name when the request reports it as
 * one. runTask drives the loop and feeds each download's progress into the job monitor through a
 * per-bundle adapter. On cancel or an uncaught failure it deletes the jars recorded in fileNames.
 * A one-permit semaphore is taken in the constructor and given back when runTask ends, so a caller
 * of acquire blocks until the run has finished; didComplete then tells whether it ended normally.
 */
package com.dynatrace.diagnostics.client.core.jobs;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.Semaphore;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Creates a job that will process server requests and write the information to
 * the file system.
 */
public class BundleRequestJob extends AbstractJob<Void> {
	private static Logger requestLogger = Logger
			.getLogger(BundleRequestJob.class.getName());

	private ServerCommunicationManager serverCommunicationManager;
	/**
	 * Set through the setter before the job runs; runTask reads its length first, so a null array
	 * ends in the Throwable handler with an error status.
	 */
	private BundleDesc[] bundles;
	/**
	 * Names of the jars written during the current run, read by cleanUpFiles; it is non-null only
	 * while runTask runs and is reset in its finally block.
	 */
	private ArrayList<String> fileNames = null;

	// waits for access to the plugins folder
	private Semaphore mutex = new Semaphore(1);

	/**
	 * Becomes true only when a run ends without cancel or a thrown error.
	 */
	private boolean didComplete = false;

	public void setBundles(BundleDesc[] bundles) {
		this.bundles = bundles;
	}

	public void setServerCommunicationManager(
			ServerCommunicationManager serverCommunicationManager) {
		this.serverCommunicationManager = serverCommunicationManager;
	}

	public BundleRequestJob(String name) {
		super(name);
		try {
			// The permit is held from construction until runTask releases it, which is what lets
			// acquire wait for the run.
			mutex.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void acquire() {
		try {
			// Called after construction this blocks until runTask has released the permit; on an
			// interrupt the trace is printed and the method returns without the permit.
			mutex.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		mutex.release();
	}

	/*
	 * Extracts jar file
	 */
	private void extractJarFile(JarFile jarFile, File folder) throws IOException {
		FileOutputStream fos = null;
		InputStream inputStream = null;
		
		try {
			// Each entry is copied byte by byte to the same relative path under folder; mkdirs
			// followed by delete creates the parent directories and leaves nothing at the entry's
			// own path before createNewFile. On an IOException any open streams are closed and the
			// exception is rethrown.
			Enumeration<JarEntry> entries = jarFile.entries();
			while(entries.hasMoreElements()){
				JarEntry entry = entries.nextElement();
				java.io.File f = new java.io.File(folder,entry.getName());
				log.info(f.getAbsolutePath());
				f.mkdirs();
				f.delete();
				f.createNewFile();
				fos = new FileOutputStream(f);
				inputStream = jarFile.getInputStream(entry);
				for (int read = inputStream.read(); read != -1;read = inputStream.read()) {
					fos.write(read);
				}
			}
		}
		catch(IOException ioe) {
			if(fos != null) {
				try{fos.close();}catch(IOException ioe2){}
			}
			if(inputStream != null) {
				try{inputStream.close();}catch(IOException ioe2){}
			}
			throw ioe;
		}
	}
	
	/**
	 * 
	 * Marshals updates towards the job monitor.
	 * 
	 * 
	 */
	private static class BundleProgressInfoAdapter extends ProgressInfoAdapter {

		private IProgressMonitor monitor;

		/**
		 * Last percentage passed to the monitor, starting at 0; reports of 40 then 70 add 40 and
		 * then 30 units.
		 */
		private int lastProgress = 0;

		/**
		 * Reports up to 100 units of the already begun monitor for the bundle and labels the sub
		 * task with the bundle's name and version.
		 */
		public BundleProgressInfoAdapter(String subTaskMessage,
				IProgressMonitor monitor) {
			this.monitor = monitor;
			monitor.subTask(subTaskMessage);
		}

		@Override
		public void done() {
		}

		@Override
		public void setProgress(int progress) {
			// A report of 100 is dropped because runTask calls monitor.done() once after all
			// bundles. worked() adds units, so only the increase over the last value is added.
			if (progress == 100) { // completed, finish job at the end
				return;
			}
			if (progress > lastProgress) {
				monitor.worked(progress - lastProgress);
				lastProgress = progress;
			}
		}

		@Override
		public void startProgress(int max) {
		}
	}

	@Override
	protected IStatus runTask(IProgressMonitor monitor) {

		try {
			fileNames = new ArrayList<String>(bundles.length);
			File corePath = new File(Client.getClientConfig()
					.getDirectoryRoot(), "plugins");
			// Each bundle gets 100 units, so three bundles give a task of 300 units.
			monitor.beginTask("Requesting bundle files...", bundles.length * 100);
			int curBundleIndex = 0;

			for (BundleDesc bundle : bundles) {
				if (monitor.isCanceled())
					break;
				try {
					// The name is symbolic name, underscore, version and current milliseconds;
					// "a.b", "1.0.0" and 123 give "a.b_1.0.0123.jar".
					String fileName = bundle.getSymbolicName()
							+ "_"
							+ bundle.getVersion().toString()
							+ System.currentTimeMillis() + ".jar";
					// Recorded before the file is created, so cleanUpFiles also removes a partly
					// written jar.
					fileNames.add(fileName);
					monitor.subTask(fileName);
					File f = new File(corePath, fileName);
					if (f.exists())
						f.delete();
					FileOutputStream fos = new FileOutputStream(f);
					ProgressInfoInterface adapter = new BundleProgressInfoAdapter(
							bundle.getSymbolicName()
									+ "_"
									+ bundle.getVersion().toString(), monitor);
					curBundleIndex++;
					monitor.subTask(bundle.getSymbolicName()
							+ "_"
							+ bundle.getVersion().toString());
					boolean isFolder = false;
					// On an IOException the partial jar is deleted and the error reaches the
					// per-bundle catch, which prints it and goes on with the next bundle.
					try {
						isFolder = serverCommunicationManager
								.requestBundleArchive(bundle, fos, exhandler,
										adapter);
						isFolder = false;
						fos.flush();
					} catch (IOException ioe) {
						fos.close();
						f.delete();
						throw ioe;
					} finally {
						fos.close();
					}

					if (isFolder) {
						String folderName = bundle.getSymbolicName()
								+ "_"
								+ bundle.getVersion().toString();
						File folder = null;
						try {
							folder = new File(corePath,folderName);
							folder.mkdirs();
							extractJarFile(new JarFile(f), folder);
							folder = null;
						}catch(IOException ioe) {
							ioe.printStackTrace();
							if(folder != null && folder.exists()) {
								folder.delete();
							}
						}finally {
							if(f.exists()) {
								f.delete();
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			monitor.done();

			// A cancel seen after the loop deletes the recorded jars and returns the cancel
			// status.
			if (monitor.isCanceled()) {
				cleanUpFiles();
				return Status.CANCEL_STATUS;
			}

			didComplete = true;
			return Status.OK_STATUS;
		} catch (Throwable e) {
			e.printStackTrace();
			cleanUpFiles();
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			return new Status(Status.ERROR, Status.CANCEL_STATUS.getPlugin(),
					Status.ERROR, "", e);
		} finally {
			fileNames = null;
			// Releasing here on every exit path is what wakes callers blocked in acquire.
			mutex.release();
		}
	}

	public boolean didComplete() {
		return didComplete;
	}

	/**
	 * Deletes each recorded name from both the configured plugins path and the plugins folder
	 * under the directory root; it returns at once when no run is in progress.
	 */
	private void cleanUpFiles() {
		File pluginsPath = Client.getClientConfig().getPluginsPath();
		File corePath = new File(Client.getClientConfig().getDirectoryRoot(),
				"plugins");
		File f;
		if (fileNames == null)
			return;
		for (String fileName : fileNames) {
			f = new File(pluginsPath, fileName);
			if (f.exists())
				f.delete();

			f = new File(corePath, fileName);
			if (f.exists())
				f.delete();
		}
	}

	/**
	 * Shared by all instances and passed to every archive request; exceptions it receives are
	 * logged as warnings.
	 */
	private static ExHandler exhandler = new ExHandler();

	private static class ExHandler implements ExceptionHandlerInterface {

		public void handleException(Throwable throwable) {
			requestLogger.log(Level.WARNING, "Unable to request bundles",
					throwable);

		}

	}

}
