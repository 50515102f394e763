/*
 * Builds a two-column form with a name field and a four-line description field, each writing every
 * edit straight into an AbstractDashboardPartConfig. The constructor stores the configuration and
 * the customize mode. createControl creates the widgets, and getNameControl and the two
 * add-listener methods rely on it having run first, since both Text fields are null until then.
 * The name row takes one of two shapes: portlet configurations whose type supports filter criteria
 * get an editable name plus an "Append filter" check box, and every other configuration gets a
 * plain field whose editability depends on its type and the mode.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This panel is used to edit the base properties of a {@link AbstractDashboardPartConfig}
 * such as {@link AbstractDashboardPartConfig#getName()} or 
 * {@link AbstractDashboardPartConfig#getDescription()}.
 * 
 */
public class DashboardPartConfigPanel {

	/**
	 * Number of text lines the description field is sized to show; createDescriptionControls
	 * multiplies it by the font's line height.
	 */
	private static final int DESCRIPTION_NR_OF_LINES = 4;

	private AbstractDashboardPartConfig configuration;
	private Text nameText, descriptionText;
	/**
	 * The New default is replaced by the constructor's argument, which decides whether a
	 * non-portlet name can be edited.
	 */
	private AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode mode = AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode.New;
	
	/**
	 * Creates a panel for editing the default properties name and description of a {@link AbstractDashboardPart}.
	 * 
	 * @param configuration - The dashboard part object to edit. 
	 * @param mode - The customize mode.
	 */
	public DashboardPartConfigPanel(AbstractDashboardPartConfig configuration, AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode mode) {
		
		this.configuration = configuration;
		this.mode = mode;
	}
	
	/**
	 * Creates the basic info panel for a dashboard part's edit dialog. 
	 * 
	 * @param parent - The parent composite to add the panel to.
	 * @return The main composite for editing the info.
	 */
	public Composite createControl(Composite parent) {
		
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginBottom = 0;
		main.setLayout(layout);
		
		createNameControls(main);
		createDescriptionControls(main);
		
		return main;
	}

	private void createNameControls(Composite parent) {
		
		Label nameLabel = new Label(parent, SWT.NONE); 
		nameLabel.setText("Name:");
		
		// The check box only matters when the portlet type supports at least one filter criterion,
		// so other configurations get the plain name field.
		if (configuration instanceof PortletConfig && !((PortletConfig<?>) configuration).getType().getSupportedFilterCriterionTypes().isEmpty()) {
			
			final PortletConfig<?> portletConfig = (PortletConfig<?>) configuration;
			
			// A nested two-column composite puts the name text and the check box together in the
			// single cell to the right of the label; zero margin keeps it aligned with the
			// description field below.
			Composite textComposite = new Composite(parent, SWT.NONE);
			textComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
		    textComposite.setLayout(layout);
			
			createNameTextControl(textComposite, true);
			final Button addFilterInfoButton = new Button(textComposite, SWT.CHECK);
			GridData data = new GridData();
			addFilterInfoButton.setLayoutData(data);
			addFilterInfoButton.setText("Append filter");
			addFilterInfoButton.setSelection(portletConfig.getAddFilterInfo());
			addFilterInfoButton.addSelectionListener(new SelectionListener() {
				
				// Default selection is handled the same way as a normal click.
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
				
				public void widgetSelected(SelectionEvent e) {
					portletConfig.setAddFilterInfo(addFilterInfoButton.getSelection());
				}
			});
		} else {
			// A name is read-only only for a non-portlet configuration opened in a mode other than
			// New; portlet names stay editable in every mode.
			boolean isEditable = mode == AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode.New;
			if (configuration instanceof PortletConfig) {
				isEditable = true;
			}
			createNameTextControl(parent, isEditable);
		}
	}

	private void createNameTextControl(Composite parent, boolean isEditable) {
		
		nameText = new Text(parent, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Uses the parent's preferred width at this moment, which counts only the children created
		// so far.
		gridData.widthHint = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		nameText.setLayoutData(gridData);
		
		nameText.setText(configuration.getRawName());
		nameText.setEditable(isEditable);
		nameText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				
				configuration.setName(nameText.getText());
			}
		});
		
		// Read-only fields give their focus straight back to the parent, so the user cannot place
		// a cursor in the name.
		if (!isEditable) {
			nameText.addFocusListener(new FocusAdapter() {
			
				@Override
				public void focusGained(FocusEvent e) {
					nameText.getParent().forceFocus();
				}
			});
		}
	}
	
	public Text getNameControl() {
		
		return nameText;
	}
	
	private void createDescriptionControls(Composite parent) {
		
		Label descriptionLabel = new Label(parent, SWT.NONE);
		descriptionLabel.setText("Description:");
		descriptionLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
		
		// WRAP breaks long descriptions across lines instead of scrolling sideways, and the field
		// height is set below from the font.
		descriptionText = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP);  
		descriptionText.setText(configuration.getDescription());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint = 100;
		descriptionText.setLayoutData(gridData);
		descriptionText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				
				configuration.setDescription(descriptionText.getText());
			}
		});
		
		// A GC is a native resource, so it is disposed as soon as the font metrics have been read.
		GC gc = new GC(descriptionText);
		FontMetrics fm = gc.getFontMetrics();
		// For example, a line height of 15 pixels gives 4 × 15 = 60 pixels.
		int height = DESCRIPTION_NR_OF_LINES * fm.getHeight();
		gc.dispose();
		// Changing the GridData after it was attached still works, because the field holds this
		// same object until the layout runs.
		gridData.heightHint = height;
	}
	
	/**
	 * Adds a modify listener to the name control.
	 * 
	 * @param listener - The modify listener to add.
	 */
	public void addNameChangeListener(ModifyListener listener) {
		
		// Needs createControl to have run first; the new listener is added after the internal one
		// that copies the text into the configuration.
		nameText.addModifyListener(listener);
	}
	
	/**
	 * Adds a modify listener to the description control.
	 * 
	 * @param listener - The modify listener to add.
	 */
	public void addDescriptionChangeListener(ModifyListener listener) {
		
		// Needs createControl to have run first, since descriptionText is null until then.
		descriptionText.addModifyListener(listener);
	}
}
