/*
 * Loads a native theming library on Windows and forwards the current theme and the main window
 * handle to it. initLibrary must be called first: it stores the display the other methods use,
 * loads the library from the client's lib directory, and attaches it with a level mapped from
 * java.util.logging. applyTheme and setClientWindowHandle do nothing unless that load succeeded;
 * otherwise they queue the native call asynchronously on the display thread. shouldDecorate
 * reports whether a native window handle belongs to a FigureCanvas.
 */
package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class ThemeEnforcer {

	/**
	 * Set only by initLibrary, and true only after the library loaded and the native attach call
	 * returned true.
	 */
	private static boolean isLibraryAvailable = false;
	private static Display display;

	/**
	 * Returns whether the window with the given handle belongs to a FigureCanvas and should be decorated.
	 */
	@SuppressWarnings("unused")
	public static boolean shouldDecorate(final int nWndHwnd) {
		assert display != null;
		Widget widget = display.findWidget(nWndHwnd);
		// A handle the display does not know, such as one for a disposed window, gives false.
		if (widget == null) {
			// On this point the window object can already be disposed.
			return false;
		}
		if (widget instanceof FigureCanvas) {
			return true;
		}
		return false;
	}
	
	private static native void applyThemeNative(AbstractTheme theme);
	
	public static void applyTheme(final AbstractTheme theme) {
		if (isLibraryAvailable) {
			display.asyncExec(new Runnable() { public void run() { applyThemeNative(theme); } });
		}
	}
	
	private static native boolean attachNative(int logLevel);
	
	/**
	 * Walks from this class's logger up through its parents to the first one with an explicit
	 * level, then maps that level onto the native scale 0 to 4; for example, WARNING gives 2. A
	 * level not listed below keeps the default 1, and a chain with no level at all gives 0.
	 */
	private static int getCurrentLoglevel() {
		final int LOGLEVEL_VERBOSE = 0;
		final int LOGLEVEL_INFO = 1;
		final int LOGLEVEL_WARN = 2;
		final int LOGLEVEL_ERROR = 3;
		final int LOGLEVEL_OFF = 4;

		int logLevel = LOGLEVEL_INFO;
		Logger global = Logger.getLogger(ThemeEnforcer.class.getName());
		Level level = null;
		Logger current = global;
		while (level == null && current != null) {
			level = current.getLevel();
			current = current.getParent();
		}
		if (level != null) {
			if (level.equals(Level.ALL) || level.equals(Level.FINE) || level.equals(Level.FINER) || level.equals(Level.FINEST)) {
				logLevel = LOGLEVEL_VERBOSE;
			}
			else if (level.equals(Level.INFO) || level.equals(Level.CONFIG)) {
				logLevel = LOGLEVEL_INFO;
			}
			else if (level.equals(Level.WARNING)) {
				logLevel = LOGLEVEL_WARN;
			}
			else if (level.equals(Level.SEVERE)) {
				logLevel = LOGLEVEL_ERROR;
			}
			else if (level.equals(Level.OFF)) {
				logLevel = LOGLEVEL_OFF;
			}
		}
		else {
			logLevel = LOGLEVEL_VERBOSE;
		}
		
		return logLevel;
	}
	
	public static boolean initLibrary(Display display) {
		String osName = System.getProperty("os.name");

		ThemeEnforcer.display = display;
		
		// Other systems never load the library, so the flag stays false.
		if (osName != null && osName.toLowerCase().contains("windows")) {
			File libFile = null;
			// Adds the platform's library prefix and suffix, for example "dtthemeenforcer.dll" on
			// Windows.
			String libName = System.mapLibraryName("dtthemeenforcer");
			
			File libPath = Client.getClientConfig().getDirectoryLib();
			
			libFile = new File(libPath, libName);
	
			try {
				System.load(libFile.getAbsolutePath());
				if (attachNative(getCurrentLoglevel())) {
					Client.logInfo("Client library loaded: " + libFile.getAbsolutePath());
					isLibraryAvailable = true;
				}
			} catch (UnsatisfiedLinkError e) {
				Client.logInfo("System library not available: " + libFile.getAbsolutePath());
				isLibraryAvailable = false;
			}
		}
		else {
			isLibraryAvailable = false;
		}
		
		return isLibraryAvailable;
	}
	
	private static native void setClientWindowHandleNative(long hwnd);
	
	public static void setClientWindowHandle(final Shell shell) {
		if (isLibraryAvailable) {
			shell.getDisplay().asyncExec(new Runnable() { public void run() { setClientWindowHandleNative(shell.handle); } });
		}
	}

}
