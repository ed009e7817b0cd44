/*
 * Wraps class-loading, reflection, introspection, host lookup and socket accept calls in
 * AccessController.doPrivileged, so each runs with this class's own permissions rather than those
 * of every caller on the stack. Each method builds an anonymous PrivilegedAction or
 * PrivilegedExceptionAction around one library call and returns its result cast back to the
 * expected type. The exception variants catch PrivilegedActionException and rethrow the wrapped
 * checked exception, so callers see the same exceptions as the plain call. doThreadPrivileged is
 * the only method with state: two shared RuntimePermission fields, and a PermissionCombiner that
 * adds thread permissions the caller lacks.
 */
package com.ralnoro.security;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

/**
 * This class adds support for security related methods which are specific to 
 * JDK version 1.2 and above.
 
 <P>This class provides a central location to make sure privileged access is
 given to services in ways that will work both in environment with SecurityManagers
 (e.g. browsers or where the Java2 security model is enabled) as well as without
 them.
 */
class BaseJDK_1_2_SecuritySupport extends BaseSecuritySupport {
	
        /** Returns an input stream for reading the specified resource */
        public InputStream getResourceAsStream(
                final Class aClass, final String resourceName) {
            // The resource is looked up relative to aClass; if it is not found, the null from
            // getResourceAsStream is returned unchanged.
            return (InputStream) AccessController.doPrivileged(
                new PrivilegedAction() {
                public Object run() {
                    return aClass.getResourceAsStream(resourceName);
            }});
        }
        
        /** Returns the URL to the specified resource */
        public URL getResource(final Class aClass, final String resourceName) {
            return (URL) AccessController.doPrivileged(
                new PrivilegedAction () {
                public Object run() {
                    return aClass.getResource(resourceName);
            }});
        }
        
        /** Creates a new Thread with access to the AccessControlContext from 
        which it was created */
        public Thread createThread(final Runnable p) {
            // Thread creation goes through doThreadPrivileged so that modifyThread and
            // modifyThreadGroup are present when the Thread constructor runs.
            return (Thread) doThreadPrivileged(
                new PrivilegedAction() {
                public Object run() {
                    return new Thread(p);
                }
            });
        }
        
        /**
         * Both permissions are created lazily inside the synchronized block in doThreadPrivileged
         * and then shared by every instance.
         */
        private static RuntimePermission modifyThreadPermission = null;  
        private static RuntimePermission modifyThreadGroupPermission = null;
        
        /** Helper method which provides thread permissions for the 
        PrivilegedAction's run method only if the user hasn't already been 
        granted them */
        public Object doThreadPrivileged(final PrivilegedAction p) {
            boolean hasThreadPermissions = true;
            synchronized (getClass()) {
                if (modifyThreadPermission == null) {
                    modifyThreadPermission = 
                        new RuntimePermission("modifyThread");
                }
                if (modifyThreadGroupPermission == null) {
                    modifyThreadGroupPermission = 
                        new RuntimePermission("modifyThreadGroup");
                }
            }
            // A failed check only clears the flag; the AccessControlException is swallowed so the
            // method can fall through to granting the permissions itself.
            try {
                AccessController.checkPermission(modifyThreadPermission);
                AccessController.checkPermission(modifyThreadGroupPermission);
            }
            catch (AccessControlException ace) {
                hasThreadPermissions = false;
            }
            // Fast path: the current context already holds both thread permissions, so the action
            // runs directly with no context change.
            if (hasThreadPermissions) {
                return p.run();
            }
            // else section which grants the permissions
    
            final CodeSource cs = new CodeSource (
                (URL)null, (Certificate[])null);
            Permissions newPermissions = new Permissions();
            newPermissions.add(modifyThreadGroupPermission);
            newPermissions.add(modifyThreadPermission);
            final ProtectionDomain protectionDomain =
                new ProtectionDomain(cs, newPermissions);
            final ProtectionDomain[] domains = 
                new ProtectionDomain[] {protectionDomain};
    
            AccessControlContext acc = AccessController.getContext();
            AccessControlContext combined = acc;
            // The DomainCombiner class is probed by name; if it cannot be loaded, combined stays
            // as the unchanged current context.
            try {
                Class.forName("java.security.DomainCombiner");
                combined = (AccessControlContext) AccessController.doPrivileged(
                    new PrivilegedAction() {
                    public Object run() {
                        // Creating an AccessControlContext with a combiner needs its own
                        // privilege, which is why it is built inside a doPrivileged block.
                        return new AccessControlContext(acc,
                            new PermissionCombiner(domains));
                }});
            } 
            catch (ClassNotFoundException e) {}
            // The action runs against the combined context, where the combiner has added the
            // thread permissions to each domain that lacks them.
            return AccessController.doPrivileged(p, combined);
        }
        
        public Object invokeMethod(final Method method, final Object object, 
                final Object[] args) throws IllegalAccessException, 
                IllegalArgumentException, InvocationTargetException {
            try {
                // Unchecked exceptions thrown by run pass through doPrivileged without wrapping,
                // so only checked exceptions arrive in the catch below.
                return AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                    public Object run() throws IllegalAccessException, 
                            IllegalArgumentException, InvocationTargetException {
                        return method.invoke(object, args);
                    }
                });
            }
            catch (PrivilegedActionException pae) {
                // The wrapped exception is tested against each declared type in turn and rethrown
                // with its original type.
                if (pae.getException() instanceof IllegalAccessException)
                    throw (IllegalAccessException)pae.getException();
                else if (pae.getException() instanceof IllegalArgumentException)
                    throw (IllegalArgumentException)pae.getException();
                else
                    throw (InvocationTargetException)pae.getException();
            }
        }
        
        public Method getMethod(final Class cls2, 
                final String name, final Class[] paramTypes)
                throws NoSuchMethodException, SecurityException {
            try {
                return (Method) AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                    public Object run() throws NoSuchMethodException, 
                            SecurityException {
                        return cls2.getMethod(name, paramTypes);
                    }
                });
            }
            catch (PrivilegedActionException pae) {
                // Anything other than NoSuchMethodException is cast to SecurityException and
                // rethrown.
                if (pae.getException() instanceof NoSuchMethodException)
                    throw (NoSuchMethodException)pae.getException();
                else
                    throw (SecurityException)pae.getException();
            }
        }
        
        public Method[] getDeclaredMethods(final Class cls2) 
                throws SecurityException {
            try {
                return (Method[]) AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                    public Object run() throws SecurityException {
                        return cls2.getDeclaredMethods();
                    }
                });
            }
            catch (PrivilegedActionException pae) {
                    // Any wrapped exception is cast to SecurityException, the only type this
                    // method declares.
                    throw (SecurityException)pae.getException();
            }
        }
        
        public Constructor getConstructor(final Class c, final Class[] args) 
                throws NoSuchMethodException {
            try {
                return (Constructor) AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                    public Object run() throws NoSuchMethodException {
                        return c.getConstructor(args);
                    }
                });
            }
            catch (PrivilegedActionException pae) {
                throw (NoSuchMethodException) pae.getException();
            }
        }
        
        
        public int getMethodModifiers(final Member method) {
            Integer modifiers = (Integer) AccessController.doPrivileged
                (new PrivilegedAction() {
                public Object run() {
                    // The int is boxed because PrivilegedAction.run must return an Object; the
                    // caller unboxes it below.
                    return new Integer(method.getModifiers());
                }
            });
            return modifiers.intValue();
        }
        
        public String getMethodName(final Method method) {
            return (String) AccessController.doPrivileged
                (new PrivilegedAction() {
                public Object run() {
                    return method.getName();
                }
            });
        }
        
        public Class[] getMethodParameterTypes(final Method method) {
            return (Class[]) AccessController.doPrivileged
                (new PrivilegedAction() {
                public Object run() {
                    return method.getParameterTypes();
                }
            });
        }
        
        public Class getMethodReturnType(final Method method) {
            return (Class) AccessController.doPrivileged
                (new PrivilegedAction() {
                public Object run() {
                    return method.getReturnType();
                }
            });
        }
        
        public Class[] getMethodExceptionTypes(final Method method) {
            return (Class[]) AccessController.doPrivileged
                (new PrivilegedAction() {
                public Object run() {
                    return method.getExceptionTypes();
                }
            });
        }
        
        public BeanInfo getBeanInfo(final Class startClass, final Class stopClass)
                throws IntrospectionException {
            try {
                return (BeanInfo) AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                    public Object run() throws IntrospectionException {
                        // Introspection covers startClass and its superclasses up to, but not
                        // including, stopClass.
                        return Introspector.getBeanInfo(startClass, stopClass);
                    }
                });
            }
            catch (PrivilegedActionException pae) {
                throw (IntrospectionException) pae.getException();
            }
        }

        public String getPrivilegedLocalHostName() throws UnknownHostException {
        	try {
        		return (String) 
        			AccessController.doPrivileged(new PrivilegedExceptionAction() {
        				public Object run() throws UnknownHostException {
        					// Both resolving the local address and reading its host name may need
        					// network permission, so the two steps share one privileged block.
        					return InetAddress.getLocalHost ().getHostName ();
        				}
        			});
        	} catch (PrivilegedActionException pae) {
        		throw (UnknownHostException) pae.getException();
        	}
        }
        
        public Socket socketAccept(final ServerSocket serverSocket) throws IOException {
        	try {
        		return (Socket) 
        			AccessController.doPrivileged(new PrivilegedExceptionAction() {
        				public Object run() throws IOException{
        					// accept blocks until a client connects; the connect permission for
        					// the remote host is checked against this class's protection domain
        					// instead of the callers'.
        					return serverSocket.accept();
        				}
        			});
        	} catch (PrivilegedActionException pae) {
        		throw (IOException) pae.getException();
        	}
        }
        
}
