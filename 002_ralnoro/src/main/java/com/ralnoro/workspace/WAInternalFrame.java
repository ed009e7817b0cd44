package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An extension of the JInternalFrame to provide basic frame functionality
 * and integration with the Workspace class.
 * <p>
 * This frame uses the application defaults file for persisting its size.
 * <p>
 * It implements the WsWorkspaceComponent interface so it can
 * be managed by the Workspace object.
 *
 * <p>
 * All frames that contain a WsBaseView object should be
 * from this class.
 *
 * @see Workspace#setActiveComponent
 *
 * @see JInternalFrame
 */
public class WAInternalFrame extends JInternalFrame implements
                                          WsWorkspaceComponent
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The name of the property used to indicate whether the
     * frame is available for editing
     */
    public static final String EDITABLE_PROPERTY = "Editable";

    /**
     * Default minimum width for internal frame
     */
    public static final int MIN_WIDTH  = 150;

    /**
     * Default minimum height for internal frame
     */
    public static final int MIN_HEIGHT = 150;

    /**
     * The object that provides access to store information
     */
    protected WorkspaceFile m_appDefaults;

    /**
     * The prefix to prepend to names of property entries.
     */
    protected String m_sDefaultsName;

    /**
     * The object containing all the data for this frame.
     */
    private WsBaseView m_view;

    /**
     * Set to true if pack() should not be performed
     */
    protected boolean m_bDisablePack;

    /**
     * Indicates that that frame can be edited.
     */
    protected boolean m_bEditable;

    /**
     * The item that allow the window to close via the Close menu option
     */
    protected WsAbstractAction m_actClose;

    /**
     * The basic constructor for the frame
     */
    public WAInternalFrame()
    {
        this("", false, false, false, false);
    }

    /**
     * Constructs a internal frame with no resizing or UI for closing or
     * iconifying.
     *
     * @param frameTitle  the Title for the frame.
     */
    public WAInternalFrame(String frameTitle)
    {
        this(frameTitle, false, false, false, false);
    }

    /**
     * Constructs a internal frame with no UI for closing, maximizing or
     * iconifying.
     *
     * @param frameTitle  the Title for the frame.
     * @param bResizable  can the frame be resized ?
     */
    public WAInternalFrame(String frameTitle, boolean bResizable)
    {
        this(frameTitle, bResizable, false, false, false);
    }

    /**
     * Constructs a internal frame with no UI for maximizing or iconifying.
     *
     * @param frameTitle  the Title for the frame.
     * @param bResizable  can the frame be resized ?
     * @param bClosable   does the frame have a closable UI ?
     */
    public WAInternalFrame(String frameTitle, boolean bResizable, boolean bClosable)
    {
        this(frameTitle, bResizable, bClosable, false, false);
    }

    /**
     * Constructs a internal frame with no UI for iconifying.
     *
     * @param frameTitle   the Title for the frame.
     * @param bResizable   can the frame be resized ?
     * @param bClosable    does the frame have a closable UI ?
     * @param bMaximizable does the frame have a maximizable UI
     */
    public WAInternalFrame(String frameTitle,
                                 boolean bResizable,
                                 boolean bClosable,
                                 boolean bMaximizable)
    {
        this(frameTitle,bResizable,  bClosable, bMaximizable, false);
    }

    /**
     * The most complete constructor for the frame.
     *
     * @param frameTitle    the Title for the frame.
     * @param bResizable    can the frame be resized ?
     * @param bClosable     does the frame have a closable UI ?
     * @param bMaximizable  does the frame have a maximizable UI
     * @param bIconifiable  does the frame have a iconifiable UI
     */
    public WAInternalFrame(String frameTitle,
                                 boolean bResizable,
                                 boolean bClosable,
                                 boolean bMaximizable,
                                 boolean bIconifiable)
    {
        super(frameTitle, bResizable, bClosable, bMaximizable, bIconifiable);

        // Cached at construction, so size defaults are read from and written to the file current
        // at that moment.
        m_appDefaults  = Workspace.getWorkspace().getAppDefaultsFile();
        m_bDisablePack = false;
        m_bEditable    = true;

        // Automatically handle notifications
        addInternalFrameListener
            (new InternalFrameAdapter()
                {
                    public void internalFrameActivated(InternalFrameEvent e)
                    {
                        // Keeps the workspace's active component in step with whichever frame has
                        // focus, so the right actions are enabled.
                        Workspace.getWorkspace().setActiveComponent(WAInternalFrame.this);
                    }
                    
                    public void internalFrameClosed(InternalFrameEvent e)
                    {
                        CustomDesktop desktop =
                          Workspace.getWorkspace().getDesktopWindowHandle();

                        // With no frames left, focus would otherwise stay on the closed frame's
                        // component.
                        if ((desktop.getAllFrames()).length == 0)
                        {
                            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                            kfm.clearGlobalFocusOwner();
                        }

                    }
                }
            );
            
        m_actClose = createCloseAction();
            
        /**
         * Now to handle the alt+minus keystroke assignments
         */
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.ALT_MASK), "showSystemMenu");
    }

    /**
     * Sets the view component for the frame.
     *
     * @param view  the WsBaseView object
     */
    public void setView(WsBaseView view)
    {
        m_view = view;
    }

    /**
     * Gets the view component for the frame.
     *
     * @return the view components for the frame
     */
    public WsBaseView getView()
    {
        return m_view;
    }
    
    /**
     * Sets the unique name for this frame, used as the prefix of its
     * property entries.
     *
     * @param sName  the unique name for this frame.
     */
    public void setDefaultsName(String sName)
    {
        m_sDefaultsName = sName;
    }

    /**
     * Gets the unique name for this frame.
     *
     * @return unique string that identifies this class.
     */
    public String getDefaultsName()
    {
        return m_sDefaultsName;
    }

    /**
     * Sets the the size of the frame to the value saved in the WorkspaceFile
     * object - do not call pack().
     *
     * @param bPack   call pack if no WorspaceFile setting location is found ?
     */
    public void useDefaultSize(boolean bPack)
    {
        int cxDefault = -1;
        int cyDefault = -1;

        if( m_sDefaultsName != null )
        {
            cxDefault = m_appDefaults.getPropertyInt(m_sDefaultsName + ".cx", -1);
            cyDefault = m_appDefaults.getPropertyInt(m_sDefaultsName + ".cy", -1);
        }

        // The saved size is used only when both width and height were stored; a lone dimension is
        // ignored.
        if (cxDefault != -1 && cyDefault != -1)
        {
            cxDefault = Math.max(cxDefault, MIN_WIDTH );
            cyDefault = Math.max(cyDefault, MIN_HEIGHT);
            setSize(cxDefault, cyDefault);
            // Stops a later pack() from overriding the restored or already packed size.
            m_bDisablePack = true;
        }
        else if( bPack )
        {
            pack();
            m_bDisablePack = true;
        }

        CustomDesktop desktop = Workspace.getWorkspace().getDesktopWindowHandle();

        //Set the size
        int cxFrame = Math.min(getWidth(),  desktop.getWidth()  - desktop.getCascadeXOffset());
        // The height is also reduced by the cascade X offset, not a Y offset.
        int cyFrame = Math.min(getHeight(), desktop.getHeight() - desktop.getCascadeXOffset());
        
        // Caps the frame so it fits inside the desktop after one cascade step, for example a 900
        // wide frame on an 800 wide desktop with offset 20 becomes 780.
        setSize(cxFrame, cyFrame);
    }

    /**
     * Sets whether the frame can be edited and fires a property change
     * for EDITABLE_PROPERTY when the value changes.
     */
    public void setEditable(boolean bEditable)
    {
        // No event is fired when the value is unchanged, so listeners see only real transitions.
        if (m_bEditable != bEditable)
        {
            boolean bOld = m_bEditable;
            m_bEditable  = bEditable;
            firePropertyChange(EDITABLE_PROPERTY, bOld, bEditable);
        }
    }

    /**
     * Checks to see if the object can be edited.
     * 
     * @return indicator if object can be edited or not
     */
    public boolean isEditable()
    {
        return m_bEditable;
    }
    
    /**
     * Closes the internal frame
     */
    public void close()
    {
        try 
        {
            /**
             * This method calls dispose()
             */
            setClosed(true);
        }
        catch(PropertyVetoException exc)
        {
        }
    }

    /**
     * Sets the resizability of the frame.
     *
     * @param bResizable    can the frame be resized ?
     */
    public void setResizable(boolean bResizable)
    {
        super.setResizable(bResizable);

        //Set the border according to whether it's resizable
        Color  clrControl            = UIManager.getColor("control");
        Color  clrControlHighlight   = UIManager.getColor("controlHighlight");
        Color  clrControlLtHighlight = UIManager.getColor("controlLtHighlight");
        Color  clrControlDkShadow    = UIManager.getColor("controlDkShadow");
        Color  clrControlShadow      = UIManager.getColor("controlShadow");

        //The outer border and middle borders are common to resizable and non-resizable frames
        Border bdrOuter = BorderFactory.createBevelBorder(BevelBorder.RAISED, clrControlHighlight, clrControlLtHighlight,
                                                          clrControlDkShadow, clrControlShadow);
        Border bdrWhole, bdrMiddle;

        // Resizable frames get a thicker middle line and an extra inner bevel, giving a wider edge
        // to grab.
        bdrMiddle = BorderFactory.createLineBorder(clrControl, bResizable ? 2 : 1);

        if (bResizable)
        {
            Border bdrInner  = BorderFactory.createBevelBorder(BevelBorder.LOWERED, clrControlLtHighlight, clrControlHighlight,
                                                               clrControlDkShadow, clrControlShadow);
            Border bdrPart   = BorderFactory.createCompoundBorder(bdrOuter, bdrMiddle);
                   bdrWhole  = BorderFactory.createCompoundBorder(bdrPart,  bdrInner);
        }
        else
        {
            bdrWhole = BorderFactory.createCompoundBorder(bdrOuter, bdrMiddle);
        }

        setBorder(bdrWhole);
    }

    /**
     * Sizes the frame so that all its contents are at or above their
     * preferred sizes.
     */
    public void pack()
    {
        if( m_bDisablePack == false )
        {
            super.pack();
        }
    }

    /**
     * Object is no longer needed and can be garbage collected
     */
    public void dispose()
    {
        // Clears the active component first so the workspace keeps no reference to a disposed
        // frame.
        if(Workspace.getWorkspace().getActiveComponent() == this)
        {
            Workspace.getWorkspace().setActiveComponent(null);
        }

        if( m_sDefaultsName != null )
        {
            // The size is saved with the same minimums applied on restore, so a shrunken frame
            // never stores less than 150 by 150.
            m_appDefaults.setPropertyInt(m_sDefaultsName + ".cx",
                                                Math.max(getWidth(), MIN_WIDTH));
            m_appDefaults.setPropertyInt(m_sDefaultsName + ".cy",
                                                Math.max(getHeight(), MIN_HEIGHT));
        }

        if( m_view != null )
        {
            m_view.dispose();
        }
        
        /**
         * Clean up this frame's shortcut for popping up the system
         * menu via the keyboard.
         */
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .remove(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.ALT_MASK));
        
        super.dispose();
    }

    /**
     * Activates or deactivates the actions of this frame.
     *
     * @param bEditable  indicates whether the frame is the active component
     */
    public void updateWorkspaceUIComponents(boolean bEditable)
    {
        // Called with the frame's active state, so the Close action is live only while this frame
        // is active.
        m_actClose.setActive(bEditable);
    }

    /**
     * Creates a new WsAbstractAction object.
     *
     * @return A newly create WsAbstractAction object
     */
    protected WsAbstractAction createCloseAction()
    {
        return new cCloseAction();
    }
    
    //Closes this frame
    protected class cCloseAction extends WsAbstractAction
    {
        private static final long serialVersionUID = 1L;

        public cCloseAction()
        {
            setMenuSupportId("close");
        }

        public void actionPerformed(ActionEvent e)
        {
            WAInternalFrame.this.close();
        }
    }    
}
