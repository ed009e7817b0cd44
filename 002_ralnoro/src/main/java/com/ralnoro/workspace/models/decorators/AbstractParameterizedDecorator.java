package com.ralnoro.workspace.models.decorators;

import com.ralnoro.services.ServiceException;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;

/**
 * Marks all components which have parameterized prompts. Inheriting classes needs to
 * implement the isObjectParameterized method.
 */
public abstract class AbstractParameterizedDecorator extends AbstractDecoratorElement
{
    /**
     * Shared by all subclasses; the icon is looked up each time an object is decorated.
     */
    private static final WAdminResource bundle =
        WAdminResource.getBundle(AbstractParameterizedDecorator.class);

    /**
     * This method should test if a SimpleObject is parameterized.
     *
     * @return <code>true</code> if the SimpleObject is parameterized.
     * @throws ServiceException
     * @throws RemoteException
     */
    protected abstract boolean isObjectParameterized(SimpleObject simpleObject)
            throws ServiceException, RemoteException;

    /**
     * @see com.ralnoro.workspace.models.ISimpleObjectDecoratorElement#decorateIcon(com.ralnoro.workspace.models.DecoratableIcon, com.ralnoro.workspace.models.SimpleObject)
     */
    public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
            throws ServiceException, RemoteException
    {
        // Subclasses decide how the object is tested; this class only places the marker in the top
        // left corner.
        if( isObjectParameterized(simpleObject) )
        {
            // Overwrites any top left decoration set earlier, for example by another decorator in
            // the chain.
            icon.setNWDecoration(bundle.getIcon("Decorator.Parameterized.image"));
            return true;
        }
        // When the test fails the icon is left untouched, so an earlier top left decoration stays
        // in place.
        return false;
    }
}
