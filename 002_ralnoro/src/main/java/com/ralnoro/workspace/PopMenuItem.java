/*
 * A Swing menu item that, when chosen, calls a named method on a notify object by reflection,
 * passing arguments fixed at construction. The constructors store the label, method name, target
 * and argument array, and the bundle-based ones read the label and mnemonic from resource keys.
 * The inner listener derives parameter classes from the arguments' runtime classes, looks the
 * method up and invokes it. Lookup, access and callback failures go to the messages tab and
 * standard error, while remote failures go to Workspace.
 */
package com.ralnoro.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.swing.JMenuItem;

public class PopMenuItem
    extends JMenuItem
{
    private static final long serialVersionUID = 1L;

    /**
     * Object whose method is invoked; its class is also named in the error messages.
     */
    protected Object m_oNotify;
    /**
     * Name of the callback method looked up on m_oNotify's class.
     */
    protected String m_sMethod;
    /**
     * Arguments for the callback; null means the method is called with no arguments.
     */
    protected Object[] m_oaParms;

    public PopMenuItem(String sText, String sMethod, Object oNotify)
    {
        super(sText);

        // The listener reads the fields at click time, so the arrays the chained constructors
        // assign after this call are the ones used.
        addActionListener(new cPopMenuItemActionListener());
        
        m_sMethod = sMethod;
        m_oNotify = oNotify;
        m_oaParms = null;
        
    }
    
    public PopMenuItem(String sText, String sMethod, Object oNotify, Object oParm)
    {
        this(sText, sMethod, oNotify);

        // Replaces the null left by the delegated constructor with a one-element argument array.
        m_oaParms = new Object[1];
        m_oaParms[0] = oParm;
    }

    public PopMenuItem(String sText, String sMethod, Object oNotify, Object oParm1, Object oParm2)
    {
        this(sText, sMethod, oNotify);

        m_oaParms = new Object[2];
        m_oaParms[0] = oParm1;
        m_oaParms[1] = oParm2;
    }

    public PopMenuItem(String sText, String sMethod, Object oNotify, Object oParm1, Object oParm2, Object oParm3)
    {
        this(sText, sMethod, oNotify);

        m_oaParms = new Object[3];
        m_oaParms[0] = oParm1;
        m_oaParms[1] = oParm2;
        m_oaParms[2] = oParm3;
    }

    public PopMenuItem(String sText, String sMethod, Object oNotify, Object[] oaParms)
    {
        this(sText, sMethod, oNotify);

        // The caller's array itself is kept, not a copy, so later changes to its elements change
        // what each click passes.
        m_oaParms = oaParms;
    }
    
    public PopMenuItem(WAdminResource bundle,
                       String sResource,
                       String sMethod,
                       Object oNotify)
    {
        // The label comes from key sResource plus ".txt", and the mnemonic is the first character
        // of the string under sResource plus ".mnem".
        this(bundle.getString(sResource+".txt"), sMethod, oNotify);
        setMnemonic(bundle.getString(sResource+".mnem").charAt(0));
    }

    public PopMenuItem(WAdminResource bundle,
                       String sResource,
                       String sMethod,
                       Object oNotify,
                       Object oParm)
    {
        this(bundle, sResource, sMethod, oNotify);

        m_oaParms = new Object[1];
        m_oaParms[0] = oParm;
    }

    public PopMenuItem(WAdminResource bundle,
                       String sResource,
                       String sMethod,
                       Object oNotify,
                       Object oParm1,
                       Object oParm2)
    {
        this(bundle, sResource, sMethod, oNotify);

        m_oaParms = new Object[2];
        m_oaParms[0] = oParm1;
        m_oaParms[1] = oParm2;
    }

    public PopMenuItem(WAdminResource bundle,
                       String sResource,
                       String sMethod,
                       Object oNotify,
                       Object oParm1,
                       Object oParm2,
                       Object oParm3)
    {
        this(bundle, sResource, sMethod, oNotify);

        m_oaParms = new Object[3];
        m_oaParms[0] = oParm1;
        m_oaParms[1] = oParm2;
        m_oaParms[2] = oParm3;
    }

    public PopMenuItem(WAdminResource bundle,
                       String sResource,
                       String sMethod,
                       Object oNotify,
                       Object[] oaParms)
    {
        this(bundle, sResource, sMethod, oNotify);

        m_oaParms = oaParms;
    }
    
    /**
     * Rebuilds the lookup on every click rather than caching the Method.
     */
    protected class cPopMenuItemActionListener 
        implements ActionListener
    {
        /**
            <code>actionPerformed</code> This function finds the appropriate method on the notify
                                         object and invokes it with the parameters specified
            @param event     the ActionEvent which we are handling.
           
         */
            
        public void actionPerformed(ActionEvent event) 
        {

            Method oMethod;
            Class[] oaClasses;
            
            //
            // Build an array of classes that correspond to the types of the parameters.
            //
            
            if (m_oaParms == null)
            {
                oaClasses = new Class[0];
            }
            else
            {
                oaClasses = new Class[m_oaParms.length];

                for (int iParm = 0; iParm < m_oaParms.length; iParm++)
                {
                    // Each argument must be non-null because its runtime class is read; that
                    // runtime class, not a declared type, is what the lookup receives.
                    oaClasses[iParm] = m_oaParms[iParm].getClass();
                }                    
            }
            
            //
            // Find the method and invoke it with the parameters on the notify object.            
            //
            
            try 
            {
                // The lookup chain can raise RemoteException, which goes to
                // Workspace.handleRemoteException instead of the messages tab.
                oMethod = Workspace.getMdFactory().getUtil().findValidMethods(m_oNotify.getClass(), 
                                                              m_sMethod, 
                                                              oaClasses);

                // With m_oaParms null, a no-argument method is invoked; an exception thrown by the
                // callback arrives wrapped as InvocationTargetException.
                oMethod.invoke(m_oNotify, m_oaParms);
            }
            catch (NoSuchMethodException e) 
            {
                // None of these failures is rethrown: each is added to the messages tab and
                // printed with its stack trace, and the menu action then just ends.
                String sMessage = "PopMenuItem: Unable to find callback method \"" + m_sMethod + "\" on " + m_oNotify.getClass();
                
                WsMessagesPropertyTab.getInstance().addMessage(sMessage, WsMessagesPropertyTab.ERROR_MESSAGE);
                
                System.err.println(sMessage);                
                e.printStackTrace();
            }
            catch (InvocationTargetException e) 
            {
                String sMessage = "PopMenuItem: Exception in callback method \"" + m_sMethod + "\" on object " + m_oNotify;
                
                WsMessagesPropertyTab.getInstance().addMessage(sMessage, WsMessagesPropertyTab.ERROR_MESSAGE);

                System.err.println(sMessage);                
                e.printStackTrace();
            }
	    catch (IllegalAccessException e) 
	    {
		String sMessage = "PopMenuItem: Illegal access trying to access callback method \"" + m_sMethod + "\" on " + m_oNotify.getClass();
                
		WsMessagesPropertyTab.getInstance().addMessage(sMessage, WsMessagesPropertyTab.ERROR_MESSAGE);
                
		System.err.println(sMessage);
		e.printStackTrace();
	    }
            catch (RemoteException ex)
            {
                Workspace.handleRemoteException(ex);
            }
        }
    }
}
