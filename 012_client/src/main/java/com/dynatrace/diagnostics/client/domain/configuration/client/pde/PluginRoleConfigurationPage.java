/*
 * Builds a wizard page with one group of ID, name and class fields for each task, action or
 * monitor role in the project's plugin XML. Edits are written straight back into the role objects,
 * and all fields are checked after every edit. The control is only an empty composite until the
 * page becomes visible, when setVisible rebuilds every group through updateControls. The three
 * maps hold the text fields of the current groups, keyed by role. validateAllComponents reads them
 * to decide whether the page is complete and which error to show.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.RoleExtension;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationWizardPage;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PluginRoleConfigurationPage extends ConfigurationWizardPage {
	/**
	 * ID, name and class fields of the groups currently shown, keyed by role; updateControls
	 * clears all three before rebuilding, so they never hold disposed fields of an earlier build.
	 */
	private Map<RoleExtension, Text> roleNames = new HashMap<RoleExtension, Text>(
			3);
	private Map<RoleExtension, Text> roleClasses = new HashMap<RoleExtension, Text>(
			3);
	private Map<RoleExtension, Text> roleIds = new HashMap<RoleExtension, Text>(
			3);

	private final PluginProject project;
	private Composite composite;
	/**
	 * Decides whether the class field can be edited and, in the constructor, whether the page
	 * starts incomplete.
	 */
	private final boolean isNewProject;

	public PluginRoleConfigurationPage(String pageName, String title,
			ImageDescriptor titleImage, PluginProject project, boolean isNewProject) {
		super(pageName, title, titleImage);
		this.project = project;
		this.isNewProject = isNewProject;
		// A new project starts incomplete; an existing project can finish the wizard without
		// visiting this page.
		setPageComplete(!isNewProject);
	}

	public void createControl(Composite parent) {
		// One-column composite with 8-pixel margins; updateControls adds the role groups to it
		// later.
		composite = UiUtils.createComposite(parent, SWT.NONE, 1, false, 8, 8, 8,
				8, GridData.FILL_BOTH);

		setControl(composite);
	}

	/**
	 * Adds a two-column group of label and field rows to the composite field, not to parent. Each
	 * field is filled from the role and registered in the matching map so validation sees it.
	 */
	private void createRoleControls(final Composite parent, String groupName,
			final RoleExtension role, final PluginProject project) {
		final GridData fillh = GridDataFactory.swtDefaults().grab(true, false)
				.align(SWT.FILL, SWT.CENTER).create();

		GridLayout groupLayout = new GridLayout(2, false);
		groupLayout.marginHeight = 8;
		groupLayout.marginWidth = 8;
		groupLayout.verticalSpacing = 8;
		groupLayout.horizontalSpacing = 8;

		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(fillh);
		group.setLayout(groupLayout);
		group.setText(groupName);

		Label IdLabel = new Label(group, SWT.NONE);
		IdLabel.setText("ID: "); //$NON-NLS-1$

		Text idText = new Text(group, SWT.BORDER);
		idText.setText(role.getId());
		idText.setLayoutData(fillh);
		idText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String id = ((Text) e.getSource()).getText();
				// Only monitor roles update the plugin XML ids. This runs before setId, so the
				// role passed still carries its previous id.
				if ("com.dynatrace.diagnostics.pdk.monitor" //$NON-NLS-1$
						.equals(role.getPoint())) {
					project.getPluginXml().updateRolePluginIds(role, id);
				}

				role.setId(id == null ? "" : id); //$NON-NLS-1$

				validateAllComponents();
			}
		});

		idText.addFocusListener(new PageFocusAdapter(
				"The unique identifier for this type.")); //$NON-NLS-1$

		roleIds.put(role, idText);

		Label taskNameLabel = new Label(group, SWT.NONE);
		taskNameLabel.setText("Name: "); //$NON-NLS-1$

		Text nameText = new Text(group, SWT.BORDER);
		nameText.setLayoutData(fillh);
		nameText.setText(role.getName());
		nameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String name = ((Text) e.getSource()).getText();
				role.setName(name == null ? "" : name); //$NON-NLS-1$

				validateAllComponents();
			}
		});

		nameText.addFocusListener(new PageFocusAdapter("The name which will be displayed for this type.")); //$NON-NLS-1$

		roleNames.put(role, nameText);

		Label taskClassLabel = new Label(group, SWT.NONE);
		taskClassLabel
				.setText("Class: "); //$NON-NLS-1$

		Text classText = new Text(group, SWT.BORDER);
		classText.setLayoutData(fillh);
		classText.setText(role.getPluginClass());
		classText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String className = ((Text) e.getSource()).getText();

				// Unlike ID and name, the class is stored as typed, with no replacement for null.
				role.setPluginClass(className);

				validateAllComponents();
			}
		});
		// The class can only be changed for a new project; for an existing one the field is
		// read-only but still checked by validation.
		classText.setEnabled(isNewProject);
		classText.addFocusListener(new PageFocusAdapter("The class of the template file which will be generated.")); //$NON-NLS-1$

		roleClasses.put(role, classText);
	}

	/**
	 * Disposes every group, then builds one per role whose extension point is task, action or
	 * monitor; roles on any other point get no fields. Example: roles on task, monitor and one
	 * other point yield a Task group and a Monitor group.
	 */
	public void updateControls() {
		List<RoleExtension> roles = project.getPluginXml().getRoles();

		roleIds.clear();
		roleNames.clear();
		roleClasses.clear();

		for (Control control : composite.getChildren()) {
			control.dispose();
		}

		for (RoleExtension role : roles) {
			if ("com.dynatrace.diagnostics.pdk.task".equals(role.getPoint())) { //$NON-NLS-1$
				createRoleControls(composite, "Task", role, //$NON-NLS-1$
						project);
			}
			if ("com.dynatrace.diagnostics.pdk.action".equals(role.getPoint())) { //$NON-NLS-1$
				createRoleControls(composite, "Action", role, //$NON-NLS-1$
						project);
			}
			if ("com.dynatrace.diagnostics.pdk.monitor".equals(role.getPoint())) { //$NON-NLS-1$
				createRoleControls(composite, "Monitor", //$NON-NLS-1$
						role, project);
			}
		}
		// Lays out again so the newly created groups get sizes.
		composite.layout();
	}

	@Override
	protected String getDefaultHintText() {
		return "Configure the properties of the plugin types."; //$NON-NLS-1$
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Marks the page complete before the rebuild; no validation runs until a field is
			// edited.
			setPageComplete(true); 
			updateControls();
		}
	}

	/**
	 * Stops at the first failing rule, leaving the page incomplete with that error, and marks it
	 * complete only when all rules pass. IDs are compared after trimming, so "a.b" and " a.b "
	 * count as duplicates. Names are not trimmed, so a name of only spaces passes.
	 */
	public void validateAllComponents() {
		setPageComplete(false);
		setErrorMessage(null);

		for (Text text : roleIds.values()) {
			if (text.getText().trim().isEmpty()) {
				setErrorMessage("Please enter a valid ID."); //$NON-NLS-1$
				return;
			}

			for (Text text2 : roleIds.values()) {
				if (text != text2
						&& text.getText().trim()
								.equals(text2.getText().trim())) {
					setErrorMessage(TextUtils
							.merge("Duplicate role id ''{0}''", //$NON-NLS-1$
									new Object[] { text.getText() }));
					return;
				}
			}
		}

		for (Text text : roleNames.values()) {
			String name = text.getText();
			if (name == null || name.length() == 0) {
				setErrorMessage("Please enter a name."); //$NON-NLS-1$
				return;
			}
		}

		for (Text text : roleClasses.values()) {
			// The class must start with an uppercase letter, optionally after package segments.
			// "com.example.MyTask" and "MyTask" match, but "example.MyTask" does not, because each
			// repeated package group needs at least two segments before its final dot.
			Pattern classPattern = Pattern
					.compile("^([a-z][a-z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+\\.)*[A-Z][a-zA-Z0-9_]*$"); //$NON-NLS-1$

			if (!classPattern.matcher(text.getText()).matches()) {
				setErrorMessage("Please enter a valid class name."); //$NON-NLS-1$
				return;
			}
		}

		setPageComplete(true);
	}

	/**
	 * Shows a field's help in the hint box while the field has focus, and restores the page's
	 * default hint when focus leaves.
	 */
	private class PageFocusAdapter extends FocusAdapter {
		private String msg;

		public PageFocusAdapter(String msg) {
			this.msg = msg;
		}

		@Override
		public void focusGained(FocusEvent e) {
			setHintBoxText(msg);
		}

		@Override
		public void focusLost(FocusEvent e) {
			setHintBoxText("Configure the properties of the plugin types."); //$NON-NLS-1$
		}
	}
}
