package com.ralnoro.workspace;

import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.visuals.util.XMLMenuBar;
import com.ralnoro.visuals.util.XMLToolBar;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Example: opens the workspace frame with its desktop, menu support and plug-ins from a folder,
 * then its connect dialog. Argument: the folder for the settings and plug-ins (default: a
 * "workspace-example" folder in the temporary directory).
 */
public class WorkspaceExample
{
    public static void main(String[] args) throws Exception
    {
        // The first argument, when given, is the folder; otherwise a folder under java.io.tmpdir
        // is used.
        final File dir = new File(args.length > 0 ? args[0]
            : new File(System.getProperty("java.io.tmpdir"), "workspace-example").getPath());
        final File pluginsDir = new File(dir, "plugins");
        // The plugins folder is created up front for the loader; the result of mkdirs is ignored.
        pluginsDir.mkdirs();

        // A one-element array carries the workspace out of the anonymous Runnable, whose captured
        // locals must be final.
        final Workspace[] holder = new Workspace[1];
        // invokeAndWait builds the workspace on the event thread and returns only when holder[0]
        // is set. An exception thrown in run reaches main wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                Workspace ws = new Workspace("Workspace Example");

                WorkspaceFile appDefaults = new WorkspaceFile();
                // A missing file opens empty.
                appDefaults.openExisting(new File(dir, "appdefaults.properties").getPath());
                // WorkspacePath is set in memory on every start.
                appDefaults.setPropertyString("WorkspacePath", dir.getPath());
                ws.setAppDefaultsFile(appDefaults);

                XMLMenuBar menuBar = new XMLMenuBar();
                XMLToolBar toolBar = new XMLToolBar();
                ws.setJMenuBar(menuBar);
                ws.setMenuObject(new WorkspaceMenuSupport(menuBar, toolBar));
                ws.setCustomDesktop(new CustomDesktop());

                try
                {
                    PluginLoader loader = new PluginLoader(pluginsDir.getPath());
                    loader.initializePlugins();
                    ws.setPluginLoader(loader);
                    System.out.println("Plug-ins found in " + pluginsDir + ": "
                        + loader.getPluginsDetailed(Object.class.getName()).size());
                }
                catch (Exception e)
                {
                    // A plug-in failure is only printed; the workspace still starts, without a
                    // plug-in loader.
                    e.printStackTrace();
                }

                // The desktop is laid out once a connection is made (Workspace.startupDesktop).
                ws.initialize();
                holder[0] = ws;
            }
        });

        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                // Queued after invokeAndWait returned, so holder[0] is already set.
                WAConnectDialog dlg = new WAConnectDialog(holder[0]);
                dlg.setVisible(true);
            }
        });
    }
}
