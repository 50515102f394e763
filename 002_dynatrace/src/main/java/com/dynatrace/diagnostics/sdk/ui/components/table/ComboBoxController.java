/*
 * Editor controller that creates a CCombo cell editor for a table. A style of -1 selects the
 * read-only drop-down default and applies the theme provider's colours if one is set. An explicit
 * style goes through a separate path that applies no theme colours.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.ThemeProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboBoxController implements EditorControlInterface {
	
	protected static final int DEFAULT_STYLE = SWT.DROP_DOWN | SWT.READ_ONLY;
	/**
	 * -1 is the marker for "no style given"; only the no-argument constructor leaves it at this
	 * value.
	 */
	protected int style = -1;
	
	private ThemeProvider themeProvider;
	
	public ComboBoxController() {
		// Nothing to do here.
	}
	
	public ComboBoxController(int style) {
		this.style = style;
	}

	@Override
	public final Control createControl(Composite composite, Object obj) {
		if (style==-1){
			return getDefaultControl(composite);
		}
		return getDefaultControl(composite, style);
	}

	protected Control getDefaultControl(Composite composite, int style) {
		return createDefaultControl(composite, style);
	}

	protected Control getDefaultControl(Composite composite) {
		Control control = createDefaultControl(composite);
	
		// Theme colours are applied only here, so combos created with an explicit style keep their
		// default colours.
		if(themeProvider != null) {
			control.setForeground(themeProvider.getForegroundColor());
			control.setBackground(themeProvider.getBackgroundColor());
		}
		
		return control;
	}

	public static Control createDefaultControl(Composite composite, int style) {
		return new CCombo(composite, style);
	}

	public static Control createDefaultControl(Composite composite) {
		return new CCombo(composite, DEFAULT_STYLE);
	}
	
	/**
	 * Does nothing with either argument.
	 */
	public static final void setTextBackground(CCombo ccombo, Color color) {
		// Nothing to do here.
	}
	
	public void setThemeProvider(ThemeProvider themeProvider) {
		this.themeProvider = themeProvider;
	}
}
