/*
 * Loads icons named by keys in a resource bundle and keeps them in a static cache keyed by
 * resource path. getImageIcon tries the system class path first, then the shared Resources loader,
 * then an icons folder next to the system look and feel, and reports a final failure through the
 * shared MessageHandler. The constructors only set the static applet and message handler, so later
 * static calls use whatever the most recent constructor stored. getApplet walks up a component's
 * parents to find its enclosing applet.
 */
package com.ralnoro.workspace.imsmc.visuals;

import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.imsmc.ApplicationResource;
import com.ralnoro.workspace.imsmc.model.MessageHandler;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class ImageHandler {
    protected static Applet m_applet = null;
    protected static MessageHandler m_messages = null;
    /**
     * Created on the first getImageIcon call; maps resource path strings to icons that loaded.
     */
    protected static Hashtable m_imageCache = null;

    /**
     * Constructor
     */
    public ImageHandler() {
        ;
    }

    /**
     * Replaces the message handler for every user of the class, because the field is static.
     */
    public ImageHandler(MessageHandler messages) {
        m_messages = messages;

    }

    public ImageHandler(Applet applet, MessageHandler messages) {
        m_applet = applet;
        m_messages = messages;
    }

    public static ImageIcon getImageIcon(ApplicationResource bundle, String strName) {
        String strIconFileName = null;
        String strIconPath = null;
        ImageIcon returnValue = null;

        // Resolve the icon file name and its full path from the bundle.
        strIconFileName = bundle.getString(strName);
        strIconPath = bundle.getString("ImageLocation.notrans") + strIconFileName;

        // See if the image has already been loaded, then return.
        if (m_imageCache == null) {
            // On the first call the cache is new and empty, so no lookup is made.
            m_imageCache = new Hashtable();
        }
        else {
            returnValue = (ImageIcon) m_imageCache.get(strIconPath);
            if (returnValue != null) {
                return returnValue;
            }
        }

        if (returnValue != null) {
            m_imageCache.put(strIconPath, returnValue);
            return returnValue;
        }

        Exception cacheException = null;

        // look on the system class path
        try {
            // If an exception is thrown here, it is kept for the failure report below, returnValue
            // stays null and the next source is tried.
            URL url = ClassLoader.getSystemResource(strIconPath);
            returnValue = new ImageIcon(url);
        }
        catch (Exception e) {
            cacheException = e;
        }

        // Couldn't resolve it locally, try the global loader.
        if (returnValue == null) {
            try {
                returnValue = Resources.getImageIcon(strIconFileName);
            }
            catch (Exception e) {
                cacheException = e;
            }
        }

        // Check in the icons directory of the system look and feel: take the
        // package of the look and feel class and append .icons.
        if (returnValue == null) {
            try {
                // Example: a look and feel class a.b.CLaf gives a.b, then a.b.icons., then
                // a/b/icons/, and the bundle key strName, not the file name, is appended. Because
                // strIconPath is overwritten here, the cache key and the error message below then
                // use this path.
                strIconPath = UIManager.getSystemLookAndFeelClassName();
                strIconPath = strIconPath.substring(0, strIconPath.lastIndexOf('.'));
                strIconPath = strIconPath + ".icons.";
                strIconPath = strIconPath.replace('.', '/');

                URL url = ClassLoader.getSystemResource(strIconPath + strName);
                returnValue = new ImageIcon(url);
            }
            catch (Exception e) {
                // The earlier exception is printed before it is replaced, so it still shows up.
                if (cacheException != null) {
                    cacheException.printStackTrace();
                }
                cacheException = e;
            }
        }

        // Reported only when every source failed and at least one threw.
        if ((returnValue == null) && (cacheException != null)) {
            System.out.println("exception " + cacheException);
            if (m_messages != null) {
                m_messages.addInternalError(bundle.messageString("ImageHandler.loadImage.fmt.txt", strIconPath,
                                                                 cacheException.toString()));
            }
        }

        if (returnValue != null) {
            m_imageCache.put(strIconPath, returnValue);
        }

        return returnValue;
    }

    /**
     * The search starts at the parent, so source itself is never tested. The result is null when
     * no ancestor is an Applet, and source must not be null.
     */
    public static Applet getApplet(Component source) {
        Container parent = source.getParent();

        while (parent != null) {
            if (parent instanceof Applet) {
                break;
            }
            parent = parent.getParent();
        }

        return (Applet) parent;
    }

}
