/*
 * Holds the outcome of one login attempt, in one of two exclusive shapes chosen by the
 * constructor. A failure has a non-zero result code and a non-null reason. A success has non-null
 * permission info, an optional name and email, and code 0. succeeded() tells the two apart by
 * checking whether the permission info is non-null.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Value class to store the information that has been assembled while trying to log in a user.
 */
public class LightweightLoginResult {

	private final String failReason;
	private final int resultCode;

	// Result of a User-Authentication
	private final UserPermissionInfo userPermissionInfo;
	private final String fullName;
	private final String emailAddress;

	public LightweightLoginResult(@Nonnull String failReason, int loginResultCode) {
		// Code 0 is reserved for the success constructor, so a failure can never carry it. Passing
		// 0 here throws IllegalArgumentException.
		Preconditions.checkArgument(loginResultCode != 0, "loginResultCode must not be 0 in case of a login failure");
		this.failReason = Objects.requireNonNull(failReason);
		this.resultCode = loginResultCode;
		this.userPermissionInfo = null;
		this.fullName = null;
		this.emailAddress = null;
	}

	public LightweightLoginResult(@Nonnull UserPermissionInfo userPermissionInfo, String fullName, String emailAddress) {
		this.userPermissionInfo = Objects.requireNonNull(userPermissionInfo);
		// The name and email are not checked and may be null, even on success.
		this.fullName = fullName;
		this.emailAddress = emailAddress;
		this.resultCode = 0;
		this.failReason = null;
	}

	public boolean succeeded() {
		return userPermissionInfo != null;
	}

	public UserPermissionInfo getUserPermissionInfo() {
		return userPermissionInfo;
	}

	public String getFailReason() {
		return failReason;
	}

	public String getFullName() {
		return fullName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public int getResultCode() {
		return resultCode;
	}
}
