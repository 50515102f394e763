/*
 * Singleton SWT transfer for chart source configurations. Serialization is left wholly to the
 * emitter's and resolver's chart source configuration methods. Unlike the transfers that ask for
 * system profile write permission, this one requires the chart configuration write permission for
 * both copy and paste.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

/**
 * Eclipse {@link Transfer} object used for transferring {@link ChartSourceConfiguration} data type.
 * 
 */
public class ChartSourceConfigurationTransfer extends
    SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, ChartSourceConfiguration> {

  /**
   * The id comes from registering the same string that getTypeNames returns; SWT matches drops by
   * this name and id pair.
   */
  private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.chartsourceconfiguration");

  private static final Transfer INSTANCE = new ChartSourceConfigurationTransfer();

  /**
   * Singleton pattern implementation.
   * 
   * @return the only instance of {@link ChartSourceConfigurationTransfer}
   */
  public static Transfer getInstance() {
    return INSTANCE;
  }

  private ChartSourceConfigurationTransfer() {
    super();
  }

  @Override
  protected String[] getTypeNames() {
    return new String[] { "com.dynatrace.diagnostics.dnd.chartsourceconfiguration" };
  }

  @Override
  protected int[] getTypeIds() {
    return new int[] { TRANSFER_ID };
  }

  @Override
  public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, ChartSourceConfiguration object)
      throws IOException {
    // resolveChartSourceConfiguration must read back exactly what this writes, so a change to one
    // side needs the matching change on the other.
    emitter.emitChartSourceConfiguration(out, object);
  }

  @Override
  public ChartSourceConfiguration resolve(ClientServerResolverInterface resolver, DataInputInterface in)
      throws IOException {
    return resolver.resolveChartSourceConfiguration(in);
  }

  @Override
  protected Class<ClientServerEmitterInterface> getEmitterType() {
    return ClientServerEmitterInterface.class;
  }

  @Override
  protected Class<ClientServerResolverInterface> getResolverType() {
    return ClientServerResolverInterface.class;
  }

  @Override
  public Permission[] getPasteSystemPermissions() {
    // A fresh array is returned on every call, so a caller that changes it does not affect other
    // callers.
    return new Permission[] { Permission.WriteChartConfig };
  }

  @Override
  public Permission[] getCopyPermissions() {
    // Overrides the inherited copy permissions with the same chart configuration write permission
    // used for pasting.
    return new Permission[] { Permission.WriteChartConfig };
  }

}
