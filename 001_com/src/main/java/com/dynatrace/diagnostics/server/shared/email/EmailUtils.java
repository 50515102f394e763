package com.dynatrace.diagnostics.server.shared.email;

import com.dynatrace.diagnostics.sdk.email.EmailActionHelper;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLevel;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

public class EmailUtils {
	private static final int READ_TIMEOUT_MS = 1000;
	private static final Logger LOGGER = ThrottledLogger.builder(EmailUtils.class.getName()).onlyThrottledLogLevels().logInterval(60L, TimeUnit.MINUTES).maxSize(100).build();
	private static final String BUNDLE_RESOURCE_PREFIX = "dtbundleresource://";

	public static final String REGEX_IMG_SRC = "(<[Ii][Mm][Gg]\\s*[^>]*?\\s+[Ss][Rr][Cc]\\s*=\\s*[\"'])([^\"']+?)([\"'])";
	public static final String REGEX_CSS_IMG = "([background|border]\\s*:\\s*url\\(\\s*[\"']?)([^\"')]+)([\"']?)";
	public static final String REGEX_SCRIPT_SRC = "(<[Ss][Cc][Rr][Ii][Pp][Tt]\\s*.*?\\s+[Ss][Rr][Cc]\\s*=\\s*[\"'])([^\"']+?)([\"'])";

	protected static Pattern pattern = Pattern.compile(REGEX_IMG_SRC);
	protected static Pattern cssPicturePattern = Pattern.compile(REGEX_CSS_IMG);
	protected static Pattern scriptPattern = Pattern.compile(REGEX_SCRIPT_SRC);

	private EmailUtils() {
		// prevent instantiation
	}

	/**
	 * Resolve all the Resolved-Email-Addresses in the given EmailConfig into
	 * actual email strings for the given UserPermissionConfig as the
	 * interpreting context.
	 * 
	 * @param userPermConfig
	 *        UPC for context
	 * @param config
	 *        EmailConfig where the Resolved-Email-Addresses are replaced by
	 *        actual email strings
	 */
	public static void resolveAllEmailAddresses(final UserPermissionConfig userPermConfig, final EmailConfig config) {
		final ResolvedEmailAddress fromDelegate = config.getFrom();
		config.setFrom(resolveEmail(userPermConfig, fromDelegate));

		final List<ResolvedEmailAddress> toDelegates = config.getTo();
		config.setTo(new ArrayList<ResolvedEmailAddress>());

		for (final ResolvedEmailAddress recipientDelegate : toDelegates) {
			config.addTo(resolveEmail(userPermConfig, recipientDelegate));
		}

		final List<ResolvedEmailAddress> ccDelegates = config.getCc();
		config.setCc(new ArrayList<ResolvedEmailAddress>());

		for (final ResolvedEmailAddress recipientDelegate : ccDelegates) {
			config.addCc(resolveEmail(userPermConfig, recipientDelegate));
		}

		final List<ResolvedEmailAddress> bccDelegates = config.getBcc();
		config.setBcc(new ArrayList<ResolvedEmailAddress>());

		for (final ResolvedEmailAddress recipientDelegate : bccDelegates) {
			config.addBcc(resolveEmail(userPermConfig, recipientDelegate));
		}
	}

	/**
	 * This will traverse the list and return a concatenated and comma-separated
	 * String containing all email addresses.
	 * 
	 * Any parsed empty email addresses are omitted in the return String. In
	 * addition, trailing commas "," are cropped from the end of the string.
	 * 
	 * @param userPermConfig
	 *        the configuration used for the resolve.
	 * @param recipientDelegates
	 *        the addresses to resolve
	 * 
	 * @return the string representation of the email-list
	 */
	public static String resolveEmail(final UserPermissionConfig userPermConfig, final List<ResolvedEmailAddress> recipientDelegates) {
		final StringBuilder recipients = new StringBuilder();

		for (final ResolvedEmailAddress recipientDelegate : recipientDelegates) {
			final String recipient = resolveEmail(userPermConfig, recipientDelegate);
			if (recipient.length() > 0) {
				recipients.append(recipient).append(",");
			}

		}
		// remove possibly remaining commas "," at the end
		while ((recipients.length() > 0) && (",".charAt(0) == recipients.charAt(recipients.length() - 1))) {
			recipients.setLength(recipients.length() - 1);
		}

		return recipients.toString();
	}

	/**
	 * Resolve a ResolvedEmailAddress as a string.
	 * 
	 * @param userPermConfig
	 *        UPC for context
	 * @param recipientDelegate
	 *        the recipient
	 * @return string format
	 */
	public static String resolveEmail(final UserPermissionConfig userPermConfig, final ResolvedEmailAddress recipientDelegate) {
		switch (recipientDelegate.type) {
			case Email:
				if ((recipientDelegate.email == null) || recipientDelegate.email.trim().isEmpty()) {
					LOGGER.warning("Invalid empty email address configured in scheduled reporting task.");
					return "";
				}
				assert EmailActionHelper.EMAIL_PATTERN.matcher(recipientDelegate.email.trim()).matches() : "The email address should be valid at this point, but could not validate '"
						+ recipientDelegate.email.trim() + "' successfully";
				return recipientDelegate.email;
			case User:
				return resolveUserEmail(recipientDelegate.id, recipientDelegate.email, userPermConfig);
			case Group:
				final UserGroup usergroup = userPermConfig.getUserGroup(recipientDelegate.id);
				if (usergroup != null) {
					final StringBuilder userEmails = new StringBuilder();
					// add all the group-members' emails as destination addresses
					for (final UserDataConfig ucfg : userPermConfig.getUserList()) {
						if (ucfg.isMemberOfGroup(usergroup)) {

							final String recipient = resolveUserEmail(ucfg.getUserId(), ucfg.getMailAddress(), userPermConfig);
							if (recipient.length() > 0) {
								userEmails.append(recipient).append(",");
							}
						}
					}
					// remove possibly remaining commas "," at the end
					while ((userEmails.length() > 0) && (",".charAt(0) == userEmails.charAt(userEmails.length() - 1))) {
						userEmails.setLength(userEmails.length() - 1);
					}
					return userEmails.toString();

				} else if (recipientDelegate.email != null) {
					LOGGER.warning("Could not find group: '" + recipientDelegate.id + "', using value: '" + recipientDelegate.email + "' as email address.");
					return recipientDelegate.email;
				} else {
					LOGGER.warning("Could not find group: '" + recipientDelegate.id + "'.");
					return "";
				}
			case Unresolved:
				if (recipientDelegate.email != null) {
					LOGGER.warning("Having an unresolved address entry: '" + recipientDelegate.id + "', using value: '" + recipientDelegate.email.trim()
							+ "' as email address.");
					return recipientDelegate.email.trim();
				} else {
					LOGGER.warning("Having an unresolved address entry: '" + recipientDelegate.id + "'.");
					return "";
				}
			default:
				throw new IllegalArgumentException("Unexpected type of email address encountered: " + recipientDelegate.type);
		}
	}

	/**
	 * Resolve the email of a user taking into account that he might not even be
	 * defined anymore in the local permission config. Then he is "virtual" and
	 * the email used instead is taken from the recipient-delegate record.
	 * 
	 * @param userid
	 *        the id of the user
	 * @param userEmail
	 *        the fallback email address
	 * @param userPermConfig
	 *        UPC for context
	 * @return the resolved email address or an empty string
	 */
	private static String resolveUserEmail(final String userid, final String userEmail, final UserPermissionConfig userPermConfig) {
		final UserDataConfig userDataConfig = userPermConfig.getUserDataConfig(userid);
		if ((userDataConfig != null) && (userDataConfig.getMailAddress() != null) && !userDataConfig.getMailAddress().trim().isEmpty()) {
			assert EmailActionHelper.EMAIL_PATTERN.matcher(userDataConfig.getMailAddress().trim()).matches() : "The email address should be valid at this point, but could not validate '"
					+ userDataConfig.getMailAddress().trim() + "' successfully";
			return userDataConfig.getMailAddress();

		} else if ((userEmail != null) && !userEmail.trim().isEmpty()) {
			LOGGER.warning("Could not find email address of user: '" + userid + "', using value: '" + userEmail + "' as email address.");
			assert EmailActionHelper.EMAIL_PATTERN.matcher(userEmail.trim()).matches() : "The email address should be valid at this point, but could not validate '" + userEmail
					+ "' successfully";
			return userEmail;
		} else {
			LOGGER.log(ThrottledLevel.WARNING, "Could not find email address of user: '" + userid + "'.");
			return "";
		}
	}

	public static String parseHtmlMsg(final String msg, final File baseDir) throws EmailException {
		return parseHtmlMsg(msg, baseDir, new HtmlEmail());
	}

	/**
	 * Will embed all images which could be found and which could be resolved
	 * against the base or have the encoded absolute path. Remember: You will
	 * also need to HtmlEmail.setHtmlMessage() after that.
	 * 
	 * @param msg
	 *        the html message to parse
	 * @param baseDir
	 *        a directory which would be the root for resolving
	 * @param email
	 *        an {@link HtmlEmail} instance to embed the images into
	 * @return the message with every embedded reference replaced by its cid
	 *         (the arg msg remains unchanged)
	 * @throws EmailException
	 *         in case of not being able to embed
	 */
	public static String parseHtmlMsg(final String msg, final File baseDir, final HtmlEmail email) throws EmailException {
		if ((msg == null) || msg.isEmpty()) {
			throw new IllegalArgumentException("The HTML text to parse is not allowed to be null");
		}
		String parsedHtml = embedImages(msg, pattern, baseDir, email);
		parsedHtml = embedImages(parsedHtml, cssPicturePattern, baseDir, email);
		parsedHtml = embedImages(parsedHtml, scriptPattern, baseDir, email);
		return parsedHtml;
	}

	private static String embedImages(final String msg, final Pattern pattern, final File baseDir, final HtmlEmail email) throws EmailException {
		final StringBuffer sb = new StringBuffer();
		final Matcher matcher = pattern.matcher(msg);
		while (matcher.find()) {
			final String url = matcher.group(2);
			LOGGER.fine("Embedding: " + url);
			String cidStr = null;
			boolean useCid = false;

			if ((baseDir != null) && new File(baseDir, url).isFile() && new File(baseDir, url).canRead()) {
				cidStr = email.embed(new File(baseDir, url));
				useCid = true;
			} else if (new File(url).isFile() && new File(url).canRead()) {
				cidStr = email.embed(new File(url));
				useCid = true;
			} else if (url.startsWith(BUNDLE_RESOURCE_PREFIX)) {
				final URL bundleUrl = Activator.getDefault().getBundle().getResource(url.substring(BUNDLE_RESOURCE_PREFIX.length()));
				if (isReachable(bundleUrl)) {
					cidStr = email.embed(bundleUrl, url.substring(BUNDLE_RESOURCE_PREFIX.length()));
					useCid = true;
				}
			} else {
				try {
					final URL urlObj = new URL(url);
					if (isReachable(urlObj)) {
						cidStr = email.embed(urlObj, url);
						useCid = true;
					}
				} catch (final IOException e) {
					LOGGER.warning("Could not download URL: " + url + " Exception: " + e.getMessage());
				} catch (final EmailException e) {
					LOGGER.warning("Could not download URL: " + url + " Exception: " + e.getMessage());
				}
			}

			if (useCid) {
				matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + "cid:" + cidStr + matcher.group(3)));
			}
		}

		matcher.appendTail(sb);
		return sb.toString();
	}

	private static boolean isReachable(final URL url) {
		if (url == null) return false;

		boolean reachable = true;

		try {
			final URLConnection connection = url.openConnection();
			connection.setConnectTimeout(READ_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			try (InputStream inputStream = connection.getInputStream()) {
			} // just ignore the content
		} catch (IOException ioException) {
			if (ioException instanceof SocketTimeoutException) {
				LOGGER.warning("A timeout occured when connecting to the server " + url.getHost());
			}
			reachable = false;
		}

		return reachable;
	}

	public static List<File> findAllLocalImages(final String html, final File baseDir) {
		final List<File> allLocalImages = new ArrayList<File>();
		final Matcher matcher = pattern.matcher(html);
		final Matcher cssMatcher = cssPicturePattern.matcher(html);
		collectLocalImages(baseDir, allLocalImages, matcher);
		collectLocalImages(baseDir, allLocalImages, cssMatcher);
		return allLocalImages;
	}

	private static void collectLocalImages(final File baseDir, final List<File> allLocalImages, final Matcher matcher) {
		while (matcher.find()) {
			final String url = matcher.group(2);
			if ((baseDir != null) && new File(baseDir, url).isFile()) {
				allLocalImages.add(new File(baseDir, url));
			}
		}
	}

	/**
	 * Removes the path and all '/' from the given html file, leaving only the
	 * filename for every image.
	 * 
	 * @param html
	 *        the html file
	 * @return the parsed html
	 */
	public static String removePathfromAllImgRefererences(final String html) {
		final Matcher matcher = pattern.matcher(html);
		String htmlWithoutPaths = stripImagePaths(matcher);

		final Matcher cssMatcher = cssPicturePattern.matcher(htmlWithoutPaths);
		htmlWithoutPaths = stripImagePaths(cssMatcher);
		return htmlWithoutPaths;
	}

	private static String stripImagePaths(final Matcher matcher) {
		final StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			final String url = matcher.group(2);
			final String name = FilenameUtils.getName(url);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + name + matcher.group(3)));
		}

		matcher.appendTail(sb);
		return sb.toString();
	}
}
