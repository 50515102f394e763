package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.client.core.actions.OnlineHelpAction;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Utility class for managing application related help features.
 */
public class HelpManager {

	private static final Logger logger = Logger.getLogger(HelpManager.class.getName());

	/**
	 * Cached across calls. It is only meaningful once the checked flag is true.
	 */
	private static boolean isLocalHelpAvailable = false;

	private static boolean isLocalHelpAvailabilityChecked = false;

	/**
	 * Open help page from current package of requesting class and class name of
	 * requesting class.
	 * 
	 * @param requestingClass Class of requesting class.
	 */
	public static void showManual(Class<?> requestingClass) {
		showManual(requestingClass, null, 0);
	}

	/**
	 * Open help page from current package of requesting class and class name of
	 * requesting class.
	 * 
	 * @param requestingClass Class of requesting class.
	 * @param urlIndex index why a specific URL for a help page is requested
	 */
	public static void showManual(Class<?> requestingClass, int urlIndex) {
		showManual(requestingClass, null, urlIndex);
	}

	/**
	 * Open a page in the help files based on the current package of the
	 * requesting class, the class name of the requesting class and a sub class
	 * id.
	 * 
	 * @param requestingClass Class of requesting class.
	 * @param subClassId The id of the sub class.
	 */
	public static void showManual(Class<?> requestingClass, String subClassId) {
		showManual(requestingClass, subClassId, 0);
	}

	/**
	 * Open a page in the help files based on a requestingClassId.
	 * 
	 * @param requestingId the id of the requesting class e.g.
	 *        com.dynatrace.diagnostics.client.uiaction.EditParameterAction
	 */
	public static void showManual(String requestingId) {
		showManual(requestingId, null, 0);
	}

	/**
	 * Open a page in the help files based on a requestingClassId.
	 * 
	 * @param requestingId the id of the requesting class e.g.
	 *        com.dynatrace.diagnostics.client.uiaction.EditParameterAction
	 * @param urlIndex index why a specific URL for a help page is requested
	 */
	public static void showManual(String requestingId, int urlIndex) {
		showManual(requestingId, null, urlIndex);
	}

	/**
	 * Open a page in the help files based on a requestingClassId and subClassId.
	 * 
	 * @param requestingId the id of the requesting class e.g.
	 *        com.dynatrace.diagnostics.client.uiaction.EditParameterAction
	 * @param subClassId a string value appended to the requestingId
	 */
	public static void showManual(String requestingId, String subClassId) {
		showManual(requestingId, subClassId, 0);
	}

	/**
	 * Open help page from current package of requesting class and class name of
	 * requesting class.
	 * 
	 * @param requestingClass Class of requesting class.
	 * @param subClassId The id of the sub class.
	 * @param urlIndex index why a specific URL for a help page is requested
	 */
	public static void showManual(Class<?> requestingClass, String subClassId, int urlIndex) {

		String className = requestingClass.getName();
		try {
			// Strips the inner or anonymous class suffix, so "a.b.Outer$1" becomes "a.b.Outer".
			// Without a '$', indexOf returns -1, substring throws, and the full name is kept.
			className = requestingClass.getName().substring(0, requestingClass.getName().indexOf("$"));
		} catch (StringIndexOutOfBoundsException e) {
			// do nothing, class is high level class
		}

		// Dots become slashes, so "a.b.Foo" with sub id "x" becomes "a/b/Foo/x".
		className = className.replace(".", "/");

		if (subClassId != null) {
			className = className + "/" + subClassId;
		}

		showManualInternal(className, urlIndex);

	}

	/**
	 * Open a page in the help files based on a requestingClassId and subClassId.
	 * 
	 * @param requestingId the id of the requesting class e.g.
	 *        com.dynatrace.diagnostics.client.uiaction.EditParameterAction
	 * @param subClassId a string value appended to the requestingId
	 * @param urlIndex index why a specific URL for a help page is requested
	 */
	public static void showManual(String requestingId, String subClassId, int urlIndex) {

		// Same conversion as for classes, but no '$' suffix is stripped here.
		requestingId = requestingId.replace(".", "/");

		if (subClassId != null) {
			requestingId = requestingId + "/" + subClassId;
		}

		showManualInternal(requestingId, urlIndex);
	}

	/**
	 * Show manual with given helpId.
	 * 
	 * @param helpId The id of the manual that should be shown.
	 */
	public static void showManualInternal(String helpId) {
		showManualInternal(helpId, 0);
	}

	/**
	 * Show manual with given helpId.
	 * 
	 * @param helpId The id of the manual that should be shown.
	 * @param urlIndex A specific URL for a help page is requested.
	 */
	public static void showManualInternal(String helpId, int urlIndex) {
		// The choice between local and online help is made from the cached availability check.
		if (isLocalHelpAvailable()) {
			showLocalManual(helpId, urlIndex);
		} else {
			showOnlineManual(helpId, urlIndex);
		}
	}

	/**
	 * Show local manual based on given helpId.
	 * 
	 * @param helpId The id of the manual that should be shown.
	 * @param urlIndex A specific URL for a help page is requested.
	 */
	private static void showLocalManual(String helpId, int urlIndex) {
		// add the plug-in name as the prefix for the context
		String contextId = "com.dynatrace.diagnostics.client." + helpId;

		// The help id is prefixed with the plug-in id. For example, "a/b/Foo" looks up
		// "com.dynatrace.diagnostics.client.a/b/Foo".
		IContext context = HelpSystem.getContext(contextId);
		// An unknown id falls back to the general help window instead of failing.
		if (context == null) {
			logger.log(
					Level.INFO,
					TextUtils
							.merge("Unable to open help for ''{0}''. There is no entry in the contexts file for this id.",
									new Object[] { helpId }));
			PlatformUI.getWorkbench().getHelpSystem().displayHelp();
			return;
		}
		// show the nth URL registered for this context
		IHelpResource[] resources = context.getRelatedTopics();
		if (resources == null) {
			logger.log(
					Level.WARNING,
					TextUtils
							.merge("Unable to open help for ''{0}''. There is no entry in the contexts file for this id.",
									new Object[] { helpId }));
			PlatformUI.getWorkbench().getHelpSystem().displayHelp();
			return;
		}

		try {
			// urlIndex selects which related topic to open. An index outside the array, negative
			// included, falls back to general help.
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(resources[urlIndex].getHref());
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.log(
					Level.WARNING,
					TextUtils
							.merge("Unable to open help for ''{0}''. The requested index ({1}) doesn''t exist.",
									new Object[] { helpId, urlIndex }));
			PlatformUI.getWorkbench().getHelpSystem().displayHelp();
			return;
		}
	}

	/**
	 * Opens an online version of the manual.
	 * 
	 * @param helpId The id of the manual that should be shown.
	 * @param urlIndex A specific URL for a help page is requested.
	 */
	private static void showOnlineManual(String helpId, int urlIndex) {

		// add the plug-in name as the prefix for the context
		String contextId = "com.dynatrace.diagnostics.client." + helpId;

		IContext context = HelpSystem.getContext(contextId);
		if (context == null) {
			logger.log(
					Level.INFO,
					TextUtils
							.merge("Unable to open help for ''{0}''. There is no entry in the contexts file for this id.",
									new Object[] { helpId }));
			OnlineHelpAction.instance().run();
			return;
		}

		// show the nth URL registered for this context
		IHelpResource[] helpResources = context.getRelatedTopics();
		if (helpResources == null) {
			logger.log(
					Level.WARNING,
					TextUtils
							.merge("Unable to open help for ''{0}''. There is no entry in the contexts file for this id.",
									new Object[] { helpId }));
			OnlineHelpAction.instance().run();
			return;
		} else {

			String href = null;
			try {
				href = helpResources[urlIndex].getHref();
			} catch (ArrayIndexOutOfBoundsException e) {
				logger.log(
						Level.WARNING,
						TextUtils
								.merge("Unable to open help for ''{0}''. The requested index ({1}) doesn''t exist.",
										new Object[] { helpId,
												urlIndex }));
				OnlineHelpAction.instance().run();
				return;
			}

			// A missing or empty href is treated like an index that does not exist.
			if (href == null || href.length() == 0) {
				logger.log(
						Level.WARNING,
						TextUtils
								.merge("Unable to open help for ''{0}''. The requested index ({1}) doesn''t exist.",
										new Object[] { helpId,
												urlIndex }));
				OnlineHelpAction.instance().run();
				return;
			}

			// modified to generate online links
			int hrefStartIndex = "/com.dynatrace.diagnostics.client/html".length();
			int hrefEndIndex = href.length() - ".html".length();
			href = href.substring(hrefStartIndex, hrefEndIndex);

			try {
				URL helpUrl = new URL(ClientConstants.URL_ONLINE_HELP + href);

				PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(helpUrl);
			} catch (MalformedURLException e) {
				DialogCenter.openWarning("Problem while opening a web browser");
				OnlineHelpAction.instance().run();
			} catch (PartInitException e) {
				DialogCenter.openWarning("The Browser support is currently not available.\nPlease visit the Eclipse/SWT FAQ website to get information how to fix this problem.");
			}

		}
	}

	/**
	 * Checks for local help availability.
	 * 
	 * @return true when installation includes local help
	 */
	public static boolean isLocalHelpAvailable() {
		if (!isLocalHelpAvailabilityChecked) {
			// Local help counts as available only if the bundle has at least one .html file
			// directly in /html. The search does not recurse.
			Bundle clientBundle = Platform.getBundle("com.dynatrace.diagnostics.client");
			if (clientBundle == null) {
				// Platform.getBundle() doesn't find the bundle if no workspace
				// is created e.g. if running as java program.
				isLocalHelpAvailable = false;
			} else {
				Enumeration<?> helpFiles = clientBundle.findEntries("/html", "*.html", false);

				isLocalHelpAvailable = helpFiles != null && helpFiles.hasMoreElements();
			}

			// The flag is set even when no help was found, so the bundle is scanned only once per
			// run.
			isLocalHelpAvailabilityChecked = true;
		}

		return isLocalHelpAvailable;
	}

}
