/*
 * Edits a transaction filter criterion as a set of patterns shown in a tree, with New, Edit and
 * Delete buttons beside it. createSubContents builds the group and the tree. createButtonControls
 * wires the buttons and starts loading the selectable transaction names. When a communication
 * manager exists, a listener is registered and a background connect is started. Once a session is
 * reported the names are requested from the server and stored on the display thread. The patterns
 * field is the working copy: updateControls replaces it, the dialogs add to it or change its
 * members, Delete removes from it, and applyChanges hands it to the criterion.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.transaction;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentAdapter;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.FilterEditor;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class TransactionFilterEditor extends FilterEditor<TransactionFilterCriterion> {
	private Group mainGroup;
	private TreeController<TransactionPattern> treeController;
	/**
	 * Working set of patterns shown in the tree; New and Delete change it directly, and edits
	 * through the dialog change its member objects in place.
	 */
	private Set<TransactionPattern> patterns;
	private SessionReference[] sessionReferences;
	private Button editButton;
	private Button deleteButton;
	private CommunicationManagerInterface communicationManager;
	private Button newButton;
	/**
	 * Names loaded for the combo: null until a reply arrives, or an empty set when there is no
	 * communication manager; New stays disabled while it is null or empty.
	 */
	private Collection<String> transactionNames;
	/**
	 * Created lazily by getSessionEstablishmenAdapter, so registration and the removal in the
	 * dispose listener use the same instance.
	 */
	private SessionEstablishmentAdapter sessionEstablishmentAdapter;
	/**
	 * Last value passed to setEnabled; updateButtonStates ANDs it into every button state, so a
	 * selection change cannot re-enable buttons of a disabled editor.
	 */
	private boolean isEditorEnabled = true;

	public TransactionFilterEditor() {
		super(TransactionFilterCriterion.class);
		patterns = new HashSet<TransactionPattern>();
	}

	@Override
	public void applyChanges(TransactionFilterCriterion filterCriterion) {
		// The criterion receives this set object itself.
		filterCriterion.setPatterns(patterns);
	}

	@Override
	public String getContextHelp() {
		return "If one or more patterns are specified only those PurePaths will be selected which belong to at" +
				" least one of the matching Business Transactions.";
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("transactions.gif");
	}

	@Override
	public String getText() {
		return "Business Transactions";
	}

	@Override
	protected Control createSubContents(Composite parent, ContextHelpAreaComponent contextHelpComponent, FilterConfigInterface filterConfig, TransactionFilterCriterion node, Collection<ExtendedPathIdentifier> selectedPaths, AbstractSourceReference resource, SessionReference[] sessionReferences, TableConfiguration<?> tableConfig) {
		// Kept for the later server request; the manager may be null, and then Edit and New stay
		// disabled.
		this.sessionReferences = sessionReferences;
		communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(resource);

		mainGroup = new Group(parent, SWT.NONE);
		mainGroup.setText("Pattern");
		mainGroup.setLayout(new GridLayout(2, false));

		TransactionFilterTableConfig tableConfiguration = new TransactionFilterTableConfig();
		treeController = new TreeController<TransactionPattern>(tableConfiguration, false, true);
		treeController.createControl(mainGroup, SWT.FULL_SELECTION | SWT.BORDER);
		treeController.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

		// Buttons are built after the tree because createButtonControls adds a selection listener
		// to treeController and reads its selection.
		createButtonControls(mainGroup);
		return mainGroup;
	}

	/**
	 * Opens the dialog on an existing pattern, which the dialog changes in place on OK, so only a
	 * refresh is needed. If names have not loaded yet an empty set is passed, and the edit dialog
	 * still adds the pattern's own name to its list.
	 */
	private void editPattern(Shell parentShell, TransactionPattern defaultValue, SessionReference... sessionReferences) {
		if (communicationManager == null) {
			return;
		}

		Collection<String> selectableTransactionNames = transactionNames;
		if (selectableTransactionNames == null) {
			selectableTransactionNames = Collections.emptySet();
		}

		TransactionPatternDialog dialog = new TransactionPatternDialog(parentShell, selectableTransactionNames, defaultValue);
		int result = dialog.open();
		if (result == Window.OK) {
			treeController.refresh();
			updateEditorState();
		}
	}

	private void newPattern(Shell parentShell, final SessionReference... sessionReferences) {
		// Returns without a dialog under the same conditions that keep the New button disabled.
		if ((communicationManager == null) || (transactionNames == null) || (transactionNames.size() == 0)) {
			return;
		}
		TransactionPatternDialog dialog = new TransactionPatternDialog(parentShell, transactionNames);
		int result = dialog.open();
		if (result == Window.OK) {
			TransactionPattern pattern = dialog.getPattern();
			// patterns is a HashSet, so a pattern equal to one already present is not added a
			// second time.
			patterns.add(pattern);
			// Redraw is suspended while the model, selection and refresh change, so the tree
			// repaints once; the new pattern is selected so Edit and Delete act on it straight
			// away.
			treeController.getControl().setRedraw(false);
			treeController.setSourceModel(patterns);
			HashSet<TransactionPattern> newSelection = new HashSet<TransactionPattern>(1);
			newSelection.add(pattern);
			treeController.setSelectedObjects(newSelection);
			treeController.refresh();
			treeController.getControl().forceFocus();
			treeController.getControl().setRedraw(true);
			updateEditorState();
		}
	}

	private void setTransactionNames(final Collection<String> transactionNames) {
		// Server replies may arrive off the UI thread, so the field write and the button update
		// are run on the display thread.
		Client.runInDisplayThread(new Runnable() {

			@Override
			public void run() {
				TransactionFilterEditor.this.transactionNames = transactionNames;
				updateButtonStates();
			}
		}, true);
	}

	private void initializeTransactionNames() {
		// Without a manager an empty set is stored, which keeps New disabled. Otherwise the
		// listener is registered before connect is called, so it is in place when the outcome is
		// reported.
		if (communicationManager == null) {
			setTransactionNames(new HashSet<String>());
		} else {
			communicationManager.addSessionEstablishmentListener(getSessionEstablishmenAdapter());
			communicationManager.connect(new ConnectEvent(ConnectEvent.ConnectEventTrigger.Background));
		}
	}

	private SessionEstablishmentAdapter getSessionEstablishmenAdapter() {
		if (sessionEstablishmentAdapter == null) {
			// Each callback removes the listener, so it reacts to one outcome only. Only the
			// success and already-established cases request names; after a cancel, close or
			// failure transactionNames stays null and New stays disabled.
			sessionEstablishmentAdapter = new SessionEstablishmentAdapter() {

				@Override
				public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
					communicationManager.removeSessionEstablishmentListener(this);
				}

				@Override
				public void notifyEstablishmentClosed(Session session) {
					communicationManager.removeSessionEstablishmentListener(this);
				}

				@Override
				public void notifyEstablishmentFailed(ConnectEvent connectEvent, Throwable throwable) {
					communicationManager.removeSessionEstablishmentListener(this);
				}

				@Override
				public void notifyAlreadyEstablished(ConnectEvent connectEvent, Session session) {
					communicationManager.removeSessionEstablishmentListener(this);
					requestTransactionNamesFromServer();
				}

				@Override
				public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session newSession) {
					communicationManager.removeSessionEstablishmentListener(this);
					requestTransactionNamesFromServer();
				}
			};
		}
		return sessionEstablishmentAdapter;
	}

	private void requestTransactionNamesFromServer() {
		// The reply goes through setTransactionNames, which moves it to the display thread.
		CallListener<Collection<String>> callListener = new DefaultCallListener<Collection<String>>() {

			@Override
			public void handleReturnValue(Collection<String> returnValue) {
				setTransactionNames(returnValue);
			}

			@Override
			public boolean showInDialog() {
				return false;
			}
		};
		communicationManager.getBusinessTransactionNames(callListener, sessionReferences);
	}

	private void updateEditorState() {
		// The filter is active only while at least one pattern exists. For example, deleting the
		// last pattern deactivates it.
		setActive(patterns.size() > 0);
	}

	private void createButtonControls(final Composite parent) {
		final ImageManager imageManager = ImageManager.instance().createLocalManager(parent);
		Composite main = UiUtils.createComposite(parent, SWT.NONE, 1, 2, 2, 2, 2, 2);
		newButton = new Button(main, SWT.PUSH);
		newButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		newButton.setText("New...");
		newButton.setImage(imageManager.getImage("add.gif"));
		newButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				newPattern(parent.getShell(), sessionReferences);
			}
		});
		editButton = new Button(main, SWT.PUSH);
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		editButton.setText("Edit...");
		editButton.setImage(imageManager.getImage("edit.gif"));
		// Edit and Delete start disabled until a selection change calls updateButtonStates.
		editButton.setEnabled(false);
		editButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected pattern is edited; updateButtonStates enables Edit only
				// for a single selection.
				Collection<TransactionPattern> selectedRecords = treeController.getSelectedObjects();
				if (selectedRecords != null) {
					Iterator<TransactionPattern> selectionIterator = selectedRecords.iterator();
					if (selectionIterator.hasNext()) {
						TransactionPattern pattern = selectionIterator.next();
						editPattern(parent.getShell(), pattern, sessionReferences);
					}
				}
			}
		});

		deleteButton = new Button(main, SWT.PUSH);
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		deleteButton.setText("Delete");
		deleteButton.setImage(imageManager.getImage("delete.gif"));
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Collection<TransactionPattern> selectedObjects = treeController.getSelectedObjects();
				// Every selected pattern is removed, then the model is set again so the tree drops
				// them.
				patterns.removeAll(selectedObjects);
				treeController.setSourceModel(patterns);
				treeController.refresh();
				updateEditorState();
			}
		});

		treeController.addSelectionListener(new TreeControllerSelectionListener<TransactionPattern>() {

			@Override
			public void notifySelectionChanged(Collection<TransactionPattern> selection) {
				updateButtonStates();
			}
		});

		// If no session outcome has arrived yet, the adapter is still registered. Removing it here
		// keeps it from requesting names for a disposed editor.
		main.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (communicationManager != null) {
					communicationManager.removeSessionEstablishmentListener(getSessionEstablishmenAdapter());
				}		
			}
		});
		
		// Buttons get their initial states first; the name loading starts only after every button
		// exists, because setTransactionNames updates them.
		updateButtonStates();
		initializeTransactionNames();
	}

	private void updateButtonStates() {
		// A name reply can arrive after the editor is closed, so nothing is touched once the tree
		// is disposed.
		if (treeController.getControl().isDisposed()) {
			return;
		}
		Collection<TransactionPattern> selectedPatterns = treeController.getSelectedObjects();
		if (selectedPatterns != null) {
			// Example: with two rows selected, Edit is disabled and Delete is enabled. New also
			// needs a manager and at least one loaded name.
			boolean singleSelection = selectedPatterns.size() == 1;
			enableButton(editButton, isEditorEnabled && communicationManager != null && singleSelection);
			enableButton(deleteButton, isEditorEnabled && selectedPatterns.size() > 0);
		} else {
			enableButton(editButton, false);
			enableButton(deleteButton, false);
		}
		enableButton(newButton, isEditorEnabled && communicationManager != null && transactionNames != null
				&& transactionNames.size() > 0);
	}

	private void enableButton(Button button, boolean enable) {
		// Skips buttons that are null or already disposed.
		if ((button != null) && !button.isDisposed()) {
			button.setEnabled(enable);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The flag is stored even before the controls exist, so later button updates respect it.
		isEditorEnabled = enabled;
		if (mainGroup == null || mainGroup.isDisposed()) {
			return;
		}
		mainGroup.setRedraw(false);
		// Enabling turns every child control on, so updateButtonStates then disables the buttons
		// whose conditions fail.
		UiUtils.setEnabledRecursively(mainGroup, enabled);
		if (enabled) {
			updateButtonStates();
		}
		mainGroup.setRedraw(true);
	}

	@Override
	protected void updateControls(TransactionFilterCriterion filterCriterion) {
		// Copies the criterion's patterns into a new set, so adding or deleting here does not
		// touch the criterion's set before applyChanges; the pattern objects themselves are
		// shared.
		patterns = new HashSet<TransactionPattern>(filterCriterion.getPatterns());
		treeController.setSourceModel(patterns);
	}
}
