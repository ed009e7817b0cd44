/*
 * Decorates the icons of workspace objects by running a chain of decorator elements. The
 * change-management and plugin decorators run for every object. After them, any elements
 * registered for the object's public type run in the order they were registered. Registrations are
 * kept in a map from public type to a list, so one element can serve several types and one type
 * can have several elements. Each element gets the server when it is built or registered.
 */
package com.ralnoro.workspace.models.impl;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.ISimpleObjectDecorator;
import com.ralnoro.workspace.models.ISimpleObjectDecoratorElement;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.decorators.ChangeManagementDecorator;
import com.ralnoro.workspace.models.decorators.ColumnTypeDecorator;
import com.ralnoro.workspace.models.decorators.CubeDecorator;
import com.ralnoro.workspace.models.decorators.CubeDeploymentDecorator;
import com.ralnoro.workspace.models.decorators.DeploymentDecorator;
import com.ralnoro.workspace.models.decorators.ParameterizedDecorator;
import com.ralnoro.workspace.models.decorators.PluginDecorator;
import com.ralnoro.workspace.models.decorators.SharedDimensionDecorator;
import com.ralnoro.workspace.models.decorators.WebStreamDecorator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleObjectDecorator implements ISimpleObjectDecorator
{
	/**
	 * Maps an exact public type string to a List of elements, and each list is created the first
	 * time its type is registered. "Job.CubeBuild" is a separate key from "Job", so cube build
	 * jobs do not pick up the plain "Job" elements.
	 */
	private Map m_elements = new HashMap();
	
	private ServerInterface m_server;
	
	//Default change management decorator
	private ISimpleObjectDecoratorElement m_CMDecorator;

	//Plugin Decorator - allows additional decorations to be registered and plugged in from
	//plugins
	private ISimpleObjectDecoratorElement m_pluginDecorator;
	
	/**
	 * Registers the default elements. For example, "Job" gets DeploymentDecorator and then
	 * ParameterizedDecorator, so on a job icon they run in that order.
	 */
	public SimpleObjectDecorator(ServerInterface server)
	{
		super();
		m_server = server;
		
		m_CMDecorator = new ChangeManagementDecorator();
		m_CMDecorator.setServer(server);

    m_pluginDecorator = new PluginDecorator();
    m_pluginDecorator.setServer(server);
		
		//Add default Decorators here
		addElement(new ColumnTypeDecorator(), "Column");
		addElement(new DeploymentDecorator(), "Job");
    addElement(new ParameterizedDecorator(), new String[] {"Job", "Table", "ExternalFile"});
    addElement(new WebStreamDecorator(), "Table");

    addElement(new CubeDecorator(), "Cube");
    //Add cube decorator to cube build jobs
    addElement(new CubeDeploymentDecorator(), "Job.CubeBuild");

    //Shared dimension decorator
    addElement(new SharedDimensionDecorator(), "SharedDimension");
	}
	
	public void addElement(ISimpleObjectDecoratorElement element, String sPublicType)
	{
		addElement(element, new String[]{sPublicType});
	}
	
	public void addElement(ISimpleObjectDecoratorElement element, String[] aPublicTypes)
	{
		// The server is set once per call, even when the element covers several types. Registering
		// the same element again for a type adds it to that list a second time, so it runs twice.
		element.setServer(m_server);
		
		for (int i = 0; i < aPublicTypes.length; i++)
		{
			String sPublicType = aPublicTypes[i];
			List lElements = (List) m_elements .get(sPublicType);
			
			if (lElements == null)
			{
				lElements = new ArrayList();
				m_elements .put(sPublicType, lElements);
			}
			
			lElements.add(element);
		}
	}
	
	@Override
	public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
		throws ServiceException, RemoteException
	{
		// Each step's result is ORed into this flag, so the method returns true if clearing or any
		// element changed the icon. Because |= does not short-circuit, every element still runs
		// after one returns true. An exception from any element propagates and skips the elements
		// after it.
		boolean bIconModified = false;
		
		//Clear out all decorations
		bIconModified |= icon.clearDecorations();
		
		//Always try to decorate with change management info
		bIconModified |= m_CMDecorator.decorateIcon(icon, simpleObject);

		//And always try to add plugins
		bIconModified |= m_pluginDecorator.decorateIcon(icon, simpleObject);
		
		//Loop through all decorators registered for the public type and try them
		List lElements = (List) m_elements .get(simpleObject.getPublicType());
		
		// A type with no registered elements gets only the change-management and plugin
		// decorations.
		if (lElements != null)
		{
			for (int i = 0; i < lElements.size() ; i++)
			{
				ISimpleObjectDecoratorElement element = 
					(ISimpleObjectDecoratorElement) lElements.get(i);
				bIconModified |= element.decorateIcon(icon, simpleObject);
			}
		}
		
		return bIconModified;
	}
}
