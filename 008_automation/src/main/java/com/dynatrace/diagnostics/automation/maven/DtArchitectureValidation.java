package com.dynatrace.diagnostics.automation.maven;

import com.dynatrace.diagnostics.automation.analysis.ArchitectureAnalysis;
import com.dynatrace.diagnostics.automation.analysis.ArchitectureRule;
import com.dynatrace.diagnostics.automation.analysis.TransactionDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;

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
	public void execute() throws MojoExecutionException {
		try {
			// The getters are inherited from DtServerBase. This one analysis object is reused for
			// all definitions below.
			ArchitectureAnalysis analysis = new ArchitectureAnalysis(this.getUsername(), this.getPassword(), this.getServerUrl());
			ArrayList<ArchitectureRule> rules=new ArrayList<ArchitectureRule>();
			List<TransactionDefinition> transDefs=TransactionDefinition.loadTransactionsFromXmlFile(archiValFile.getAbsolutePath());
			// Rules are loaded into the list passed in, and the returned dashboard applies to
			// every check. The loop below depends on this list being filled first.
			String rulesDashboard=ArchitectureRule.loadRulesFromXmlFile(archiValFile.getAbsolutePath(), rules);
			analysis.setDashboard(rulesDashboard);
			analysis.setSource(this.source);
			analysis.setComparison(this.comparison);
			
			// Sums the failures reported for every definition. For example, 2 in one and 3 in
			// another gives 5.
			int errorCount=0;
			Iterator<TransactionDefinition> it=transDefs.iterator();
			while (it.hasNext()){
				TransactionDefinition transDef=it.next();
				List<ArchitectureRule> rulesForTransactionDefinition=ArchitectureRule.getRulesByNames(transDef.RuleNames, rules);
				// A definition with TransactionName checks just that transaction. Otherwise the
				// pattern lookup fills transactionNames and returns the name passed along with
				// them.
				if (transDef.TransactionName!=null){					
					errorCount+=analysis.verifyRulesForTransaction(transDef.TransactionName, rulesForTransactionDefinition);
				}else{
					ArrayList<String> transactionNames=new ArrayList<String>();
					String btxName=analysis.getTransactionsByTraceNamePattern(transDef.DashboardName, transDef.NamePattern, transactionNames);
					errorCount+=analysis.verifyRulesForTransactions(btxName, transactionNames, rulesForTransactionDefinition);					
				}
			}

			// Written once all definitions are checked, covering every loaded rule. An existing
			// file is overwritten.
			FileOutputStream fos = new FileOutputStream(reportFile);
			ArchitectureAnalysis.printArchitectureRuleResults(rules, fos);
			fos.close();

			if (errorCount>0){
				// the error property is not applied by this goal
			}
			
		} catch (Exception ex) {
			// Any failure, including in loading or writing the report, fails the build with the
			// original cause attached.
			throw new MojoExecutionException(ex.getMessage(), ex);
		}
    }
	
	/**
	 * 	Name of the property for the rule error count; not applied by this goal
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
