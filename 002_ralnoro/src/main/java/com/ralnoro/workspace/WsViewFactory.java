package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Root;

/**
 * Opens the property view of a metadata object in a frame on the workspace desktop. The view
 * class is given, or found by name: prefix + metadata type + postfix.
 */
public class WsViewFactory
{
    /** Opens a view of the class for the object; null when the class cannot be made a view. */
    public static WsOMAView showView(CMetadata oMetadata, Class clsView)
    {
        WsOMAView view;
        try
        {
            // Needs a no-argument constructor. Any failure, including a class that is not a
            // WsOMAView, is logged and gives null.
            view = (WsOMAView)clsView.getDeclaredConstructor().newInstance();
        }
        catch (Exception ex)
        {
            Workspace.getDefaultLogger().error("WsViewFactory.showView " + clsView.getName(), ex);
            return null;
        }
        // The metadata must be a Root, or this cast throws ClassCastException.
        view.setMetadata((Root)oMetadata);
        WAInternalFrame frame = new WAInternalFrame();
        view.setFrame(frame);
        Workspace.getWorkspace().getCustomDesktop().addCascaded(frame);
        frame.setVisible(true);
        return view;
    }

    /** Opens the view named prefix + type + postfix, loaded through the class loader. */
    public static WsOMAView showPropertyView(CMetadata oMetadata, String sPrefix, String sPostfix, ClassLoader loader)
        throws java.rmi.RemoteException
    {
        // For example, prefix "a.b." + type "Table" + postfix "View" gives "a.b.TableView".
        String sClass = sPrefix + oMetadata.getCMetadataType() + sPostfix;
        try
        {
            // The class is loaded and initialized through the given loader, not this class's
            // loader.
            return showView(oMetadata, Class.forName(sClass, true, loader));
        }
        catch (ClassNotFoundException ex)
        {
            Workspace.getDefaultLogger().error("WsViewFactory.showPropertyView " + sClass, ex);
            return null;
        }
    }
}
