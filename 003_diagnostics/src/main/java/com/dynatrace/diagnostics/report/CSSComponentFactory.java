package com.dynatrace.diagnostics.report;

import java.io.File;
import java.util.logging.Level;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * This component-factory will create a design-file that uses an external stylesheet which has to
 * be passed to the factory-constructor.
 * 
 * @see StyledComponentFactory
 */
public class CSSComponentFactory extends StyledComponentFactory {

	public CSSComponentFactory(final ReportDesignHandle handle, final File styleSheet) {
		super(handle);
		try {
			// The absolute path keeps the reference independent of the working directory.
			handle.addCss(styleSheet.getAbsolutePath());
		} catch (final SemanticException e) {
			// A stylesheet that cannot be added is only logged. The factory is still built, and
			// the design then lacks those external styles.
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Error while loading external stylesheet.", e);
			}
		}
	}

}
