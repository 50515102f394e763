/*
 * Builds the SWT editor for a JMX measure: an MBean object-name query made of a domain and a table
 * of key properties, plus an attribute name, an optional path expression and an aggregation type.
 * Every widget writes its edits straight into the measure's JmxMeasureConfig and then, for most
 * fields, asks the dialog to revalidate all components. createMeasureContent adds a "Customize"
 * tab that createSpecificContent fills, and calcMinScrollableSize then depends on that tab's
 * composite. The inner table configuration supplies the key property columns and editors, and
 * enforces when the Exclude checkbox may be used. validate checks the config in a fixed order and
 * returns the first message that applies.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.components.ComboBoxComponent;
import com.dynatrace.diagnostics.client.components.PropertySelectionAdapter;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.JmxMeasureConfig;
import com.dynatrace.diagnostics.global.JmxMeasureConfig.KeyValuePair;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.AddRemoveTableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.AggrType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class JmxMeasureConfigurationComponent extends MeasureConfigurationComponent {

	private Text domain = null;
	private ControlableTableComponent<KeyValuePair> keyPropertyTable = null;
	
	/**
	 * Assigned only in createMeasureContent, while calcMinScrollableSize dereferences it, so
	 * sizing must not happen before the tab content has been built.
	 */
	protected Composite specificComposite = null;
	
	private Text attributeName = null;
	private Text pathExpression = null;
	private ComboBoxComponent<AggrType> aggregationCombo = null;
	
	private TabItem tabItemSpecific = null;
	
	public JmxMeasureConfigurationComponent(
			ConfigurationDialog configDialog, 
			MeasureReference<?> aJmxMeasureReference,
			MetricReference metricReference) {
		super( configDialog, aJmxMeasureReference, metricReference );
	}
	
	/**
	 * The cast throws ClassCastException if the component was built for a measure that is not a
	 * JmxMeasure; every config access in this class goes through here.
	 */
	public JmxMeasure getJmxMeasure() {
		return ( JmxMeasure )getMeasure();
	}
	
	@Override
	protected Point calcMinScrollableSize() {
		// Takes the larger of each dimension so the Customize tab fits as well, e.g. a base size
		// of 300x200 and a specific size of 400x150 give 400x200.
		Point size = super.calcMinScrollableSize();
		Point specificSize = specificComposite.computeSize( SWT.DEFAULT, SWT.DEFAULT );
		size.x = Math.max( size.x, specificSize.x );
		size.y = Math.max( size.y, specificSize.y );
		return size;
	}
	
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// The tab folder must exist before the listener and the Customize tab below are attached
		// to tabFolder.
		super.initTabs(parent, contextHelp);
		
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TabItem selectedItem = (TabItem)event.item;
				// Matches the tab by its visible text, so the label set on the Customize tab item
				// must stay identical to this string.
				if(selectedItem.getText().equals("Customize")) {
					setHintBoxText("Customize specific measure attributes.");
				}
			}
        });
		
    	// TabItem Specific
    	tabItemSpecific = new TabItem( tabFolder, SWT.NONE );
    	tabItemSpecific.setText( "Customize" );
		// The composite's parent is the tab folder itself, because SWT's TabItem.setControl
		// rejects a control whose parent is not the item's folder.
		specificComposite = UiUtils.createComposite( tabFolder, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH );
		// Passing true wraps all groups in an extra "Specific Attributes" group inside the tab.
		createSpecificContent( specificComposite, contextHelp, true );
		
		tabItemSpecific.setControl( specificComposite );
		
		return parent;
	}
	
	@Override
	public void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Thresholds
		createThresholdsContent(parent, contextHelp);

		// Display
		createDisplayContent(parent, contextHelp);
	}
	
	@Override
	public Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Calls the superclass version directly, so this path builds the base measure content
		// without the Customize tab that the override above adds.
		super.createMeasureContent(parent, contextHelp);
		
		return parent;
	}
	
	/**
	 * Creates the object-name group, the key property table and the attribute group under parent,
	 * optionally inside a "Specific Attributes" group. Each call replaces the widget fields, so
	 * the getters and the table configuration refer to the widgets from the most recent call.
	 * Returns parent, not the inner group.
	 */
	public Composite createSpecificContent(Composite parent, ContextHelpAreaComponent contextHelp, boolean specificGroup) {
		Composite composite = parent;
		
		if( specificGroup ) {
			Group specificAttributeGroup = new Group( parent, SWT.NONE );
			specificAttributeGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
			specificAttributeGroup.setLayout( new GridLayout( 1, false ) );
			specificAttributeGroup.setText( "Specific Attributes" );
			
			composite = specificAttributeGroup;
		}
		
		Group objectNameGroup = new Group( composite, SWT.NONE );
		objectNameGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		objectNameGroup.setLayout( new GridLayout( 2, false ) );
		objectNameGroup.setText( "MBean Object Name" );
		
		// domain
		new Label( objectNameGroup, SWT.NONE ).setText( "Domain:" );
		domain = new Text( objectNameGroup, SWT.BORDER | SWT.SINGLE );
		GridData data = new GridData( GridData.FILL_HORIZONTAL );
		domain.setLayoutData( data );
		domain.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Specifies the domain part of an ObjectName which is used to query MBeans"));
		// The text is filled before the modify listener is added, so loading the stored domain
		// neither writes it back nor triggers validation; a null domain leaves the field empty.
		if( getJmxMeasure().getConfig().getDomain() != null ) {
			domain.setText( getJmxMeasure().getConfig().getDomain() );
		}
		domain.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e ) {
				// Each keystroke stores the full text in the config and revalidates, so the
				// dialog's error message tracks the field live.
				getJmxMeasure().getConfig().setDomain(
						JmxMeasureConfigurationComponent.this.getDomain().getText() );

				configDialog.validateAllComponents();
			}
		} );
		
		// key properties
		new Label( objectNameGroup, SWT.NONE ).setText( "Key Properties:" );
		Composite keyPropertyComposite = UiUtils.createComposite( objectNameGroup, SWT.NONE, 2, 0, 0, 0, 0, GridData.FILL_BOTH );
		keyPropertyComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		keyPropertyComposite.setLayout( new GridLayout( 2, false ) );
		
		// The table model is built from the config's key property list; add and remove below
		// update both the model data and that config list.
		BaseModel<KeyValuePair> keyValuePairModel = new BaseModel<KeyValuePair>(
				getJmxMeasure().getConfig().getKeyProperties() );
		
		// setup key property table
		KeyPropertyTableConfig keyPropertyTableConfig = new KeyPropertyTableConfig();
		keyPropertyTable = new ControlableTableComponent<KeyValuePair>( keyPropertyComposite, SWT.V_SCROLL | 
				SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE );
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 0;
		data.heightHint = 70;
		keyPropertyTable.getTable().setLayoutData(data);
		keyPropertyTable.createTable( keyPropertyTableConfig, false );
		keyPropertyTable.setVirtualTableController(new ControlableTableController<KeyValuePair>(keyPropertyTableConfig,
				keyPropertyTable.isSingleControlable()) {

			@Override
			public List<KeyValuePair> getModelData() {
				return keyValuePairModel.getData();
			}
			@Override
			public void notifyFocusControlChanged(String hintText) {
				contextHelp.setText(hintText);
			}
			// Turns off column sorting for this table.
			public boolean isSortable() {
				return false;
			}
		});

		TableItemManager tableItemManager = new AddRemoveTableItemManager()  {
			public void addItem() {
				// A new row starts with an empty key and value and exclude off; validate reports
				// it as incomplete until a key is typed.
				KeyValuePair keyValuePair = new KeyValuePair( "", "" , false);
				keyValuePairModel.getData().add(keyValuePair);
				getJmxMeasure().getConfig().
						getKeyProperties().add( keyValuePair );

				getKeyPropertyTable().refresh( keyValuePair );
			}
			public void removeItem() {
				// Removes only the first selected row; isRemoveOptionEnabled keeps the action off
				// while nothing is selected.
				KeyValuePair keyValuePair = getKeyPropertyTable().getSelectedFirstItem();
				keyValuePairModel.getData().remove( keyValuePair );
				getJmxMeasure().getConfig().
					getKeyProperties().remove( keyValuePair );
				
				getKeyPropertyTable().refresh();
				// Revalidation is forced here only when the list becomes empty, so the "at least
				// one key property" message appears at once.
				if( keyValuePairModel.getData().isEmpty() ) {
					configDialog.validateAllComponents();
				}
			}
			public boolean isRemoveOptionEnabled() {
				return getKeyPropertyTable().getSelectionCount()>0;
			}
		};
		
		keyPropertyTable.setItemManager(tableItemManager);
		// The add and remove button bar is placed beside the table in the same two-column
		// composite.
		tableItemManager.createButtonBar(keyPropertyComposite);
		keyPropertyTable.setInput(keyValuePairModel);
        keyPropertyTable.setEnabled( true );
		// --- key property table
        
		Group attributeGroup = new Group( composite, SWT.NONE );
		attributeGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		attributeGroup.setLayout( new GridLayout( 2, false ) );
		attributeGroup.setText( "Attribute" );
		
        // attribute name
        new Label( attributeGroup, SWT.NONE ).setText( "Name:" );
        attributeName = new Text( attributeGroup, SWT.BORDER | SWT.SINGLE );
		data = new GridData( GridData.FILL_HORIZONTAL );
		getAttributeName().setLayoutData( data );
		getAttributeName().addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Specifies the name of the MBean attributes which is queried"));
		// As with the domain, the stored value is set before the listener is attached, so the
		// initial fill is not written back.
		if( getJmxMeasure().getConfig().getAttributeName() != null ) {
			getAttributeName().setText( getJmxMeasure().getConfig().getAttributeName() );
		}
		getAttributeName().addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e ) {
				getJmxMeasure().getConfig().setAttributeName(
						JmxMeasureConfigurationComponent.this.getAttributeName().getText() );

				configDialog.validateAllComponents();
			}
		} );
		
        new Label( attributeGroup, SWT.NONE ).setText( "Path Expression:" );
        pathExpression = new Text( attributeGroup, SWT.BORDER | SWT.SINGLE );
		data = new GridData( GridData.FILL_HORIZONTAL );
		getPathExpression().setLayoutData( data );
		getPathExpression().addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Optional. Specifies an expression which is used to navigate through complex MBean attributes"));
		// The path expression may stay empty, because validate never checks it.
		if( getJmxMeasure().getConfig().getPathExpression() != null ) {
			getPathExpression().setText( getJmxMeasure().getConfig().getPathExpression() );
		}
		getPathExpression().addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e ) {
				getJmxMeasure().getConfig().setPathExpression(
						JmxMeasureConfigurationComponent.this.getPathExpression().getText() );

				configDialog.validateAllComponents();
			}
		} );
		
        new Label( attributeGroup, SWT.NONE ).setText( "Aggregation:" );
        aggregationCombo = new ComboBoxComponent<AggrType>( attributeGroup, SWT.READ_ONLY );
        aggregationCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Specify the aggregation which should be used to aggregate multiple measure values if the provided ObjectName query returns more than one MBean."));
		// Only avg, max, min and sum are offered, added in the order AggrType declares them; other
		// aggregation types are skipped.
		AggrType[] availableAggregations = AggrType.values();
		for( AggrType element : availableAggregations ) {
			if(	element.equals( AggrType.avg ) ||
					element.equals( AggrType.max ) || 
					element.equals( AggrType.min ) ||
					element.equals( AggrType.sum ) ) {
				aggregationCombo.add( element.toString(), element );
			}
		}
		aggregationCombo.refresh();
		// Preselects the stored aggregation; the selection listener below stores a new choice
		// without calling validateAllComponents.
		aggregationCombo.setDefaultSelectionByValue( getJmxMeasure().getConfig().getAggregationType() );
		aggregationCombo.addPropertySelectionListener( new PropertySelectionAdapter<String, AggrType>() {
			@Override
			public void widgetSelected( String key, AggrType value ) {
				getJmxMeasure().getConfig().setAggregationType( value );
			}
		} );
		
		return parent;
	}
	
	protected ControlableTableComponent<KeyValuePair> getKeyPropertyTable() {
		return keyPropertyTable;
	}
	
	protected Text getPathExpression() {
		return pathExpression;
	}
	
	protected ConfigurationDialog getConfigDialog() {
		return configDialog;
	}
	
	protected Text getAttributeName() {
		return attributeName;
	}

	protected Text getDomain() {
		return domain;
	}
	
	/**
	 * Describes the key property table: column 0 key, 1 value, 2 exclude, each with its own
	 * editor. It also keeps the Exclude checkbox consistent with the row's key and value.
	 */
	private class KeyPropertyTableConfig extends ControlableTableConfiguration<KeyValuePair> {
		public static final String TABLE_ID = "Key Properties";
		
		public static final int COLUMN_KEY = 0;
		public static final int COLUMN_VALUE = 1;
		public static final int COLUMN_EXCLUDE = 2;
		
		public static final String COLUMN_HEADER_KEY = "Key";
		public static final String COLUMN_HEADER_VALUE = "Value";
		public static final String COLUMN_HEADER_EXCLUDE = "Exclude";
		
		public KeyPropertyTableConfig() {
		}
		
		public String getTableName() {
			return TABLE_ID;
		}
		
		protected void styleTableColumnComponents() {
			// Only the key and value columns are pinned; the Exclude column keeps its default
			// movability.
			columns.get( COLUMN_KEY ).setMoveable(false);
			columns.get( COLUMN_VALUE ).setMoveable(false);
		}
		
		protected void initializeTable() {
			setTableParameters(TABLE_ID, SWT.NONE);  
			setDescription("The Jmx Table");
		}
		
		protected void initializeColumns() {
			setColumn( COLUMN_HEADER_KEY, 100, ColumnAlign.Left, ColumnFormat.None ); 
			setColumn( COLUMN_HEADER_VALUE, 100, ColumnAlign.Center, ColumnFormat.None ); 
			setColumn( COLUMN_HEADER_EXCLUDE, 60, ColumnAlign.Center, ColumnFormat.None );
		}

		/**
		 * The exclude column yields a Boolean, while an unknown index yields a placeholder string
		 * rather than failing.
		 */
		public Object getValueForColumn(KeyValuePair keyValuePair, int columnIndex) {
			switch (columnIndex) { 
				case COLUMN_KEY:
					return keyValuePair.getKey();
				case COLUMN_VALUE:
					return keyValuePair.getValue();
				case COLUMN_EXCLUDE:
					return keyValuePair.isExclude();
					
				default:
					return "unknown column";
			}
		}
		/**
		 * An unknown column index compares as equal, returning 0.
		 */
		public int compare(KeyValuePair e1, KeyValuePair e2, int columnIndex) {
			switch( columnIndex ) {
				case COLUMN_KEY:
					return CompareUtils.compareString( ( e1).getKey(), ( e2).getKey() );
				case COLUMN_VALUE:
					return CompareUtils.compareString( ( e1).getValue(), ( e2).getValue() );
				case COLUMN_EXCLUDE:
					return CompareUtils.compareBoolean( ( e1).isExclude(), ( e2).isExclude() );
			}
			return 0;
		}

		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			return getValueForColumn( ( KeyValuePair )obj, columnIndex );
		}
		
		// ------- callback Implementation for ControlableTableConfiguration
		
		protected void initEditorControllers() {
			setDefaultEditorController( COLUMN_KEY, new TextfieldController() );
			setDefaultEditorController( COLUMN_VALUE, new TextfieldController() );
			setDefaultEditorController( COLUMN_EXCLUDE, new CheckBoxController() );
		}
		
		/**
		 * Pushes the row's current values into an existing editor control. For the Exclude column
		 * this also changes the model: a non-empty value or the key "*" forces exclude to false
		 * and disables the checkbox. For example, key "type" with value "" keeps the checkbox
		 * usable, while key "type" with value "Memory" clears and locks it.
		 */
		public void refreshEditorController(KeyValuePair obj, Item item,
				Control control, int itemContolState, int columnIndex) {
			switch( columnIndex ) {
				case COLUMN_KEY:
					Text typeText = ( Text )control;
	
					typeText.setText( obj.getKey() );
					typeText.setVisible( true );
	
					// state 1: the item requests the input focus
					if( hasItemControlState( itemContolState, 1 ) ) {
						typeText.setFocus();
					}
					break;
					
				case COLUMN_VALUE:
					Text typeText2 = ( Text )control;
	
					typeText2.setText( obj.getValue() );
					typeText2.setVisible( true );
	
					break;
					
				case COLUMN_EXCLUDE:
					Button button = ( Button )control;
					
					boolean enable = true;
					if( (obj.getValue() != null && !obj.getValue().isEmpty()) || (obj.getKey() != null && obj.getKey().equals("*")) ) {
						obj.setExclude( false );
						enable = false;
					}
					button.setSelection(obj.isExclude());
					button.setEnabled( enable );
					
					break;
			}
		}
		
		/**
		 * Runs when an editor control is set up for a cell. It attaches listeners that write edits
		 * into the row's KeyValuePair, found through the control's data. It also applies the same
		 * Exclude rule as refreshEditorController.
		 */
		protected void styleEditorController( Control control, ControlEditor controlEditor, Item item, int columnIndex ) {
			switch( columnIndex ) {
				case COLUMN_KEY:
					final Text typeText = ( Text )control;
					final TableItem tableItem = ( TableItem )item;
					
					typeText.addModifyListener( new ModifyListener() {
						public void modifyText( ModifyEvent e ) {
							KeyValuePair keyValuePair = ( KeyValuePair )typeText.getData();
							keyValuePair.setKey( typeText.getText() );
							// Exclude is usable only if the new key is not "*" and the value is
							// empty, e.g. typing "*" gives false, so exclude is cleared for that
							// row.
							boolean enable = !( keyValuePair.getKey().equals( "*") ) && ( keyValuePair.getValue().isEmpty() );
							setExcludeEnabledState( typeText, tableItem, keyValuePair, enable );

							// Revalidating after every key edit lets duplicate or invalid keys
							// show up while typing.
							configDialog.validateAllComponents();
						}
					} );
				 	
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;

					typeText.setBackground(( ( TableItem )item ).getBackground() );

					break;
					
				case COLUMN_VALUE:
					final Text typeText2 = ( Text )control;
					final TableItem tableItem2 = ( TableItem )item;
					
					typeText2.addModifyListener( new ModifyListener() {
						public void modifyText( ModifyEvent e ) {
							KeyValuePair keyValuePair = ( KeyValuePair )typeText2.getData();
							keyValuePair.setValue( typeText2.getText() );
							boolean enableExclude = false;
							// The same rule from the value side: a null value, or an empty value
							// under a key other than "*", enables Exclude, and any non-empty value
							// disables it.
							if( keyValuePair.getValue() == null || 
								( keyValuePair.getValue().isEmpty() && !keyValuePair.getKey().equals( "*" ) ) ) {
								enableExclude = true;
							}
							
							setExcludeEnabledState( typeText2, tableItem2, keyValuePair, enableExclude );
							configDialog.validateAllComponents();
						}
					} );
				 	
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;

					typeText2.setBackground(( ( TableItem )item ).getBackground() );

					break;

				case COLUMN_EXCLUDE:
					final Button button = ( Button )control;
					
					button.addSelectionListener( new SelectionListener() {
						public void widgetDefaultSelected(SelectionEvent e) {
							// Default selection is routed to the same handler, so both events
							// store the checkbox state.
							widgetSelected(e);
						}
						public void widgetSelected(SelectionEvent e) {
							boolean selected = button.getSelection();
							
							KeyValuePair keyValuePair = ( KeyValuePair )button.getData();
							keyValuePair.setExclude( selected );
							configDialog.validateAllComponents();
						}
					} );

					button.setBackground(( ( TableItem )item ).getBackground() );
					
					// The new checkbox reads its row from the table item's data and starts enabled
					// or disabled by the same rule used on refresh.
					KeyValuePair keyValuePair = ( KeyValuePair )item.getData();
					boolean enable2 = true;
					if( (keyValuePair.getValue() != null && !keyValuePair.getValue().isEmpty()) || (keyValuePair.getKey() != null && keyValuePair.getKey().equals("*")) ) {
						keyValuePair.setExclude( false );
						enable2 = false;
					}
					button.setSelection(keyValuePair.isExclude());
					button.setEnabled( enable2 );
					
					break;
			}
		}
		
		/**
		 * Finds the Exclude checkbox of the row being edited by looking up a cell editor for each
		 * table row. It stops at the first one whose data is the same KeyValuePair object as the
		 * edited text field's data. Disabling also clears exclude in the model and the checkbox,
		 * while enabling only repaints the checkbox background. The disposed checks skip controls
		 * that are already disposed.
		 */
		private void setExcludeEnabledState( Text typeText, TableItem tableItem, KeyValuePair keyValuePair, boolean enableExclude ) {
			if( keyPropertyTable != null ) {
				int itemCount = keyPropertyTable.getTable().getItemCount();
				for( int i = 0; i < itemCount; i++ ) {
					Control cellEditor = keyPropertyTable.getCellEditor( i+1, 3 );
					if( cellEditor != null ) {
						// Compares by identity, so it matches the exact pair object shared by the
						// row's editors, not a pair that is merely equal.
						if( cellEditor.getData() == typeText.getData() ) {
							if( cellEditor instanceof Button ) {
								Button button = ( Button )cellEditor;
								if( !enableExclude ) {
									keyValuePair.setExclude( false );
									if( !button.isDisposed() ) {
										button.setSelection( false );
									}
								} else {
									if( !button.isDisposed() && !tableItem.isDisposed() ) {
										button.setBackground( tableItem.getBackground() );
									}
								}

								if( !button.isDisposed() ) {
									button.setEnabled( enableExclude );
								}
							}
							
							break;
						}
					}
				}
			}
		}

		// ------- / callback Implementation for ControlableTableConfiguration
	}
	

	@Override
	public String validate() {		
		// Checks run in this order: domain present, domain free of colons, at least one key
		// property, then each entry, then the attribute name, then the superclass. The first
		// failure's message is returned, so only one problem is reported at a time.
		if( getJmxMeasure().getConfig().getDomain() == null ||
				getJmxMeasure().getConfig().getDomain().length() == 0 ) {
			return "Please specify a domain.";
		}
		
		if( !isDomainConform( getJmxMeasure().getConfig().getDomain() ) ) {
			return "A domain must not contain a colon.";
		}
		
		Iterator<KeyValuePair> keyValuesIt = getJmxMeasure().getConfig().
				getKeyProperties().iterator();
		
		// An empty key property list is rejected before any entry is examined.
		if( getJmxMeasure().getConfig().getKeyProperties().isEmpty() ) {
			return "Please specify at least one key property entry.";
		}
		
		HashSet<String> keys = new HashSet<String>();
		while( keyValuesIt.hasNext() ) {
			KeyValuePair keyValuePair = keyValuesIt.next();

			// A key is never null after the table's add path, which creates keys as "", so only
			// length is checked here.
			if( keyValuePair.getKey().length() == 0 ) {
				return "Please specify complete key property entries, where key is not empty.";
			}

			if( !isKeyConform( keyValuePair.getKey() ) ) {
				return "Please specify valid key property keys. " +
						"A key property key must not contain the characters '*', '?', ',', ':', '=' " +
						"or '\\n'.";
			}
			
			// The key "*" marks a query pattern: it must have an empty value. Every other key's
			// value goes through isValueConform, which itself accepts an empty value.
			if( !keyValuePair.getKey().equals( "*" ) ) {
				// value only required in non-query context
				if( !isValueConform( keyValuePair.getValue() ) ) {
					return "Please specify valid key property values. " +
							"A non quoted value must not contain the characters '*', '?', ',', ':', '=' " +
							"or '\\n'. " +
							"A quoted value with leading and trailing '\"' " +
							"may contain a '\"', a '?' or '*' " +
							"immediately after an odd number of consecutive '\\'.";
				}
			} else {
				if( !keyValuePair.getValue().isEmpty() ) {
					return "Please do not specify a value for the query indicator key.";
				}
			}

			// Duplicates are found by exact string equality, so "type" twice fails while "type"
			// and "Type" both pass.
			if( keys.contains( keyValuePair.getKey() ) ) {
				return "A key property set must not contain two entries with the same key.";
			}

			keys.add( keyValuePair.getKey() );
		}
		
		// The attribute name is checked only after every key property passes, so an empty name is
		// reported last.
		if( getJmxMeasure().getConfig().getAttributeName() == null || 
				getJmxMeasure().getConfig().getAttributeName().length() == 0 ) {
			return "Please specify an attribute name";
		}

		return super.validate();
	}

	private static boolean isDomainConform( String aDomain ) {
		// Only a colon is rejected; wildcards and other characters in the domain pass this check.
		return aDomain.indexOf( ":"  ) < 0;
	}
	
	private static boolean isKeyConform( String aKey ) {
		// A key of exactly "*" is accepted, but "*" anywhere inside a longer key, e.g. "a*", fails
		// the checks below.
		if( aKey.equals( "*" ) ) {
			return true;
		}
		
        return	aKey.indexOf( '*' ) < 0 && 
        		aKey.indexOf( '?' ) < 0 && 
        		aKey.indexOf( ',' ) < 0 &&
        		aKey.indexOf( ':' ) < 0 &&
        		aKey.indexOf( '=' ) < 0 &&
        		aKey.indexOf( '\n' ) < 0;
	}

	/**
	 * Decides between two value syntaxes. A value with a leading and a trailing double quote is
	 * checked character by character. Any other value may not contain any of the listed special
	 * characters.
	 */
	private static boolean isValueConform( String aValue ) {
		if( aValue.isEmpty() ) {
			return true;
		}
		// The length test comes after both charAt calls, so a lone double quote counts as unquoted
		// and is then rejected by the unquoted check.
		if( aValue.charAt( 0 ) == '\"' && aValue.charAt( aValue.length()-1 ) == '\"' && aValue.length()>1 ) {
			int nrOfConsecutiveBackSlashes = 0;
			// Scans only between the quotes, counting backslashes in a row. A quote, '?' or '*' is
			// allowed only after an odd count, so "a\*b" in quotes passes, while "a\\*b" (count 2)
			// and "a*b" (count 0) fail. Commas, colons and equals signs are not checked inside
			// quotes.
			for( int i=1; i<aValue.length()-1; i++ ) {
				if( aValue.charAt( i ) == '\\') {
					nrOfConsecutiveBackSlashes++;
				} else {
					if( ( ( aValue.charAt( i ) == '\"' ) || ( aValue.charAt( i ) == '?' ) || ( aValue.charAt( i ) == '*' ) ) && 
						( nrOfConsecutiveBackSlashes % 2 == 0 ) ) {
						return false;
					}
					// Any character that is not a backslash ends the run, so the count applies
					// only to the backslashes directly in front of a character.
					nrOfConsecutiveBackSlashes = 0;
				}
			}
			return true;
		}
		
		// Unlike keys, unquoted values also may not contain a double quote.
		return aValue.indexOf( '*' ) < 0 && 
				aValue.indexOf( '?' ) < 0 && 
				aValue.indexOf( ',' ) < 0 &&
				aValue.indexOf( ':' ) < 0 &&
				aValue.indexOf( '\"' ) < 0 &&
				aValue.indexOf( '=' ) < 0 &&
				aValue.indexOf( '\n' ) < 0;
	}
	
	@Override
	protected Class<?> getConfigClass() {
		return JmxMeasureConfig.class;
	}
}
