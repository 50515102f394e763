/*
 * Builds instrumentation wizard rules in zoominto mode through two chained asynchronous server
 * calls whose results arrive on the UI thread. buildRules first fetches the system profile
 * preferences for the session. Only when that result is non-null does it request the callee meta
 * classes of the methods in metaMethods. Both results then go to processMetaClasses, and the
 * preferences set's application config is saved unless that call returns -1 or 1.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.tier.WizardMode;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class InstrumentationWizardRefineSenorRulesAction extends AbstractInstrumentationWizardModificationAction {

	/**
	 * Hands WizardMode.zoominto to the base class and uses the class name as the action id, so all
	 * instances share one id.
	 */
	public InstrumentationWizardRefineSenorRulesAction(CommunicationManagerInterface communicationManager, SessionReference sessionReference, Map<String, List<MetaMethod>> metaMethods, String systemProfileName) {
        super(communicationManager, sessionReference, metaMethods, WizardMode.zoominto, systemProfileName);

		setId(this.getClass().getName());
	}

    Collection<MetaClass> getMetaClasses() {
        return null;
    }
	
	/**
	 * The outer fetch shows in a dialog (showInDialog true) while the inner callee lookup does
	 * not; the inner call starts only after the outer result has reached the UI thread.
	 */
	@Override
	protected void buildRules() {
		// get callees for selected methods
		communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {
			@Override
			public boolean showInDialog() {
				return true;
			}
	
			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
	
            @Override
            protected void handleReturnValueInUI(final SystemProfilePreferencesSet systemPreferencesSet) {
                // A null preferences set ends the flow quietly: no callee lookup, no processing
                // and no save.
                if (systemPreferencesSet != null) {
                    // The preferences set is captured as final so this second callback can still
                    // use it after the extra round trip to the server.
                    communicationManager.getCalleeMetaClassesForMetaMethods(new UiSynchedCallListener<Collection<MetaClass>>() {
                        @Override
                        protected void handleReturnValueInUI(Collection<MetaClass> metaClasses) {
                            int returnVal = processMetaClasses(systemPreferencesSet, metaClasses);
                            // Saving depends only on the returned code: for example 0 or 2
                            // persists the application config of the same preferences set, while
                            // -1 and 1 skip the save.
                            if (returnVal != -1 && returnVal != 1) {
                                systemProfileSaver.saveSystemProfile(communicationManager, sessionReference, systemPreferencesSet.getApplicationConfig());
                            }
                        }

                        @Override
                        public boolean showInDialog() {
                            return false;
                        }

                        @Override
                        protected boolean runAsyncInUI() {
                            return true;
                        }

                    }, getValues(metaMethods), true);
                }
            }

		}, sessionReference, true);
	}
	
	/**
	 * Rules built by this wizard action are created with include type yes.
	 */
	@Override
	protected Rule.IncludeType getIncludeType() {
		return Rule.IncludeType.yes;
	}

}
