/*
 * Configures memory sensor rules by reusing the method-rule component on the agent settings'
 * memory ruleset, with its own table config, item manager and rule dialog. Each class rule added
 * through it is forced to carry a fixed set of generated method rules, chosen by technology type,
 * by checkValidClassRuleForMethods. Outside debug mode, method nodes are hidden from the tree and
 * the item manager offers a fixed, shorter set of actions. Every ruleset change shows a
 * suppressible warning that a restart is needed.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants.ClassTechnologyType;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.MethodRule.InheritanceType;
import com.dynatrace.diagnostics.ruleset.MethodRule.VisibilityType;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class ClassesConfigurationComponent extends MethodsConfigurationComponent{

    public ClassesConfigurationComponent(ConfigurationDialog parentDialog,
                                         boolean isEditable, boolean permissionGranted) {
        super(parentDialog, isEditable, permissionGranted);
    }

    public ClassesConfigurationComponent(ConfigurationDialog parentDialog,
                                         boolean isEditable, boolean permissionGranted, boolean isViewable) {
        super(parentDialog, isEditable, permissionGranted,isViewable);
    }

    public void setAgentSettingsConfig(AgentSettingsConfig agentSettingsConfig) {
        super.setAgentSettingsConfig(agentSettingsConfig);
        // Reads the agentSettingsConfig field that the super call stores, so that call must come
        // first; the memory ruleset then replaces whatever ruleset the super call set up.
        this.ruleset = this.agentSettingsConfig.getMemoryRuleset();
    }

    @Override
    protected ControlableTableConfiguration<? extends Rule> createTableConfiguration() {
        return new MemoryRulesTableConfig();
    }

    @Override
    protected TableItemManager createItemManager() {
        return new ClassRulesItemManager();
    }

    @Override
    protected String getGroupTitle() {
        return "Memory Sensor Rules";
    }

    @Override
    protected String getDefaultHintText() {
        return "Manage Memory Sensor Rules. Changes will only take effect after your application is restarted.";
    }

    @Override
    protected void checkValidClassRuleForMethods(ClassRule classRule) {
        List<MethodRule> methodRules = classRule.getMethodRules();

        // Only the count is checked: a Java rule with exactly two method rules, or a .NET rule
        // with exactly one, is kept unchanged whatever those rules contain.
        if(classRule.getTechtype() == ClassTechnologyType.java && methodRules.size() == 2) {
            return;
        }
        if(classRule.getTechtype() == ClassTechnologyType.dotnet && methodRules.size() == 1) {
            return;
        }
        // This is reached only with 0, 1 or 3 or more method rules. Two returned above, and an
        // ObjectInputStream rule with its one generated rule is kept as it is.
        if(classRule.getTechtype() == ClassTechnologyType.java && classRule.getPattern().equals("java.io.ObjectInputStream")) {
            if (methodRules.size() == 1) {
                return;
            }
            // Any other count on the ObjectInputStream rule, such as zero or two, is replaced by a
            // single generated readSerialData rule.
            classRule.clearMethodRules();
            MethodRule methodRuleReadObject = new MethodRule("readSerialData");
            methodRuleReadObject.setActive(true);
            methodRuleReadObject.setApi("Memory");
            methodRuleReadObject.setCaptureEvents(true);
            methodRuleReadObject.setVisibility(VisibilityType.privateType);
            methodRuleReadObject.setInheritanceType(InheritanceType.inheritedMethods);
            classRule.addMethodRule(methodRuleReadObject);
            return;
        }

        // Every remaining rule loses its existing method rules. Java rules get exactly two
        // generated rules and .NET rules get exactly one, so a later call hits the early returns
        // above. A rule of any other type is left with no method rules.
        classRule.clearMethodRules();
        if(classRule.getTechtype() == ClassTechnologyType.java) {
            MethodRule methodRule = new MethodRule("<init>");
            methodRule.setActive(true);
            methodRule.setApi("Memory");
            methodRule.setCaptureEvents(true);
            methodRule.setVisibility(VisibilityType.privateType);
            methodRule.setInheritanceType(InheritanceType.inheritedMethods);
            classRule.addMethodRule(methodRule);

            // The second Java rule matches readObject taking one java.io.ObjectInputStream
            // argument.
            MethodRule methodRuleReadObject = new MethodRule("readObject");
            methodRuleReadObject.setActive(true);
            methodRuleReadObject.setApi("Memory");
            methodRuleReadObject.setCaptureEvents(true);
            methodRuleReadObject.setVisibility(VisibilityType.privateType);
            methodRuleReadObject.setInheritanceType(InheritanceType.inheritedMethods);

            ArgumentRule argumentRule = new ArgumentRule("java.io.ObjectInputStream");
            methodRuleReadObject.addArgumentRule(argumentRule);
            methodRuleReadObject.setArgumentsSpecified(true);
            classRule.addMethodRule(methodRuleReadObject);

        } else if(classRule.getTechtype() == ClassTechnologyType.dotnet) {
            MethodRule methodRule = new MethodRule(".ctor");
            methodRule.setActive(true);
            // .NET rules use the ".NET Memory" API, while Java rules use "Memory".
            methodRule.setApi(".NET Memory");
            methodRule.setCaptureEvents(true);
            methodRule.setVisibility(VisibilityType.privateType);
            methodRule.setInheritanceType(InheritanceType.inheritedMethods);
            classRule.addMethodRule(methodRule);
        }
    }

    @Override
    protected void rebuildMethodNodes(ClassRule classRule, ClassRuleTreeNode classRuleTreeNode,
                                      IdentityHashMap<com.dynatrace.diagnostics.ruleset.Rule, BaseRuleTreeNode> treeNodeLookupMap) {
        // Outside debug mode, no method nodes are built, so the tree shows the class rules only.
        if (Client.isDebugMode()) {
            super.rebuildMethodNodes(classRule, classRuleTreeNode, treeNodeLookupMap);
        }
    }

    /**
     * A no-op, so the place state of the generated method rules cannot be toggled from this
     * component.
     */
    @Override
    protected void toggleMethodPlaceState(Collection<MethodRule> methodRules) {
        // not allowed
    }

    @Override
    protected ClassRuleConfigurationDialog createClassRuleConfigurationDialog() {
        // Uses the memory-rule variant of the class rule dialog, parented to the owning
        // configuration dialog's shell.
        return new MemoryRuleConfigurationDialog(this.configDialog.getShell());
    }

    @Override
    protected void notifyRulesetChanged() {
        // The "MemorySensorRulesChange" key lets the user turn off this warning with "don't show
        // again".
        DialogCenter.openDontShowAgainWarningDialog(this.configDialog.getShell(),
                "MemorySensorRulesChange",
                "Changes to Memory Sensor Rules will only take effect after your application is restarted.", false);
    }

    @Override
    protected ClassRule createClassRuleForAdd() {
        // New rules go through the same check, so they leave with method rules that already match
        // their technology type.
        ClassRule classRule = super.createClassRuleForAdd();
        checkValidClassRuleForMethods(classRule);
        return classRule;
    }

    protected class ClassRulesItemManager extends MethodRulesItemManager {

        protected ClassRulesItemManager() {
            super();
        }

        @Override
        public ButtonBarAction[] getButtonBarActions() {
            // Outside debug mode a fixed list is used; unlike the context menu below, it has no
            // place toggle and no copy or paste.
            if (Client.isDebugMode()) {
                return super.getButtonBarActions();
            }
            return new ButtonBarAction[] {
                    exportAction,
                    browseAction,
                    (ButtonBarAction) defaultAddAction,
                    (ButtonBarAction) defaultEditAction,
                    (ButtonBarAction) defaultDeleteAction,
                    moveUpAction,
                    moveDownAction
            };
        }

        @Override
        public IAction[] getContextMenuActions() {
            // Outside debug mode, this fixed menu keeps the place toggle plus copy and paste, with
            // null entries placed between groups of actions.
            if (Client.isDebugMode()) {
                return super.getContextMenuActions();
            }
            return new IAction[] {
                    togglePlaceAction,
                    null,
                    exportAction,
                    null,
                    browseAction,
                    defaultAddAction,
                    null,
                    defaultCopyAction,
                    defaultPasteAction,
                    defaultDeleteAction,
                    null,
                    moveUpAction,
                    moveDownAction
            };
        }
    }
}
