/*
 * Gives filter criteria read access to an execution path's URI, query and HTTP tag.
 */
package com.dynatrace.diagnostics.server.shared;

public interface ExecPathFilterSourceInterface
{
  public String getUri();
  public String getQuery();
  public String getHttpTag();
}
