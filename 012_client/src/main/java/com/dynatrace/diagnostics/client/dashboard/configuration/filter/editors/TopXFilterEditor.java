package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.client.components.ComboBoxComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TopXFilterCriterion;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * A {@link FilterEditor} providing editing controls so as to fully support {@link TopXFilterCriterion} filter criteria.
 * 
 * @see FilterEditor
 */
public class TopXFilterEditor extends FilterEditor<TopXFilterCriterion> {

	/** the logger */
	private static final Logger logger = Logger.getLogger(TopXFilterEditor.class.getName());
	
	/* instance fields */
	/** the criterion drop-down list */
	private ComboBoxComponent<Integer> criterionCombo;
	/** the 'top X' {@link Spinner} */
	private Spinner topXSpinner;
	/** the activation {@link Button} */
	private Button activateButton;
	/** the option settings group */
	private Group optionGroup;
	/** the check box for lowest values */
	private Button lowestValuesCheckBox;
	/** the check box for highest values */
	private Button highestValuesCheckBox;
	/** flag if dynamic default selection is set already */
	private boolean isCustomDefaultSelectionSet = false;
	/** the index of the custom default column index */
	private Integer customDefaultSelectionIndex = null;
	/** the label of the custom default column */
	private String customDefaultSelectionLabel = null;
	
	/** 
	 * Constructor
	 */
	public TopXFilterEditor() {
		super(TopXFilterCriterion.class);
	}


	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unused")
	@Override
	protected Control createSubContents(Composite parent, final ContextHelpAreaComponent contextHelp, FilterConfigInterface filterConfig, TopXFilterCriterion filterCriterion,
			Collection<ExtendedPathIdentifier> selectedPaths, AbstractSourceReference sourceReference, SessionReference[] sessionReferences, TableConfiguration<?> tableConfig) {
		
		// Single-column container: the activation check box sits above the option group, and the
		// group takes the remaining space.
		final Composite main = UiUtils.createComposite(parent, 0, 1, 0, 0, 8, 0, GridData.FILL_BOTH);
		
		this.activateButton = new Button(main, SWT.CHECK);
		this.activateButton.setText("Enable rating-based filtering");
		
		this.optionGroup = new Group( main, 0 );
		final GridData optionGroupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.optionGroup.setLayoutData( optionGroupLayoutData );
		this.optionGroup.setText( "Options" );
		this.optionGroup.setLayout( new GridLayout( 2, false ) );
	
		// Toggling activation refreshes the enable state first, so clearing the box disables every
		// control in the option group. It then marks the editor active or inactive to match.
		this.activateButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				updateEnableState(true);
				setActive(activateButton.getSelection());
			}
		});
		
		{
			final Label maxNrOfRecordsLabel = new Label(this.optionGroup, 0);
			maxNrOfRecordsLabel.setText("Top:");
			
			this.topXSpinner = new Spinner(this.optionGroup, SWT.BORDER);
		}
		
		{
			final Label criterionLabel = new Label(this.optionGroup, 0);
			criterionLabel.setText("Criterion:");
			
			this.criterionCombo = new ComboBoxComponent<>(this.optionGroup, SWT.READ_ONLY);
		}
		
		{
			final Label sortLabel = new Label(this.optionGroup, 0);
			sortLabel.setText("Type:");
			
			final Composite sortOptions = UiUtils.createComposite(this.optionGroup, 0, 2, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
			this.highestValuesCheckBox = new Button(sortOptions, SWT.RADIO);
			this.highestValuesCheckBox.setText("Highest");
			
			this.lowestValuesCheckBox = new Button(sortOptions, SWT.RADIO);
			this.lowestValuesCheckBox.setText("Lowest values");
		}
		
		// Only numerical columns can be ranked, so only they are offered. The first numerical
		// column is remembered as the custom default. The flag is never reset, so a later call
		// keeps the column found first.
		if (tableConfig != null) {
			// collect numerical columns if possible
			List<TableColumnComponent> columns = tableConfig.getColumns();
			for (TableColumnComponent column : columns) {
				if (column.isNumerical()) {
					if (!this.isCustomDefaultSelectionSet) {
						this.isCustomDefaultSelectionSet = true;
						this.customDefaultSelectionIndex = column.getIndex();
						this.customDefaultSelectionLabel = column.getHeaderText();
					}
					this.criterionCombo.add(column.getHeaderText(), column.getIndex());
				}
			}
			// disable combo if no numeric values are available, e.g. with zero columns
			if (this.criterionCombo.getCombo().getItemCount() == 0) {
				this.criterionCombo.setEnabled(false);
			} else {
				// select first number-based column as combo item if possible
				this.criterionCombo.setDefaultSelectionByIndex(0);
			}
			this.criterionCombo.refresh();
		} else {
			// disable elements for missing table configuration 
			this.activateButton.setEnabled(false);
			this.topXSpinner.setEnabled(false);
			this.criterionCombo.setEnabled(false);
			this.highestValuesCheckBox.setEnabled(false);
			this.lowestValuesCheckBox.setEnabled(false);
		}
			
		// no numerical column found, so no default selection exists
		if (!this.isCustomDefaultSelectionSet) {
			logger.warning("Table configuration is not available or empty, default selection values could not be set.");
		}
		
		return main;
	}
	
	
	/**
	 * updates the enable state of all controls
	 * 
	 * @param enable	whether the controls shall be enabled or disabled
	 */
	protected void updateEnableState(boolean enable) {
		// The options are enabled only when the caller allows it and the activation box is
		// checked.
		UiUtils.setEnabledRecursively(this.optionGroup, enable && this.activateButton.getSelection());
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContextHelp() {
		return "Only records with the lowest or highest values of a selected criterion will be selected.";
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("topx.gif");
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText() {
		return "Top X";
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.updateEnableState(enabled);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateControls(TopXFilterCriterion filterCriterion){
		this.activateButton.setSelection( filterCriterion.isActive() );
		this.topXSpinner.setSelection( filterCriterion.getMaxNrOfRecords() );
		
		// set column selection, do not use custom default selection
		this.criterionCombo.setDefaultSelectionByValue( filterCriterion.getColumnIndex() );
		
		TopXFilterCriterion.TopXFilterMode mode = filterCriterion.getMode();
		// A mode other than these two leaves both radio buttons as they were.
		switch(mode) {
		case highestValues:
			this.highestValuesCheckBox.setSelection(true);
			this.lowestValuesCheckBox.setSelection(false);
			break;
		case lowestValues:
			this.lowestValuesCheckBox.setSelection(true);
			this.highestValuesCheckBox.setSelection(false);
			break;
		default:
			break;
		}
		
		this.updateEnableState(true);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyChanges(TopXFilterCriterion filterCriterion){
		filterCriterion.setActive( this.activateButton.getSelection() );
		filterCriterion.setMaxNrOfRecords( this.topXSpinner.getSelection() );
		Integer selectionIndex = this.criterionCombo.getSelectionData();
		// A null selection, as with an empty combo, leaves the criterion's column unchanged.
		if (selectionIndex != null) {
			// set custom label only if a dynamic combo selection was set
			if (this.isCustomDefaultSelectionSet) {
				filterCriterion.setCustomDefaultColumn(this.customDefaultSelectionIndex, this.customDefaultSelectionLabel);
			}
			filterCriterion.setColumn(selectionIndex, this.criterionCombo.getSelectionText());
		}
		// Lowest is tested first. If neither button is selected, the criterion keeps its previous
		// mode.
		if (this.lowestValuesCheckBox.getSelection()) {
			filterCriterion.setMode(TopXFilterCriterion.TopXFilterMode.lowestValues);
		} else if (this.highestValuesCheckBox.getSelection()) {
			filterCriterion.setMode(TopXFilterCriterion.TopXFilterMode.highestValues);
		}
	}   

}
