package com.dynatrace.diagnostics.client.components;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Stylable multi-state label.
 */
public class DynamicLabel implements MouseTrackListener, MouseListener {
	
	
	/**
	 * Class which is stored as Data Object in Control. 
	 */
	protected class DataContext {
		/**
		 * Holder kept as the control's default data. getData() and getContext() cast that slot to
		 * this type, so nothing else may be stored there.
		 */
		Object data;
		Object context;
		
		DataContext(Object data, Object context) {
			this.data = data;
			this.context = context;
		}
	}
	
	/**
	 * Object key used to indentify label in the Control.
	 */
	public static final String OBJECT_KEY_LABEL = DynamicLabel.class.getName();
	
	/**
	 * Manage control. 
	 */
	protected Control label = null;
	
	/**
	 * Font used to draw normal label.
	 */
	protected Font normalFont = null;
	
	/**
	 * Font used to draw label when hover or is selected.
	 */
	protected Font highlightFont = null;
	
	/**
	 * Foreground color used to draw normal label.
	 */
	protected Color normalColor = null;
	
	/**
	 * Foreground color used to draw label when hover or selected.
	 */
	protected Color highlightColor = null;
	
	/**
	 * Foreground color used to draw disabled label.
	 */
	protected Color disabledColor = null;
	
	
	/**
	 * Internal selection flag.
	 */
	protected boolean isSelected = false;
	
	/**
	 * Internal enable flag.
	 */
	protected boolean isEnabled = true;
	
	/**
	 * Internal SelectionListener instance.
	 */
	protected SelectionListener listener = null;
	
	/**
	 * Internal constructor used in extended classes.
	 */
	protected DynamicLabel() {};
	
	/**
	 * Create dynamic label in the specified parent composite.
	 */
	public DynamicLabel(Composite parent, int style) {
		super();
		
		label = createLabelControl(parent, style);
		// Starts from the control's own font, so leaving hover restores the original look even if
		// setNormalFont is never called.
		setNormalFont(label.getFont());
	}
	/**
	 * Internal helper method. Create label control. It is used in extended classes when they want to create their own control with custom layout. 
	 */
	protected Label createLabelControl(Composite parent, int style) {
		Label label = new Label(parent, style);
		label.addMouseTrackListener(this);
		label.addMouseListener(this);
		// Keyed data is separate from the default data slot used by DataContext, so code holding
		// only the control can find this wrapper.
		label.setData(OBJECT_KEY_LABEL, this);
		
		return label;
	}
	
	/**
	 * Set text. 
	 * Note: the text is only applied when the managed control is a label.
	 */
	public void setText(String text) {
		if (label.isDisposed())
			return;
		if (label instanceof Label)
			((Label)label).setText(text);
	}
	
	/**
	 * 
	 * @return manage control.
	 */
	public Control getControl() {
		return label;
	}
	
	/**
	 * Set dynamic data and context.
	 */
	public void setData(Object data, Object context) {
		if (label.isDisposed())
			return;
		label.setData(new DataContext(data, context));
	}
	
	/**
	 * Set dynamic data.
	 */
	public void setData(Object data) {
		if (label.isDisposed())
			return;
		// Replaces only the data and keeps any existing context. Creates the holder on first use.
		DataContext dc = (DataContext)label.getData();
		if (dc == null)
			label.setData(new DataContext(data, null));
		else
			dc.data = data;
	}
	
	/**
	 * Set dynamic context. Context is used for different purposes.
	 */
	public void setContext(Object context) {
		if (label.isDisposed())
			return;
		DataContext dc = (DataContext)label.getData();
		if (dc == null)
			label.setData(new DataContext(null, context));
		else
			dc.context = context;
	}
	
	/**
	 * Get dynamic data or null.
	 */
	public Object getData() {
		if (label.isDisposed())
			return null;
		// Reads the holder made by setData or setContext. With none, returns null.
		DataContext dc = (DataContext)label.getData();
		return dc == null ? null : dc.data;
	}
	
	/**
	 * Get dynamic context or null.
	 */
	public Object getContext() {
		if (label.isDisposed())
			return null;
		DataContext dc = (DataContext)label.getData();
		return dc == null ? null : dc.context;
	}
	
	/**
	 * Set normal font.
	 */
	public void setNormalFont(Font normalFont) {
		this.normalFont = normalFont;
	}

	/**
	 * Set highlight font.
	 */
	public void setHighlightFont(Font highlightFont) {
		this.highlightFont = highlightFont;
	}

	/**
	 * Set normal color.
	 */
	public void setNormalColor(Color normalColor) {
		this.normalColor = normalColor;
	}

	/**
	 * Set highlight color.
	 */
	public void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	/**
	 * Set disabled color.
	 */
	public void setDisabledColor(Color disabledColor) {
		this.disabledColor = disabledColor;
	}

	/**
	 * Add selection listener.
	 */
	public void addSelectionListener(SelectionListener listener) {
		// Only one listener is held; adding another replaces it.
		this.listener = listener;
	}
	
	/**
	 * Remove selection listener.
	 */
	public void removeSelectionListener(SelectionListener listener) {
		// Clears only when the given instance is the one held.
		if (this.listener == listener)
			this.listener = null;
	}
	
	/**
	 * Set selection flag and update appearance.
	 */
	public void setSelected(boolean isSelected) {
		if (label.isDisposed())
			return;
		this.isSelected = isSelected;
		
		if (this.isSelected) {
			label.setFont(highlightFont);
			label.setForeground(highlightColor);
		} else {
			label.setFont(normalFont);
			label.setForeground(normalColor);
		}
		
		layoutParent();
	}
	
	/**
	 * MouseTrackListener - Mouse enter.
	 */
	public void mouseEnter(MouseEvent e) {

		if (label.isDisposed())
			return;
		
		// A selected label already shows the highlight look, so hover changes nothing for it.
		if (!isSelected && isEnabled) {
			label.setCursor(ClientConstants.CURSOR_HAND);

			label.setForeground(highlightColor);
			label.setFont(highlightFont);
			layoutParent();
		}
	}

	/**
	 * MouseTrackListener - Mouse exit.
	 */
	public void mouseExit(MouseEvent e) {
		if (label.isDisposed())
			return;

		// The cursor is cleared even when selected; null restores the default cursor.
		label.setCursor(null);

		if (!isSelected) {
			label.setFont(normalFont);
			label.setForeground(isEnabled ? normalColor : disabledColor);
			layoutParent();
		}
	}

	/**
	 * Re-layout hook; currently performs no layout.
	 */
	private void layoutParent() {
	}
	
	/**
	 * MouseTrackListener - Mouse hover.
	 */
	public void mouseHover(MouseEvent e) {
	}

	/**
	 * MouseListener - Double-click.
	 */
	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * MouseListener - Mouse down.
	 */
	public void mouseDown(MouseEvent e) {
		// Fires once. Later clicks are ignored until setSelected(false) clears the flag. Only the
		// flag changes here; setSelected applies the look.
		if (isSelected)
			return;
		isSelected = true;
		if (listener != null) {
			Event event = new Event();
			event.button = e.button;
			event.widget = e.widget;
			event.display = e.display;
			// The wrapper travels in event.data. event.widget is the control actually clicked,
			// which is a sub-label in multi-control labels.
			event.data = this;
			listener.widgetSelected(new SelectionEvent(event));
		}
	}

	/**
	 * MouseListener - Mouse up.
	 */
	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Set label enable.
	 */
	public void setEnabled(boolean isEnabled) {
		// Only the foreground changes; the font is left as it is.
		if (isEnabled == this.isEnabled)
			return;
		this.isEnabled = isEnabled;
		
		if (isEnabled) {
			if (isSelected)
				label.setForeground(highlightColor);
			else 
				label.setForeground(normalColor);
		} else {
			label.setForeground(disabledColor);
		}
		
		layoutParent();
		
	}
	
	/**
	 * Invoke selection.
	 */
	public void select() {
		if (label.isDisposed())
			return;
		Event event = new Event();
		// A synthetic event whose button stays 0, unlike a real click.
		event.widget = label;
		event.display = label.getDisplay();
		mouseDown(new MouseEvent(event));
	}
}
