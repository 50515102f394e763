/*
 * Keeps a process-wide list of MBean servers, each wrapped in a
 * JMXManagementUtil.MBeanServerProxy, and searches them for the performance MBean matched by
 * PMI_QUERY_STRING. registerMBeanServer adds proxies, skips any that equal an existing entry, and
 * logs a one-time warning when the VM name or info mentions a client VM.
 * checkForWebSpherePMIInterface must run after servers are registered to fill pmiMBeanServer.
 * isWebSpherePmiPlatform and getWebSpherePmiInterface then read that cached pair. Code here
 * synchronizes on the list object itself.
 */
package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.PropertyPermission;
import java.util.logging.LoggingPermission;

import javax.management.MBeanServer;

/**
 * This class helps us manage different JMX platforms. 
 */
public class JMXPlatformManager {

  /**
   * Read once at class initialization and null when the property is not set, which the client-VM
   * check guards against.
   */
  static final String VM_INFO = System.getProperty("java.vm.info");
  static final String VM_NAME = System.getProperty("java.vm.name");
  
  /**
   * Stays null until the first registration on a client VM, and once set the warning is not logged
   * again.
   */
  static String jmxOnClientVmWarning = null;
  
  private static ArrayList mBeanServers = new ArrayList();
  private static String PMI_QUERY_STRING = "WebSphere:name=PerfMBean,*";
  private static MBeanCache.MBeanMBeanServerPair pmiMBeanServer = null;
  
  /**
   * Copies under the lock so callers can iterate their own list while other threads register or
   * remove servers.
   */
  public static void getMBeanServers(ArrayList mBeanServersCopy)
  {
    synchronized (mBeanServers)
    {
      mBeanServersCopy.addAll(mBeanServers);
    }
  }
  
  public static void removeMBeanServerProxy(JMXManagementUtil.MBeanServerProxy proxyToRemove)
  {
    if (proxyToRemove != null && mBeanServers.contains(proxyToRemove))
    {
      synchronized (mBeanServers)
      {
        mBeanServers.remove(proxyToRemove);
      }
    }
  }
  
  public static void registerMBeanServer(MBeanServer mBeanServer)
  {
    if (mBeanServer == null)
    {
      return;
    }
    
    // && binds tighter than ||, so each null check guards only its own indexOf, and the four tests
    // cover both capitalizations in both properties.
    if (jmxOnClientVmWarning == null && (VM_INFO != null && VM_INFO.indexOf("Client") != -1
        || VM_INFO != null && VM_INFO.indexOf("client") != -1
        || VM_NAME != null && VM_NAME.indexOf("client") != -1
        || VM_NAME != null && VM_NAME.indexOf("Client") != -1))
    {
      jmxOnClientVmWarning = "Running JMX introspection on a client VM can in some circumstances cause a VM crash. It is recommended to switch off JMX introspection on client VMs.";
      Logger.getInstance().log(5, jmxOnClientVmWarning);
    }
    
    // let's first create our proxy MBeanServer
    JMXManagementUtil.MBeanServerProxy proxy = new JMXManagementUtil.MBeanServerProxy(mBeanServer);
    
    if (mBeanServers == null)
    {
      mBeanServers = new ArrayList();
    }
         
    synchronized (mBeanServers)
    {
      // Membership uses MBeanServerProxy.equals, so a server whose proxy equals a registered one
      // is not added a second time.
      if (!mBeanServers.contains(proxy))
      {
        mBeanServers.add(proxy);
      }
    }
  }
  
  public static boolean isWebSpherePmiPlatform()
  {
    return pmiMBeanServer != null 
    && pmiMBeanServer.getMBeanServerProxy().getMBeanServer() != null
    && pmiMBeanServer.getMBean() != null;
  }
  
  public static MBeanCache.MBeanMBeanServerPair getWebSpherePmiInterface()
  {
    return pmiMBeanServer;
  }
  
  /**
   * Builds a throwaway proxy around the given server and uses it as the equals key for indexOf.
   * Returns the registered instance rather than the key, or null when none matches.
   */
  public static JMXManagementUtil.MBeanServerProxy getMBeanServerProxy(Object mBeanServer)
  {
    // look up the registered proxy that equals a proxy wrapping the given server
    JMXManagementUtil.MBeanServerProxy queryMBeanServerProxy = new JMXManagementUtil.MBeanServerProxy(mBeanServer);
    
    synchronized (mBeanServers)
    {
    int index = mBeanServers.indexOf(queryMBeanServerProxy);
    
    if (index == -1)
    {
      return null;
    }
    else
    {
      return (JMXManagementUtil.MBeanServerProxy)mBeanServers.get(index);
    }
    }
  }
  
  /**
   * Holds the list lock for the whole scan, so registrations and lookups wait until every query
   * has finished.
   */
  public static void checkForWebSpherePMIInterface()
  {    
    synchronized (mBeanServers)
    {
      Iterator mBeanServersIt = mBeanServers.iterator();
      
      // Skips the scan entirely once a pair with a non-null MBean is cached, and stops after the
      // first server that yields one.
      while ((pmiMBeanServer == null || pmiMBeanServer.getMBean() == null) && mBeanServersIt.hasNext())
      {      
        JMXManagementUtil.MBeanServerProxy proxy = (JMXManagementUtil.MBeanServerProxy)mBeanServersIt.next();
        Object mBeanServer = proxy.getMBeanServer();
        
        if (mBeanServer == null)
        {
          continue;
        }
        
        try
        {
          // Any exception from this query is logged and the scan moves on to the next server.
          Collection perfMBeans = JMXAccessUtils.queryMBeans(proxy, PMI_QUERY_STRING, null);
  
          if (perfMBeans.size() > 0)
          {
             // take the first performance MBean found
             Object mBean = perfMBeans.iterator().next();
             // Only the first element of the query result is kept, in whatever order the returned
             // collection iterates.
             pmiMBeanServer = new MBeanCache.MBeanMBeanServerPair(mBean, proxy);
          }
        }
        catch (Exception e)
        {
          // The short message and the stack trace are logged separately, each only if its own
          // level is enabled.
          if (Logger.getInstance().isLoggable(2))
          {
            Logger.getInstance().log(2, "Query for " + PMI_QUERY_STRING + " caused an exception: " + ExceptionHelper.getMessage(e));
          }
          
          if (Logger.getInstance().isLoggable(0))
          {
            Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(e));
          }
        }
      }
    }
  }

  /**
   * @return all permissions needed by JMXIntrospection.
   */
  public static Permission[] getPermissionsNeeded() {
    // The two property permissions match the System.getProperty reads behind VM_INFO and VM_NAME,
    // and a new array is built on each call.
    return new Permission[] { 
        new LoggingPermission("control", ""),
        new PropertyPermission("java.vm.name", "read"),
        new PropertyPermission("java.vm.info", "read")
    };
  }
}
