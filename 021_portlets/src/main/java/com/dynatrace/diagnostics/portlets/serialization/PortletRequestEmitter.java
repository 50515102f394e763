package com.dynatrace.diagnostics.portlets.serialization;

import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendedEmitterInterface;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * PortletRequestEmitter which extends ExtendedEmitterInterface for more serialization possibility
 *
 */
public interface PortletRequestEmitter extends ExtendedEmitterInterface {
   
   /**
    * Method to serialization of CollectorAgentsInfo class.
    * 
    * @param dataOutput the DataOutput where we store the state of the object
    * @param collectorAgentsInfo the CollectorAgentsInfo class to be stored.
    * @throws java.io.IOException
    */
   public void emitCollectorAgentsInfo(DataOutputInterface dataOutput, CollectorAgentsInfo collectorAgentsInfo) throws IOException;

}
