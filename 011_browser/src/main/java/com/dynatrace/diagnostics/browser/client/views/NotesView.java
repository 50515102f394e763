/*
 * Keeps notes in memory, each pairing a title and description with analysis data and a view state,
 * and shows them in a split pane with a title list on the left and an editor on the right. The
 * notes list and the list widget stay in step by index, so widget item i is always note i, and
 * addNote, Reset, Save and both selection handlers rely on that. addNote appends to both through a
 * modal dialog. Selecting a title loads it into the editor, Save writes the editor back, and
 * double-clicking a note whose state is exactly a PurePathViewState opens a PurePath view restored
 * to it. createContent has to run before addNote, since addNote writes to the widget it creates.
 */
package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.View;
import com.dynatrace.diagnostics.browser.client.views.state.AnalysisViewState;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NotesView implements View {

	private final ClientComposite client;
	/**
	 * Notes in the order they were added; a note's position here is its item index in listNotes.
	 */
	private final List<Note> notes;
	/**
	 * Created in createContent and null before that call.
	 */
	private org.eclipse.swt.widgets.List listNotes;

	public NotesView(ClientComposite client) {
		this.client = client;
		notes = new ArrayList<Note>();
	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {

		// left sash: all notes with name
		// right sash: title and description, apply, drop changes
		// double click on a note brings a tab up with the PurePath information


		final SashForm sash = new SashForm(parent, SWT.V_SCROLL
				| SWT.SMOOTH);

		Composite compositeList = new Composite(sash, SWT.NONE);
		compositeList.setLayout(new GridLayout());
		listNotes = new org.eclipse.swt.widgets.List(compositeList, SWT.BORDER
				| SWT.V_SCROLL);
		listNotes.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		// Titles are added in the same order as the notes, which sets up the shared index.
		for (Note note : notes)
			listNotes.add(note.getTitle());

		Composite compositeEdit = new Composite(sash, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		compositeEdit.setLayout(gridLayout);

		Label label = new Label(compositeEdit, SWT.NONE);
		label.setText("Title:");
		final Text textTitle = new Text(compositeEdit, SWT.BORDER);
		textTitle.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, false));

		label = new Label(compositeEdit, SWT.NONE);
		label.setText("Description:");
		final Text textDescription = new Text(compositeEdit, SWT.BORDER
				| SWT.MULTI | SWT.WRAP);
		textDescription.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		Composite compositeButtons = new Composite(compositeEdit, SWT.NONE);
		compositeButtons.setLayoutData(new GridData(SWT.END, GridData.FILL, false, false));
		compositeButtons.setLayout(new GridLayout(2, true));

		Button buttonReset = new Button(compositeButtons, SWT.NONE);
		buttonReset.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		buttonReset.setText("Reset");
		buttonReset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The list was created without SWT.MULTI, so the count is 0 or 1; with nothing
				// selected, Reset does nothing.
				if (listNotes.getSelectionCount() == 1) {
					Note note = notes.get(listNotes.getSelectionIndex());
					// Reloads the stored note, discarding any edits that were not saved.
					textTitle.setText(note.getTitle());
					textDescription.setText(note.getDescription());

					// TODO: what about the corresponding AnalysisViewState?
				}
			}
		});

		Button buttonSave = new Button(compositeButtons, SWT.NONE);
		buttonSave.setText("Save");
		buttonSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listNotes.getSelectionCount() == 1) {
					int index = listNotes.getSelectionIndex();
					// The same index picks the note, because the list items and the notes share
					// one order.
					Note note = notes.get(index);
					note.setTitle(textTitle.getText());
					note.setDescription(textDescription.getText());

					// Only the visible title needs updating; the item keeps its position, so the
					// index mapping holds.
					listNotes.setItem(index, note.getTitle());

					// TODO: maybe we want to renew the AnalysisViewState description
				}
			}
		});

		listNotes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listNotes.getSelectionCount() == 1) {
					Note note = notes.get(listNotes.getSelectionIndex());
					textTitle.setText(note.getTitle());
					textDescription.setText(note.getDescription());
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				if (listNotes.getSelectionCount() == 1) {

					Note note = notes.get(listNotes.getSelectionIndex());
					AnalysisViewState state = note.getState();
					// The exact class is compared, so subclasses of PurePathViewState and any
					// other state types open nothing.
					if (state.getClass() == PurePathViewState.class)
						client.createPurePathView(note.getAnalysisData())
								.setState(state);
				}
			}
		});
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
	}

	public void addNote(final AnalysisData analysisData, final AnalysisViewState state) {

		// Display.getCurrent is null off the UI thread, so addNote must be called on the UI
		// thread.
		final Shell dialog = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.RESIZE
				| SWT.APPLICATION_MODAL);

		dialog.setText("Create a new note");
		dialog.setLayout(new GridLayout());
		dialog.setImage(ImageManager.getImage("ae_edition.gif"));

		Composite composite = new Composite(dialog, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Title:");
		final Text textTitle = new Text(composite, SWT.BORDER);
		textTitle.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, false));
		// Preset title, selected once the dialog is open, so typing replaces it.
		textTitle.setText("New note");

		label = new Label(composite, SWT.NONE);
		label.setText("Description:");
		final Text textDescription = new Text(composite, SWT.BORDER
				| SWT.MULTI | SWT.WRAP);
		textDescription.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		Composite buttons = new Composite(dialog, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, GridData.FILL, false, false));
		buttons.setLayout(new GridLayout(2, true));

		Button btOk = new Button(buttons, SWT.NONE);

		btOk.setText(MessageConstants.COMMON_OK);
		btOk.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		btOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Title and description are stored as entered at OK time; either may be empty.
				notes.add(new Note(textTitle.getText(), textDescription.getText(), analysisData, state));

				// Adding the title right after the note keeps widget item i matched to note i.
				listNotes.add(textTitle.getText());
				listNotes.redraw();
				// Closing disposes the shell, which ends the event loop at the end of addNote.
				dialog.close();
			}
		});

		Button btCancel = new Button(buttons, SWT.NONE);

		btCancel.setText(MessageConstants.COMMON_CANCEL);
		btCancel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes without adding anything to notes or the list.
				dialog.close();
			}
		});

		dialog.setMinimumSize(320, 200);
		// Packing after the minimum size is set keeps the dialog at least 320 by 200.
		dialog.pack();
		dialog.open();

		textTitle.setFocus();
		textTitle.selectAll();

		// A nested event loop: addNote returns only once the dialog is disposed, and the UI keeps
		// handling events meanwhile.
		while (!dialog.isDisposed()) {
			if (!Display.getCurrent().readAndDispatch())
				Display.getCurrent().sleep();
		}
	}
}
