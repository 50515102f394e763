/*
 * Carries the account-creation form as one set of user entries plus the distribution channel,
 * which starts null and is the only field that can change after construction. The dialog builds it
 * straight from its widgets and passes it to the controller's onUserCreation. Every string is the
 * raw widget text, with no trimming or checks in this class.
 */
package com.dynatrace.diagnostics.browser.client.userauthentication;

/**
 * What the user enters to create a new account; the distribution channel is set from the
 * configuration when the account is created.
 */
public class AccountCreationData {

	private final String email;

	private final String password;

	private final String firstName;

	private final String lastName;

	private final String company;

	/**
	 * True when the user ticked the notify checkbox in the dialog.
	 */
	private final boolean marketingOptIn;

	private final String country;

	private final String state;

	private final String phone;

	/**
	 * Not final and not a constructor argument, so it stays null until setDistributionChannel is
	 * called.
	 */
	private String distributionChannel;

	public AccountCreationData(String email, String password, String firstName, String lastName, String company,
			boolean marketingOptIn, String country, String state, String phone) {
		this.email = email;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.company = company;
		this.marketingOptIn = marketingOptIn;
		this.country = country;
		this.state = state;
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompany() {
		return company;
	}

	public boolean isMarketingOptIn() {
		return marketingOptIn;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getPhone() {
		return phone;
	}

	public String getDistributionChannel() {
		return distributionChannel;
	}

	public void setDistributionChannel(String distributionChannel) {
		this.distributionChannel = distributionChannel;
	}
}
