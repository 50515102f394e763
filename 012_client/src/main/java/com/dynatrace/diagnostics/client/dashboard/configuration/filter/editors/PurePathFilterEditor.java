/*
 * A filter-editor panel that lets the user limit PurePaths to all paths, paths whose name matches
 * a text pattern, or a fixed set of already selected paths, shown as a group of radio buttons.
 * createSubContents builds the widgets and decides whether the selected-paths option exists at
 * all; after that, every radio click goes through one shared listener into setMode, which keeps
 * the buttons exclusive and updates the active flag. updateControls copies a criterion into the
 * widgets, and applyChanges writes the current mode, path set and name pattern back.
 * updateEnabledState must only run once the widgets exist, which its null check on the group
 * ensures.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion.PurePathFilterMode;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.TextPatternComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class PurePathFilterEditor extends FilterEditor<PurePathFilterCriterion> {
	
	private Button filterByNameButton;
	private Button selectedPathsButton;
	private Button allPathsButton;
	private TextPatternComponent textMatchComponent;
	private Group subContent;
	/**
	 * Remembered separately from the widgets so that an enable request made before the group
	 * exists still takes effect when updateEnabledState first runs after creation.
	 */
	private boolean enabled;
	/**
	 * Shared by all three radio buttons; it works out the mode from the button states in the same
	 * priority order as getMode, then revalidates because leaving name mode clears the
	 * empty-pattern error.
	 */
	private SelectionListener selectionListener = new SelectionListener() {

		public void widgetDefaultSelected(final SelectionEvent e) {
			this.widgetSelected(e);
		}
		
		public void widgetSelected(final SelectionEvent e) {
			if (filterByNameButton.getSelection()) {
				setMode(PurePathFilterMode.pathsByName);
			} else if (showSelectedPathsMode && selectedPathsButton.getSelection()) {
				setMode(PurePathFilterMode.selectedPaths);
			} else {
				setMode(PurePathFilterMode.all);
			}
			updateErrorMessage();
		}
		
	};
	/**
	 * Held as a set, so duplicate identifiers count once in the "Selected: n" label and in the
	 * array written by applyChanges.
	 */
	private Collection<PathIdentifier> selectedPathIdentifiers;
	/**
	 * Decided once in createSubContents; when false, selectedPathsButton is never created and
	 * every access to it is guarded by this flag.
	 */
	private boolean showSelectedPathsMode;

	public PurePathFilterEditor() {
		super(PurePathFilterCriterion.class);
	}

	@Override
	public void applyChanges(final PurePathFilterCriterion filter) {
		final PurePathFilterMode mode = getMode();
		filter.setMode(mode);
		// Without the selected-paths option the criterion's stored identifiers are left as they
		// were; with it, they are replaced in selected-paths mode and cleared in any other mode.
		if (showSelectedPathsMode) {
			if (mode == PurePathFilterMode.selectedPaths) {
				filter.setSelectedPathIdentifiers(selectedPathIdentifiers.toArray(new PathIdentifier[selectedPathIdentifiers.size()]));
			} else {
				filter.clearSelectedPathIdentifiers();
			}
		}
		// The criterion's own name pattern object is passed to the text component's saveState, so
		// the pattern is written whatever the mode.
		textMatchComponent.saveState(filter.getNamePattern());
	}

	private void setSelectedPathIdentifiers(final Collection<PathIdentifier> pathIdentifiers) {
		// Builds a new set rather than filling the old one; for example, three identifiers with
		// one duplicate leave a set of size 2.
		selectedPathIdentifiers = new HashSet<PathIdentifier>();
		for (final PathIdentifier pathIdentifier : pathIdentifiers) {
			selectedPathIdentifiers.add(pathIdentifier);
		}
	}

	@Override
	protected final Control createSubContents(final Composite parent, final ContextHelpAreaComponent contextHelp, final FilterConfigInterface filterConfig, final PurePathFilterCriterion filterCriterion, final Collection<ExtendedPathIdentifier> selectedPaths, final AbstractSourceReference sourceReference, final SessionReference[] sessionReferences, final TableConfiguration<?> tableConfig) {
		subContent = new Group(parent, SWT.NONE);
		subContent.setText("Options");
		final GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 5;
		layout.marginTop = 10;
		layout.marginWidth = 5;
		subContent.setLayout(layout);
		// The option is offered when the caller passes selected paths (even an empty collection)
		// or when the criterion being edited is already in selected-paths mode, so such a
		// criterion can still be shown and kept.
		showSelectedPathsMode = selectedPaths != null || filterCriterion.getMode() == PurePathFilterMode.selectedPaths;
		if (showSelectedPathsMode) {
			final ArrayList<PathIdentifier> pathIds = new ArrayList<PathIdentifier>();
			// Paths passed by the caller take precedence; only when none are passed are the
			// identifiers already stored in the criterion reused.
			if (selectedPaths == null) {
				for (final PathIdentifier pathIdentifier : filterCriterion.getSelectedPathIdentifiers()) {
					pathIds.add(pathIdentifier);
				}
			} else {
				for (final ExtendedPathIdentifier extendedPathIdentifier : selectedPaths) {
					pathIds.add(extendedPathIdentifier.getPathIdentifier());
				}
			}
			setSelectedPathIdentifiers(pathIds);
		}
		// The two-column grid fills row by row: "All" spans both columns, the name radio and
		// pattern field share the next row, and "Selected" spans the last, so this creation order
		// sets the layout.
		createAllPathsPanel(subContent, contextHelp);
		createFilterByNamePanel(subContent, contextHelp);
		if (showSelectedPathsMode) {
			createSelectedPathsPanel(subContent, contextHelp);
		}
		// All buttons now exist, so the enabled flag and the radio selection can be pushed to
		// them.
		updateEnabledState();
		return subContent;
	}
	
	/**
	 * The name radio wins over the others; for example, if name and selected were both checked the
	 * result is pathsByName, and with neither checked the result falls back to all.
	 */
	public PurePathFilterMode getMode() {
		if (filterByNameButton.getSelection()) {
			return PurePathFilterMode.pathsByName;
		} else if (showSelectedPathsMode && selectedPathsButton.getSelection()) {
			return PurePathFilterMode.selectedPaths;
		}
		return PurePathFilterMode.all;
	}

	private void createFilterByNamePanel(final Composite subContent, final ContextHelpAreaComponent contextHelp) {
		filterByNameButton = new Button(subContent, SWT.RADIO);
		GridData gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		filterByNameButton.setLayoutData(gridData);
		filterByNameButton.setText("Name:");
		filterByNameButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("Only {0} which's name matches the given pattern will be used.", new Object[] { "PurePaths" })));
		
		textMatchComponent = new TextPatternComponent(subContent);
		textMatchComponent.getControl().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		textMatchComponent.getTextControl().addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				updateErrorMessage();
			}
			
		});
		// Disabled at first because the "All" radio starts selected; updateEnabledState enables it
		// only while the name radio is selected.
		textMatchComponent.setEnabled(false);
		filterByNameButton.addSelectionListener(selectionListener);
	}

	protected void updateErrorMessage() {
		final Text control = textMatchComponent.getTextControl();
		String newErrorMessage = null;
		final String text = control.getText();
		// Only an empty or null text counts as missing, so a pattern of spaces passes; passing
		// null to setErrorMessage clears any earlier message.
		if (filterByNameButton.getSelection() && isEmptyOrNull(text)) {
			newErrorMessage = "No name pattern specified.";
		}
		setErrorMessage(newErrorMessage);
	}

	private boolean isEmptyOrNull(final String text) {
		return (text == null || text.length() == 0);
	}

	private void createSelectedPathsPanel(final Composite subContent, final ContextHelpAreaComponent contextHelp) {
		selectedPathsButton = new Button(subContent, SWT.RADIO);
		GridData gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridData.horizontalSpan = 2;
		selectedPathsButton.setLayoutData(gridData);
		updateSelectedPathsButtonText();
		selectedPathsButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The already selected PurePaths will be used."));
		selectedPathsButton.setEnabled(selectedPathIdentifiers.size() == 0);
		selectedPathsButton.addSelectionListener(selectionListener);
	}
	
	private void updateSelectedPathsButtonText() {
		selectedPathsButton.setText("Selected: " + selectedPathIdentifiers.size());
	}

	private void createAllPathsPanel(final Composite subContent, final ContextHelpAreaComponent contextHelp) {
		allPathsButton = new Button(subContent, SWT.RADIO);
		allPathsButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("All available {0} will be used. No {1} filtering.", new Object[] { "PurePaths", "PurePath" })));
		allPathsButton.setText("All");
		// Default selection until setMode or updateControls applies a criterion's mode.
		allPathsButton.setSelection(true);
		GridData gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gridData.horizontalSpan = 2;
		allPathsButton.setLayoutData(gridData);
		allPathsButton.addSelectionListener(selectionListener);
	}

	@Override
	public void updateControls(final PurePathFilterCriterion filterCriteria) {
		setMode(filterCriteria.getMode());
		final TextPattern namePattern = filterCriteria.getNamePattern();
		textMatchComponent.update(namePattern);
		// Identifiers are reloaded from the criterion only if the set is still empty, so paths
		// supplied to createSubContents are not overwritten by a later update.
		if (showSelectedPathsMode && selectedPathIdentifiers.size() == 0) {
			final PathIdentifier[] newPathIdentifiers = filterCriteria.getSelectedPathIdentifiers();
			selectedPathIdentifiers = new HashSet<PathIdentifier>();
			for (final PathIdentifier pathIdentifier : newPathIdentifiers) {
				selectedPathIdentifiers.add(pathIdentifier);
			}
			updateSelectedPathsButtonText();
		}
		updateErrorMessage();
		updateEnabledState();
	}

	private void setMode(final PurePathFilterMode newMode) {
		// Each case sets all radio buttons explicitly, and every mode re-enables the editor; only
		// the "all" mode marks the filter as inactive.
		switch (newMode) {
		case all:
			allPathsButton.setSelection(true);
			filterByNameButton.setSelection(false);
			if (showSelectedPathsMode) {
				selectedPathsButton.setSelection(false);
			}
			setEnabled(true);
			setActive(false);
			break;
		case pathsByName:
			allPathsButton.setSelection(false);
			filterByNameButton.setSelection(true);
			if (showSelectedPathsMode) {
				selectedPathsButton.setSelection(false);
			}
			setEnabled(true);
			// Moves focus to the pattern field so the user can type the name right after choosing
			// name mode.
			textMatchComponent.setFocus();
			setActive(true);
			break;
		case selectedPaths:
		// selectedSubPaths has no radio button of its own and is shown as the selected-paths
		// option.
		case selectedSubPaths:
			allPathsButton.setSelection(false);
			filterByNameButton.setSelection(false);
			if (showSelectedPathsMode) {
				selectedPathsButton.setSelection(true);
			}
			setEnabled(true);
			setActive(true);
			break;
		}
		updateEnabledState();
	}

	@Override
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		updateEnabledState();
	}

	private void updateEnabledState() {
		// setEnabled can be called before createSubContents, when no widgets exist yet; the stored
		// flag is applied later.
		if (subContent != null) {
			subContent.setEnabled(enabled);
			filterByNameButton.setEnabled(enabled);
			// The pattern field is usable only when the editor is enabled and name mode is
			// selected.
			textMatchComponent.setEnabled(enabled == false ? false : filterByNameButton.getSelection());
			if (showSelectedPathsMode) {
				// The selected-paths radio is hidden rather than just disabled when the editor is
				// disabled, and its enabled state depends on whether any identifiers are held.
				selectedPathsButton.setVisible(enabled);
				selectedPathsButton.setEnabled(selectedPathIdentifiers.size() > 0);
			}
			allPathsButton.setEnabled(enabled);
		}
	}
	
	@Override
	public ImageReference getImage() {
		return new ImageReference(PortletsActivator.getDefault().getBundle(), "icons/path.gif");
	}

	@Override
	public String getText() {
		return "PurePaths";
	}

	@Override
	public String getContextHelp() {
		return TextUtils.merge("Choose a {0} filtering mode.", new Object[] { "PurePath" });
	}

}
