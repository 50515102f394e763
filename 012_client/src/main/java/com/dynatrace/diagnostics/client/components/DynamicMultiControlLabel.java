package com.dynatrace.diagnostics.client.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Extension for dynamic label which can have more the one label.
 * Every label are separate item with special ID.
 */
public class DynamicMultiControlLabel extends DynamicLabel {

	private Label[] labels;
	
	private static final String multiControlItemId = "multiControlItemId";
	
	/**
	 *  POJO class with information how to create one label
	 */
	public static class DynamicMultiControlItem {
		/**
		 * Identifier
		 */
		public String id;
		/**
		 * Image
		 */
		public Image image;
		/**
		 * Tooltip text
		 */
		public String toolTipText;
		/**
		 * Constructor
		 */
		public DynamicMultiControlItem(String id, Image image, String toolTipText) {
			this.id = id;
			this.image = image;
			this.toolTipText = toolTipText;
		}
	}
	
	
	/**
	 * Creates dynamic multi control label.
	 */
	public DynamicMultiControlLabel(Composite parent, int style, DynamicMultiControlItem ...items) {
		// The no-argument constructor creates no Label. The managed control becomes the composite
		// below.
		super();
		
		Composite compsite = new Composite(parent, SWT.NONE);
		// One column per item keeps all items on a single row.
		GridLayout gridLayout = new GridLayout(items.length, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		compsite.setLayout(gridLayout);
		compsite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// The base class now manages the composite. Its setText does nothing here, and its
		// setData/getData act on the composite, not on the items.
		label = compsite;
		
		labels = new Label[items.length];
		
		for (int i = 0; i < items.length; i++) {
			GridData gridData = new GridData(SWT.END, SWT.CENTER, false, false);
			// Only the first cell takes the spare width. With END alignment this pushes every item
			// to the right edge.
			gridData.grabExcessHorizontalSpace = (i == 0);
			
			// Each sub-label gets this wrapper as its mouse listener and under OBJECT_KEY_LABEL,
			// so every click goes through the same mouseDown.
			labels[i] = createLabelControl(compsite, style);
			labels[i].setLayoutData(gridData);
			labels[i].setImage(items[i].image);
			labels[i].setToolTipText(items[i].toolTipText);
			// The id sits in keyed data, apart from the DataContext in the default slot. Every
			// item needs a non-null id for the lookup in setData.
			labels[i].setData(multiControlItemId, items[i].id);
		}
	}
	
	/**
	 * Sets data and context for the given sub-component
	 * @param itemId id of the given sub-component (item), the same as in {@link DynamicMultiControlItem#id}
	 */
	public void setData(String itemId, Object data, Object context) {
		for (Label label: labels) {
			// The first sub-label with a matching id wins.
			if (!label.isDisposed() && label.getData(multiControlItemId).equals(itemId)) {
				label.setData(new DataContext(data, context));
				break;
			}
		}
	}

	/**
	 *  For given cursor control get context. If control is null then return super gettContext().
	 */
	public Object getContext(Control cursorControl) {
		// A null or disposed control falls back to the composite's own context. A control that is
		// not one of the sub-labels yields null.
		if (cursorControl == null || cursorControl.isDisposed())
			return this.getContext();
		
		for (Label label: labels) {
			if (!label.isDisposed() && label == cursorControl) {
				// The sub-label must already hold a DataContext from setData(itemId, ...).
				return ((DataContext)label.getData()).context;
			}
		}
		
		return null;
	}
	
	/**
	 *  For given cursor control get data. If control is null then return super gettData().
	 */
	public Object getData(Control cursorControl) {
		if (cursorControl == null || cursorControl.isDisposed())
			return this.getData();
		
		for (Label label: labels) {
			if (!label.isDisposed() && label == cursorControl) {
				return ((DataContext)label.getData()).data;
			}
		}
		
		return null;
	}
}
