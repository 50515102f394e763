/*
 * Builds one SWT editing widget for a plugin property, choosing the widget from the property's
 * type id: a combo for "list", a check box for "boolean", a read-only text that opens a popup
 * calendar for "date", a link that opens a multi-line editor dialog for a multi-line "string", and
 * a plain or password text for anything else. Each widget stores the property object as its data,
 * and its listener reads the property back from the event source, writes the edited value, then
 * calls the callback's update. In design mode no list combo is created and the date, password and
 * plain text fields get a border. Text fields typed double, url or long are checked on every
 * modification and reported to the callback as valid or invalid.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.components.PopupCalendar;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.sdk.types.ListType;
import com.dynatrace.diagnostics.sdk.types.StringType;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * Holds only static members: createControl is the entry point, and ValidationCallback is the
 * contract its listeners report to.
 */
public class PluginPropertyControlFactory {

	/**
	 * Creates and returns an appropriate Control to handle and edit the
	 * specified plugin property.
	 * 
	 * @param ppt
	 *            The plugin property to handle.
	 * @param parent
	 *            The parent where to create the control.
	 * @param mode
	 *            The mode in which the instance of the plugin property table is
	 *            used.
	 * @param callback
	 *            A callback that is called when notable changes occur (such as
	 *            a new value, etc.).
	 */
	public static Control createControl(final PluginPropertyTypeConfig ppt,
			final Composite parent, final PluginPropertyTableComponent.Mode mode,
			final ValidationCallback callback, final FocusListener focusListener) {

		// List
		if (ppt.getTypeId().equals("list")) {
			
			// In design mode a list property gets no control, so callers must handle a null
			// return.
			if (PluginPropertyTableComponent.Mode.design.equals(mode))
			{
				return null;
			}

			// The combo carries the property as its data so the selection listener can find the
			// property from the event source alone.
			CCombo combo = (CCombo) ComboBoxController.createDefaultControl(parent);
			combo.setLayoutData(new GridData(GridData.FILL_BOTH));
			combo.setData(ppt);

			// / Fill with available values
			final ListType listType = (ListType) ppt.getValueType();

			// Fill the list box with data and select the previous value
			
			String val = null;
			// The current value takes priority over the default. If both are null, val stays null
			// and the first item is selected below.
			if (ppt.getValue() != null)
			{
				val = ppt.getValue().toString();
			}
			else if (ppt.getDefaultValue() != null)
			{
				val = ppt.getDefaultValue().toString();
			}

			int index = 0;
			// A missing or empty item list leaves the combo empty with nothing selected.
			if(listType.getItems() != null && listType.getItems().size() > 0 ){
				Map<String,String> itemKeyMap = listType.getItemKeyMap();
				for(String item : listType.getItems()) {
	
					combo.add(item);
	
					// The stored value matches an item either directly or through the key map's
					// entry for that item. For example, with an entry "Medium"->"2" and a stored
					// value "2", "Medium" is selected. A later match replaces an earlier one,
					// because a combo holds a single selection.
					if (val != null)
					{
						if (val.equals(item))
						{
							combo.select(index);
						}
						else if (itemKeyMap != null && itemKeyMap.get(item) != null && 
								itemKeyMap.get(item).equals(val))
						{
							combo.select(index);
						}
					}
	
					++index;
				}
	
				// Select first item if no other option is selected
				if (val == null)
				{
					combo.select(0);
				}
			}
			// Design mode writes the default value and other modes write the actual value. The
			// item is taken from the type's list by the combo index, so the combo's items must
			// stay in the same order as listType.getItems().
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					CCombo combo = (CCombo) e.getSource();
					PluginPropertyTypeConfig ppt = (PluginPropertyTypeConfig) combo.getData();
					int selectionIndex = combo.getSelectionIndex();
					String selection = combo.getItem(selectionIndex);
					
					if (combo.getSelectionIndex() < 0 && PluginPropertyTableComponent.Mode.design.equals(mode))
					{
						ppt.setDefaultValue(null);
					}
					else
					{
						selectionIndex = combo.getSelectionIndex();
						selection = combo.getItem(selectionIndex);
	
						// A value is written only when the selected text is one of the type's
						// listed items.
						if (((ListType)ppt.getValueType()).getItems().contains(selection))
						{
							if (PluginPropertyTableComponent.Mode.design.equals(mode))
							{
								ppt.setDefaultValue(((ListType)ppt.getValueType()).getItems().get(selectionIndex));
							}
							else {
								ppt.setValue(((ListType)ppt.getValueType()).getItems().get(selectionIndex));
							}
						}
					}

					if (callback != null)
					{
						callback.update();
					}
				}
			});

			return combo;
		} else if (ppt.getTypeId().equals("boolean")) {
			Button checkBox = new Button(parent, SWT.CHECK);
			checkBox.setLayoutData(new GridData(GridData.FILL_BOTH));

			// Falls back to "false" when neither value nor default is set. Boolean.parseBoolean
			// treats any text other than "true" (ignoring case) as false.
			String val = null;
			if (ppt.getValue() != null)
			{
				val = ppt.getValue().toString();
			}
			else if (ppt.getDefaultValue() != null)
			{
				val = ppt.getDefaultValue().toString();
			}
			else {
				val = "false";
			}
			
			checkBox.setSelection(Boolean.parseBoolean(val));
			checkBox.setData(ppt);
			
			if (focusListener != null) checkBox.addFocusListener(focusListener);
			
			checkBox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button checkBox = (Button) e.getSource();
					PluginPropertyTypeConfig ppt =(PluginPropertyTypeConfig)checkBox.getData(); 
					// The value is stored as the text "true" or "false", not as a Boolean.
					ppt.setValue(Boolean.toString( checkBox.getSelection()));
					callback.update();
				}
			});
			

			return checkBox;

		} else if (ppt.getTypeId().equals("date")) {

			int styleValue = PluginPropertyTableComponent.Mode.design.equals(mode) ? SWT.BORDER
					| SWT.SINGLE : SWT.SINGLE;
			final Text dateText = new Text(parent, styleValue);
			dateText
					.setLayoutData(new GridData(GridData.FILL_BOTH));
			dateText.setData(ppt);

			String val = null;
			if (ppt.getValue() != null)
			{
				val = ppt.getValue().toString();
			}
			else if (ppt.getDefaultValue() != null)
			{
				val = ppt.getDefaultValue().toString();
			}
			else {
				// An empty stored value leaves date at the current time, so the field shows now
				// without writing it to the property.
				val = "";
			}
			
			// date is shared with the mouse listener. It is the calendar's starting point and is
			// updated after each pick, so reopening the calendar starts at the last chosen date.
			final Date date = new Date();
			
			DateFormat formatter = DateFormat.getInstance();
			if (val != null && !val.trim().isEmpty())
			{
				// The stored value is read as milliseconds since the epoch, the same form
				// dateSelected writes back.
				date.setTime(Long.parseLong(val));
			}
			dateText.setText(formatter.format(date));

			// Typing is blocked, so the date changes only through the popup calendar.
			dateText.setEditable(false);
			
			if (focusListener != null) dateText.addFocusListener(focusListener);
			
			dateText.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent arg0) {
					Text t = (Text)arg0.getSource();
					final PluginPropertyTypeConfig ppt =(PluginPropertyTypeConfig)t.getData(); 
					
					// The calendar opens only in administrate mode or when the property's input
					// state is edit. Otherwise the click just triggers the callback update.
					if (mode.equals(PluginPropertyTableComponent.Mode.administrate) || ppt.getInputState().equals(PluginPropertyTypeConfig.InputStateType.edit))
					{
						PopupCalendar.openCalendar(date, dateText, new PopupCalendar.CalendarSelectionCallback() {
	
							public void dateSelected(Date selectedDate) {
								DateFormat formatter = DateFormat.getInstance();
								dateText.setText(formatter.format(selectedDate));
	
								ppt.setValue(String.valueOf(selectedDate.getTime()));
								date.setTime(selectedDate.getTime());
							}
						});
					}
					// update is called on every click, whether or not the calendar was opened.
					callback.update();
				}
			});
			return dateText;
		} else {
			Text uc = null;
			if (ppt.getTypeId().equals("password")) {
				// PASSWORD masks the typed characters, and only design mode adds a border.
				int style = PluginPropertyTableComponent.Mode.design.equals(mode) ? SWT.BORDER
						| SWT.SINGLE | SWT.PASSWORD
						: SWT.SINGLE | SWT.PASSWORD;

				uc = new Text(parent, style);

			} else if (ppt.getTypeId().equals("string") && ppt.getValueType() instanceof StringType && ((StringType)ppt.getValueType()).isMultiLine()) {


				// A multi-line string is edited in a separate dialog reached through a link, so
				// this branch returns early and skips the shared Text setup below.
				Link link = new Link(parent,  0);
						
				StringBuilder linkTextBuilder = new StringBuilder();
				linkTextBuilder.append(" <A>");
				// linkLabel also becomes the dialog's title.
				final String linkLabel = "Edit " + ppt.getLabel();
				linkTextBuilder.append(linkLabel);
				linkTextBuilder.append("</A>");
				link.setText(linkTextBuilder.toString());
				link.setData(ppt);
			
				if (focusListener != null) link.addFocusListener(focusListener);
			
			
				link.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Link link = (Link) e.getSource();
						PluginPropertyTypeConfig ppt = (PluginPropertyTypeConfig) link.getData();
										
						// The dialog starts from the stored value only. Unlike the other controls,
						// the default value is not used here.
						String configString = ppt.getValue() != null ? ppt.getValue().toString() : "";
					
						PluginPropertyMultiLineEditorDialog dlg = new PluginPropertyMultiLineEditorDialog(parent.getShell(), SWT.RESIZE, configString, linkLabel, ppt.getDescription());					
						// A return code of 0 is taken as confirmation. Any other result leaves the
						// value unchanged but still calls update.
						if (dlg.open() == 0)
						{						
							ppt.setValue(dlg.getConfigurationString());
						}
					
						callback.update();
					}
				});
			
				return link;	
			
			} else {
				int style = PluginPropertyTableComponent.Mode.design.equals(mode) ? SWT.BORDER
						| SWT.SINGLE : SWT.SINGLE;
				uc = new Text(parent, style);
			}
			// Setup shared by the password and plain text fields.
			uc.setLayoutData(new GridData(GridData.FILL_BOTH));
			uc.setData(ppt);

			String value = "";
			if (ppt.getValue() != null)
			{
				value = ppt.getValue().toString();
			}
			else if (ppt.getDefaultValue() != null)
			{
				value = ppt.getDefaultValue().toString();
			}
			uc.setText(value);
		
			if (focusListener != null) uc.addFocusListener(focusListener);

			// Empty text clears the value and any invalid mark. For the double, url and long
			// types, the text is stored only when it parses. On failure the field is reported
			// invalid and the property keeps its last good value; for example, typing "3.5" into a
			// long field leaves the earlier number in place.
			uc.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent modificationEvent) {
					Text t = (Text) modificationEvent.getSource();

					PluginPropertyTypeConfig ppt = (PluginPropertyTypeConfig)t.getData();
				
					// An empty field becomes null, so an empty double, url or long field is never
					// flagged invalid.
					String text = (t.getText() != null && t.getText().length() > 0) ? t.getText() : null;
				
					if (text == null) {
						ppt.setValue(null);
						callback.removeInvalidComponent(t);
					} else if ("double".equals(ppt.getTypeId())) {
						try {
							Double.parseDouble(text);
							ppt.setValue(t.getText());
							callback.removeInvalidComponent(t);
						} catch (NumberFormatException nfe) {
							callback.addInvalidComponent(t);
						}
					
					} else if ("url".equals(ppt.getTypeId())) {
						try {
							URL url = new URL(text);
							String host = url.getHost();
							String prot = url.getProtocol();
							// A URL counts only with a non-empty host and protocol. For example,
							// "file:/tmp/x" parses but has an empty host, so it is flagged
							// invalid.
							if (host != null && !host.isEmpty() && prot != null && !prot.isEmpty())
							{
								ppt.setValue(t.getText());
								callback.removeInvalidComponent(t);
							}
							else 
							{
								callback.addInvalidComponent(t);
							}
						} catch (MalformedURLException mfe) {
							callback.addInvalidComponent(t);
						}
					} else if ("long".equals(ppt.getTypeId())) {	
						try {
							Long.parseLong(text);
							ppt.setValue(t.getText());
							callback.removeInvalidComponent(t);
						} catch (NumberFormatException nfe) {
							callback.addInvalidComponent(t);
						}
					}
					else
					{
						// Other type ids are stored without validation and never marked invalid on
						// this path.
						ppt.setValue(t.getText());
					}
				
					callback.update();
				}
			});
		
		 
			return uc;
		}
	}

	/**
	 * update signals a change, and add/removeInvalidComponent track which text fields currently
	 * hold input that does not parse.
	 */
	public static interface ValidationCallback {
		
		public void update();
		
		public void removeInvalidComponent(Text component);
		
		public void addInvalidComponent(Text component);
	}
}
