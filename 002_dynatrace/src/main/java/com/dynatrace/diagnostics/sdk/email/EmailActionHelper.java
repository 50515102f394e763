package com.dynatrace.diagnostics.sdk.email;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;

/**
 * The email notification action of incident rules: creating it, telling it from other actions,
 * and turning its recipient properties into an {@link EmailConfig}.
 * <br>
 * A recipient property is a comma separated list of email addresses and tokens that name a user
 * ({@code {user:ID}}) or a user group ({@code {group:NAME}}).
 */
public final class EmailActionHelper {

	/** key, role key and name of the email notification action */
	public static final String EMAIL_ACTION_KEY = "com.dynatrace.diagnostics.plugins.EmailNotification";

	public static final String PROPERTY_TO = "to";
	public static final String PROPERTY_CC = "cc";
	public static final String PROPERTY_BCC = "bcc";

	private static final String[] RECIPIENT_PROPERTIES = { PROPERTY_TO, PROPERTY_CC, PROPERTY_BCC };

	/** a plain email address */
	public static final Pattern EMAIL_PATTERN = Pattern.compile("^[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+$");

	private static final Pattern TOKEN_PATTERN = Pattern.compile("^\\{(user|group):(.*)\\}$");

	private EmailActionHelper() {
	}

	/** A new email notification action without recipients. */
	public static RuleActionConfig createEmailRuleActionConfig() {
		RuleActionConfig config = new RuleActionConfig();
		config.setName(EMAIL_ACTION_KEY);
		config.setKey(EMAIL_ACTION_KEY);
		config.setRoleKey(EMAIL_ACTION_KEY);
		for (String property : RECIPIENT_PROPERTIES) {
			config.addPluginPropertyConfig(new PluginPropertyInstanceConfig(property, String.class.getName(), ""));
		}
		return config;
	}

	public static boolean isEmailActionConfig(RuleActionConfig config) {
		return config != null && EMAIL_ACTION_KEY.equals(config.getKey());
	}

	/** An email action that lacks one of the recipient properties of the current email action. */
	public static boolean isLegacyEmailAction(RuleActionConfig config) {
		if (!isEmailActionConfig(config)) {
			return false;
		}
		for (String property : RECIPIENT_PROPERTIES) {
			if (config.getPluginPropertyConfig(property) == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A current email action with the settings of the legacy one: severity, raise points, smart
	 * alert and every property it has.
	 */
	public static RuleActionConfig upgradeLegacyAction(RuleActionConfig legacy) {
		RuleActionConfig config = createEmailRuleActionConfig();
		config.setSeverity(legacy.getSeverity());
		config.setRaisePoint(legacy.getRaisePoint());
		config.setSmartRaisePoint(legacy.getSmartRaisePoint());
		config.setSmartAlert(legacy.isSmartAlert());
		config.setUser(legacy.getUser());
		for (PluginPropertyInstanceConfig property : legacy.getPluginPropertyConfigs()) {
			config.addPluginPropertyConfig(property.clone());
		}
		return config;
	}

	public static String createUserGroupToken(String groupName) {
		return "{group:" + groupName + "}";
	}

	public static String createUserToken(String userId) {
		return "{user:" + userId + "}";
	}

	/** The recipients as a property value: tokens for users and groups, else the email address. */
	public static String generateRecipientsStringWithTokens(List<ResolvedEmailAddress> recipients) {
		StringBuilder builder = new StringBuilder();
		for (ResolvedEmailAddress recipient : recipients) {
			String part;
			switch (recipient.type) {
				case User:
					part = createUserToken(recipient.id);
					break;
				case Group:
					part = createUserGroupToken(recipient.id != null ? recipient.id : recipient.name);
					break;
				case Email:
					part = recipient.email;
					break;
				default:
					part = recipient.entered;
			}
			if (part != null && !part.trim().isEmpty()) {
				if (builder.length() > 0) {
					builder.append(',');
				}
				builder.append(part.trim());
			}
		}
		return builder.toString();
	}

	/** The recipients of a property value. */
	public static List<ResolvedEmailAddress> parseRecipients(String value) {
		List<ResolvedEmailAddress> result = new ArrayList<ResolvedEmailAddress>();
		if (value == null) {
			return result;
		}
		for (String part : value.split("[,;]")) {
			String entered = part.trim();
			if (entered.isEmpty()) {
				continue;
			}
			Matcher token = TOKEN_PATTERN.matcher(entered);
			if (token.matches()) {
				String id = token.group(2);
				ResolvedEmailAddress.Type type = "user".equals(token.group(1)) ? ResolvedEmailAddress.Type.User : ResolvedEmailAddress.Type.Group;
				result.add(new ResolvedEmailAddress(type, id, id, null, entered));
			} else if (EMAIL_PATTERN.matcher(entered).matches()) {
				result.add(new ResolvedEmailAddress(ResolvedEmailAddress.Type.Email, null, entered, entered, entered));
			} else {
				result.add(new ResolvedEmailAddress(entered));
			}
		}
		return result;
	}

	/** The email of the action: its to, cc and bcc recipients. */
	public static EmailConfig convert(RuleActionConfig config) {
		EmailConfig email = new EmailConfig();
		email.setTo(parseRecipients(valueOf(config, PROPERTY_TO)));
		email.setCc(parseRecipients(valueOf(config, PROPERTY_CC)));
		email.setBcc(parseRecipients(valueOf(config, PROPERTY_BCC)));
		return email;
	}

	private static String valueOf(RuleActionConfig config, String key) {
		PluginPropertyInstanceConfig property = config.getPluginPropertyConfig(key);
		return property == null ? null : property.getValue();
	}
}
