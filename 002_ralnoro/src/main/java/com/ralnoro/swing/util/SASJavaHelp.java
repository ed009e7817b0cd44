package com.ralnoro.swing.util;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Shows JavaHelp topics of one documentation product. A product's help set is the resource
 * "<product>/<product>.hs", found through the help class loader.
 */
public class SASJavaHelp
{
    /**
     * Static, so it is shared by every instance that has no class loader of its own.
     */
    private static ClassLoader s_appClassLoader;

    private ClassLoader m_classLoader;
    private String m_sDocProduct;
    private HelpSet m_helpSet;
    private HelpBroker m_broker;
    private Window m_activationWindow;

    public SASJavaHelp()
    {
    }

    public SASJavaHelp(String sDocProduct)
    {
        m_sDocProduct = sDocProduct;
    }

    /** The class loader used by help objects that are given none of their own. */
    public static void setApplicationDefaultClassLoader(ClassLoader loader)
    {
        s_appClassLoader = loader;
    }

    public void setDefaultClassLoader(ClassLoader loader)
    {
        m_classLoader = loader;
    }

    /**
     * Lookup order: this instance's loader, then the application default, then the loader of this
     * class.
     */
    protected ClassLoader getClassLoader()
    {
        if (m_classLoader != null)
            return m_classLoader;
        if (s_appClassLoader != null)
            return s_appClassLoader;
        return SASJavaHelp.class.getClassLoader();
    }

    public String getDocProduct()
    {
        return m_sDocProduct;
    }

    public void setHelpSet(HelpSet hs)
    {
        m_helpSet = hs;
        // Drops the broker so that showContext builds a new one for the new help set.
        m_broker = null;
    }

    /**
     * Loads the help set of the product and makes it current.
     * @throws IllegalArgumentException when the product has no help set
     */
    public HelpSet getHelpSet(String sDocProduct)
    {
        // The current help set is reused only for the same product; any other product loads
        // afresh.
        if (sDocProduct != null && sDocProduct.equals(m_sDocProduct) && m_helpSet != null)
            return m_helpSet;
        ClassLoader loader = getClassLoader();
        // Example: product "abc" looks for the resource "abc/abc.hs".
        URL url = HelpSet.findHelpSet(loader, sDocProduct + "/" + sDocProduct + ".hs");
        if (url == null)
            throw new IllegalArgumentException(sDocProduct);
        try
        {
            setHelpSet(new HelpSet(loader, url));
        }
        catch (HelpSetException e)
        {
            throw new IllegalArgumentException(sDocProduct + ": " + e.getMessage());
        }
        // Set only after the load succeeded, so a failed load keeps the previous product and help
        // set.
        m_sDocProduct = sDocProduct;
        return m_helpSet;
    }

    public void setActivationWindow(Window wnd)
    {
        m_activationWindow = wnd;
    }

    public Window getActivationWindow()
    {
        return m_activationWindow;
    }

    /**
     * Shows a topic of the current help set.
     * @throws BadIDException when the topic is not in the help set
     */
    public void showContext(String sTopic)
    {
        // With no help set yet, loads the product last given to the constructor or to getHelpSet.
        if (m_helpSet == null)
            getHelpSet(m_sDocProduct);
        if (m_broker == null)
            m_broker = m_helpSet.createHelpBroker();
        // Applied on every call, so a window set later still takes effect; only DefaultHelpBroker
        // accepts one.
        if (m_activationWindow != null && m_broker instanceof DefaultHelpBroker)
            ((DefaultHelpBroker)m_broker).setActivationWindow(m_activationWindow);
        // A topic missing from the help set throws BadIDException here, before anything is
        // displayed.
        m_broker.setCurrentID(sTopic);
        m_broker.setDisplayed(true);
    }

    public void showContext(String sDocProduct, String sTopic)
    {
        getHelpSet(sDocProduct);
        showContext(sTopic);
    }

    /** F1 over the component shows the topic. */
    public void enableHelpKey(Component comp, final String sDocProduct, final String sTopic)
    {
        // Only JComponents can register the key; other components are skipped without error. The
        // key fires whenever the component's window has focus.
        if (!(comp instanceof JComponent))
            return;
        ((JComponent) comp).registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The help set is loaded when the key is pressed, so a missing help set throws at
                // that time.
                showContext(sDocProduct, sTopic);
            }
        }, KeyStroke.getKeyStroke("F1"), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /** Pressing the button shows the topic. */
    public void enableHelpOnClick(Component comp, final String sDocProduct, final String sTopic)
    {
        // Other components are ignored. Each call adds one more listener, so repeated calls open
        // the topic more than once.
        if (!(comp instanceof AbstractButton))
            return;
        ((AbstractButton) comp).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                showContext(sDocProduct, sTopic);
            }
        });
    }
}
