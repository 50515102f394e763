/*
 * Shows a property page whose single checkbox mirrors a true/false flag stored as a persistent
 * property on the selected project. createContents builds the checkbox and then calls init to load
 * the stored value, falling back to the preference default. performOk writes the checkbox state
 * back.
 */
package com.dynatrace.diagnostics.codelink.ui.propertypage;

import com.dynatrace.diagnostics.codelink.Activator;
import com.dynatrace.diagnostics.codelink.Constants;
import com.dynatrace.diagnostics.codelink.StringResources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class DTDPropertyPage extends PropertyPage{
	
	private Button check;

	protected Control createContents(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2,false);
		main.setLayout(gl);
		
		check = new Button(main,SWT.CHECK);
		check.setText(StringResources.javaproject_properties_page1_enableChk);
		
		// Must follow creation of check, since init and performDefaults set its selection.
		init();
		
		return main;
	}

	private void init(){
		try{
			IAdaptable elem = getElement();
			// The IProject class is resolved once and cached; a null adapter throws
			// NullPointerException, which the catch turns into defaults.
			IProject p = (IProject) elem.getAdapter(iProjectClass != null ? iProjectClass : (iProjectClass = classForName("org.eclipse.core.resources.IProject")));
			String marker = p.getPersistentProperty(Constants.PROP_PROJECT_MARKER);
			if(marker != null){
				// Only "true", ignoring case, checks the box; any other stored text unchecks it.
				boolean isEnabled = Boolean.valueOf(marker);
				check.setSelection(isEnabled);
			}else{
				performDefaults();
			}
		}catch(Exception e){
			performDefaults();
		}
	}
	
	@Override
	protected void performDefaults() {
		check.setSelection(Activator.getDefault().getPreferenceStore().getDefaultBoolean("project.marker.default.value"));
	}
	
	@Override
	public boolean performOk() {
		try {
			IAdaptable elem = getElement();
			IProject project = (IProject) elem.getAdapter(iProjectClass != null ? iProjectClass : (iProjectClass = classForName("org.eclipse.core.resources.IProject")));
			project.setPersistentProperty(Constants.PROP_PROJECT_MARKER, Boolean.toString(check.getSelection()));
		} catch (Exception e) {
			//TODO in need to handle this case
			return false;
		}
		return true;
	}
	/**
	 * NoClassDefFoundError is an Error, so the catch (Exception) blocks above do not catch it.
	 */
	static Class classForName(String className){
        try{ return Class.forName(className);
        }catch(ClassNotFoundException clnfe){ throw new NoClassDefFoundError(clnfe.getMessage()); }
    }
	// lazily resolved IProject class used for the adapter lookups
	static Class iProjectClass;

	
}
