/*
 * Removes a metadata object from an object store, together with the associated objects that an XML
 * template describes. The template's root element lists association names. Each name becomes a
 * getter that is called by reflection on the current object, and nested elements say which
 * associated objects to descend into. removeObjects and doRemove recurse together, adding each
 * object after its descendants. The collected list then goes to the store in one
 * removeObjectsFromStore call.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>PluginUtil</code> - Common Utility methods for 
 * plugin-tab implementations
 * 
 */
public class PluginUtil
{
	/**
	 * Fetches associations with bGotoServer false.
	 */
	public static void doRemoveFromChildStore(MdObjectStore oStore,
																						String strRemoveXML,
																						CMetadata oObjectToRemove)
		throws MdException, RemoteException
	{
		doRemoveFromChildStore(oStore, strRemoveXML, oObjectToRemove, false);
	}

	public static void doRemoveFromChildStore(MdObjectStore oStore,
																						String strRemoveXML,
																						CMetadata oObjectToRemove,
																						boolean bGotoServer)
		throws MdException, RemoteException
	{
		ArrayList oObjectsToRemove = new ArrayList();
		Document  oDoc = Workspace.getMdFactory().getOMIUtil().parseXML(strRemoveXML);
		Node      oFirstNode = oDoc.getFirstChild();
		
		removeObjects(oObjectToRemove, oFirstNode.getAttributes(), oFirstNode.getChildNodes(), oObjectsToRemove, bGotoServer);
		
		oStore.removeObjectsFromStore(oObjectsToRemove);
		
	}
	
	/**
	 * Each object is added after everything collected beneath it, so descendants come before their
	 * owner in the list.
	 */
	private static void removeObjects( CMetadata oMetaObject, NamedNodeMap oSimpleNodeMap, NodeList oRemoveNodeList, ArrayList oOutRemoveObjects, boolean bGotoServer )
		throws RemoteException
	{
		doRemove( oMetaObject, oRemoveNodeList,                                 oOutRemoveObjects, bGotoServer );
		oOutRemoveObjects.add( oMetaObject );
	}
	
	/**
	 * Getter names are get plus the element name, with s added unless the name already ends in s:
	 * element Columns calls getColumns(boolean), and element Index calls getIndexs(boolean).
	 */
	private static void doRemove( CMetadata oThisObject, NodeList oThisNodeList, ArrayList oOutRemoveObjects, boolean bGotoServer )
		throws RemoteException
	{

		int numChildLists =  oThisNodeList.getLength();
		for(int k = 0; k < numChildLists; k++)
		{
			NodeList oMyChildNodeList = oThisNodeList.item(k).getChildNodes();
			int length = oMyChildNodeList.getLength();		

			String nameAss = oThisNodeList.item(k).getNodeName();
			// create the association list method name
			StringBuffer strTemp = new StringBuffer("get");
			strTemp.append(nameAss);
			if(!nameAss.endsWith("s"))
				strTemp.append("s");		
				
			AssociationList oAss = null;
	
			try{
				Class [] oClassArray = {Boolean.TYPE};

				Method oMethod = oThisObject.getClass().getMethod(strTemp.substring(0, strTemp.length()), oClassArray);
				Object[] oArglist = {new Boolean(bGotoServer)};
				oAss = (AssociationList) oMethod.invoke(oThisObject, oArglist);
				
			}catch(Exception exc)
			{
				// A reflection failure is logged and skips only the current association; the
				// remaining associations of this object are still walked.
				Workspace.getDefaultLogger().error("", exc);
				continue;
			}
	
			// When the element has child nodes and the association is non-empty, each associated
			// object is recursed into once per child node. Otherwise every associated object is
			// added as it is, with nothing below it visited.
			boolean bSimple = (length > 0 && oAss.size() > 0);
			if(bSimple)
			{
					
				for( int p = 0; p < oAss.size(); p++)
				{	
					for(int i = 0; i < length; i++)
					{		
		
						// get that instance
						NamedNodeMap oChildNodeMap = oMyChildNodeList.item(i).getAttributes();
						CMetadata oComplexObject = oAss.elementAt(p);
																
						// A PhysicalTable reached through an association is neither descended into
						// nor added; the break also skips the remaining child nodes for that
						// object.
						if( oComplexObject.getCMetadataType().equals("PhysicalTable"))
								break;
	
						removeObjects(oComplexObject, oChildNodeMap, oMyChildNodeList.item(i).getChildNodes(), oOutRemoveObjects, bGotoServer);
						
					}
				}
			}
			else 
			{
				for(int i = 0; i < oAss.size(); i++)
					oOutRemoveObjects.add(oAss.elementAt(i));
			
			}
			
			
		}
	}
	
}
