/*
 * Shows a dialog listing the titles of every internal frame on the workspace desktop and activates
 * the frame the user picked once OK succeeds. When saving, the inner panel maps the selected row
 * back to a frame by calling getAllFrames again, so the desktop's frame order must stay the same
 * while the dialog is open.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class WsWindowsDialog extends WAStandardDialog
{
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = WAdminResource.getBundle(WsWindowsDialog.class);
    
    public WsWindowsDialog()
    {
        super(Workspace.getWorkspace(), bundle.getString("WsWindowsDialog.WindowTitle.txt"), true);
      
        setMainPanel(new cMainPanel());
        
        setLocationRelativeTo(Workspace.getWorkspace());
    }
    
    /**
     * Called when OK clicked.
     *
     * @return boolean indicating validation success.
     */
    public boolean onOK()
    {
        // The selected frame is looked up only when the base class reports success; a false result
        // is returned unchanged and no frame is activated.
        boolean brc = super.onOK();
        
        if (brc)
        {
            cMainPanel panel = (cMainPanel)getMainPanel();
            JInternalFrame frm = panel.getSelectedFrame();
        
            // A null frame means no row was selected, as on an empty desktop, so activation is
            // skipped.
            if (frm != null)
                Workspace.getWorkspace().getDesktopWindowHandle().activateFrame(frm);
        }

        return brc;
    }

    protected class cMainPanel extends WAPanel
    {
        private static final long serialVersionUID = 1L;
        
        // Swing components.
        protected JLabel m_lblWindows;
        protected JList m_lstWindows;
        protected JScrollPane m_scrWindows;
        
        /**
         * Frame chosen at the last save-to-model exchange; null until then or when no row is
         * selected.
         */
        protected JInternalFrame m_frmSelected;
        
        public cMainPanel()
        {
            initialize();
            layoutWidgets();
        }
    
        public JInternalFrame getSelectedFrame()
        {
            return m_frmSelected;
        }

        public boolean doDataExchange(boolean bSaveToModel)
        {
            if (bSaveToModel)
            {
                int iFrame = m_lstWindows.getSelectedIndex();
                // Row i maps to element i of a fresh getAllFrames array, which matches the order
                // used to fill the list; -1 (no selection) yields null.
                m_frmSelected = (iFrame < 0) ? null : Workspace.getWorkspace().getDesktopWindowHandle().getAllFrames()[iFrame];
            }
            else
            {
                // Fill the list with the titles of all internal frames.
                JInternalFrame[] aFrames = Workspace.getWorkspace().getDesktopWindowHandle().getAllFrames();
                
                int nFrames = aFrames.length;
                String[] aTitles = new String[nFrames];
                for (int iFrame=0; iFrame<nFrames; iFrame++)
                    aTitles[iFrame] = aFrames[iFrame].getTitle();
                    
                m_lstWindows.setListData(aTitles);
                // Preselects the first title; with no frames JList ignores the out-of-range index
                // and leaves nothing selected.
                m_lstWindows.setSelectedIndex(0);
            }
        
            return true;
        }
    
        public boolean validateData()
        {
            return true;
        }

        protected void initialize()
        {
            m_lstWindows = new JList();
            m_lstWindows.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            m_scrWindows = new JScrollPane(m_lstWindows);
            m_scrWindows.setPreferredSize(new Dimension(200, 300));
            
            m_lblWindows = new JLabel(bundle.getString("WsWindowsDialog.ListLabel.txt"));
            m_lblWindows.setDisplayedMnemonic(bundle.getString("WsWindowsDialog.ListLabel.mnem").charAt(0));
            // Linking the label to the list lets the label's mnemonic move focus to the list.
            m_lblWindows.setLabelFor(m_lstWindows);
        }
    
        protected void layoutWidgets()
        {
            setLayout(new BorderLayout(0, 5));
            add(m_lblWindows, BorderLayout.NORTH);
            add(m_scrWindows, BorderLayout.CENTER);
        }
    }
}
