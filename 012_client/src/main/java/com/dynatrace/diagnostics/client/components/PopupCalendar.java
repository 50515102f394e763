/*
 * Opens an application-modal calendar popup just below a text field, preset to a given date, and
 * reports the chosen day at local midnight through a callback. The call returns right after
 * showing the shell; the OK and Cancel handlers hide and dispose it, and only OK calls the
 * callback.
 */
package com.dynatrace.diagnostics.client.components;

import com.dynatrace.diagnostics.client.Client;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PopupCalendar {

	public static void openCalendar(Date date, final Text anchor, final CalendarSelectionCallback callback) {

		// Parenting to the client's main shell with APPLICATION_MODAL blocks input to the
		// application's other windows while the popup is open.
		final Shell shell = new Shell(Client.getShell(), SWT.APPLICATION_MODAL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 4;
		layout.marginHeight = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		shell.setLayout(layout);
		
		final DateTime dateTime = new DateTime(shell, SWT.CALENDAR);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		// Calendar.MONTH and DateTime.setDate both count months from zero, so January passes as 0
		// with no conversion.
		dateTime.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		GridData gridData = new GridData();
		// Spanning both columns puts the calendar alone on the first row, with Cancel and OK
		// sharing the second.
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.verticalAlignment = SWT.BEGINNING;
		dateTime.setLayoutData(gridData);
		
		final Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText("  Cancel  ");
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.END;
		gridData.verticalAlignment = SWT.END;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		cancelButton.setLayoutData(gridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.setVisible(false);
				shell.dispose();
			}
		});
		
		final Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText("     OK     ");
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.END;
		gridData.verticalAlignment = SWT.END;
		okButton.setLayoutData(gridData);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Date newDate = new Date();
				GregorianCalendar cal = new GregorianCalendar();
				// Hours, minutes and seconds are zeroed here and milliseconds on the next line,
				// since a new GregorianCalendar starts at the current instant; a day picked as 5
				// becomes that day at 00:00:00.000 in the default time zone.
				cal.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0);
				cal.set(Calendar.MILLISECOND, 0);
				newDate.setTime(cal.getTime().getTime());
				
				if (callback != null)
					callback.dateSelected(newDate);
				shell.setVisible(false);
				shell.dispose();
			}
		});
		shell.setDefaultButton(okButton);

		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dateTime.dispose();
				cancelButton.dispose();
				okButton.dispose();
			}
		});

		shell.pack();
		Rectangle bounds = anchor.getBounds();
		Point displayPoint = anchor.toDisplay(0, 0);
		// The shell goes at the anchor's screen origin shifted down by the anchor's height, so the
		// popup's top edge meets the field's bottom edge.
		shell.setBounds(displayPoint.x, displayPoint.y + bounds.height, shell.getBounds().width, shell.getBounds().height);
		shell.setVisible(true);
	}
	
	public interface CalendarSelectionCallback {
		void dateSelected(Date date);
	}
}
