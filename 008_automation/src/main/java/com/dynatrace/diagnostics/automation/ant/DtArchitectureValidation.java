package com.dynatrace.diagnostics.automation.ant;

import com.dynatrace.diagnostics.automation.analysis.ArchitectureAnalysis;
import com.dynatrace.diagnostics.automation.analysis.ArchitectureRule;
import com.dynatrace.diagnostics.automation.analysis.TransactionDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
* This task performs architecture rules validation.  
* All settings are read from XML file, each transaction or set of transactions can have corresponding validation rules assigned.  
*/
public class DtArchitectureValidation extends DtServerBase {
	
	private String source;
	private String comparison;
	private String errorProperty;
	private File reportFile;
	private File archiValFile;	
	
	public DtArchitectureValidation() {
		super();
	}	
	
	@Override
	public void execute() {
		try {
			// Credentials and server URL come from the DtServerBase getters. One analysis object
			// serves every transaction definition.
			ArchitectureAnalysis analysis = new ArchitectureAnalysis(getUsername(), getPassword(), getServerUrl());
			ArrayList<ArchitectureRule> rules=new ArrayList<ArchitectureRule>();
			List<TransactionDefinition> transDefs=TransactionDefinition.loadTransactionsFromXmlFile(archiValFile.getAbsolutePath());
			// Fills rules from the same XML file and returns the dashboard the rules are checked
			// on. Rules must be loaded before the loop, which picks them by name.
			String rulesDashboard=ArchitectureRule.loadRulesFromXmlFile(archiValFile.getAbsolutePath(), rules);
			analysis.setDashboard(rulesDashboard);
			analysis.setSource(this.source);
			analysis.setComparison(this.comparison);
			
			int errorCount=0;
			Iterator<TransactionDefinition> it=transDefs.iterator();
			while (it.hasNext()){
				TransactionDefinition transDef=it.next();
				List<ArchitectureRule> rulesForTransactionDefinition=ArchitectureRule.getRulesByNames(transDef.RuleNames, rules);
				// A definition naming one transaction checks only that transaction. Otherwise the
				// names matching NamePattern on DashboardName are gathered into transactionNames
				// and checked together.
				if (transDef.TransactionName!=null){
					errorCount+=analysis.verifyRulesForTransaction(transDef.TransactionName, rulesForTransactionDefinition);
				}else{
					ArrayList<String> transactionNames=new ArrayList<String>();
					String btxName=analysis.getTransactionsByTraceNamePattern(transDef.DashboardName, transDef.NamePattern, transactionNames);
					errorCount+=analysis.verifyRulesForTransactions(btxName, transactionNames, rulesForTransactionDefinition);					
				}
			}

			// Written only after every definition is verified, for the whole rules list. An
			// existing file is overwritten.
			FileOutputStream fos = new FileOutputStream(reportFile);
			ArchitectureAnalysis.printArchitectureRuleResults(rules, fos);
			fos.close();

			if (errorCount>0){
				// With zero errors, or no property name given, the property is left unset.
				if (errorProperty != null && errorProperty.length() > 0)
					this.getProject().setUserProperty(errorProperty, String.valueOf(errorCount));
			}
			
		} catch (Exception ex) {
			// Any failure, including in loading the rules or asking the server, fails the build
			// with the original cause attached.
			throw new BuildException(ex.getMessage(), ex);
		}
    }
	
	/**
	 * 	Name of the property that receives the rule error count if errors occur
	 */
	public String getErrorProperty() {
        return errorProperty;
    }

    public void setErrorProperty(String errorProperty) {
        this.errorProperty = errorProperty;
    }	
    
    /**
     * Location of the architecture rules report file
     */
    public File getReportFile() {
		return reportFile;
	}

	public void setReportFile(File reportFile) {
		this.reportFile = reportFile;
	}
	
	/**
	 *  Architecture Rule file, contains full analysis parameters list and rules definition
	 */
	public File getArchiValFile() {
		return archiValFile;
	}

	public void setArchiValFile(File archiValFile) {
		this.archiValFile = archiValFile;
	}	
	
	/**
	 *  Optional source profile name
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 *  Optional comparison profile to diff against
	 */
	public String getComparison() {
		return comparison;
	}

	public void setComparison(String comparison) {
		this.comparison = comparison;
	}

}
