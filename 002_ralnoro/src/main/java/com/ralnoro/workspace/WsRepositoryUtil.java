/*
 * Queries the metadata server for facts about a repository: its type, the repositories it depends
 * on or that depend on it, whether it holds a change management group or a given software
 * component, and which identity owns it. Each operation has an MdFactory overload, which takes the
 * connection, XML parser and output utility from the factory, beside one that uses a given IOMI
 * connection or the workspace's shared factory. Requests are XML strings built around the
 * repository id, and replies are parsed into DOM documents that are walked by child position.
 */
package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdFactory;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>WsRepositoryUtil</code> class provides utility methods for
 * Repository objects.
 */

public class WsRepositoryUtil {

	/**
	 * Relationship codes as distinct bits, so they can be ORed together; DEPENDENCY_USES |
	 * DEPENDENCY_USEDBY gives 3, which matches no switch case, so the default branch requests both
	 * directions.
	 */
	public static final int	DEPENDENCY_USES	  = 1;
	public static final int	DEPENDENCY_USEDBY	= 2;
	public static final int	DEPENDENCY_REPLACE	= 4;

	/**
	 * Retrieves the repository type for a provided repository.
	 * 
	 * @param omiConnection
	 * @param strReposId
	 *            the repository whose type is to be retrieved.
	 * @return
	 */
	public static String getRepositoryType(IOMI omiConnection, String strReposId) {
		// A null connection falls back to the workspace's shared CMR handle.
		if (omiConnection == null) {
			omiConnection = Workspace.getWorkspace().getCMRHandle();
		}
		StringHolder outXML = new StringHolder();
		// The repository id is placed straight into the search expression, so only the
		// RepositoryBase whose ID equals it is selected.
		String options = "<XMLSELECT search=\"@ID='" + strReposId + "'\"/>";
		int flags = 392;
		String repositoryType = "UNKNOWN";

		try {
			omiConnection.GetMetadataObjects("A0000001.A0000001", "RepositoryBase", outXML, "REPOS", flags,
					options);
			// outXML.value is read without a null check; if the call left it unset, the exception
			// is caught below and the type stays UNKNOWN.
			String outXMLString = outXML.value.toString();
			Document mainDoc = Workspace.getMdFactory().getOMIUtil().parseXML(outXMLString);

			if (mainDoc != null) {
				// The reply's first node wraps the matched objects, and the first child that
				// carries a RepositoryType attribute supplies the result.
				Node firstNode = mainDoc.getFirstChild();
				NodeList nodeList = firstNode.getChildNodes();

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node currentNode = nodeList.item(i);
					NamedNodeMap nodeMap = currentNode.getAttributes();
					if (nodeMap.getNamedItem("RepositoryType") != null) {
						repositoryType = nodeMap.getNamedItem("RepositoryType").getNodeValue();
						return repositoryType;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a parse or connection error, is logged and leaves the
			// result as UNKNOWN, so callers cannot tell an error from an unmatched id.
			Workspace.getDefaultLogger().error("Result of getRepositoryType:" + e.getMessage());
		}
		return repositoryType;
	}

	/**
	 * Retrieves the repository type for a provided repository.
	 * 
	 * @param m_Factory
	 * @param strReposId
	 *            the repository whose type is to be retrieved.
	 * @return
	 */
	public static String getRepositoryType(MdFactory m_Factory, String strReposId) {
		// Same lookup as the IOMI overload, but with the connection and parser taken from the
		// factory; if the connection cannot be obtained, UNKNOWN is returned without a query.
		IOMI omiConnection = null;
		String repositoryType = "UNKNOWN";
		try {
			omiConnection = m_Factory.getConnection().getCMRHandle();
		} catch (RemoteException re) {

			return repositoryType;
		}

		StringHolder outXML = new StringHolder();
		String options = "<XMLSELECT search=\"@ID='" + strReposId + "'\"/>";
		int flags = 392;

		try {
			omiConnection.GetMetadataObjects("A0000001.A0000001", "RepositoryBase", outXML, "REPOS",
					flags, options);
			String outXMLString = outXML.value.toString();
			Document mainDoc = m_Factory.getOMIUtil().parseXML(outXMLString);

			if (mainDoc != null) {
				Node firstNode = mainDoc.getFirstChild();
				NodeList nodeList = firstNode.getChildNodes();

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node currentNode = nodeList.item(i);
					NamedNodeMap nodeMap = currentNode.getAttributes();
					if (nodeMap.getNamedItem("RepositoryType") != null) {
						repositoryType = nodeMap.getNamedItem("RepositoryType").getNodeValue();
						return repositoryType;
					}
				}
			}
		} catch (Exception e) {
			try {
				// Errors go to the factory's output utility; if that call also fails remotely, the
				// error is dropped and UNKNOWN is still returned.
				m_Factory.getUtil().printOutputln("Result of getRepositoryType:" + e.getMessage());
			} catch (RemoteException re) {

			}

		}
		return repositoryType;
	}

	/**
	 * Retrieves the repositories of which a provided repository is dependent
	 * upon.
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Vector getRepositoryDependencies(IOMI omiConnection, String strReposid) throws Exception {
		// Defaults to both directions: 1 | 2 = 3 reaches the default branch of the three-argument
		// method.
		return getRepositoryDependencies(omiConnection, strReposid, DEPENDENCY_USES | DEPENDENCY_USEDBY);
	}

	/**
	 * Retrieves the repositories of which a provided repository is dependent
	 * upon.
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Vector getRepositoryDependencies(MdFactory m_Factory, String strReposid) throws Exception {
		return getRepositoryDependencies(m_Factory, strReposid, DEPENDENCY_USES | DEPENDENCY_USEDBY);
	}

	/**
	 * Retrieves the repositories of which a provided repository is dependent
	 * upon.
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Vector getRepositoryDependencies(String strReposid) throws Exception {
		// Uses the workspace's shared factory connection.
		IOMI omiConnection = Workspace.getMdFactory().getConnection().getCMRHandle();
		return getRepositoryDependencies(omiConnection, strReposid);
	}

	/**
	 * Retrieve the repository dependencies.
	 * 
	 * @param omiConnection
	 * @param strReposid
	 * @param dependencyType
	 * @return
	 * @throws Exception
	 */

	public static Vector getRepositoryDependencies(IOMI omiConnection, String strReposid, int dependencyType)
			throws Exception {
		// Returns null for a null id and otherwise a vector, possibly empty, whose elements are
		// ReposDependencyObjects that pair a related repository with its relationship code.
		Vector dependencyList = null;

		if (strReposid != null) {
			dependencyList = new Vector(0);

			StringBuffer inXMLBuffer = new StringBuffer(
					"<RepositoryBase Id=\"" + strReposid + "\">");
			
			// Only the exact values 1 and 2 request a single direction; any other value, such as 3
			// or DEPENDENCY_REPLACE (4), asks for both. For type 1 the request holds only an empty
			// DependencyUses element inside the RepositoryBase element.
			switch (dependencyType) {
			case DEPENDENCY_USES:
				inXMLBuffer.append("<DependencyUses/>");
				break;

			case DEPENDENCY_USEDBY:
				inXMLBuffer.append("<DependencyUsedBy/>");
				break;

			default:
				inXMLBuffer.append("<DependencyUses/>");
				inXMLBuffer.append("<DependencyUsedBy/>");
				break;
			}

			inXMLBuffer.append("</RepositoryBase>");
			try {
				StringHolder outXML = new StringHolder();
				String inXML = inXMLBuffer.toString();
				omiConnection.GetMetadata(inXML, outXML, "REPOS", 8, "");
				String outXMLString = outXML.value;
				// The reply is parsed with the shared workspace factory's parser, even though the
				// query went through the given connection.
				Document mainDoc = Workspace.getMdFactory().getOMIUtil().parseXML(outXMLString);

				if (mainDoc != null) {
					// The reply is walked in two levels: the children of the returned
					// RepositoryBase are the DependencyUses and DependencyUsedBy elements, and
					// each of their children describes one related repository.
					Node firstNode = mainDoc.getFirstChild();
					NodeList nodeList = firstNode.getChildNodes();

					for (int i = 0; i < nodeList.getLength(); i++) {
						Node currentNode = nodeList.item(i);
						NodeList childList = currentNode.getChildNodes();

						for (int j = 0; j < childList.getLength(); j++) {
							Node childNode = childList.item(j);
							NamedNodeMap childNodeMap = childNode.getAttributes();
							ReposDependencyObject dependencyObj = new ReposDependencyObject();
							Repository dependentRepos = new Repository(omiConnection);
							
							// Name, Desc, Id, Access, Engine, Path and Options must each be
							// present on the child element; if one is missing, the call ends with
							// an exception.
							dependentRepos.setName(childNodeMap.getNamedItem("Name").getNodeValue());
							dependentRepos.setDesc(childNodeMap.getNamedItem("Desc").getNodeValue());
							dependentRepos.setFQID(childNodeMap.getNamedItem("Id").getNodeValue());

							// Access "0" marks the repository as not accessible, and every other
							// value marks it accessible.
							String strAccess = childNodeMap.getNamedItem("Access").getNodeValue();
							if (strAccess.equals("0"))
								dependentRepos.setAccess(false);
							else
								dependentRepos.setAccess(true);

							dependentRepos.setEngine(childNodeMap.getNamedItem("Engine").getNodeValue());
							dependentRepos.setPath(childNodeMap.getNamedItem("Path").getNodeValue());
							dependentRepos.setOptions(childNodeMap.getNamedItem("Options").getNodeValue());
							dependencyObj.setRepository(dependentRepos);

							// The relationship is DEPENDENCY_USES under DependencyUses and DEPENDENCY_USEDBY
							// otherwise.
							if (currentNode.getNodeName().equalsIgnoreCase("DependencyUses"))
								dependencyObj.setRelationship(DEPENDENCY_USES);
							else
								dependencyObj.setRelationship(DEPENDENCY_USEDBY);

							dependencyList.add(dependencyObj);
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are rethrown unchanged to the caller.
				throw e;
			}
		}

		return dependencyList;
	}

	/**
	 * Retrieve the repository dependencies.
	 * 
	 * @param m_Factory
	 * @param strReposid
	 * @param dependencyType
	 * @return
	 * @throws Exception
	 */

	public static Vector getRepositoryDependencies(MdFactory m_Factory, String strReposid, int dependencyType)
			throws Exception {
		// Same request and parsing as the IOMI overload, but the connection is fetched inside the
		// try, so a failure to obtain it propagates to the caller, and the factory's own parser
		// reads the reply.
		Vector dependencyList = null;

		if (strReposid != null) {
			dependencyList = new Vector(0);

			StringBuffer inXMLBuffer = new StringBuffer(
					"<RepositoryBase Id=\"" + strReposid + "\">");
			
			switch (dependencyType) {
			case DEPENDENCY_USES:
				inXMLBuffer.append("<DependencyUses/>");
				break;

			case DEPENDENCY_USEDBY:
				inXMLBuffer.append("<DependencyUsedBy/>");
				break;

			default:
				inXMLBuffer.append("<DependencyUses/>");
				inXMLBuffer.append("<DependencyUsedBy/>");
				break;
			}

			inXMLBuffer.append("</RepositoryBase>");
			try {
				IOMI omiConnection = m_Factory.getConnection().getCMRHandle();
				StringHolder outXML = new StringHolder();
				String inXML = inXMLBuffer.toString();
				omiConnection.GetMetadata(inXML, outXML, "REPOS", 8, "");
				String outXMLString = outXML.value;
				Document mainDoc = m_Factory.getOMIUtil().parseXML(outXMLString);

				if (mainDoc != null) {
					Node firstNode = mainDoc.getFirstChild();
					NodeList nodeList = firstNode.getChildNodes();

					for (int i = 0; i < nodeList.getLength(); i++) {
						Node currentNode = nodeList.item(i);
						NodeList childList = currentNode.getChildNodes();

						for (int j = 0; j < childList.getLength(); j++) {
							Node childNode = childList.item(j);
							NamedNodeMap childNodeMap = childNode.getAttributes();
							ReposDependencyObject dependencyObj = new ReposDependencyObject();
							Repository dependentRepos = new Repository(omiConnection);
							
							dependentRepos.setName(childNodeMap.getNamedItem("Name").getNodeValue());
							dependentRepos.setDesc(childNodeMap.getNamedItem("Desc").getNodeValue());
							dependentRepos.setFQID(childNodeMap.getNamedItem("Id").getNodeValue());

							String strAccess = childNodeMap.getNamedItem("Access").getNodeValue();
							if (strAccess.equals("0"))
								dependentRepos.setAccess(false);
							else
								dependentRepos.setAccess(true);

							dependentRepos.setEngine(childNodeMap.getNamedItem("Engine").getNodeValue());
							dependentRepos.setPath(childNodeMap.getNamedItem("Path").getNodeValue());
							dependentRepos.setOptions(childNodeMap.getNamedItem("Options").getNodeValue());
							dependencyObj.setRepository(dependentRepos);

							if (currentNode.getNodeName().equalsIgnoreCase("DependencyUses"))
								dependencyObj.setRelationship(DEPENDENCY_USES);
							else
								dependencyObj.setRelationship(DEPENDENCY_USEDBY);

							dependencyList.add(dependencyObj);
						}
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}

		return dependencyList;
	}

	/**
	 * A test to determine if there is a change management group.
	 * 
	 * @param strReposId
	 * @return
	 */
	public static boolean isChangeManagedRepository(String strReposId) {
		// Counts Group objects named ChangeManagement in the repository; any count above zero
		// means true.
		String options = "<XMLSELECT search=\"@Name='ChangeManagement'\"/>";
		int objCount;

		try {
			objCount = Workspace.getMdFactory().getOMIUtil().doesObjectExist(strReposId, "Group", options);

			if (objCount > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any error is logged and answered with false, the same answer as for a repository
			// without the group.
			Workspace.getDefaultLogger().error("Result of isChangeManagedRepository:" + e.getMessage());
			return false;
		}

	}

	/**
	 * A test to determine if there is a change management group.
	 * 
	 * @param m_Factory
	 * @param strReposId
	 * @return
	 */
	public static boolean isChangeManagedRepository(MdFactory m_Factory, String strReposId) {
		String options = "<XMLSELECT search=\"@Name='ChangeManagement'\"/>";
		int objCount;

		try {
			objCount = m_Factory.getOMIUtil().doesObjectExist(strReposId, "Group", options);

			if (objCount > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			try {
				// Reported through the factory's output utility; a remote failure there is ignored
				// and false is still returned.
				m_Factory.getUtil().printOutputln("Result of isChangeManagedRepository:" + e.getMessage());
			} catch (RemoteException re) {

			}
			return false;
		}

	}

	/**
	 * A test to determine if there is an instance of BIP tree.
	 * 
	 * @param strReposId
	 * @return
	 * @throws Exception
	 */
	public static boolean BIPTreeExists(String strReposId) throws Exception {
		String type = "SoftwareComponent";
		String options = "<XMLSELECT search=\"@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06'\"/>";
		// Counts SoftwareComponent objects with the fixed class identifier; unlike
		// isChangeManagedRepository, errors from the lookup propagate to the caller.
		int objCount = Workspace.getMdFactory().getOMIUtil().doesObjectExist(strReposId, type, options);

		if (objCount > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A test to determine if there is an instance of BIP tree.
	 * 
	 * @param m_Factory
	 * @param strReposId
	 * @return
	 * @throws Exception
	 */
	public static boolean BIPTreeExists(MdFactory m_Factory, String strReposId) throws Exception {
		String type = "SoftwareComponent";
		String options = "<XMLSELECT search=\"@ClassIdentifier='E5F27790-2149-11D6-8828-AA0004006D06'\"/>";
		int objCount = m_Factory.getOMIUtil().doesObjectExist(strReposId, type, options);

		if (objCount > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Retrieves the owner of a provided repository.
	 * 
	 * @param omiConnection
	 * @param strReposId
	 *            the repository id
	 * @return the repository owner
	 */
	public static Identity getRepositoryOwner(IOMI omiConnection, String strReposId) {
		List extensions = null;
		if (omiConnection == null) {
			omiConnection = Workspace.getWorkspace().getCMRHandle();
		}
		// Looks for Extension objects named ProjectRepository whose Value equals the repository
		// id; the owning object of the first match is returned as the Identity.
		String options = "<XMLSELECT search=\"@Name='ProjectRepository' AND @Value='" + strReposId + "'\"/>";

		int flags = 392;

		try {
			// With a null id this returns null, so the size check below throws and the catch
			// returns null.
			Vector dependencies = getRepositoryDependencies(omiConnection, strReposId);

			// A repository without dependencies is searched together with the first FOUNDATION
			// repository other than itself, whose matches are appended; the loop stops after that
			// one repository.
			if (dependencies.size() <= 0) {
				extensions = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(Workspace.getMdFactory().getStore(), strReposId, "Extension", flags,
						options, false);

				Repository[] repositories = Repository.getRepositories(omiConnection);
				for (int i = 0; i < repositories.length; i++) {
					Repository repository = repositories[i];
					if (repository.getType().equalsIgnoreCase("FOUNDATION") && !repository.getFQID().equalsIgnoreCase(strReposId)) {
						List subList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(Workspace.getMdFactory().getStore(), repository.getFQID(), "Extension", flags, options, false);

						// When the first lookup gave null, the foundation results take its place
						// instead of being appended.
						if (extensions != null) {
							extensions.addAll(subList);
							break;
						} else {
							extensions = subList;
							break;
						}
					}
				}
			} else {
				// Repositories with dependencies are searched alone, with bit 0x2000 added to the
				// flags, so 392 becomes 8584.
				flags |= 0x2000;
				extensions = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(Workspace.getMdFactory().getStore(), strReposId, "Extension", flags, options, false);
			}

			// No matching extension means no owner, and null is returned.
			if (extensions.size() <= 0) {
				return null;
			}

			// The cast expects the first extension's owner to be an Identity; any other owner type
			// raises an exception that the catch turns into null.
			return (Identity) ((Extension) extensions.get(0)).getOwningObject();

		} catch (Exception e) {
			// Every failure, including a failed dependency lookup, is logged and gives null.
			Workspace.getDefaultLogger().error("Result of getRepositoryOwner:" + e);
			return null;
		}
	}

	/**
	 * Retrieves the owner of a provided repository.
	 * 
	 * @param m_Factory
	 * @param strReposId
	 *            the repository id
	 * @return the repository owner
	 */
	public static Identity getRepositoryOwner(MdFactory m_Factory, String strReposId) {
		// Same search as the IOMI overload, using the factory's connection, store and repository
		// list; failures are written to the factory's output utility and give null whether or not
		// that write succeeds.
		List extensions = null;

		String options = "<XMLSELECT search=\"@Name='ProjectRepository' AND @Value='" + strReposId + "'\"/>";
		int flags = 392;

		try {
			Vector dependencies = getRepositoryDependencies(m_Factory, strReposId);
			if (dependencies.size() <= 0) {
				extensions = m_Factory.getOMIUtil().getMetadataObjectsSubset(m_Factory.getStore(), strReposId,
						"Extension", flags, options, false);

				Repository[] repositories = Repository.getRepositories(m_Factory);
				for (int i = 0; i < repositories.length; i++) {
					Repository repository = repositories[i];
					if (repository.getType().equalsIgnoreCase("FOUNDATION")
							&& !repository.getFQID().equalsIgnoreCase(strReposId)) {
						List subList = m_Factory.getOMIUtil().getMetadataObjectsSubset(m_Factory.getStore(),
								repository.getFQID(), "Extension", flags, options, false);

						if (extensions != null) {
							extensions.addAll(subList);
							break;
						} else {
							extensions = subList;
							break;
						}
					}
				}
			} else {
				// Repositories with dependencies search only themselves, with the same 0x2000 flag
				// bit added.
				flags |= 0x2000;
				extensions = m_Factory.getOMIUtil().getMetadataObjectsSubset(m_Factory.getStore(), strReposId, "Extension",
						flags, options, false);
			}

			if (extensions.size() <= 0) {
				return null;
			}

			return (Identity) ((Extension) extensions.get(0)).getOwningObject();

		} catch (Exception e) {
			try {
				m_Factory.getUtil().printOutputln("Result of getRepositoryOwner:" + e.getMessage());
				return null;
			} catch (RemoteException re) {
				return null;
			}
		}

	}

}
