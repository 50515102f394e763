/*
 * Table setup for choosing which sessions the cockpit filter includes. Column 0 shows a session's
 * alias, or the record itself for group rows, with an icon picked by row kind. Column 1 holds a
 * check box, but only for session rows. The check box reads its state from the filter config's
 * session references whenever it is refreshed, and its selection listener adds the session to that
 * same collection or removes it. The filter config, reached through the portlet config, is the
 * single shared state that both paths read and write.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.EditorControlInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

/**
 * table configuration for active sessions selection
 *
 */
final class SessionFilterTableConfiguration extends ControlableTableConfiguration<Object> {

	/**
	 * Used both as the header of the check box column and as its cell value, so the cell shows
	 * nothing next to the box.
	 */
	private static final String VISIBLE = "";

	private static final String SESSION = "Session";

	private static final Image IMAGE_SYSTEM_PROFILE = ImageManager.instance().getImage("rule.gif");
	private static final Image IMAGE_SYSTEM_PROFILE_DISABLED = ImageManager.instance().getImage("disable_systemprofile.gif");
	private static final Image IMAGE_LIVE = ImageManager.instance().getImage("sessions_li.gif");
	private static final Image IMAGE_STORED = ImageManager.instance().getImage("sessions_st.gif");
	private static final Image IMAGE_SESSION_STORED = ImageManager.instance().getImage("session_st.gif");
	private static final Image IMAGE_OFFLINE = ImageManager.instance().getImage("sessions_off.gif");
	private static final Image IMAGE_FOLDER = ImageManager.instance().getImage("folder.gif");

	/**
	 * Supplies the filter config that the check boxes read and change.
	 */
	private final CockpitPortletConfig configuration;

	public SessionFilterTableConfiguration(CockpitPortletConfig configuration) {
		this.configuration = configuration;
	}

	@Override
	protected void initializeTable() {
		setTableParameters("SessionFilterTable", 0);
	}

	@Override
	protected void initializeColumns() {
		setColumn(SESSION, 250, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn(VISIBLE, 70, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);

	}

	@Override
	public Object getValueForColumn(Object record, int columnIndex) {
		switch (columnIndex) {
			case 0:
				if (record instanceof SessionReference) {
					SessionReference x = (SessionReference) record;
					return x.getAlias();
				}
				// Group rows such as "Live" are plain values and show as they are.
				return record;

			default:
				return VISIBLE;
		}
	}

	@Override
	public void refreshEditorController(Object obj, Item item,
			Control control, int itemContolState, int columnIndex) {
		// Group rows get no control, so only session rows are synced.
		if (columnIndex == 1 && obj instanceof SessionReference) {
			SessionReference r = (SessionReference) obj;
			Button b = (Button) control;
			CockpitFilterConfig cockpitFilterConfig = this.configuration.getCockpitFilterConfig();
			// The box is ticked when the session is already in the filter, so what is displayed
			// follows the config rather than earlier clicks.
			b.setSelection(cockpitFilterConfig.getSessionReferences().contains(r));
		}
	}

	@Override
	protected void initEditorControllers() {
		setDefaultEditorController(1, new EditorControlInterface() {

			@Override
			public Control createControl(Composite parent, Object parameters) {
				// Group rows return null and so have no check box.
				if (parameters instanceof SessionReference) {
					return CheckBoxController.getDefaultControl(parent);
				}
				return null;
			}
		});
	}

	@Override
	protected void styleEditorController(final Control control,
			ControlEditor editor, Item item, final int columnIndex) {
		if (columnIndex == 1) {
			Button checkBox = (Button) control;
			checkBox.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// Default selection, such as a keyboard toggle, is handled like a click.
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					Button b = (Button) e.getSource();
					// The session is read from the button's data, so the button must carry its
					// SessionReference.
					SessionReference r = (SessionReference) b.getData();
					if (b.getSelection()) {
						SessionFilterTableConfiguration.this.configuration.getCockpitFilterConfig().addSessionReference(r);
					} else {
						SessionFilterTableConfiguration.this.configuration.getCockpitFilterConfig().removeSessionReference(r);
					}
				}

			});
		}
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			// The three group labels are checked before the general String case; otherwise they
			// would all get the folder icon.
			if ("Live".equals(element)) {
				return IMAGE_LIVE;
			} else if ("Stored".equals(element)) {
				return IMAGE_STORED;
			} else if ("Offline".equals(element)) {
				return IMAGE_OFFLINE;
			} else if (element instanceof String) {
				return IMAGE_FOLDER;
			} else if (element instanceof LiveSessionReference) {
				LiveSessionReference lx = (LiveSessionReference) element;
				if (!lx.isSystemProfileEnabled()) {
					return IMAGE_SYSTEM_PROFILE_DISABLED;
				}
				return IMAGE_SYSTEM_PROFILE;
			} else {
				// Any other record, such as a stored session, falls through to here.
				return IMAGE_SESSION_STORED;
			}
		}
		return null;
	}
}
