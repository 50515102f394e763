/*
 * Builds license status text and SWT widgets from a LicenseResult, and tracks a per-user license
 * checkout window for workstation mode through preference-store entries. licenseResultAsString
 * produces display text. licenseResultAsClipboardText produces labelled text, which
 * licenseResultAsEmailBody URL-encodes for use as a mail body. createLicenseTextArea assembles the
 * license panel from the createLicense* helpers; in embedded mode it shows checkout time, server
 * and user read through the getLastCheckout* methods instead of license fields. Checkout times are
 * stored encrypted under keys derived from the user id, and both checkLicenseCheckout and
 * getCheckoutExpires measure against CHECKOUT_PERIOD_MILLIS, one week or 604,800,000 ms.
 */
package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Utility class for the licensing.
 * 
 */
public class LicenseUtils {
	
	/** One week in milliseconds */
	private static final int CHECKOUT_PERIOD_MILLIS = (86400 * 7 * 1000);
	
	
	/**
	 * Converts a license result to a readable string.
	 * @param licenseResult
	 * @return
	 */
	public static String licenseResultAsString(LicenseResult licenseResult) {
		// A new SimpleDateFormat is created per call rather than shared, because SimpleDateFormat
		// instances hold mutable state while formatting.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder licenseInfo = new StringBuilder();
		// The state description always comes first; each grace-period marker is appended on the
		// same line, followed by its remaining days on a new line, e.g. "... *** EXPIRATION GRACE
		// PERIOD ***\n(3 days remaining)".
		licenseInfo.append(licenseResult.getStateDescription());
		if (licenseResult.isLicenseActivationDateWarn()) {
			licenseInfo.append(" *** ACTIVATION GRACE PERIOD ***");
			licenseInfo.append("\n(" + licenseResult.getRemainingGracePeriodActivation() + " days remaining" +  ")");
		}
		if (licenseResult.isLicenseExpireDateWarn()) {
			licenseInfo.append(" *** EXPIRATION GRACE PERIOD ***");
			licenseInfo.append("\n(" + licenseResult.getRemainingGracePeriodUsage() + " days remaining" +  ")");
		}
		licenseInfo.append("\n");
		// Licence details are appended only when the protection id is 2 or 5; for any other id the
		// result is just the state description, any grace lines and one trailing newline.
		if (licenseResult.getState().getProtectionId() == 2 ||
				licenseResult.getState().getProtectionId() == 5) {
			if (licenseResult.getLicenseNumber() != null) {
				licenseInfo.append("License No.: " + licenseResult.getLicenseNumber());
			}
			if (licenseResult.getLicensedTo() != null) {
				licenseInfo.append(", Licensed To: " + licenseResult.getLicensedTo());
			}
			licenseInfo.append("\n");
			if (licenseResult.getLinkUrl() != null) {
				licenseInfo.append(", Url" + licenseResult.getLinkUrl());
			}
			licenseInfo.append("\n");
			if (licenseResult.getEditionName() != null) {
				licenseInfo.append(licenseResult.getEditionName());
			}
			licenseInfo.append("\n");
			// Emits one line per technology whose agent count is positive, so technologies with
			// zero agents are left out entirely.
			for (LicenseReservationTechnology technology : LicenseReservationTechnology.values()) {
				if (licenseResult.getMaxAgents(technology) > 0) {
					licenseInfo.append("Active " + technology.getDisplayName() + " agents: " + licenseResult.getMaxAgents(technology));
					licenseInfo.append("\n");
				}
			}
			if (licenseResult.getMaxSessionDuration() > 0) {
				licenseInfo.append("Max. Session Duration: " + licenseResult.getMaxSessionDuration() + " " + "h");
				licenseInfo.append("\n");
			}
			if (licenseResult.getMaxSessionSize() > 0) {
				licenseInfo.append("Max. Session Size: " + licenseResult.getMaxSessionSize() + " " + "MB");
				licenseInfo.append("\n");
			}
			// If the issue date is null but an expiry date exists, the line starts directly with
			// ", expires on".
			if (licenseResult.getLicenseIssueDate() != null) {
				licenseInfo.append("Valid from " + dateFormat.format(licenseResult.getLicenseIssueDate()) +"");
			}
			if (licenseResult.getLicenseExpireDate() != null) {
				licenseInfo.append(", expires on " + dateFormat.format(licenseResult.getLicenseExpireDateWarn()));
			} else {
				licenseInfo.append(", expires never");
			}
			licenseInfo.append("\n");
			if (licenseResult.getActivationKey() != null) {
				licenseInfo.append("key for activation: " + licenseResult.getActivationKey() +"\n");
			}
		}
		return licenseInfo.toString();
	}

	/**
	 * Converts the licenseResult to a string that is usable as the body of an email
	 * @param licenseResult
	 * @return the email body or null if a problem occurred
	 */
	public static String licenseResultAsEmailBody(LicenseResult licenseResult) {
		// The body reuses the clipboard layout, which returns null only for a null result, so a
		// null input yields null here too.
		String body = licenseResultAsClipboardText(licenseResult);
		if (body == null) {
			return null;
		} 
		
		try {
			// URLEncoder uses form encoding, which turns spaces into '+'; UTF-8 is a charset every
			// Java platform must support, so the catch is not expected to run.
			body = URLEncoder.encode(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		
		// we need to replace + with %20 to get a space in the mail client
		body = body.replace("+", "%20");
		return body;
	}

	/**
	 * Applies the same encoding as licenseResultAsEmailBody to arbitrary text, but on an encoding
	 * failure it returns the input unencoded instead of null.
	 */
	public static String encodeAsEmailBody(String text) {
		String result;
		try {
			// Example: "a b+c" encodes to "a+b%2Bc", and the replacement below gives "a%20b%2Bc";
			// a literal plus is already %2B, so only plus signs that came from spaces are changed.
			result = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
		
		// we need to replace + with %20 to get a space in the mail client
		result = result.replace("+", "%20");
		return result;
	}
	
	
	/**
	 * Unlike licenseResultAsString, every field except agents and session limits is written
	 * regardless of protection id, each under its own label, with " - " standing in for a missing
	 * value; a null result returns null.
	 */
	public static String licenseResultAsClipboardText(LicenseResult licenseResult) {
        if (licenseResult == null) {
                return null;
        }
        
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder licenseInfo = new StringBuilder();
        
        licenseInfo.append("License No.: ");
        licenseInfo.append(licenseResult.getLicenseNumber() != null ? licenseResult.getLicenseNumber() : " - ");
        
        licenseInfo.append("\nProduct: ");
        licenseInfo.append(licenseResult.getProduct() != null ? licenseResult.getProduct() : " - ");
        licenseInfo.append("\n");
        licenseInfo.append(licenseResult.getEditionName() != null ? licenseResult.getEditionName() : " - ");
        
        licenseInfo.append("\nLicensed To: ");
        licenseInfo.append(licenseResult.getLicensedTo() != null ? licenseResult.getLicensedTo() : " - ");
        licenseInfo.append(licenseResult.getLinkUrl() != null ? licenseResult.getLinkUrl() : " - ");
        
        // Each agent line starts with its own newline, so the list follows the previous field
        // without a blank line and is omitted when no technology has agents.
        for (LicenseReservationTechnology technology : LicenseReservationTechnology.values()) {
                if (licenseResult.getMaxAgents(technology) > 0) {
                        licenseInfo.append("\nActive " + technology.getDisplayName() + " agents: ");
                        licenseInfo.append(licenseResult.getMaxAgents(technology));
                }
        }
        
        if (licenseResult.getMaxSessionDuration() > 0) {
                licenseInfo.append("\nMax. Session Duration: ");
                licenseInfo.append(licenseResult.getMaxSessionDuration() + " " + "h");
        }
        if (licenseResult.getMaxSessionSize() > 0) {
                licenseInfo.append("\nMax. Session Size: ");
                licenseInfo.append(licenseResult.getMaxSessionSize() + " " + "MB");
        }
        
        licenseInfo.append("\nIssue Date: ");
        licenseInfo.append(licenseResult.getLicenseIssueDate() != null ? dateFormat.format(licenseResult.getLicenseIssueDate()) : " - ");

        licenseInfo.append("\nExpiration Date: ");
        licenseInfo.append(licenseResult.getLicenseExpireDate() != null ? dateFormat.format(licenseResult.getLicenseExpireDateWarn()) : " - ");
        
        licenseInfo.append("\nActivation Key: ");
        // When a deactivation key exists, the activation key shown is the one returned by
        // getActivationKeyForDeactivation, so it sits next to the deactivation key written below.
        if (licenseResult.getDeactivationKey() == null) {
                licenseInfo.append(licenseResult.getActivationKey() != null ? licenseResult.getActivationKey() : " - ");
        } else {
                licenseInfo.append(licenseResult.getActivationKeyForDeactivation() != null ? licenseResult.getActivationKeyForDeactivation() : " - ");
        }
        
        licenseInfo.append("\nDeactivation Key: ");
        licenseInfo.append(licenseResult.getDeactivationKey() != null ? licenseResult.getDeactivationKey() : " - ");
        
        return licenseInfo.toString();
    }

	
	/**
	 * Check if the current license can be activated on host.
	 * 
	 * @return true if license can be activated
	 */
	public static boolean mayActivate(LicenseResult licenseResult) {
		// Pure delegation to the result; a null argument throws NullPointerException.
		return licenseResult.mayActivate();
	}
	
	
	/**
	 * Check if the current license can be deactivated on host.
	 * 
	 * @return true if license can be deactivated
	 */
	public static boolean mayDeactivateLicense(LicenseResult licenseResult) {
		// Pure delegation; a null argument throws NullPointerException.
		return licenseResult.mayDeactivateLicense();
	}

	
	/**
	 * Check if the current license can be deleted on host.
	 * 
	 * @return true if license can be deleted
	 */
	public static boolean mayDeleteLicense(LicenseResult licenseResult) {
		// Pure delegation; a null argument throws NullPointerException.
		return licenseResult.mayDeleteLicense();
	}

	
	
	/**
	 * Creates the composite showing the license information.
	 * 
	 * @param parent
	 *            substructure of this composite is created
	 * @return the created composite
	 */
	public static Composite createLicenseTextArea(Composite parent, ServerCommunicationManager selectedServerCommunicationManager, LicenseResult selectedLicenseResult, boolean isEmbeddedServer) {
		// parent composite
		Composite composite = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		
		// The cast throws ClassCastException if the composite's layout data is not a GridData.
		GridData gridData = (GridData)composite.getLayoutData();
		// The width hint is the about image width minus 10 px on each side, e.g. a 500 px image
		// gives 480 px, so the panel lines up with that image.
		gridData.widthHint = (ImageManager.instance().getImage("dlg/about.png").getBounds().width -  10 - 10);
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// user access
		if (isEmbeddedServer == false)
		{
		
			// Either a missing connection manager or a missing result shows only a single "No
			// License Information available" label.
			if (selectedServerCommunicationManager == null || selectedLicenseResult == null) {
				// NO License
				Composite leftTextComposite = UiUtils.createComposite(composite, 0, 1, false, 5, 5, 2, 2, GridData.FILL_HORIZONTAL);
				Label label = new Label(leftTextComposite, 0);
				label.setText("No License Information available");
			} else {
				
				Label label = null;
				
				// grace period controls
				if (selectedLicenseResult.isLicenseActivationDateWarn()) 
				{
					// Each grace warning gets its own one-column composite with a bold label
					// followed by a read-only text holding the remaining days.
					Composite leftTextComposite = UiUtils.createComposite(composite, 0, 1, false, 5, 5, 2, 2, GridData.FILL_HORIZONTAL);
					label = new Label(leftTextComposite, 0);
					label.setText("*** ACTIVATION GRACE PERIOD ***: ");
					label.setFont(ClientConstants.FONT_SYSTEM_BOLD);
					createLicenseText(leftTextComposite, selectedLicenseResult.getRemainingGracePeriodActivation() + " days remaining");
				}
				
				if (selectedLicenseResult.isLicenseExpireDateWarn()) 
				{
					Composite leftTextComposite = UiUtils.createComposite(composite, 0, 1, false, 5, 5, 2, 2, GridData.FILL_HORIZONTAL);
					label = new Label(leftTextComposite, 0);
					label.setText("*** EXPIRATION GRACE PERIOD ***: ");
					label.setFont(ClientConstants.FONT_SYSTEM_BOLD);
					createLicenseText(leftTextComposite, selectedLicenseResult.getRemainingGracePeriodUsage() + " days remaining");
				}
				
				
				// license details
				Composite leftTextComposite = UiUtils.createComposite(composite, 0, 2, false, 0, 15, 5, 15, GridData.FILL_HORIZONTAL);
				// The right composite is the same object as the left, so all header/value pairs
				// below go into one two-column grid in call order, one label and one value per
				// row.
				Composite rightTextComposite = leftTextComposite;
				
				String description;
				// Negative protection ids map to fixed descriptions; any other id falls back to
				// the state description reported by the result.
				switch(selectedLicenseResult.getState().getProtectionId())
				{
				case -1:
					description = "no license found";					
					break;
				case -2:
					description = "integrity error";					
					break;
				case -3:
					description = "deactivated license";
					break;
				case -4:
					description = "version conflict";
					break;
				case -5:
					description = "validity period in future";
					break;
				case -6:
					description = "workstation only license";
					break;
				default:
					description = selectedLicenseResult.getStateDescription();
					break;
				}
				
				// Status and Licensed to are always shown, with "-" for a missing licensee; the
				// activation key row appears only when a key exists.
				createLicenseHeaderAndText(leftTextComposite, "Status: ", description);
				if (selectedLicenseResult.getLicensedTo() != null) {
					createLicenseHeaderAndText(leftTextComposite, "Licensed to: ", selectedLicenseResult.getLicensedTo());
				} else {
					createLicenseHeaderAndText(leftTextComposite, "Licensed to: ", "-");
				}
				
				if (selectedLicenseResult.getActivationKey() != null) {
					createLicenseHeaderAndText(leftTextComposite, "Activation Key: ", selectedLicenseResult.getActivationKey());
				}

				if (selectedLicenseResult.getLicenseNumber() != null) {
					createLicenseHeaderAndText(rightTextComposite, "License Number: ", selectedLicenseResult.getLicenseNumber());
				} else {
					createLicenseHeaderAndText(rightTextComposite, "License Number: ", "-");
				}
				
				if (selectedLicenseResult.getEditionName() != null) {
					createLicenseHeaderAndText(rightTextComposite, "Edition: ", selectedLicenseResult.getEditionName());
				} else {
					createLicenseHeaderAndText(rightTextComposite, "Edition: ", "-");
				}

				// Only technologies with a positive agent count get a row, as in the text
				// builders.
				for (LicenseReservationTechnology technology : LicenseReservationTechnology.values()) {
					if (selectedLicenseResult.getMaxAgents(technology) > 0) {
						createLicenseHeaderAndText(rightTextComposite, "Maximal Number of " + technology.getDisplayName() + " Agents: ", Integer.toString(selectedLicenseResult.getMaxAgents(technology)));
					}
				}
				if (selectedLicenseResult.getMaxSessionDuration() > 0) {
					createLicenseHeaderAndText(rightTextComposite, "Max. Session Duration: ", Integer.toString(selectedLicenseResult.getMaxSessionDuration()) + " " + "h");
				}
				if (selectedLicenseResult.getMaxSessionSize() > 0) {
					createLicenseHeaderAndText(rightTextComposite, "Max. Session Size: ", Integer.toString(selectedLicenseResult.getMaxSessionSize()) + " "+"MB");
				}
				
				// Issue date uses the same yyyy-MM-dd HH:mm:ss pattern as the text builders.
				if (selectedLicenseResult.getLicenseIssueDate() != null) {
					createLicenseHeaderAndText(rightTextComposite, "Valid from: ", dateFormat.format(selectedLicenseResult.getLicenseIssueDate()));
				} else {
					createLicenseHeaderAndText(rightTextComposite, "Valid from: ", "-");
				}
				// With no expiry date, protection id 1 or any negative id shows "-", and every
				// other id shows "never"; e.g. id -3 shows "-", id 2 shows "never".
				if (selectedLicenseResult.getLicenseExpireDate() != null) {
					createLicenseHeaderAndText(rightTextComposite, "Expires on: ", dateFormat.format(selectedLicenseResult.getLicenseExpireDateWarn()));
				} else if ((selectedLicenseResult.getState().getProtectionId() == 1)
						|| selectedLicenseResult.getState().getProtectionId() < 0) {
					createLicenseHeaderAndText(rightTextComposite, "Expires on: ", "-");
				} else {
					createLicenseHeaderAndText(rightTextComposite, "Expires on: ", "never");
				}
				
				// add the URL of the vendor
				if ( selectedLicenseResult.getLinkUrl() != null && selectedLicenseResult.getLinkUrl().trim().length() > 0) {
					// Shown only for a non-blank URL; since left and right share one grid, this
					// row comes after Expires on.
					createLicenseHeaderAndTextWithHyperLink(leftTextComposite, "Url: ", selectedLicenseResult.getLinkUrl());
				}
			}
		}
		else
		{
		
			// INFOS For workstation mode
			Composite rightTextComposite = UiUtils.createComposite(composite, 0, 2, false, 0, 15, 5, 15, GridData.FILL_HORIZONTAL);
			
			// The workstation branch never reads selectedLicenseResult; it shows a fixed edition
			// and the checkout data stored for the connection's user id.
			createLicenseHeaderAndText(rightTextComposite, "Edition: ", "Workstation Edition");
			
			// These "-" placeholders remain when there is no manager, no connection config or no
			// user id.
			String checkoutDate = "-";
			String checkoutExpires = "-";
			String checkoutServer = "-";
			String checkoutUser = "-";
			if ((selectedServerCommunicationManager != null)
				&& (selectedServerCommunicationManager.getServerConnectionConfig() != null)
				&& (selectedServerCommunicationManager.getServerConnectionConfig().getUserId() != null)
				) {
				
				String userId = selectedServerCommunicationManager.getServerConnectionConfig().getUserId();
				
				// getLastCheckout signals "none" with Long.MIN_VALUE; zero is also excluded before
				// converting, and Date.toString renders in the default time zone.
				long millis = getLastCheckout(userId);
				if ((millis != 0) && (millis != Long.MIN_VALUE)) {
					checkoutDate = new Date(millis).toString();
				}

				// An empty stored server or user leaves the "-" placeholder in place.
				String lastCheckoutServer = getLastCheckoutServer(userId);
				if (lastCheckoutServer != null && lastCheckoutServer.length() > 0) {
					checkoutServer = lastCheckoutServer;
				}

				String lastCheckoutUser = getLastCheckoutUser(userId);
				if (lastCheckoutUser != null && lastCheckoutUser.length() > 0) {
					checkoutUser = lastCheckoutUser;
				}
				
				// Expiry is the last checkout plus one week; the Long.MIN_VALUE "none" marker
				// passes through unchanged and is filtered out here.
				millis = getCheckoutExpires(userId);
				if ((millis != 0) && (millis != Long.MIN_VALUE)) {
					checkoutExpires = new Date(millis).toString();
				}
				
			}

			createLicenseHeaderAndText(rightTextComposite, "Last Checkout: ", checkoutDate);
			createLicenseHeaderAndText(rightTextComposite, "User: ", checkoutUser);
			createLicenseHeaderAndText(rightTextComposite, "Server: ", checkoutServer);
			createLicenseHeaderAndText(rightTextComposite, "Expires: ", checkoutExpires);
			
		}
		
		
		
		return composite;
	}

	/**
	 * Creates a read-only text field in a composite.
	 * 
	 * @param parent
	 *            substructure of this composite is created
	 * @return text field
	 */
	public static Text createLicenseText(Composite parent, String value) {
		// A single-line read-only field; a null value leaves it empty.
		Text text = new Text(parent, SWT.SINGLE | SWT.READ_ONLY);
		if (value != null) {
			text.setText(value);
		}
		// The widget background colour is set so the read-only field blends with the surrounding
		// dialog.
		text.setFont(ClientConstants.FONT_SYSTEM_NORMAL);
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;	
		data.verticalAlignment = SWT.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		text.setLayoutData(data);
		text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));		
		return text;
	}

	/**
	 * Creates a label + text field in a composite.
	 * 
	 * @param parent
	 *            substructure of this composite is created
	 * @return text field
	 */
	public static Text createLicenseHeaderAndText(Composite parent, String header, String value) {
		// Creates two children, a label and a value, so in a two-column grid each call fills
		// exactly one row.
		Label label = new Label(parent, 0);
		label.setText(header);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		label.setLayoutData(gridData);
		
		// The value wraps, fills and grabs extra width with a 100 px minimum, while the label
		// keeps its natural size.
		Text text = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;	
		data.verticalAlignment = SWT.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		data.minimumWidth = 100;
		text.setLayoutData(data);
		text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// A null value leaves the text field empty.
		if (value != null) {
			text.setText(value);
		}
		return text;
	}
	
	/**
	 * Creates a label + link in a composite.
	 * 
	 * @param parent
	 *            substructure of this composite is created
	 * @return link
	 */
	public static Link createLicenseHeaderAndTextWithHyperLink(Composite parent, String header, String value) {
		// Same label-then-value pair as createLicenseHeaderAndText, so it also occupies one row of
		// a two-column grid.
		Label label = new Label(parent, 0);
		label.setText(header);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		label.setLayoutData(gridData);
		
		Link link = new Link(parent, SWT.NONE);
		// The same string serves as both the href and the visible link text.
		link.setText("<A href=\"" + value + "\">"+value+"</A>");
		// Add a listener for selection. Any selection on the link will be
		// directed to the Listener.handleEvent method.
		link.addListener (SWT.Selection, new Listener () {
		    public void handleEvent(Event event) {
		    	// event.text carries the href of the clicked anchor, which Program.launch hands to
		    	// the operating system's default handler.
		    	Program.launch(event.text);
            }
		});
				
		// Unlike the text helpers, the link is not set to fill horizontally; it grabs extra space
		// with a 100 px minimum width.
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);	
		data.grabExcessHorizontalSpace = true;
		data.minimumWidth = 100;
		link.setLayoutData(data);
		link.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		return link;
	}
	
	
	
	/**
	 * Check license for valid checkout in workstation mode.
	 * Checkout expires after 1 week
	 * 
	 * @param userId
	 * @return true, if last checkout is no older 1 week
	 */
	public static boolean checkLicenseCheckout(String userId) {
		// A null user id counts as never checked out.
		if(userId == null) {
			return false;
		}
		
		// Long.MIN_VALUE covers missing, empty, unparseable and zero stored values.
		long lastCheckout = getLastCheckout(userId);
		if (lastCheckout ==  Long.MIN_VALUE) {
			return false;
		}
		
		// now compute if last checkout period has expired
		long curTime = System.currentTimeMillis();
		
		// The window includes its end point: a difference of exactly 604,800,000 ms still returns
		// true, one millisecond more returns false, and a checkout time in the future gives a
		// negative difference that also passes.
		if ((curTime -lastCheckout) > CHECKOUT_PERIOD_MILLIS) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the local time when the license for the user was last checked out
	 * 
	 * @param userId
	 * @return local time in milliseconds since 1970
	 */
	public static long getLastCheckout(String userId)
	{
		if (userId == null) {
			return Long.MIN_VALUE;
		}
		// Example key for user id "u1": "u1.checkout.time".
		String key = userId + ".checkout.time";
		
		long lastCheckout = 0;
		String encryptString = Client.getPreferenceStore().getString(key);
		// The stored value is encrypted; once decrypted it is expected to be the checkout time in
		// milliseconds as a decimal string.
		String decryptString = DesEncrypter.getInstance().decrypt(encryptString);
		if (decryptString == null || decryptString.length() == 0) {
			// An empty decrypted value means no checkout was recorded.
			return Long.MIN_VALUE; 
		}
		// A value that fails to parse leaves lastCheckout at 0, which the check below turns into
		// Long.MIN_VALUE, so corrupt data and a stored "0" both read as never checked out.
		try {
			lastCheckout = Long.parseLong(decryptString);
		} catch (Exception e) {
			// ignore
		}
		if (lastCheckout == 0) {
			lastCheckout = Long.MIN_VALUE;
		}
		return lastCheckout;
	}
	
	/**
	 * Returns when the checkout of the license for the user expires
	 * 
	 * @param userId
	 * @return local time in milliseconds since 1970 or Long.MIN_VALUE if it was never checked out
	 */
	public static long getCheckoutExpires(String userId)
	{
		// Shares the one-week period with checkLicenseCheckout, so the time returned here is the
		// last instant at which that check still passes.
		long lastCheckout = getLastCheckout(userId);
		if (lastCheckout == Long.MIN_VALUE) {
			return lastCheckout;
		}
		return lastCheckout + CHECKOUT_PERIOD_MILLIS;
	}
	
	/**
	 * Returns the server of the last checkout of the license for the user
	 * @param userId
	 * @return the server of the last checkout
	 */
	public static String getLastCheckoutServer(String userId)
	{
		// String concatenation turns a null user id into the key "null.checkout.server" rather
		// than throwing.
		String key = userId + ".checkout.server";
		String lastCheckoutServer = Client.getPreferenceStore().getString(key);
		// Null becomes the empty string, which createLicenseTextArea treats as absent and shows as
		// "-".
		if (lastCheckoutServer == null) {
			lastCheckoutServer = "";
		}
		return lastCheckoutServer;
	}

	/**
	 * Returns the user who last checked out the license for the user
	 * @param userId
	 * @return the user id of the last checkout
	 */
	public static String getLastCheckoutUser(String userId)
	{
		// Built the same way as the server key, under the suffix ".checkout.user"; a null user id
		// becomes "null.checkout.user".
		String key = userId + ".checkout.user";
		String lastCheckoutUser = Client.getPreferenceStore().getString(key);
		// Null becomes the empty string, so callers only need to check the length.
		if (lastCheckoutUser == null) {
			lastCheckoutUser = "";
		}
		return lastCheckoutUser;
	}

	
}
