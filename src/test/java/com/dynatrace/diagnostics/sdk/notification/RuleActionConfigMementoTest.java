/*
 * Checks how rule action configs survive being stored and changed. An email action is saved to an
 * XML file, read back into a fresh config, and its settings and parsed recipients are compared. A
 * legacy email action is upgraded, and an action is made to match a plugin type's property list.
 * The three tests share no state.
 */
package com.dynatrace.diagnostics.sdk.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

class RuleActionConfigMementoTest {

	@TempDir
	File dir;

	@Test
	void emailActionSavedToFileReadsBackAndSendsToItsRecipients() throws Exception {
		RuleActionConfig action = EmailActionHelper.createEmailRuleActionConfig();
		action.setSeverity(ClientServerConstants.Severity.warning);
		action.setRaisePoint(RuleActionConfig.RaisePoint.beginAndEnd);
		action.setSmartAlert(true);
		// The "to" value joins a user group token and a plain address with a comma; the asserts at
		// the end show that convert splits it into a Group entry followed by an Email entry, in
		// that order.
		action.getPluginPropertyConfig("to").setValue(EmailActionHelper.createUserGroupToken("Incident Email Group") + ", ops@example.org");

		File file = new File(dir, "actions.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// Round trip through a real file in the temporary folder: the action's memento is written
		// under the root name "dynatrace", then read back with the same root name and a version.
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(action) });
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		// The memento is restored into a new, empty config, so every setting asserted below has to
		// come from the file.
		RuleActionConfig restored = new RuleActionConfig();
		StatefulObjectBuilder.restoreState(mementos[0], restored);

		assertTrue(EmailActionHelper.isEmailActionConfig(restored));
		assertFalse(EmailActionHelper.isLegacyEmailAction(restored));
		assertEquals(ClientServerConstants.Severity.warning, restored.getSeverity());
		assertEquals(RuleActionConfig.RaisePoint.beginAndEnd, restored.getRaisePoint());
		assertTrue(restored.isSmartAlert());
		// The restore keeps the action's property configs; three are expected after the round
		// trip.
		assertEquals(3, restored.getPluginPropertyConfigs().size());

		List<ResolvedEmailAddress> to = EmailActionHelper.convert(restored).getTo();
		assertEquals(2, to.size());
		assertEquals(ResolvedEmailAddress.Type.Group, to.get(0).getType());
		assertEquals("Incident Email Group", to.get(0).getId());
		assertEquals(ResolvedEmailAddress.Type.Email, to.get(1).getType());
		assertEquals("ops@example.org", to.get(1).getEmail());
	}

	@Test
	void legacyEmailActionIsUpgradedKeepingItsSettings() {
		// A config whose key is the email action key and whose "to" is a plain string property
		// counts as legacy, as the first assert confirms.
		RuleActionConfig legacy = new RuleActionConfig();
		legacy.setKey(EmailActionHelper.EMAIL_ACTION_KEY);
		legacy.setSeverity(ClientServerConstants.Severity.severe);
		legacy.setSmartRaisePoint(RuleActionConfig.SmartRaisePoint.end);
		legacy.addPluginPropertyConfig(new PluginPropertyInstanceConfig("to", "string", "a@example.org"));
		assertTrue(EmailActionHelper.isLegacyEmailAction(legacy));

		// The upgraded config must no longer count as legacy but must keep the severity, the smart
		// raise point and the recipient of the old one.
		RuleActionConfig upgraded = EmailActionHelper.upgradeLegacyAction(legacy);

		assertFalse(EmailActionHelper.isLegacyEmailAction(upgraded));
		assertEquals(ClientServerConstants.Severity.severe, upgraded.getSeverity());
		assertEquals(RuleActionConfig.SmartRaisePoint.end, upgraded.getSmartRaisePoint());
		EmailConfig email = EmailActionHelper.convert(upgraded);
		assertEquals("a@example.org", email.getToAsEmail());
		// The legacy action had no cc property, so the converted config has an empty cc list.
		assertTrue(email.getCc().isEmpty());
	}

	@Test
	void aligningWithThePluginTypeDropsUnknownAndAddsMissingProperties() {
		// The type declares a single property, "level", with the default "info"; the action holds
		// only "obsolete", which the type does not know.
		com.dynatrace.diagnostics.global.PluginTypeConfig type = new com.dynatrace.diagnostics.global.PluginTypeConfig();
		com.dynatrace.diagnostics.global.PluginPropertyTypeConfig level = new com.dynatrace.diagnostics.global.PluginPropertyTypeConfig("level", "");
		level.setDefaultValue("info");
		type.addPluginPropertyConfig(level);
		RuleActionConfig action = new RuleActionConfig();
		action.addPluginPropertyConfig(new PluginPropertyInstanceConfig("obsolete", "string", "x"));

		// After aligning, "obsolete" is gone and "level" has been added with the type's default,
		// so exactly one property is left.
		action.alignPropertyConfgsWithCorrespondingType(type);

		assertEquals(1, action.getPluginPropertyConfigs().size());
		assertEquals("info", action.getPluginPropertyConfig("level").getValue());
	}
}
