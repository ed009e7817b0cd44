package com.ralnoro.workspace.models.tree;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractIconFactory;

import java.rmi.RemoteException;

import javax.swing.Icon;

/**
 * A ITreeNode object that is used to represent "Categories" in the model.  Categories are
 * aspects of metadata objects that can be viewed in a tree structure.  This is a simple
 * class that just holds a category object.
 *
 */
public class CategoryTreeNode extends AbstractTreeNode implements ITreeNode
{
    private Object  m_categoryObject;
    private Icon    m_icon;

    public CategoryTreeNode(Object userObject)
    {
        super(userObject, true);
        setEditable(false);
    }

    public void setCategoryObject( Object categoryObject )
    {
        m_categoryObject = categoryObject;
    }

    public Object getCategoryObject()
    {
        return m_categoryObject;
    }

    @Override
    public Icon   getIcon()
    {
        // The icon is looked up once from the public type and cached; other category objects get
        // only an icon set through setIcon.
        if( m_icon == null && (m_categoryObject instanceof TypeDescriptorInterface) )
        {
            try
            {
                String sPublicType = ((TypeDescriptorInterface)m_categoryObject).getTypeName();
                m_icon = WsAbstractIconFactory.getInstance().getIconForPublicType( sPublicType );
            }
            catch( RemoteException ex )
            {
                Workspace.handleRemoteException( ex );
            }
            catch( ServiceException ex )
            {
                MessageUtil.displayServiceExceptionMessage( ex );
            }
        }

        return  m_icon;
    }

    public void   setIcon( Icon icon )
    {
        m_icon = icon;
    }

    @Override
    public boolean          isFolder()
    {
        return  true;
    }
}
