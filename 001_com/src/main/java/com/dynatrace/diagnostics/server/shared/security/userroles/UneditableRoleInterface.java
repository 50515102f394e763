package com.dynatrace.diagnostics.server.shared.security.userroles;

/**
 * Interface for user roles that cannot be edited
 */
public interface UneditableRoleInterface {

}
