package com.dynatrace.diagnostics.portlets.serialization;

import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendedResolverInterface;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

/**
 * PortletRequestResolver which extends ExtendedResolverInterface for more deserialization possibility
 *
 */
public interface PortletRequestResolver extends ExtendedResolverInterface {

   /**
    * Method to deserialization of CollectorAgentsInfo class.
    * 
    * @param dataInput the DataInput from which the state of the object is read
    * @throws java.io.IOException
    */
   public CollectorAgentsInfo resolveCollectorAgentsInfo(DataInputInterface dataInput) throws IOException;

}
