/*
 * Holder used on both sides: the server fills in the file to send, and the client gets only the
 * flag saying whether one arrived.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import java.io.File;

public class GetSystemprofileFileResponse
{
  public File file;
  public boolean fileWritten;

  public GetSystemprofileFileResponse(boolean fileWritten)
  {
    this.fileWritten = fileWritten;
  }

  public GetSystemprofileFileResponse(File file)
  {
    this.file = file;
  }
}
