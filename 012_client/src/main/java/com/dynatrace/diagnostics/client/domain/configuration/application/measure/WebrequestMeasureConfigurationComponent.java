/*
 * Builds the SWT configuration page for a web request measure and validates what the user entered.
 * The constructor turns the metric key into flags. createConfigurationContent reads the node
 * attachments and builds the URI and query rows. For argument metrics it also adds the argument,
 * evaluation, value, case, whitespace and match controls. Every control's listener writes straight
 * into the WebrequestMeasure returned by getServletMeasure. createContent then loads the stored
 * values into the text fields, and validate checks that argument metrics have an argument name
 * before deferring to the superclass.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.util.RegExUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.Measure.Evaluation;
import com.dynatrace.diagnostics.core.realtime.measures.Measure.Match;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The MeasureConfigurationComponent for Web Request Measures.
 */
public class WebrequestMeasureConfigurationComponent extends MeasureConfigurationComponent {

	/**
	 * Set once in the constructor from the metric key; because each flag compares the same key
	 * with a different literal, at most one of the seven is true. If any is true, the argument,
	 * evaluation, value, checkbox and match controls are built and validate checks the argument
	 * name.
	 */
	private boolean isMetricHeaderValue = false;
	
	private boolean isMetricParameterValue = false;
	
	private boolean isMetricRequestValue = false;
	
	private boolean isMetricSessionValue = false;
	
	/**
	 * When true, the URI field serves only as sample input for the Test URI button: its listener
	 * stores an empty URI, and the query field is cleared and disabled.
	 */
	private boolean isMetricUriPatternValue = false;
	
	private boolean isMetricServerVarValue = false;
	
	private boolean isMetricCookieValue = false;
	
	/**
	 * Lists Match constant names; created only for argument metrics and read only while being
	 * built.
	 */
	private Combo matchCombo = null;
	
	private Button matchCaseSensitiveCheckBox = null;
	
	private Button matchIgnoreWhiteSpacesCheckBox = null;
	
	/**
	 * Always created by createConfigurationContent; createContent dereferences it without a null
	 * check, so it must exist by the time super.createContent returns.
	 */
	private Text uriTextField = null;
	
	/**
	 * Shares the StringMatch item array with queryMatchCombo; its listener stores the parsed
	 * constant as the URI match.
	 */
	private Combo uriMatchCombo = null;
	
	private Text queryTextField = null;
	
	private Combo queryMatchCombo = null;
	
	/**
	 * Used when the node attachment offers a set of known names for the current metric; the user
	 * may still type a name that is not listed.
	 */
	private Combo textComboField = null;
	
	/**
	 * Used when no name set is available, including every URI Pattern metric and the case with no
	 * node attachment.
	 */
	private Text textField = null;
	
	/**
	 * Created only for argument metrics, which is why createContent checks it for null.
	 */
	private Text valueTextField = null;
	
	/**
	 * The last servlet or ASP.NET attachment found among getNodeAttachments; stays null when there
	 * is none, and then every argument field is plain text.
	 */
	private WebRequestNodeAttachment webrequestNodeAttachment = null;
	
	/**
	 * Constructor.
	 * 
	 * @param dialog
	 * The parent configuration dialog
	 * 
	 * @param measureReference
	 * The data model reference
	 * 
	 * @param metricReference
	 * The metric reference
	 */
	protected WebrequestMeasureConfigurationComponent(
			ConfigurationDialog dialog,
			MeasureReference<?> measureReference, MetricReference metricReference) {
		super(dialog, measureReference, metricReference);

		// Matching is exact and case-sensitive. A key equal to none of the seven literals leaves
		// all flags false, so only the URI and query rows are shown and validate goes straight to
		// the superclass.
		String metricName = getMetricReference().getKeyId();
		isMetricHeaderValue = metricName.equals("Header Value");
		isMetricParameterValue = metricName.equals("Parameter Value");
		isMetricRequestValue = metricName.equals("Request Attribute Value (Servlet)");
		isMetricSessionValue = metricName.equals("Session Attribute Value");
		isMetricUriPatternValue = metricName.equals("URI Pattern Value");
		isMetricServerVarValue = metricName.equals("Server Variable Value (.Net)");
		isMetricCookieValue = metricName.equals("Cookie Value (.Net)");
	}

	/**
	 * Gets the Servlet Measure.
	 * 
	 * @return WebrequestMeasure
	 * The Servlet Measure
	 */
	public WebrequestMeasure getServletMeasure() {
		// The cast expects getMeasure to hold a WebrequestMeasure, the class that getConfigClass
		// reports.
		return (WebrequestMeasure) getMeasure();
	}

	@Override
	public Composite createContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		// The field assignments below fire their modify listeners, which write the text back into
		// the measure. For a URI Pattern metric, loading a stored URI such as "/shop/item" leaves
		// the measure's URI as "".
		Composite contentComposite = super.createContent(parent, contextHelp);
		
		uriTextField.setText(getServletMeasure().getUri());
		queryTextField.setText(getServletMeasure().getQuery());
		
		if (textComboField != null) {
			// Only one of textComboField and textField exists, and neither exists unless one of
			// the argument metrics is active. Setting the text fires that field's listener, which
			// also revalidates the dialog.
			textComboField.setText(getServletMeasure().getServletArgument());
		}
		if (textField != null) {
			textField.setText(getServletMeasure().getServletArgument());
		}
		// Only argument metrics create this field; it receives the stored value to match.
		if (valueTextField != null) {
			valueTextField.setText(getServletMeasure().getValueToMatch());
		}
		
		return contentComposite;
	}

	@Override
	protected Composite createMeasureContent(Composite composite, ContextHelpAreaComponent contextHelp) {
		// Delegates tab creation to the superclass and hands back the same composite it was given.
		super.initTabs(composite, contextHelp);
		return composite;
	}

	@Override
	public void createDetailsContent(Composite composite, ContextHelpAreaComponent contextHelp) {
		// Thresholds are added before display settings, so they appear in that order on the page.
		createThresholdsContent(composite, contextHelp);
		createDisplayContent(composite, contextHelp);
	}
	
	@Override
	public Composite createConfigurationContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		
		// The loop never stops early, so a later matching attachment overwrites an earlier one;
		// continue only skips the ASP.NET check after a servlet match.
		for (final AbstractNodeAttachment nodeattachment: getNodeAttachments()) {
			if (nodeattachment instanceof ServletNodeAttachment) {
				webrequestNodeAttachment = (ServletNodeAttachment) nodeattachment;
				continue;
			}
			if (nodeattachment instanceof DotNetAspNodeAttachment) {
				webrequestNodeAttachment = (DotNetAspNodeAttachment) nodeattachment;
				continue;
			}
		}
		
		// Used in the group title, for example "Servlet" gives "Servlet Specific Attributes".
		final String metricGroupName = getMetricGroupName();
		
		// Calls the superclass version explicitly, bypassing this class's override of
		// createMeasureContent, which would only run initTabs.
		Composite topComposite = super.createMeasureContent(parent, contextHelp);
		
		Group specificServletAttrs = new Group(topComposite, SWT.NONE);
		specificServletAttrs.setLayout(new GridLayout(2, false));
		specificServletAttrs.setText(metricGroupName + " Specific Attributes");
		specificServletAttrs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label uriLabel = new Label(specificServletAttrs, SWT.NONE);
		uriLabel.setText("URI:");
		Composite uriComposite = UiUtils.createComposite(specificServletAttrs, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
		uriMatchCombo =  new Combo(uriComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		
		// Indexing by ordinal keeps the items in enum declaration order; the same array also fills
		// the query combo.
		String[] uriMatchValues = new String[StringMatch.values().length];
		for (StringMatch stringMatch : StringMatch.values()) {
			uriMatchValues[stringMatch.ordinal()] = stringMatch.toString();
		}
		for (String value : uriMatchValues) {
			uriMatchCombo.add(value);
		}
		// A measure with no URI match shows "equals". The modify listener is added only
		// afterwards, so this default is displayed but not written to the measure until the user
		// picks a value.
		String defaultValue = (getServletMeasure().getUriMatch() == null) ? StringMatch.equals.toString() : 
			getServletMeasure().getUriMatch().toString();
		if (defaultValue != null) {
			uriMatchCombo.setText(defaultValue);
		}
		uriMatchCombo.setLayoutData(new GridData());
		uriMatchCombo.addModifyListener(new ModifyListener() { 
			@Override
			public void modifyText(ModifyEvent event) {
				// StringMatch.valueOf throws unless the text is exactly a constant name, so the
				// items built from toString must equal those names. Empty text is ignored.
				String text = ((Combo) event.getSource()).getText();
				if (text == null || text.length() == 0)
					return;
				getServletMeasure().setUriMatch(StringMatch.valueOf(text));
			}
		});
		uriMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"Specify how to match the given String. You can use * as separator "
				+ "and 'matches' to simulate 'starts' plus 'ends'."));
		// Replaces the plain GridData set above and fixes the combo width at 95 pixels; the query
		// and evaluation combos repeat the same double assignment.
		GridData gdata = new GridData();
		gdata.widthHint = 95;
		uriMatchCombo.setLayoutData(gdata);
		
		uriTextField = new Text(uriComposite, SWT.SINGLE | SWT.BORDER); 
		uriTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// For the URI Pattern metric the typed URI is only test input, so the measure's
				// URI is forced to "".
				if (!isMetricUriPatternValue) {
					getServletMeasure().setUri(uriTextField.getText());
				} else {
					getServletMeasure().setUri("");					
				}
			}
		});
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		uriTextField.setLayoutData(data);
		uriTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Declares the URI which addresses the Servlet. (optional)"));    		
		
		Label queryLabel = new Label(specificServletAttrs, SWT.NONE);
		queryLabel.setText("Query:");
		Composite queryComposite = UiUtils.createComposite(specificServletAttrs, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
		queryMatchCombo =  new Combo(queryComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		for (String value : uriMatchValues) {
			queryMatchCombo.add(value);
		}
		// Same fallback as the URI combo: a null query match shows "equals" without storing it.
		defaultValue = (getServletMeasure().getQueryMatch() == null) ? StringMatch.equals.toString() : 
			getServletMeasure().getQueryMatch().toString();
		if (defaultValue != null) {
			queryMatchCombo.setText(defaultValue);
		}
		queryMatchCombo.setLayoutData(new GridData());
		queryMatchCombo.addModifyListener(new ModifyListener() { 
			@Override
			public void modifyText(ModifyEvent event) {
				String text = ((Combo) event.getSource()).getText();
				if (text == null || text.length() == 0)
					return;
				getServletMeasure().setQueryMatch(StringMatch.valueOf(text));
			}
		});
		queryMatchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"Specify how to match the given String. You can use * as separator " 
				+ "and 'matches' to simulate 'starts' plus 'ends'."));
		gdata = new GridData();
		gdata.widthHint = 95;
		queryMatchCombo.setLayoutData(gdata);
		
		queryTextField = new Text(queryComposite, SWT.SINGLE | SWT.BORDER); 
		queryTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// The query is stored verbatim; an empty field stores "".
				getServletMeasure().setQuery(queryTextField.getText());
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		queryTextField.setLayoutData(data);
		queryTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Declares the query string to match on. If this field is left " +
						"empty and 'equals' is used, only Servlet calls without declared URI do match. (optional)"));    		

		// The remaining controls exist only for one of the seven argument metrics; otherwise the
		// page ends after the query row.
		if (isMetricHeaderValue || isMetricParameterValue || 
				isMetricRequestValue || isMetricSessionValue || 
				isMetricUriPatternValue || isMetricServerVarValue || 
				isMetricCookieValue) {
			String uriComponentStr = "";
			String uriComponentHelp = "";
			Set<String> valueSet = null;
			if (isMetricHeaderValue) {
				uriComponentStr = "Header Field:";
				uriComponentHelp = "Declares the Servlet Header field to match on. "
					+ "This field needs a corresponding Servlet Sensor Property Configuration.";
				
				// Suggestions are the keys of the attachment's header map; a null map leaves
				// valueSet null and yields a plain text field.
				if (webrequestNodeAttachment != null && webrequestNodeAttachment.getHeaders() != null)
					valueSet = webrequestNodeAttachment.getHeaders().keySet();
			} else if (isMetricParameterValue) {
				uriComponentStr = "Parameter:";
				uriComponentHelp = "Declares the Servlet Parameter to match on. "
					+ "This field needs a corresponding Servlet Sensor Property Configuration.";

				if (webrequestNodeAttachment != null && webrequestNodeAttachment.getParameters() != null)
					valueSet = webrequestNodeAttachment.getParameters().keySet();
			} else if (isMetricRequestValue) {
				uriComponentStr = "Request Attribute:";
				uriComponentHelp = "Declares the Servlet Request attribute to match on. "
					+ "This field needs a corresponding Servlet Sensor Property Configuration.";

				// Request attributes come only from a servlet attachment, so with an ASP.NET
				// attachment this metric gets a plain text field.
				if (webrequestNodeAttachment != null && webrequestNodeAttachment instanceof ServletNodeAttachment &&
						((ServletNodeAttachment) webrequestNodeAttachment).getAllRequestAttributes() != null)
					valueSet = ((ServletNodeAttachment) webrequestNodeAttachment).getAllRequestAttributes().keySet();
			} else if (isMetricSessionValue) {
				uriComponentStr = "Session Attribute:";
				uriComponentHelp = "Declares the Servlet Session attribute to match on. "
					+ "This field needs a corresponding Servlet Sensor Property Configuration.";
				
				if (webrequestNodeAttachment != null && webrequestNodeAttachment.getSessionAttributes() != null)
					valueSet = webrequestNodeAttachment.getSessionAttributes().keySet();
			} else if (isMetricUriPatternValue) {
				uriComponentStr = "URI Pattern: ";
				uriComponentHelp = "Declares the Servlet URI Pattern to match on. "
					+ "Uses first group defined in a Java Regular Expression. " 
					+ "Please use regular expressions with care due to possible performance losses.";
			} else if (isMetricServerVarValue) {
				uriComponentStr = "Server Variable: ";
				uriComponentHelp = "Declares the Server Variable Name to match on. "
					+ "This field needs a corresponding Servlet Sensor Property Configuration.";

				// Server variables and cookies are read only from an ASP.NET attachment; a servlet
				// attachment gives a plain text field.
				if (webrequestNodeAttachment != null && webrequestNodeAttachment instanceof DotNetAspNodeAttachment &&
						((DotNetAspNodeAttachment) webrequestNodeAttachment).getServerVariables() != null)
					valueSet = ((DotNetAspNodeAttachment) webrequestNodeAttachment).getServerVariables().keySet();
			} else if (isMetricCookieValue) {
				uriComponentStr = "Cookie: ";
				uriComponentHelp = "Declares the Cookie Name to match on. "
					+ "This field needs a corresponding Servlet Sensor Property Configuration.";

				if (webrequestNodeAttachment != null && webrequestNodeAttachment instanceof DotNetAspNodeAttachment &&
						((DotNetAspNodeAttachment) webrequestNodeAttachment).getCookies() != null)
					valueSet = ((DotNetAspNodeAttachment) webrequestNodeAttachment).getCookies().keySet();
			}

			Label uriComponentLabel = new Label(specificServletAttrs, SWT.NONE);
			uriComponentLabel.setText(uriComponentStr);

			// For URI Pattern a nested two-column group holds the pattern field and the Test URI
			// button. Otherwise the field sits in the outer grid next to its label.
			Group uriPat = specificServletAttrs;
			
			if (isMetricUriPatternValue) {
				uriPat = new Group(specificServletAttrs, SWT.NONE);
				uriPat.setLayout(new GridLayout(2, false));
				uriPat.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
			// Only null chooses a Text. An empty set still creates a Combo, which then has no
			// items and nothing selected.
			if (valueSet == null)
				textField = new Text(uriPat, SWT.BORDER); 
			else {
				textComboField = new Combo(uriPat, SWT.SINGLE | SWT.BORDER); 
				fillCombo(textComboField, valueSet);
			}
					
			// The kind of argument (header, parameter, attribute, ...) is the measure's metric; the
			// measure keeps only the argument's name.
			if (textComboField != null) {
				textComboField.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent arg0) {
						// Revalidating on each keystroke makes the empty-argument message from
						// validate appear or clear at once.
						getServletMeasure().setServletArgument(textComboField.getText());
						configDialog.validateAllComponents();
					}
				});
				data = new GridData(GridData.FILL_HORIZONTAL);
				textComboField.setLayoutData(data);
				textComboField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(uriComponentHelp));
			} else if (textField != null) {
				textField.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent arg0) {
						getServletMeasure().setServletArgument(textField.getText());
						configDialog.validateAllComponents();
					}
				});
				data = new GridData(GridData.FILL_HORIZONTAL);
				textField.setLayoutData(data);
				textField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(uriComponentHelp));
			}
			
			if (isMetricUriPatternValue) {
				// The button tests the current pattern against the current URI field text without
				// storing anything. For example, pattern "/item/(\d+)" with URI "/item/42" reports
				// group "42".
				Button buttonUriTest= new Button(uriPat, SWT.PUSH);
				buttonUriTest.setText("Test URI");
				buttonUriTest.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent arg0) {
						if (textComboField != null) {
							testUri(textComboField.getText(), uriTextField.getText());
						} else if (textField != null) {
							testUri(textField.getText(), uriTextField.getText());
						}
					}
				});
			}

			// evaluation
			Label thresholdOperatorLabel = new Label(specificServletAttrs, SWT.NONE);
			thresholdOperatorLabel.setText("Evaluation:");
			// Not kept in a field; only its listener links it to the measure, and an empty
			// selection is ignored.
			Combo thresholdOperatorCombo = new Combo(specificServletAttrs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			String[] operators = new String[Evaluation.values().length];
			for (Evaluation operator : Evaluation.values()) {
				operators[operator.ordinal()] = operator.toString();
			}
			for (String operator : operators) {
				thresholdOperatorCombo.add(operator);
			}
			// A measure without an evaluation shows "occurrence"; as with the other combos, this
			// is not stored until changed.
			defaultValue = (getServletMeasure().getEvaluation() == null) ? Evaluation.occurrence.toString() : 
				getServletMeasure().getEvaluation().toString();
			if (defaultValue != null) {
				thresholdOperatorCombo.setText(defaultValue);
			}
			thresholdOperatorCombo.setLayoutData(new GridData());
			thresholdOperatorCombo.addModifyListener(new ModifyListener() { 
				@Override
				public void modifyText(ModifyEvent event) {
					final String text = ((Combo) event.getSource()).getText();
					if (text == null || text.length() == 0) {
						return;
					}
					Evaluation evaluation = Evaluation.valueOf(text);
					getServletMeasure().setEvaluation(evaluation);
				}
	        });
			thresholdOperatorCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Select the kind of evaluation."));
			thresholdOperatorCombo.setLayoutData(new GridData());

			// value to match
			Label analysisThresholdLabel = new Label(specificServletAttrs, SWT.NONE);
			analysisThresholdLabel.setText("Value:");    		
			// Every edit stores the raw text as the value to match.
			valueTextField = new Text(specificServletAttrs, SWT.SINGLE | SWT.BORDER); 
			valueTextField.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent arg0) {
					getServletMeasure().setValueToMatch(valueTextField.getText());
				}
			});
			data = new GridData(GridData.FILL_HORIZONTAL);
			valueTextField.setLayoutData(data);
			valueTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
					"The value to match."));    		
	    		
	        // create empty element
	        UiUtils.createCompositeSpace(specificServletAttrs);
			matchCaseSensitiveCheckBox = new Button(specificServletAttrs, SWT.CHECK);
			matchCaseSensitiveCheckBox.setText("Case sensitive");
			matchCaseSensitiveCheckBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The initial state comes from the measure; the selection listener stores later clicks
			// only.
			matchCaseSensitiveCheckBox.setSelection(getServletMeasure().isMatchCaseSensitive());
			matchCaseSensitiveCheckBox.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
					"Match case sensitive."));
			matchCaseSensitiveCheckBox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					getServletMeasure().setMatchCaseSensitive(((Button) arg0.getSource()).getSelection());
				}
			});
			
	        // create empty element
	        UiUtils.createCompositeSpace(specificServletAttrs);
			matchIgnoreWhiteSpacesCheckBox = new Button(specificServletAttrs, SWT.CHECK);
			matchIgnoreWhiteSpacesCheckBox.setText("Ignore Whitespaces");
			matchIgnoreWhiteSpacesCheckBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			matchIgnoreWhiteSpacesCheckBox.setSelection(getServletMeasure().isMatchIgnoreWhitespaces());
			matchIgnoreWhiteSpacesCheckBox.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
					"Match ignore whitespaces."));
			matchIgnoreWhiteSpacesCheckBox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					getServletMeasure().setMatchIgnoreWhitespaces(((Button) arg0.getSource()).getSelection());
				}
			});

			Label generalAttributesLabel = new Label(specificServletAttrs, SWT.NONE);
			generalAttributesLabel.setText("Match:");

			matchCombo =  new Combo(specificServletAttrs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			
	        // Built by ordinal like the StringMatch items, so Match.valueOf in the listener can
	        // parse each entry back.
	        String[] matchValues = new String[Match.values().length];
	        for (Match match : Match.values()) {
	        	matchValues[match.ordinal()] = match.toString();
	        }
	        for (String value : matchValues) {
	        	matchCombo.add(value);
			}
	        // Falls back to showing Match.equals when the measure has no match set.
	        defaultValue = (getServletMeasure().getMatch() == null) ? Match.equals.toString() : 
	        	getServletMeasure().getMatch().toString();
	        if (defaultValue != null) {
	        	matchCombo.setText(defaultValue);
	        }
	        matchCombo.setLayoutData(new GridData());
	        matchCombo.addModifyListener(new ModifyListener() { 
	        	@Override
				public void modifyText(ModifyEvent event) {
					String text = ((Combo) event.getSource()).getText();
					if (text == null || text.length() == 0)
						return;
					getServletMeasure().setMatch(Match.valueOf(text));
				}
	        });
	        matchCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
					"The value to match."));    		
	        matchCombo.setLayoutData(new GridData());
	        
	        // Clearing the text fires the query listener registered earlier, so the measure's
	        // query becomes "" as well; disabling stops the user from entering a new one.
	        if (isMetricUriPatternValue) {
	        	queryTextField.setText("");
	        	queryTextField.setEnabled(false);
	        }
		}

		// Returns the parent passed in, not the composite built by the superclass.
		return parent;
	}

	@Override
	public String validate() {
		// Each argument metric needs a non-empty argument name. For example, Header Value with an
		// argument of "" returns the header message without calling super.validate. With every
		// flag false, only the superclass rules apply.
		if (isMetricHeaderValue) {
			if (getServletMeasure().getServletArgument() == null
					|| getServletMeasure().getServletArgument().length() == 0) {
				return "Please specify a value for Servlet Header.";
			}
		} else if (isMetricParameterValue) {
			if (getServletMeasure().getServletArgument() == null
					|| getServletMeasure().getServletArgument().length() == 0) {
				return "Please specify a value for Servlet Parameter.";
			}
		} else if (isMetricRequestValue) {
			if (getServletMeasure().getServletArgument() == null
					|| getServletMeasure().getServletArgument().length() == 0) {
				return "Please specify a value for Servlet Request attribute.";
			}
		} else if (isMetricSessionValue) {
			if (getServletMeasure().getServletArgument() == null
					|| getServletMeasure().getServletArgument().length() == 0) {
				return "Please specify a value for Servlet Session attribute.";
			}
		} else if (isMetricUriPatternValue) {
			if (getServletMeasure().getServletArgument() == null
					|| getServletMeasure().getServletArgument().length() == 0) {
				return "Please specify a regular expression for this Servlet URI Pattern.";
			}
		} else if (isMetricServerVarValue) {
			if (getServletMeasure().getServletArgument() == null
					|| getServletMeasure().getServletArgument().length() == 0) {
				return "Please specify a value for Server Variable";
			}
		} else if (isMetricCookieValue) {
			if (getServletMeasure().getServletArgument() == null
					|| getServletMeasure().getServletArgument().length() == 0) {
				return "Please specify a value for Cookie";
			}
		}
		
		return super.validate();
	}
	
	/**
	 * Matches a pattern on an expected value and adds a message to the configuration dialog.
	 */
	private void testUri(String pattern, String value) {
		// Clears the dialog message first, so a non-matching pattern, which yields a null group,
		// leaves the message empty.
		String firstGroup = null;
		configDialog.setMessage("");		
		
		try {
			firstGroup = RegExUtils.getFirstGroupForPattern(pattern, value);
		} catch (Exception e) {
			// Any exception from the pattern check is shown with level 2 and the method returns,
			// since firstGroup stays null.
			configDialog.setMessage(e.getMessage(), 2);
		}
		if (firstGroup == null)
			return;
		
		StringBuilder buf = new StringBuilder();
		// Fills the three placeholders with the found group, the tested URI and the pattern, and
		// shows the result with level 1.
		buf.append(TextUtils.merge("Found group ''{0}'' matching value ''{1}'' for pattern ''{2}''", new Object[] { firstGroup, value, pattern }));
		configDialog.setMessage(buf.toString(), 1);
	}
	
	/**
	 * Adds the names in the set's iteration order and selects the first one, if any. It is called
	 * before the combo's modify listener is attached, so this selection is not written to the
	 * measure.
	 */
	private void fillCombo(Combo combo, Set<String> valueSet) {
		if (valueSet == null)
			return;
		
		for(String item : valueSet) {
			combo.add(item);
		}
		
		if (combo.getItemCount() > 0) {
			combo.select(0);
		}
	}
	
	/**
	 * Reports the measure class that this component edits, matching the cast in getServletMeasure.
	 */
	protected Class<?> getConfigClass() {
		return WebrequestMeasure.class;
	}
}
