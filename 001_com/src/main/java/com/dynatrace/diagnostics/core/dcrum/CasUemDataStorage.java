/*
 * Stores processed root execution paths and gives out a CasUemDataAccess.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

public abstract interface CasUemDataStorage
{
  public abstract void storePath(ProcessibleRootExecPath path);

  public abstract CasUemDataAccess getCasUemDataAccess();
}
