/*
 * Builds a property tab where the user picks one object of a chosen kind from tabbed trees and
 * sees its name in a text field below. The selection type code sets the resource keys and three
 * filters: which objects may be selected, which tree nodes are shown, and which inventory types
 * are loaded. Column and table types also get an extra hierarchy model. A tree listener copies an
 * acceptable single selection into the text field and m_selectedObject. moveDataToView pushes a
 * preset object into the trees, moveDataToStore reads the first tree selection back, and
 * validateData checks that selection against the selectable filter and shows an error message when
 * it fails.
 */
package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsSelectionChangedEvent;
import com.ralnoro.workspace.WsSelectionChangedListener;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.tree.inventory.ColumnElement;
import com.ralnoro.workspace.models.tree.inventory.LibraryElement;
import com.ralnoro.workspace.models.tree.inventory.TableElement;
import com.ralnoro.workspace.visuals.tree.IBaseTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.Comparator;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ObjectSelectorPanel extends WAPropertyTab
{
    /**
     * Holds label, action and error texts; several keys are built by adding m_sSelectionType to a
     * fixed prefix.
     */
    private static final WAdminResource bundle = WAdminResource.getBundle( ObjectSelectorPanel.class );

    /**
     * Selection type codes passed to the constructor; configureSelectionType switches on them, and
     * any value not listed is handled like CUSTOM.
     */
    public static final int CUSTOM = -1;
    public static final int FOLDER = 0;
    public static final int JOB = 1;
    public static final int LIBRARY = 2;
    public static final int TABLE = 3;
    public static final int COLUMN = 4;
    public static final int NOTE = 5;
    public static final int DOCUMENT = 6;
    /**
     * Same as COLUMN, except ExternalFile is left out of the visible and inventory types.
     */
    public static final int COLUMN_PHYSICAL_TABLES_ONLY = 7;

    private UserContextInterface m_userContext;

    private TabbedTreePanel m_treePanel;
    private WATextField     m_txtSelection;

    private int             m_iSelectionType;
    private String          m_sDescription;
    /**
     * Word such as "Table" or "Custom" used to build resource keys, set by configureSelectionType.
     */
    private String          m_sSelectionType;
    /**
     * Set by setSelectedObject, by the tree listener and by moveDataToStore, and cleared by the
     * clear action; moveDataToView applies it to the trees.
     */
    private SimpleObject    m_selectedObject;
    private boolean         m_bShowClear;
    private boolean         m_bOptional;
    /**
     * When true, every tree selection change that is not suppressed marks the tab's data as
     * changed.
     */
    private boolean         m_bUpdateDataChanged;

    /**
     * If set, replaces the resource-derived error text shown by validateData.
     */
    private String               m_invalidObjectSelectedErrorMessage;
    /**
     * Null for CUSTOM until the caller sets it, but validateData and the tree listener both call
     * accept on it.
     */
    private ISimpleObjectFilter  m_selectableObjectsFilter;

    /**
     * Ensures the load branch of doDataExchange runs only once per panel.
     */
    private boolean m_bDoDataExchanged;

    public ObjectSelectorPanel( UserContextInterface userContext, int iSelectionType )
    {
        // A null description means initialize builds no description panel.
        this( userContext, iSelectionType, null );
    }

    public ObjectSelectorPanel( UserContextInterface userContext, int iSelectionType, String sDescription )
    {
        // The clear button is shown by default.
        this( userContext, iSelectionType, sDescription, true );
    }

    public ObjectSelectorPanel( UserContextInterface userContext, int iSelectionType, String sDescription, boolean bShowClear )
    {
        m_userContext = userContext;
        m_iSelectionType = iSelectionType;
        m_sDescription = sDescription;
        m_bShowClear = bShowClear;

        // Builds all components. The public setters below write through to m_treePanel, so they
        // depend on this having run first.
        initialize();
    }

    protected void initialize( )
    {
        JPanel pnlDescription = null;
        if ( m_sDescription != null )
        {
            WATextArea txtDescription = new WATextArea( m_sDescription );
            txtDescription.setColumns( 30 );
            txtDescription.setBehavior( 1 );
            txtDescription.setAutosize( true );
            txtDescription.setBorder( new EmptyBorder( 0, 0, 5, 0 ) );

            pnlDescription = new JPanel( new BorderLayout( ) );
            pnlDescription.setBorder( new EmptyBorder( 0, 0, 10, 0 ) );
            pnlDescription.add( txtDescription, BorderLayout.CENTER );
            pnlDescription.add( new JSeparator( ), BorderLayout.SOUTH );
        }

        // The second argument is true only for the two column selection types.
        m_treePanel = new TabbedTreePanel( m_userContext, m_iSelectionType == COLUMN || m_iSelectionType == COLUMN_PHYSICAL_TABLES_ONLY, false );
        m_treePanel.addSelectionChangedListener( new cTreeSelectionListener( ) );
        m_treePanel.setDefaultAction( getDefaultAction( ) );

        // Must follow tree panel creation because the setters it calls use m_treePanel, and must
        // precede the label key because it sets m_sSelectionType.
        configureSelectionType( );

        m_txtSelection = new WATextField( );
        m_txtSelection.setBehavior( 2 );
        m_txtSelection.setBorder( new CompoundBorder( new EmptyBorder( 0, 5, 0, 5 ), m_txtSelection.getBorder( ) ) );

        // For example, TABLE gives the key "ObjectSelectorPanel.Label.SelectedTable".
        String sLabelKey = "ObjectSelectorPanel.Label.Selected" + m_sSelectionType;
        JLabel lblSelection = WsUIUtilities.createLabelAndToolTipForComponent( m_txtSelection, bundle, sLabelKey );

        JPanel pnlSelection = new JPanel( new BorderLayout( ) );
        pnlSelection.setBorder( new EmptyBorder( 10, 0, 0, 0 ) );
        pnlSelection.add( lblSelection, BorderLayout.WEST );
        pnlSelection.add( m_txtSelection, BorderLayout.CENTER );

        if ( m_bShowClear )
        {
            // Clearing empties the text, the stored object and the tree selection.
            JButton btnClear = new JButton( new cClearAction( ) );
            pnlSelection.add( btnClear, BorderLayout.EAST );
        }

        setPreferredSize( new Dimension( 450, 300 ) );
        setLayout( new BorderLayout( ) );

        // The description sits above the trees, and the selection row sits below them.
        if ( pnlDescription != null )    // optional
            add( pnlDescription, BorderLayout.NORTH );
        add( m_treePanel, BorderLayout.CENTER );
        add( pnlSelection, BorderLayout.SOUTH );
    }

    private void configureSelectionType( )
    {
        // Each case sets the selectable, visible and inventory filters, plus a hierarchy model for
        // the table and column cases.
        switch ( m_iSelectionType )
        {
            case JOB:
                m_sSelectionType = "Job";

                // One array serves all three filters, so only Jobs are shown, loaded and accepted.
                String[] aSelectableTypes = { "Job" };
                setSelectableTypes( aSelectableTypes );
                setVisibleTypes( aSelectableTypes );
                setInventoryTypes( aSelectableTypes );

                break;

            case LIBRARY:
                m_sSelectionType = "Library";

                aSelectableTypes = new String[] { "Library" };
                setSelectableTypes( aSelectableTypes );
                setVisibleTypes( aSelectableTypes );
                setInventoryTypes( aSelectableTypes );
                // Removes any extra hierarchy model so the tree panel uses only its own structure.
                setAdditionalHierarchyModel( null );

                break;

            case TABLE:
                m_sSelectionType = "Table";

                aSelectableTypes = new String[] { "Table" };
                // Libraries are shown and loaded alongside tables, but only tables pass the
                // selectable filter.
                String[] aVisibleTypes = new String[] { "Table", "Library" };
                setSelectableTypes( aSelectableTypes );
                setVisibleTypes( aVisibleTypes );
                setInventoryTypes( aVisibleTypes );

                try
                {
                    // Needs the auth server. If that call fails, the error is reported, no model
                    // is set and construction goes on.
                    SimpleObjectHierarchyModel hierarchyModel = new SimpleObjectHierarchyModel(
                            m_userContext.getAuthServer( ) );
                    hierarchyModel.addElement( new LibraryElement( ), "Library" );
                    // TABLE registers TableElement with false, while both column types use true.
                    hierarchyModel.addElement( new TableElement( false ), "Table" );

                    setAdditionalHierarchyModel( hierarchyModel );
                }
                catch ( RemoteException ex )
                {
                    Workspace.handleRemoteException( ex );
                }
                catch ( ServiceException ex )
                {
                    MessageUtil.displayServiceExceptionMessage( ex );
                }

                break;

            case COLUMN:
                m_sSelectionType = "Column";

                aSelectableTypes = new String[] { "Column" };
                // Column is visible but is not an inventory type; ColumnElement is registered in
                // the hierarchy model below.
                aVisibleTypes = new String[] { "Column", "Table", "ExternalFile", "Library" };
                String[] aInventoryTypes = new String[] { "Table", "ExternalFile", "Library" };

                setSelectableTypes( aSelectableTypes );
                setVisibleTypes( aVisibleTypes );
                setInventoryTypes( aInventoryTypes );

                try
                {
                    SimpleObjectHierarchyModel hierarchyModel = new SimpleObjectHierarchyModel(
                            m_userContext.getAuthServer( ) );
                    hierarchyModel.addElement( new LibraryElement( ), "Library" );
                    TableElement tableElement = new TableElement( true );
                    hierarchyModel.addElement( tableElement, "Table" );
                    // The same TableElement instance is registered for both the Table and
                    // ExternalFile types.
                    hierarchyModel.addElement( tableElement, "ExternalFile" );
                    hierarchyModel.addElement( new ColumnElement( ), "Column" );

                    setAdditionalHierarchyModel( hierarchyModel );
                }
                catch ( RemoteException ex )
                {
                    Workspace.handleRemoteException( ex );
                }
                catch ( ServiceException ex )
                {
                    MessageUtil.displayServiceExceptionMessage( ex );
                }

                break;

            case COLUMN_PHYSICAL_TABLES_ONLY:
                m_sSelectionType = "Column";

                aSelectableTypes = new String[] { "Column" };
                aVisibleTypes = new String[] { "Column", "Table", "Library" };
                // Leaving out ExternalFile here and in the model is the only difference from the
                // COLUMN case.
                aInventoryTypes = new String[] { "Table", "Library" };

                setSelectableTypes( aSelectableTypes );
                setVisibleTypes( aVisibleTypes );
                setInventoryTypes( aInventoryTypes );

                try
                {
                    SimpleObjectHierarchyModel hierarchyModel = new SimpleObjectHierarchyModel(
                            m_userContext.getAuthServer( ) );
                    hierarchyModel.addElement( new LibraryElement( ), "Library" );
                    TableElement tableElement = new TableElement( true );
                    hierarchyModel.addElement( tableElement, "Table" );
                    hierarchyModel.addElement( new ColumnElement( ), "Column" );

                    setAdditionalHierarchyModel( hierarchyModel );
                }
                catch ( RemoteException ex )
                {
                    Workspace.handleRemoteException( ex );
                }
                catch ( ServiceException ex )
                {
                    MessageUtil.displayServiceExceptionMessage( ex );
                }

                break;

            case NOTE:
                m_sSelectionType = "Note";

                aSelectableTypes = new String[] { "Note" };
                setSelectableTypes( aSelectableTypes );
                setVisibleTypes( aSelectableTypes );
                setInventoryTypes( aSelectableTypes );

                break;

            case DOCUMENT:
                m_sSelectionType = "Document";

                aSelectableTypes = new String[] { "Document" };
                setSelectableTypes( aSelectableTypes );
                setVisibleTypes( aSelectableTypes );
                setInventoryTypes( aSelectableTypes );

                break;

            case FOLDER: // single classes only
                m_sSelectionType = "Folder";

                aSelectableTypes = new String[] { "Folder" };
                setSelectableTypes( aSelectableTypes );
                setVisibleTypes( aSelectableTypes );
                setInventoryTypes( aSelectableTypes );

                break;

            case CUSTOM:
            // Unknown codes also land here and get the "Custom" resource keys.
            default:
                m_sSelectionType = "Custom";

                setAdditionalHierarchyModel( null );

                // Set selectable classes, inventory classes in the calling class
                break;
        }
    }

    /**
     * Replaces any earlier selectable filter with one that accepts an object only when its public
     * type equals one of the given strings exactly.
     */
    public void setSelectableTypes( String[] aSelectableTypes )
    {
        m_selectableObjectsFilter = ObjectSelectorFilterFactory.createObjectFilter( aSelectableTypes );
    }

    public void setInvalidObjectSelectedErrorMessage( String aInvalidObjectSelectedErrorMessage )
    {
        m_invalidObjectSelectedErrorMessage = aInvalidObjectSelectedErrorMessage;
    }

    /**
     * Use this when acceptance depends on more than the public type.
     */
    public void setSelectableObjectsFilter( ISimpleObjectFilter filter )
    {
        m_selectableObjectsFilter = filter;
    }

    public void setVisibleTypes( String[] aPublicTypes )
    {
        setVisibleObjectsFilter( ObjectSelectorFilterFactory.createObjectFilter( aPublicTypes ) );
    }

    /**
     * Trees are refreshed at once only if the tab has already been shown; otherwise the filter
     * takes effect on the refresh in moveDataToView.
     */
    public void setVisibleObjectsFilter( ISimpleObjectFilter filter )
    {
        m_treePanel.setNodeFilter( filter );
        if ( m_bHasBeenShown )
            m_treePanel.refreshTrees( );
    }

    public void setInventoryTypes( String[] aVisibleTypes )
    {
        setInventoryTypesFilter( ObjectSelectorFilterFactory.createTypeFilter( aVisibleTypes ) );
    }

    /**
     * Decides which public types the tree panel loads, which is separate from which nodes are
     * shown.
     */
    public void setInventoryTypesFilter( IPublicTypeFilter filter )
    {
        m_treePanel.setInventoryTypesFilter( filter );
        if ( m_bHasBeenShown )
            m_treePanel.refreshTrees( );
    }

    public void setAdditionalHierarchyModel( ISimpleObjectHierarchyModel model )
    {
        m_treePanel.setAdditionalHierarchyModel( model );
        if ( m_bHasBeenShown )
            m_treePanel.refreshTrees( );
    }

    /**
     * Only stores the object; the trees and text field change on the next moveDataToView.
     */
    public void setSelectedObject( SimpleObject selectedObject )
    {
        m_selectedObject = selectedObject;
    }

    /**
     * Reads the live tree selection, not m_selectedObject, and looks only at the first element.
     * Returns null when nothing is selected or that element is not a SimpleObject.
     */
    public SimpleObject getSelectedObject( )
    {
        Object[] aSelectedObjects = m_treePanel.getSelectedObjects( );
        if ( ( aSelectedObjects.length > 0 ) && ( aSelectedObjects[0] instanceof SimpleObject ) )
            return (SimpleObject) aSelectedObjects[0];

        return null;
    }

    public void setTreeModelComparator( Comparator cmp )
    {
        m_treePanel.setTreeModelComparator( cmp );
        if ( m_bHasBeenShown )
            m_treePanel.refreshTrees( );
    }

    public void setSelectionOptional( boolean bOptional )
    {
        m_bOptional = bOptional;
    }

    public boolean isSelectionOptional( )
    {
        return m_bOptional;
    }

    public void setUpdateDataChanged( boolean bUpdateDataChanged )
    {
        m_bUpdateDataChanged = bUpdateDataChanged;
    }

    public boolean isUpdatingDataChanged( )
    {
        return m_bUpdateDataChanged;
    }

    /**
     * Passes the state on so the trees follow the tab.
     */
    public void setEditable( boolean bEditable )
    {
        super.setEditable( bEditable );
        m_treePanel.setEditable( bEditable );
    }

    public void setDefaultAction( Action actDefault )
    {
        super.setDefaultAction( actDefault );
        m_treePanel.setDefaultAction( actDefault );
    }

    /**
     * Only the first selected object is checked. With nothing selected, the result is true only
     * when the selection is optional; otherwise it falls through as invalid. A non-SimpleObject or
     * a filtered-out object is also invalid.
     */
    public boolean validateData( )
    {
        Object[] aSelectedObjects = m_treePanel.getSelectedObjects( );

        boolean bValidObject = false;
        if ( aSelectedObjects.length == 0 )
        {
            if ( m_bOptional )
                return true;
        }
        else if ( aSelectedObjects[0] instanceof SimpleObject )
        {
            SimpleObject simpleObj = ( SimpleObject )aSelectedObjects[0];
            // For example, in TABLE mode a selected Library fails the filter because its public
            // type is not "Table".
            if ( m_selectableObjectsFilter.accept( simpleObj ) )
                bValidObject = true;
        }

        if ( ! bValidObject )
        {
            String errorMessage;
            if ( m_invalidObjectSelectedErrorMessage != null )
                errorMessage = m_invalidObjectSelectedErrorMessage;
            else
            {
                // For example, TABLE gives "ObjectSelectorPanel.Error.TableSelectionRequired.txt".
                String sMessageKey = "ObjectSelectorPanel.Error." + m_sSelectionType + "SelectionRequired.txt";
                errorMessage = bundle.getString( sMessageKey );
            }

            // The user sees the message before false is returned, so callers need not show their
            // own.
            MessageUtil.displayMessage( errorMessage, JOptionPane.ERROR_MESSAGE );
            return false;
        }

        return true;
    }

    public void populateStore( )
        throws MdException, RemoteException
    {
        // Loads nothing; it only sets the populated flag once.
        if ( isStorePopulated( ) )
            return;

        setStorePopulated( true );
    }

    public void moveDataToView( )
        throws MdException, RemoteException
    {
        // Refreshes first so the preset object is selected in the freshly loaded trees.
        m_treePanel.refreshTrees( );

        if ( m_selectedObject != null )
        {
            // Stops the tree listener from clearing the text or marking data changed while the
            // selection is set from code.
            setListeningForChanges( false );
            try
            {
                selectObjectInTrees( m_selectedObject );
                m_txtSelection.setText( m_selectedObject.getName( ) );
            }
            finally
            {
                // Runs even if selection throws, so the listener is never left switched off.
                setListeningForChanges( true );
            }
        }
    }

    public void moveDataToStore( )
        throws MdException, RemoteException
    {
        // Stores the first tree selection, or null when nothing is selected, then clears the
        // changed flag because the data is now saved.
        Object[] aSelectedObjects = m_treePanel.getSelectedObjects( );
        if ( aSelectedObjects.length == 0 )
            m_selectedObject = null;
        else
            m_selectedObject = (SimpleObject) aSelectedObjects[0];

        setDataChanged( false );
    }

    public boolean doDataExchange( boolean bSaveToModel )
        throws MdException, RemoteException
    {
        // Loading happens only on the first call, which shows m_selectedObject in the trees;
        // saving always stores the current selection. Both paths return true.
        if ( ! bSaveToModel )
        {
            if ( ! m_bDoDataExchanged )
            {
                m_bDoDataExchanged = true;
                moveDataToView( );
                populateStore( );
            }
        }
        else
            moveDataToStore( );

        return true;
    }

    public void updateWorkspaceUIComponents( boolean bActive )
    {
    }

    /**
     * Saves the selection when the user moves on; errors are shown to the user and not thrown.
     */
    public void onNext( )
    {
        try
        {
            moveDataToStore( );
        }
        catch ( MdException e )
        {
            MessageUtil.displayMetadataExceptionMessage( e, "Accessing" );
        }
        catch ( RemoteException re )
        {
            Workspace.handleRemoteException( re );
        }
    }

    public void saveSettingsAndCleanUp( )
    {
        // Releases the tree panel; the panel should not be used after this.
        m_treePanel.dispose( );
    }

    private void
    selectObjectInTrees( SimpleObject selectedObject )
    {
        SimpleObject[] aSelectedObjects;
        // A null object becomes an empty array, which clears the tree selection.
        if ( selectedObject != null )
            aSelectedObjects = new SimpleObject[] { selectedObject };
        else
            aSelectedObjects = new SimpleObject[ 0 ];

        m_treePanel.setSelectedObjects( aSelectedObjects );
    }

    protected class
    cClearAction extends WsAbstractAction
    {
        public cClearAction( )
        {
            super( bundle, "ObjectSelectorPanel.Action.Clear", KeyEvent.VK_UNDEFINED );
        }

        public void
        actionPerformed( ActionEvent e )
        {
            // Clearing the tree selection fires the listener if it is listening, which empties the
            // text again and may mark data changed.
            m_selectedObject = null;
            m_txtSelection.setText( "" );

            selectObjectInTrees( null );
        }
    }

    class cTreeSelectionListener implements WsSelectionChangedListener
    {
        public void
        selectionChanged( WsSelectionChangedEvent ev )
        {
            // Off only while moveDataToView sets the selection from code.
            if ( !isListeningForChanges( ) )
                return;

            if ( m_bUpdateDataChanged )
                setDataChanged( true );

            // The text is cleared first, so a rejected or multiple selection leaves the field
            // empty while m_selectedObject keeps its earlier value.
            m_txtSelection.setText( "" );

            IBaseTree sourceTree = (IBaseTree) ev.getSource( );
            // Uses the tree that fired the event, not the panel-wide getSelectedObjects.
            Object[] aObjects = sourceTree.getSelectedObjects( );
            // Acts only when exactly one SimpleObject is selected and it passes the selectable
            // filter.
            if ( ( aObjects.length == 1 ) && ( aObjects[0] instanceof SimpleObject ) )
            {
                SimpleObject selectedObject = (SimpleObject) aObjects[0];
                if ( m_selectableObjectsFilter.accept( selectedObject ) )
                {
                    m_txtSelection.setText( selectedObject.getName( ) );
                    m_selectedObject = selectedObject;
                }
            }
        }
    }
}
