/*
 * Runs an incident rule deletion over two stored sessions through a proxy communication manager
 * that records each profile fetch and save instead of answering them. Each test runs the action
 * and then calls the recorded callbacks by reflection: first a fetched profile for each fetch,
 * then save-success notices, while counting how often the finish listener fires. The tests choose
 * the order in which these replies arrive, and which saves exist depends on whether each fetched
 * profile still held the rule.
 */
package com.dynatrace.diagnostics.client.domain.configuration.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Deleting the rules of incidents from two system profiles: the action finishes once, after the
 * last outstanding save.
 */
class IncidentRuleDeleteActionTest {

	/**
	 * Callback objects passed as the first argument of getSystemProfile, in the order the action
	 * requested them.
	 */
	private final List<Object> fetches = new ArrayList<Object>();
	/**
	 * Callback objects passed as the first argument of storeSystemProfile, one for each save the
	 * action requests.
	 */
	private final List<Object> saves = new ArrayList<Object>();
	/**
	 * Finish notifications counted by the listener; each test expects exactly one, and only once
	 * every outstanding save has succeeded.
	 */
	private final int[] finished = new int[1];

	private IncidentRuleDeleteAction run() {
		// Every proxy method returns null, so the action gets no direct reply; results reach it
		// only when a test invokes a recorded callback.
		CommunicationManagerInterface communication = (CommunicationManagerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommunicationManagerInterface.class }, (proxy, method, args) -> {
					if ("getSystemProfile".equals(method.getName())) {
						fetches.add(args[0]);
					} else if ("storeSystemProfile".equals(method.getName())) {
						saves.add(args[0]);
					}
					return null;
				});
		// The two records share the rule name "slow" but belong to different sessions, so the
		// action fetches one profile per session.
		IncidentRuleDeleteAction action = new IncidentRuleDeleteAction(communication, Arrays.asList(
				new IncidentManagementRecord(new StoredSessionReference("shop"), new RuleConfigReference("slow", new RuleConfig()), null),
				new IncidentManagementRecord(new StoredSessionReference("bank"), new RuleConfigReference("slow", new RuleConfig()), null)));
		// Set before run, so a finish triggered by any later callback is counted.
		action.setFinishListener(event -> finished[0]++);
		action.run();
		return action;
	}

	/**
	 * Invokes every declared method of the given name on the callback's runtime class, made
	 * accessible first because callbacks may be private or anonymous classes. Bridge methods are
	 * skipped so a generic override is called once, not twice. Nothing is invoked when no method
	 * matches, so a wrong name is caught only by the assertions that follow.
	 */
	private static void call(Object listener, String name, Object... args) throws Exception {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && !method.isBridge()) {
				method.setAccessible(true);
				method.invoke(listener, args);
			}
		}
	}

	/**
	 * A profile that holds an incident rule named like the one being deleted, or no rule when
	 * withRule is false.
	 */
	private static ApplicationConfig profile(boolean withRule) {
		ApplicationConfig profile = new ApplicationConfig("profile", null);
		if (withRule) {
			profile.getIncidentRuleConfigs().add(new RuleConfigReference("slow", new RuleConfig()));
		}
		return profile;
	}

	@Test
	void finishesWhenTheLastFetchedProfileHasNoSuchRule() throws Exception {
		// The second profile lacks the rule, so only the first profile has a save to wait for, and
		// its success alone must finish the action.
		run();
		call(fetches.get(0), "handleReturnValueInUI", profile(true));
		call(fetches.get(1), "handleReturnValueInUI", profile(false));
		call(saves.get(0), "notifySaveSuccess");
		assertEquals(1, finished[0]);
	}

	@Test
	void finishesOnlyAfterBothSaves() throws Exception {
		// Both profiles hold the rule, and the second save succeeds first, so the action must wait
		// for every outstanding save, not just the one it requested last.
		run();
		call(fetches.get(0), "handleReturnValueInUI", profile(true));
		call(fetches.get(1), "handleReturnValueInUI", profile(true));
		call(saves.get(1), "notifySaveSuccess");
		assertEquals(0, finished[0]);
		call(saves.get(0), "notifySaveSuccess");
		assertEquals(1, finished[0]);
	}
}
