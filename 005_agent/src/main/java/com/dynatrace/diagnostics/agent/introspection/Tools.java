package com.dynatrace.diagnostics.agent.introspection;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Class Tools
 *
 * Class with different helper functions, used by other introspector classes.
 */
public class Tools {

    /**
     * Returns all Interfaces (with all super-interfaces) for the given class.
     *
     * @param clazz Class to lookup interfaces from
     * @return a Set of interfaces
     */
    public static Set getAllInterfaces( Class clazz ) {
        // LinkedHashSet drops duplicates reached through several paths and keeps the order in
        // which interfaces are first found.
        Set interfaces = new LinkedHashSet();
        LinkedList toAnalyze = new LinkedList();
        toAnalyze.addLast( clazz );

        while( !toAnalyze.isEmpty() ) {
            // Breadth-first walk: direct interfaces come before inherited ones. A null clazz
            // throws NullPointerException.
            Class curClazz = (Class) toAnalyze.removeFirst();

            Class[] curClazzInterfaces = curClazz.getInterfaces();
            for( int i = 0; i < curClazzInterfaces.length; i++ ) {
                interfaces.add( curClazzInterfaces[i] );
                toAnalyze.addLast( curClazzInterfaces[i] );
            }

            // The walk ends at Object, and at interfaces, whose superclass is null.
            if( curClazz.getSuperclass() != null )
                toAnalyze.addLast( curClazz.getSuperclass() );
        }

        return interfaces;
    }

    
    /**
     * Checks if the given permissions are set in the current security manager. 
     * Returns a subset of @permissions which are *not* granted.
     * 
     * @param permissions the permissions to check; null entries are skipped
     * @return the permissions that were denied
     */
    public static Permission[] checkPermissions( Permission[] permissions ) {
        List<Permission> unsatisfied = new ArrayList<Permission>( 0 );
        SecurityManager sm = System.getSecurityManager();
        // Without a security manager everything counts as granted and an empty array is returned.
        // The permissions array is only read, so a null array fails only when a manager is
        // present.
        if( sm != null ) {
            for( int i = 0; i < permissions.length; i++ ) {
                if(permissions[i] != null) {
                    try {
                        sm.checkPermission( permissions[i] );
                    } catch( AccessControlException ace ) {
                        unsatisfied.add( permissions[i] );
                    }
                }
            }
        }

        return unsatisfied.toArray( new Permission[unsatisfied.size()] );
    }
}
