/*
 * Builds XML requests for checking metadata objects out of and back into a project repository,
 * undoing checkouts, fetching, copying, deleting and clearing a project, and sends each one
 * through the workspace factory's OMI utility. Each response document is turned into metadata
 * objects in a short-lived object store by the createAll* helpers. Registered ProjectEventListener
 * instances in the shared static listenerList are then told what happened. The checkout,
 * undo-checkout and fetch entry points pick one of three request strategies from the metadata
 * server version number. The strategy is per-type lock templates built on the client, templates
 * left to the server, or separate requests for ExternalTable and Job objects with fixed templates.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ExternalTable;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All state is static, so every caller in the process shares the same listeners and templates.
 */
public class ProjectUtil {
	/**
	 * Shared by every add/remove/fire method below, so a listener registered once hears events
	 * from every operation in the process.
	 */
	protected static EventListenerList listenerList = new EventListenerList();
	/**
	 * Full LockTemplates block used only by the ExternalTable requests of checkOutImpl,
	 * undoCheckoutImpl and fetchImpl; it is appended verbatim inside the options element.
	 */
	protected static String strETLockTemplateXML = "<LockTemplates><ExternalTable><Columns/><TargetTransformations/><OwningFile/><Extensions/><Notes/><Documents/><Properties/></ExternalTable><File><FileRefs/><PropertySets/></File><SASFileRef><PropertySets/></SASFileRef><PropertySet><SetProperties/></PropertySet><Property><Notes/></Property><Document><Documents/><Notes/><Extensions/></Document></LockTemplates>";
    /**
     * Full LockTemplates block used only by the Job requests of checkOutImpl, undoCheckoutImpl and
     * fetchImpl; like the ExternalTable template it already carries its own LockTemplates wrapper.
     */
    protected static String strJobLockTemplateXML = "<LockTemplates><Job><JobActivities/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><TransformationSources/><TransformationTargets/><TriggeredEvents/></Job><TransformationActivity><Steps/><TransformationTargets/><SourceCode/><Extensions/><Notes/><Documents/><Properties/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><Transformations/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><UsingPrototype/><PropertySets/><TriggeredEvents/></SyncStep><TransformationStep><SuccessorDependencies/><PredecessorDependencies/><Transformations/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><UsingPrototype/><PropertySets/><TriggeredEvents/></TransformationStep><Select><ClassifierTargets/><ClassifierSources/><FeatureMaps/><AssociatedRowSelector/><HavingForSelect/><GroupByForSelect/><WhereForSelect/><OrderByForSelect/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><PropertySets/><SubstitutionVariables/></Select><ClassifierMap><UsingPrototype/><FeatureMaps/><ClassifierTargets/><ClassifierSources/><AssociatedRowSelector/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><PropertySets/><SubstitutionVariables/><TriggeredEvents/></ClassifierMap><RowSelector><SourceCode/></RowSelector><OrderByClause><Columns/></OrderByClause><FeatureMap><FeatureSources/><FeatureTargets/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><SubstitutionVariables/><TransformationSources/></FeatureMap><ExternalTable><Columns/><TargetTransformations/><OwningFile/><Extensions/><Notes/><Documents/><Properties/></ExternalTable><File><FileRefs/><PropertySets/></File><SASFileRef><PropertySets/></SASFileRef><WorkTable><Columns/><PropertySets/><Indexes/></WorkTable><PhysicalTable><Columns/><UniqueKeys/><Properties/><Indexes/><Documents/><Notes/><Extensions/><Roles/><PropertySets/><ForeignKeys/></PhysicalTable><Column><Documents/><Notes/><Extensions/><PropertySets/><UniqueKeyAssociations/><Keys/></Column><Index><Documents/><Properties/><Notes/><Extensions/></Index><Property><SpecTargetTransformations/><StoredConfiguration/><TargetTransformations/><Properties/><Notes/></Property><Prototype><PrototypeProperties/><Properties/></Prototype><Transformation><SourceCode/><SourceSpecifications/><SubstitutionVariables/></Transformation><PropertySet><Properties/><SetProperties/></PropertySet><Variable><AssociatedObject/></Variable><UniqueKey><ForeignKeys/></UniqueKey><ForeignKey><KeyAssociations/></ForeignKey><Cube><TargetTransformations/><Aggregations/><AssociatedFile/><Dimensions/><Hierarchies/><Measures/><Properties/><PropertySets/><Documents/><Notes/><Extensions/></Cube><Aggregation><AggregateAssociations/><Levels/><AggregationTables/><Properties/></Aggregation><AggregateAssociation><AggregatedColumns/><MeasureOrLevel/></AggregateAssociation><Dimension><TargetTransformations/><Hierarchies/><Levels/><Measures/><DefaultMeasure/><Properties/><Notes/></Dimension><Hierarchy><Levels/><OLAPProperties/><Notes/><Properties/></Hierarchy><Measure><TargetTransformations/><DefaultForDimension/><MLAggregations/><Notes/></Measure><Level><MLAggregations/><Notes/><Properties/></Level><Document><Documents/><Notes/><Extensions/></Document><Event><PropertySets/><SourceTransformations/></Event><Key><PropertySets/><Properties/></Key></LockTemplates>";
    
    /**
     * The *34 strings below are bare template bodies with no LockTemplates or LockTemplate
     * wrapper; getLockTemplateXML wraps each one in a LockTemplate element whose Type attribute
     * names the metadata type it serves.
     */
    protected static String sCubeLockTemplate34 = "<Cube><Aggregations/><AssociatedFile/><Dimensions/><Hierarchies/><Measures/><Properties/><PropertySets/><Documents/><Notes/><Extensions/></Cube><Aggregation><AggregateAssociations/><Levels/><AggregationTables/><Properties/></Aggregation><AggregateAssociation><AggregatedColumns/><MeasureOrLevel/></AggregateAssociation><Dimension><Hierarchies/><Levels/><Measures/><DefaultMeasure/><Properties/><Notes/></Dimension><Hierarchy><Levels/><OLAPProperties/><Notes/><Properties/></Hierarchy><Measure><DefaultForDimension/><MLAggregations/><Notes/></Measure><Property><StoredConfiguration/></Property><Level><MLAggregations/><Notes/><Properties/></Level><PropertySet><Properties/></PropertySet>";
    protected static String sDocumentLockTemplate34 = "<Document><Documents/><Notes/><Extensions/><PropertySets/></Document><PropertySet><Properties/></PropertySet>";
    protected static String sExternalTableLockTemplate34 = "<ExternalTable><Columns/><PropertySets/><TargetTransformations/><OwningFile/><Extensions/><Notes/><Documents/><Properties/></ExternalTable><File><FileRefs/><PropertySets/></File><SASFileRef><PropertySets/></SASFileRef><PropertySet><Properties/><SetProperties/></PropertySet><Property><Notes/><ExternalIdentities/><OwningType/><PrimaryPropertyGroup/><Properties/><StoredConfiguration/></Property><PropertyGroup><Properties/><PropertySets/></PropertyGroup><Document><Documents/><Notes/><Extensions/></Document><ClassifierMap><TransformationSources/></ClassifierMap>";
    /**
     * Unlike the Impl-path Job template, this one nests child elements carrying TemplateExpand
     * attributes inside several association elements; the strings are passed to the server
     * unchanged.
     */
    protected static String sJobLockTemplate34 = "<Job><JobActivities/><SourceTransformations/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><PropertySets/><TransformationSources><WorkTable TemplateExpand=\"Yes\"/><DataTable TemplateExpand=\"No\"/></TransformationSources><TransformationTargets><WorkTable TemplateExpand=\"Yes\"/><DataTable TemplateExpand=\"No\"/></TransformationTargets><TriggeredEvents/></Job><TransformationActivity><Steps/><TransformationTargets><WorkTable TemplateExpand=\"Yes\"/><DataTable TemplateExpand=\"No\"/></TransformationTargets><SourceCode/><Extensions/><Notes/><Documents/><Properties/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><Transformations><Job TemplateExpand=\"No\"/></Transformations><SourceCode/><Extensions/><Notes/><Documents/><Properties/><UsingPrototype/><PropertySets/><TriggeredEvents/></SyncStep><TransformationStep><SuccessorDependencies/><PredecessorDependencies/><Transformations><Job TemplateExpand=\"No\"/></Transformations><SourceCode/><Extensions/><Notes/><Documents/><Properties/><UsingPrototype/><PropertySets/><TriggeredEvents/></TransformationStep><Select><ClassifierTargets><WorkTable TemplateExpand=\"Yes\"/><QueryTable TemplateExpand=\"Yes\"/><DataTable TemplateExpand=\"No\"/></ClassifierTargets><ClassifierSources><WorkTable TemplateExpand=\"Yes\"/><QueryTable TemplateExpand=\"Yes\"/><DataTable TemplateExpand=\"No\"/></ClassifierSources><FeatureMaps/><AssociatedRowSelector/><HavingForSelect/><GroupByForSelect/><WhereForSelect/><OrderByForSelect/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><PropertySets/><SubstitutionVariables/><TransformationSources/><TransformationTargets/><ComputeLocations/></Select><ClassifierMap><UsingPrototype/><FeatureMaps/><ClassifierTargets><WorkTable TemplateExpand=\"Yes\"/><QueryTable TemplateExpand=\"Yes\"/><DataTable TemplateExpand=\"No\"/></ClassifierTargets><ClassifierSources><WorkTable TemplateExpand=\"Yes\"/><DataTable TemplateExpand=\"No\"/></ClassifierSources><AssociatedRowSelector/><SourceCode/><Extensions/><Notes/><Documents/><Properties/><PropertySets/><SubstitutionVariables/><TriggeredEvents/><TransformationSources/><TransformationTargets/><ComputeLocations/></ClassifierMap><RowSelector><SourceCode/></RowSelector><OrderByClause><Columns/><PropertySets/><Properties/></OrderByClause><GroupByClause><Columns/><PropertySets/><Properties/></GroupByClause><FeatureMap><SourceCode/><Extensions/><Notes/><Documents/><Properties/><SubstitutionVariables/><TransformationSources/><TransformationTargets/><TriggeredEvents/><SourceTransformations/><TargetTransformations/></FeatureMap><WorkTable><Columns/><PropertySets/><Properties/><Indexes/><Documents/><Notes/><Extensions/><Roles/></WorkTable><QueryTable><Columns/><PropertySets/><Properties/><Roles/></QueryTable><Column><Documents/><Notes/><Extensions/><PropertySets/></Column><Index><Documents/><Notes/><Extensions/><Properties/></Index><Property><SpecTargetTransformations/><ExternalIdentities/><PrimaryPropertyGroup/><StoredConfiguration/><TargetTransformations/><Properties/></Property><Prototype><PrototypeProperties/><Properties/></Prototype><Transformation><SourceCode/><SourceSpecifications><Column TemplateExpand=\"No\"/><SASLibrary TemplateExpand=\"No\"/><MiningResult TemplateExpand=\"No\"/><JFJob TemplateExpand=\"No\"/><WorkTable TemplateExpand=\"Yes\"/><QueryTable TemplateExpand=\"Yes\"/><Classifier TemplateExpand=\"No\"/></SourceSpecifications><SubstitutionVariables/></Transformation><PropertySet><Properties/><SetProperties/></PropertySet><Variable><AssociatedObject><Column TemplateExpand=\"No\"/><DataTable TemplateExpand=\"No\"/></AssociatedObject></Variable><Cube><TargetTransformations/><Aggregations/><AssociatedFile/><Dimensions/><Hierarchies/><Measures/><Properties/><PropertySets/><Documents/><Notes/><Extensions/></Cube><Aggregation><AggregateAssociations/><Levels/><AggregationTables/><Properties/></Aggregation><AggregateAssociation><AggregatedColumns/><MeasureOrLevel/></AggregateAssociation><Dimension><TargetTransformations/><Hierarchies/><Levels/><Measures/><DefaultMeasure/><Properties/><Notes/></Dimension><Hierarchy><Levels/><OLAPProperties/><Notes/><Properties/></Hierarchy><Measure><TargetTransformations/><DefaultForDimension/><MLAggregations/><Notes/></Measure><Level><MLAggregations/><Notes/><Properties/></Level><Document><Documents/><Notes/><Extensions/></Document><Event><PropertySets/><SourceTransformations/></Event><PropertyGroup><Properties/><PropertySets/></PropertyGroup>";
    protected static String sPhysicalTableLockTemplate34 = "<PhysicalTable><Columns/><PropertySets/><UniqueKeys/><Properties/><Indexes/><Documents/><Notes/><Extensions/><Roles/></PhysicalTable><PropertyGroup><Properties/><PropertySets/></PropertyGroup><Column><Documents/><Notes/><Extensions/><UniqueKeyAssociations/><Keys/><PropertySets/></Column><Index><Documents/><Notes/><Extensions/><Properties/></Index><Property><ExternalIdentities/><PrimaryPropertyGroup/><StoredConfiguration/><Properties/></Property><PropertySet><Properties/><SetProperties/></PropertySet><UniqueKey><ForeignKeys/></UniqueKey><ForeignKey><KeyAssociations/></ForeignKey><Document><Documents/><Notes/><Extensions/></Document>";
    protected static String sReportLockTemplate34 = "<Report><ReportLocation/><FileRefs/><Documents/><Notes/><Extensions/><Properties/><PropertySets/></Report>";
    protected static String sSASLibraryLockTemplate34 = "<SASLibrary><UsingPackages/><Properties/><Documents/><Notes/><Extensions/><PropertySets/></SASLibrary><PropertySet><Properties/></PropertySet><DatabaseSchema><Documents/><Notes/><Extensions/></DatabaseSchema><Document><Documents/><Notes/><Extensions/></Document>";
    protected static String sServerComponentLockTemplate34 = "<ServerComponent><Properties/><ServiceTypes/><SourceConnections/><InitProcesses/><DescriptiveComponent/></ServerComponent><Connection><Properties/></Connection>";
    protected static String sServerContextLockTemplate34 = "<ServerContext><UsingComponents/></ServerContext><LogicalServer><UsingComponents/><InitProcesses/></LogicalServer><ServerComponent><Properties/><ServiceTypes/><SourceConnections/><InitProcesses/><DescriptiveComponent/></ServerComponent><Connection><Properties/></Connection>";
    protected static String sTextStoreLockTemplate34 = "<TextStore><Documents/><Notes/><Extensions/><PropertySets/></TextStore><PropertySet><Properties/></PropertySet><Document><Documents/><Notes/><Extensions/></Document>";
    protected static String sTreeLockTemplate34 = "<Tree><Documents/><Notes/><Extensions/><PropertySets/></Tree><PropertySet><Properties/><SetProperties/></PropertySet><Document><Documents/><Notes/><Extensions/></Document>";
    /**
     * Built by concatenation and contains spaces between elements, which end up inside the request
     * XML as whitespace text.
     */
    protected static String sPrototypeLockTemplate34 = 
    	"<Prototype> <PrototypeProperties/> <Properties/> <PropertySets/> <Documents/><Notes/><Extensions/></Prototype>" +
    	"<Property> <ExternalIdentities/><PrimaryPropertyGroup/> <Properties/><SpecTargetTransformations/> <StoredConfiguration/> </Property>" +
    	"<PropertyGroup> <Properties/> <PropertySets/> <SubpropertyGroups/> </PropertyGroup>" +
    	"<Transformation> <SourceSpecifications/> </Transformation>" +
    	"<PropertySet> <Properties/> <SetProperties/> </PropertySet>" +
    	"<Document><Documents/><Notes/><Extensions/></Document>";


	/**
	 * Returns a single map that holds both directions of each pairing: original FQID to project
	 * FQID and project FQID back to original. Version 9134 or higher selects client-built
	 * templates, any other positive version selects server templates, and zero or a negative
	 * number falls back to checkOutImpl.
	 */
	public static Map checkOutMetadata(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
		
	 // The same three-way version split is repeated in undocheckoutMetadata and fetchMetadata, so
	 // changing a threshold means changing all three.
	 int iServerVersion = Workspace.getMetadataServerVersionNumber();
	 if ( iServerVersion >= 9134 ) {
		//Use client templates
		return checkOutUsingClientTemplates(metaObjects, projectRepository);
	 } else if ( iServerVersion > 0 ) {
		//Use server templates
		return checkOutUsingServerTemplates(metaObjects, projectRepository);
	 } else {
        // This branch removes ExternalTable and Job entries from the caller's list; after it
        // returns, metaObjects holds only the remaining types.
        return checkOutImpl(metaObjects, projectRepository);
	 }
	}


	/**
	 * Discards the FQID map that checkOutMetadata returns.
	 */
	public static void checkOut(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
		checkOutMetadata(metaObjects, projectRepository);
	}

	/**
	 * Sends up to three CheckoutMetadata requests. The first covers every object that is neither
	 * an ExternalTable nor a Job. A second carries the ExternalTables with strETLockTemplateXML,
	 * and a third carries the Jobs with strJobLockTemplateXML. Each response is parsed into its
	 * own store, and the combined results go into one bidirectional FQID map.
	 */
	private static Map checkOutImpl(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
		
        // 8 | 1024 is 1032; the ExternalTable and Job requests later OR in 65536, giving 66568.
        int flags = (8 | 1024);
        String inXML = "<CheckoutMetadata><METADATA>";
        String endXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + "</ProjectReposid>" + 
        					"<ns>SAS</ns><flags>" + (flags) + "</flags><options></options></CheckoutMetadata>";

        // Each special type gets its own list, store and result vector, so the three responses
        // never share a store.
        List extTableObjects = new Vector();
        MdObjectStore etStore = Workspace.getMdFactory().createObjectStore();
        Vector newETSimpleObjects = new Vector();

        List jobObjects = new Vector();
        MdObjectStore jobStore = Workspace.getMdFactory().createObjectStore();
        Vector newJobSimpleObjects = new Vector();

        // Moves ExternalTable and Job objects out of the caller's list. After a remove, objIndex
        // is decremented so that the element that slid into the current slot is not skipped. For
        // example, with [ET, Job, Table], index 0 removes ET, then Job becomes index 0 and is
        // examined on the next pass.
        for (int objIndex = 0; objIndex < metaObjects.size(); objIndex++) {
            CMetadata object = (CMetadata) metaObjects.get(objIndex);
            if (object instanceof ExternalTable) {
                extTableObjects.add(object);
                metaObjects.remove(object);
                objIndex--;
            }
            if (object instanceof Job) {
                jobObjects.add(object);
                metaObjects.remove(object);
                objIndex--;
            }
        }

        // add the other objects
        for (int i = 0;i < metaObjects.size();i++) {
            CMetadata object = (CMetadata)metaObjects.get(i);
            // Every object becomes an empty element, such as <PhysicalTable Id="..." />, with its
            // type as the tag name and its FQID as the Id attribute; the FQID is not escaped for
            // XML.
            String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + object.getFQID() + "\" />";
            inXML = inXML + strMoreXML;
        }
        // This general request is sent even when every object was moved to the special lists, in
        // which case METADATA is empty.
        inXML = inXML + endXML;

        Workspace.getDefaultLogger().debug("Starting checkout");

        // do the request
        Document ioutDoc;
        try {
            // Any failure from DoRequest, checked or not, is rethrown as an MdException carrying
            // only the original's toString text.
            ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
        } catch (Exception e) {
            throw new MdException(e.toString());
        }

        // create all of the objects
        MdObjectStore store = Workspace.getMdFactory().createObjectStore();
        // Objects whose ChangeState contains "New" are created in the store but left out of this
        // vector, so they do not appear in the map or the event.
        Vector newSimpleObjects = createAllObjects(store, ioutDoc);

	    //Checkout ExternalTables
        if (extTableObjects.size() > 0) {
	        // Make different tags and endTag, add the different options 
	        flags = flags | 65536;
	        // Reuses inXML and endXML for the ExternalTable request; unlike the general request,
	        // the options element is left open so the template can be placed inside it before
	        // endXML closes it.
	        inXML = "<CheckoutMetadata><METADATA>"; 
	        String midXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + "</ProjectReposid>" + 
					"<ns>SAS</ns><flags>" + (flags) + "</flags><options>"; 
	        endXML = "</options></CheckoutMetadata>";
	        // Object ids go inside METADATA before midXML closes that element and opens options.
	        for (int objIndex = 0; objIndex < extTableObjects.size(); objIndex++) {
		        CMetadata object = (CMetadata) extTableObjects.get(objIndex);
		        String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + object.getFQID() + "\" />";
		        inXML = inXML + strMoreXML;
	        }
	        // Final shape is CheckoutMetadata with METADATA holding the ids, then ProjectReposid,
	        // ns, flags, and options holding the ExternalTable LockTemplates block.
	        inXML = inXML + midXML 
	        + strETLockTemplateXML
	        + endXML;
	        try {
		        ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
	        } catch (Exception e) {
		        throw new MdException(e.toString());
	        }
	        // Replaces the empty vector created above; it stays empty when no ExternalTables were
	        // passed in.
	        newETSimpleObjects = createAllObjects(etStore, ioutDoc);
	    }

	    //Checkout Jobs
        if (jobObjects.size() > 0) {
	        // Make different tags and endTag, add the different options 
	        flags = flags | 65536;
	        inXML = "<CheckoutMetadata><METADATA>"; 
	        String midXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + "</ProjectReposid>" + 
					"<ns>SAS</ns><flags>" + (flags) + "</flags><options>"; 
	        endXML = "</options></CheckoutMetadata>";
	        for (int objIndex = 0; objIndex < jobObjects.size(); objIndex++) {
		        CMetadata object = (CMetadata) jobObjects.get(objIndex);
		        String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + object.getFQID() + "\" />";
		        inXML = inXML + strMoreXML;
	        }
	        // Same layout as the ExternalTable request, but with the Job template and only the Job
	        // objects.
	        inXML = inXML + midXML 
	        + strJobLockTemplateXML
	        + endXML;
	        try {
		        ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
	        } catch (Exception e) {
		        throw new MdException(e.toString());
	        }
	        newJobSimpleObjects = createAllObjects(jobStore, ioutDoc);
	    }


	    // Each object contributes two entries, so the initial capacity is twice the total object
	    // count; for example, 3 general, 1 ExternalTable and 2 Job objects give a capacity of 12.
	    Map map = new HashMap(newSimpleObjects.size() * 2 +
                              newETSimpleObjects.size() * 2 +
                              newJobSimpleObjects.size() * 2);
	    for (int iObject = 0; iObject < newSimpleObjects.size(); iObject++) {
		    Root mdo = (Root)newSimpleObjects.get(iObject);
		    String sChangeState = mdo.getChangeState();
		    // Takes the text starting two characters after the first colon, skipping the colon and
		    // one following character. For example, "Out: A1.B2" gives "A1.B2". With no colon,
		    // indexOf returns -1, so the text from index 1 onward is used.
		    String sOriginalFQID = sChangeState.substring(sChangeState.indexOf(':') + 2);
		    String sProjectFQID = mdo.getFQID();
		    map.put(sOriginalFQID, sProjectFQID);
		    // Keys from both directions share one map, so a caller can look up either FQID to find
		    // its counterpart.
		    map.put(sProjectFQID, sOriginalFQID);
	    }
	    for (int iObject = 0; iObject < newETSimpleObjects.size(); iObject++) {
		    Root mdo = (Root)newETSimpleObjects.get(iObject);
		    String sChangeState = mdo.getChangeState();
		    String sOriginalFQID = sChangeState.substring(sChangeState.indexOf(':') + 2);
		    String sProjectFQID = mdo.getFQID();
		    map.put(sOriginalFQID, sProjectFQID);
		    map.put(sProjectFQID, sOriginalFQID);
	    }
	    for (int iObject = 0; iObject < newJobSimpleObjects.size(); iObject++) {
		    Root mdo = (Root)newJobSimpleObjects.get(iObject);
		    String sChangeState = mdo.getChangeState();
		    String sOriginalFQID = sChangeState.substring(sChangeState.indexOf(':') + 2);
		    String sProjectFQID = mdo.getFQID();
		    map.put(sOriginalFQID, sProjectFQID);
		    map.put(sProjectFQID, sOriginalFQID);
	    }

		//Fire metadata 
        if (metaObjects.size() > 0)
	        fireMetadataCheckOut(new ChangeEvent(projectRepository), newSimpleObjects);

        // The general store is disposed after its event fires, so listeners run while the store is
        // still open.
        store.dispose();

        // Each event is fired only for a group that had objects, so listeners receive up to three
        // objectsCheckedOut calls for one checkout.
        if (extTableObjects.size() > 0)
	        fireMetadataCheckOut(new ChangeEvent(projectRepository), newETSimpleObjects);

        etStore.dispose();
        
        if (jobObjects.size() > 0)
	        fireMetadataCheckOut(new ChangeEvent(projectRepository), newJobSimpleObjects);

        jobStore.dispose();

        Workspace.getDefaultLogger().debug("Ending checkout");	   

        // The stores are disposed without a finally block, so an exception from a later request
        // leaves the earlier stores undisposed.
        return map;
	}

	/**
	 * Sends one CheckoutMetadata request for all objects with an empty options element, so any
	 * lock templates come from the server. Flags are 8 | 1024.
	 */
	public static Map checkOutUsingServerTemplates(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
        int flags = (8 | 1024);
        String inXML = "<CheckoutMetadata><METADATA>";
        String endXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + "</ProjectReposid>" + 
        					"<ns>SAS</ns><flags>" + (flags) + "</flags><options></options></CheckoutMetadata>";

        // add the other objects
        for (int i = 0;i < metaObjects.size();i++) {
            CMetadata object = (CMetadata)metaObjects.get(i);
            String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + object.getFQID() + "\" />";
            inXML = inXML + strMoreXML;
        }
        inXML = inXML + endXML;

        Workspace.getDefaultLogger().debug("Starting checkout");

        // do the request
        Document ioutDoc;
        try {
            ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
        } catch (Exception e) {
            throw new MdException(e.toString());
        }

        // create all of the objects
        MdObjectStore store = Workspace.getMdFactory().createObjectStore();
        // The try/finally disposes the store even when parsing, a listener or the map building
        // throws.
        try {
	        Vector newObjects = createAllObjects(store, ioutDoc);

	        // Listeners are notified before the FQID map is built, so they see the new objects but
	        // not the map.
	        fireMetadataCheckOut(new ChangeEvent(projectRepository), newObjects);

		    // Same bidirectional original/project FQID pairing as in checkOutImpl, with capacity
		    // for two entries per returned object.
		    Map map = new HashMap(newObjects.size() * 2);
		    for (int iObject = 0; iObject < newObjects.size(); iObject++) {
			    Root mdo = (Root)newObjects.get(iObject);
			    String sChangeState = mdo.getChangeState();
			    String sOriginalFQID = sChangeState.substring(sChangeState.indexOf(':') + 2);
			    String sProjectFQID = mdo.getFQID();
			    map.put(sOriginalFQID, sProjectFQID);
			    map.put(sProjectFQID, sOriginalFQID);
		    }

	        Workspace.getDefaultLogger().debug("Ending checkout");	   
	        return map;
        } finally {
	        store.dispose();
        }
	}

	/**
	 * Sends one CheckoutMetadata request whose options element holds lock templates built for the
	 * distinct types of the objects being checked out. Flags are 8 | 1024 | 65536, which is 66568.
	 */
	public static Map checkOutUsingClientTemplates(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
		StringBuffer checkoutXML = new StringBuffer();
        // A StringBuffer is used here instead of repeated String concatenation; the XML produced
        // has the same layout as the other checkout requests.
        int flags =  8 | 1024 | 65536;

        checkoutXML.append( "<CheckoutMetadata><METADATA>");

        for (int i=0; i < metaObjects.size(); i++) {
            CMetadata object = (CMetadata)metaObjects.get(i);
            checkoutXML.append("<").append(object.getCMetadataType()).append(
                               " Id=\"").append(object.getFQID()).append("\" />");
        }
        checkoutXML.append("</METADATA><ProjectReposid>").append(projectRepository.getFQID()).append("</ProjectReposid>").append(
                         "<ns>SAS</ns><flags>").append(flags).append("</flags><options>");

        // An empty list yields an empty string, which leaves options empty.
        String typeXML = getLockTemplateXML(metaObjects);
        if ( typeXML.length() > 0 )
                checkoutXML.append(typeXML);

        checkoutXML.append("</options></CheckoutMetadata>");

        Workspace.getDefaultLogger().debug("Starting checkout");

        // do the request
        Document ioutDoc;
        try {
            // Failures are wrapped the same way as the other requests: as an MdException carrying
            // only the toString text.
            ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(checkoutXML.toString(), false);
        } catch (Exception e) {
            throw new MdException(e.toString());
        }
	    // create all of the objects
	    MdObjectStore store = Workspace.getMdFactory().createObjectStore();
	    try {
	        Vector newObjects = createAllObjects(store, ioutDoc);
	        fireMetadataCheckOut(new ChangeEvent(projectRepository), newObjects);

		    Map map = new HashMap(newObjects.size() * 2);
		    for (int iObject = 0; iObject < newObjects.size(); iObject++) {
			    Root mdo = (Root)newObjects.get(iObject);
			    String sChangeState = mdo.getChangeState();
			    String sOriginalFQID = sChangeState.substring(sChangeState.indexOf(':') + 2);
			    String sProjectFQID = mdo.getFQID();
			    map.put(sOriginalFQID, sProjectFQID);
			    map.put(sProjectFQID, sOriginalFQID);
		    }

	        Workspace.getDefaultLogger().debug("Ending checkout");	   
	        return map;
	    } finally {
		    store.dispose();
	    }
	}


	/**
	 * Uses the same version thresholds as checkOutMetadata: 9134 or above uses client templates,
	 * any other positive version uses server templates, and zero or below uses undoCheckoutImpl.
	 * Nothing is returned.
	 */
	public static void undocheckoutMetadata(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
	 int iServerVersion = Workspace.getMetadataServerVersionNumber();
	 if ( iServerVersion >= 9134 ) {
		//Use client templates
		undoCheckoutUsingClientTemplates(metaObjects, projectRepository);
	 } else if ( iServerVersion > 0 ) {
		//Use server templates
		undoCheckoutUsingServerTemplates(metaObjects, projectRepository);
	 } else {
        // This path removes ExternalTable and Job objects from the caller's list, just as the
        // checkout fallback does.
        undoCheckoutImpl(metaObjects, projectRepository);
	 }
	}

	/**
	 * Plain alias that passes straight through to undocheckoutMetadata.
	 */
	public static void undoCheckout(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
		undocheckoutMetadata(metaObjects, projectRepository);
	}

    /**
     * Sends up to three UndoCheckoutMetadata requests split the same way as checkOutImpl, and
     * fires one objectsUndoCheckout event per non-empty group.
     */
    public static void undoCheckoutImpl(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
        // The general request carries no ProjectReposid element, whereas the ExternalTable and Job
        // requests below do include one.
        int flags = (8 | 1024);
        String inXML = "<UndoCheckoutMetadata><METADATA>";
        String endXML = "</METADATA><ns>SAS</ns><flags>" + (flags) + 
                            "</flags><options></options></UndoCheckoutMetadata>";

        // Separate the external tables from the objects
        List extTableObjects = new Vector();
        MdObjectStore etStore = Workspace.getMdFactory().createObjectStore();
        Vector newETSimpleObjects = new Vector();

        List jobObjects = new Vector();
        MdObjectStore jobStore = Workspace.getMdFactory().createObjectStore();
        Vector newJobSimpleObjects  = new Vector();
        // Uses the same remove-and-step-back loop as checkOutImpl, so the caller's list is trimmed
        // to the other types.
        for (int objIndex = 0; objIndex < metaObjects.size(); objIndex++) {
            CMetadata object = (CMetadata) metaObjects.get(objIndex);
            if (object instanceof ExternalTable) {
                extTableObjects.add(object);
                metaObjects.remove(object);  
                objIndex--; 
            }
            if (object instanceof Job) {
                jobObjects.add(object);
                metaObjects.remove(object);
                objIndex--;
            }
        }

        for (int i = 0; i < metaObjects.size(); i++) {
            CMetadata object = (CMetadata)metaObjects.get(i);
            String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + 
                                object.getFQID() + "\" />";
            inXML = inXML + strMoreXML;
        }
        // As in checkout, the general request is sent even when METADATA ends up empty.
        inXML = inXML + endXML;

        Workspace.getDefaultLogger().debug("Starting undocheckout");

        // do the request
        Document ioutDoc;
        try {
            ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
        } catch (Exception e) {
            throw new MdException(e.toString());
        }

        // create all of the objects
        MdObjectStore store = Workspace.getMdFactory().createObjectStore();
        Vector newSimpleObjects = createAllObjects(store, ioutDoc);

        //Undocheckout ExternalTables
        if (extTableObjects.size() > 0 ) {
            // ExternalTable DBMS obj has diff. options and endXML
            flags = flags | 65536;
            // The ExternalTable undo request adds ProjectReposid and the ExternalTable lock
            // template, with 65536 ORed into the flags.
            inXML = "<UndoCheckoutMetadata><METADATA>";
            String midXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + "</ProjectReposid>" +
                         "<ns>SAS</ns><flags>" + (flags) + "</flags><options>";
            endXML = "</options></UndoCheckoutMetadata>";
            for (int objIndex = 0; objIndex < extTableObjects.size(); objIndex++) {
                    CMetadata object = (CMetadata)extTableObjects.get(objIndex);
                String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" +
                                    object.getFQID() + "\" />";
                inXML = inXML + strMoreXML;
            }
        inXML = inXML + midXML
        + strETLockTemplateXML
        + endXML;
        try {
            ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
        } catch (Exception e) {
            throw new MdException(e.toString());
        }
        newETSimpleObjects = createAllObjects(etStore,  ioutDoc);
        }

        //Undocheckout of jobs
        if (jobObjects.size() > 0 ) {
            // Flags already include 65536 if the ExternalTable branch ran; ORing it in again
            // leaves the value unchanged at 66568.
            flags = flags | 65536;
            inXML = "<UndoCheckoutMetadata><METADATA>";
            String midXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + "</ProjectReposid>" +
                        "<ns>SAS</ns><flags>" + (flags) + "</flags><options>";
            endXML = "</options></UndoCheckoutMetadata>";
            for (int objIndex = 0; objIndex < jobObjects.size(); objIndex++) {
                CMetadata object = (CMetadata)jobObjects.get(objIndex);
                String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" +
                                    object.getFQID() + "\" />";
                inXML = inXML + strMoreXML;
            }
            inXML = inXML + midXML
            + strJobLockTemplateXML
            + endXML;
            try {
                ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
            } catch (Exception e) {
                throw new MdException(e.toString());
            }
            newJobSimpleObjects = createAllObjects(jobStore, ioutDoc);
        }

        //Fire Events
        if (metaObjects.size() > 0)
        fireMetadataUndoCheckout(new ChangeEvent(projectRepository), newSimpleObjects);

        if (extTableObjects.size() > 0)
        fireMetadataUndoCheckout(new ChangeEvent(projectRepository), newETSimpleObjects);

        // The ExternalTable store is disposed after its event, but the general store stays open
        // until the end of the method.
        etStore.dispose();

        if (jobObjects.size() > 0)
        fireMetadataUndoCheckout(new ChangeEvent(projectRepository), newJobSimpleObjects);

        jobStore.dispose();

        Workspace.getDefaultLogger().debug("Ending undocheckout");

        // No finally block is used, so a failed later request leaves all three stores undisposed.
        store.dispose();
    }


	/**
	 * Sends one UndoCheckoutMetadata request with no templates and no ProjectReposid; the
	 * projectRepository argument is used only as the event source.
	 */
	public static void undoCheckoutUsingServerTemplates(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
		   int flags = (8 | 1024);
		   String inXML = "<UndoCheckoutMetadata><METADATA>";
		   String endXML = "</METADATA><ns>SAS</ns><flags>" + (flags) + "</flags><options></options></UndoCheckoutMetadata>";

		   for (int i = 0;i < metaObjects.size();i++) {
		      CMetadata object = (CMetadata)metaObjects.get(i);
		      String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + object.getFQID() + "\" />";
		      inXML = inXML + strMoreXML;
		   }
		   inXML = inXML + endXML;

		   Workspace.getDefaultLogger().debug("Starting undocheckout");

		   // do the request
		   Document ioutDoc;
		   try {
		      ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML,false);
		   } catch (Exception e) {
                throw new MdException(e.toString());       
	       }

		   // create all of the objects
           MdObjectStore store = Workspace.getMdFactory().createObjectStore();
           // The objectsUndoCheckout event fires even when the parsed vector is empty.
           Vector newSimpleObjects = createAllObjects(store,ioutDoc);
           fireMetadataUndoCheckout(new ChangeEvent(projectRepository), newSimpleObjects);
		   Workspace.getDefaultLogger().debug("Ending undocheckout");
           // Disposal happens only on the normal path; an exception from parsing or a listener
           // skips it.
           store.dispose();
	}


	/**
	 * Client-template undo: a single request with per-type lock templates, wrapped in try/finally
	 * so the store is always disposed.
	 */
	public static void undoCheckoutUsingClientTemplates(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
			
		   StringBuffer checkoutXML = new StringBuffer();
           int flags =  8 | 1024 | 65536;

           checkoutXML.append( "<UndoCheckoutMetadata><METADATA>");

           for (int i=0; i < metaObjects.size(); i++) {
              CMetadata object = (CMetadata)metaObjects.get(i);
              checkoutXML.append("<").append(object.getCMetadataType()).append(
                                 " Id=\"").append(object.getFQID()).append("\" />");
           }
           // Unlike the client-template checkout and fetch requests, this request has no
           // ProjectReposid element.
           checkoutXML.append("</METADATA><ns>SAS</ns><flags>").append(flags).append("</flags><options>");

		   // Templates are chosen from the types of metaObjects, exactly as in
		   // checkOutUsingClientTemplates.
		   String typeXML = getLockTemplateXML(metaObjects);
           if ( typeXML.length() > 0 ) {
                   checkoutXML.append(typeXML);
           }

           checkoutXML.append("</options></UndoCheckoutMetadata>");

           Workspace.getDefaultLogger().debug("Starting undocheckout");

           // do the request
           Document ioutDoc;
           try {
              ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(checkoutXML.toString(),false);
           } catch (Exception e) {
              throw new MdException(e.toString());       
    	   }

    	   // create all of the objects
           MdObjectStore store = Workspace.getMdFactory().createObjectStore();
           try {
           Vector newObjects = createAllObjects(store,ioutDoc);
           fireMetadataUndoCheckout(new ChangeEvent(projectRepository), newObjects);
           Workspace.getDefaultLogger().debug("Ending undocheckout");	   
		   } finally {
		   		store.dispose();
		   }
	}


	/**
	 * Applies the same three-way version split as checkout. The fallback is given a copy of the
	 * list because fetchImpl removes ExternalTable and Job entries from whatever Vector it
	 * receives.
	 */
	public static void fetchMetadata(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
	 int iServerVersion = Workspace.getMetadataServerVersionNumber();
	 if ( iServerVersion >= 9134 ) {
		//Use client templates
		fetchUsingClientTemplates(metaObjects, projectRepository);
	 } else if ( iServerVersion > 0 ) {
		//Use server templates
		fetchUsingServerTemplates(metaObjects, projectRepository);
	 } else {
        // new Vector(metaObjects) copies the element references, so the caller's list keeps all of
        // its entries.
        fetchImpl(new Vector(metaObjects), projectRepository);
	 }
	}

	/**
	 * Thin alias for fetchMetadata; it accepts a Vector, which is passed along as a List.
	 */
	public static void fetch(Vector metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
		fetchMetadata(metaObjects, projectRepository);
	}

	/**
	 * Sends a single FetchMetadata request with empty options and fires objectsFetched with every
	 * parsed object.
	 */
	public static void fetchUsingServerTemplates(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
	   // Fetch uses flag 1024 alone, whereas the checkout requests use 8 | 1024.
	   int flags = 1024;
	   String inXML = "<FetchMetadata><METADATA>";
	   String endXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + 
	                   "</ProjectReposid>" + "<ns>SAS</ns><flags>" + flags + 
	                   "</flags><options></options></FetchMetadata>";

	   // add the other objects
	   for (int i=0; i < metaObjects.size(); i++) {
	      CMetadata object = (CMetadata)metaObjects.get(i);
	      String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + object.getFQID() + "\" />";
	      inXML = inXML + strMoreXML;
	   }
	   inXML = inXML + endXML;

	   Workspace.getDefaultLogger().debug("Starting fetch");

	   // do the request
	   Document ioutDoc;
	   try {
	      ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML,false);
	   } catch (Exception e) {
          throw new MdException(e.toString());       
	   }

	   // create all of the objects
	   MdObjectStore store = Workspace.getMdFactory().createObjectStore();
	   Vector newSimpleObjects = createAllObjects(store,ioutDoc);
	   fireMetadataFetched(new ChangeEvent(projectRepository), newSimpleObjects);
	   store.dispose();
	   Workspace.getDefaultLogger().debug("Ending fetch");
	}


	/**
	 * Client-template fetch: one FetchMetadata request with lock templates per type in its options
	 * element.
	 */
	public static void fetchUsingClientTemplates(List metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
			
		   StringBuffer checkoutXML = new StringBuffer();
           // This fetch uses the same 8 | 1024 | 65536 combination as the client-template
           // checkout, unlike the 1024 used by the other fetch variants.
           int flags =  8 | 1024 | 65536;

           checkoutXML.append( "<FetchMetadata><METADATA>");

           for (int i=0; i < metaObjects.size(); i++) {
              CMetadata object = (CMetadata)metaObjects.get(i);
              checkoutXML.append("<").append(object.getCMetadataType()).append(
                                 " Id=\"").append(object.getFQID()).append("\" />");
           }
           checkoutXML.append("</METADATA><ProjectReposid>").append(
        		   projectRepository.getFQID()).append("</ProjectReposid>").append(
        				   "<ns>SAS</ns><flags>").append(flags).append("</flags><options>");

		   String typeXML = getLockTemplateXML(metaObjects);
           if ( typeXML.length() > 0 ) {
                   checkoutXML.append(typeXML);
           }

           checkoutXML.append("</options></FetchMetadata>");

           Workspace.getDefaultLogger().debug("Starting fetch");

           // do the request
           Document ioutDoc;
           try {
              ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(checkoutXML.toString(),false);
           } catch (Exception e) {
              throw new MdException(e.toString());       
    	   }

    	   // create all of the objects
           MdObjectStore store = Workspace.getMdFactory().createObjectStore();
           try{
               Vector newObjects = createAllObjects(store,ioutDoc);
               fireMetadataFetched(new ChangeEvent(projectRepository), newObjects);
               Workspace.getDefaultLogger().debug("Ending fetch");	   
           } finally {
        	   store.dispose();
           }
	}


	/**
	 * Fetches ordinary objects, ExternalTables and Jobs in up to three requests. Parsing of the
	 * general response is deferred until after the other requests have run. Events are fired in
	 * the order general, ExternalTable, Job, each only when its group is non-empty.
	 */
	private static void fetchImpl(Vector metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
		String inXML = "<FetchMetadata><METADATA>";
	    // The literal 1024 is concatenated straight into the flags element.
	    String endXML =  "</METADATA><ProjectReposid>" + projectRepository.getFQID() + 
	                     "</ProjectReposid>" + "<ns>SAS</ns><flags>" + 1024 + 
	                     "</flags><options></options></FetchMetadata>";

	    // Separate the external tables from the objects
	    List extTableObjects = new Vector();
	    MdObjectStore etStore = Workspace.getMdFactory().createObjectStore();
	    Vector newETSimpleObjects = new Vector();
	    
	    List jobObjects = new Vector();
	    MdObjectStore jobStore = Workspace.getMdFactory().createObjectStore();
	    Vector newJobSimpleObjects = new Vector();

	    // Removes ExternalTable and Job entries from the Vector passed in; fetchMetadata hands
	    // over a copy, so only direct callers of fetchImpl see their list change.
	    for (int objIndex = 0; objIndex < metaObjects.size(); objIndex++) {
	            CMetadata object = (CMetadata) metaObjects.get(objIndex);
	            if (object instanceof ExternalTable) {
	                extTableObjects.add(object);
	                metaObjects.remove(object);  
	                objIndex--; 
	            }
	            if (object instanceof Job) {
	                jobObjects.add(object);
	                metaObjects.remove(object);
	                objIndex--;
	            }
	    }
	    for (int i = 0; i < metaObjects.size(); i++) {
             CMetadata object = (CMetadata)metaObjects.get(i);
             String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + 
                                    object.getFQID() + "\" />";
             inXML = inXML + strMoreXML;
        }
        inXML = inXML + endXML;

        Workspace.getDefaultLogger().debug("Starting fetch");

        // do the request
        Document ioutDoc;
        try {
            ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
        } catch (Exception e) {
            throw new MdException(e.toString());
        }
        // Holds on to the general response, because ioutDoc is reassigned by the ExternalTable and
        // Job requests below.
        Document generalDoc = ioutDoc;

        //Fetch ExternalTables
        if (extTableObjects.size() > 0) {
            // Make different flags and endXML , add the different options
            int flags = 1024 | 65536;
            inXML = "<FetchMetadata><METADATA>";
            String midXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + "</ProjectReposid>" +
                             "<ns>SAS</ns><flags>" + (flags) + "</flags><options>";
            endXML = "</options></FetchMetadata>";
            for (int objIndex = 0; objIndex < extTableObjects.size(); objIndex++) {
                CMetadata object = (CMetadata)extTableObjects.get(objIndex);
                String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" +
                                    object.getFQID() + "\" />";
                inXML = inXML + strMoreXML;
            }
        // 1024 | 65536 is 66560; the options element holds the ExternalTable LockTemplates block.
        inXML = inXML + midXML
        + strETLockTemplateXML
        + endXML;
        try {
            ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
        } catch (Exception e) {
                    throw new MdException(e.toString());
        }
        newETSimpleObjects = createAllObjects(etStore,  ioutDoc);
        }

        //Fetch Jobs
        if (jobObjects.size() > 0) {
            // Make different flags and endXML , add the different options
            int flags = 1024 | 65536;
            inXML    = "<FetchMetadata><METADATA>";
            String midXML = "</METADATA><ProjectReposid>" + projectRepository.getFQID() + "</ProjectReposid>" +
                         "<ns>SAS</ns><flags>" + (flags) + "</flags><options>";
            endXML = "</options></FetchMetadata>";

            for (int objIndex = 0; objIndex < jobObjects.size(); objIndex++) {
                CMetadata object = (CMetadata)jobObjects.get(objIndex);
                String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" +
                                    object.getFQID() + "\" />";
                inXML = inXML + strMoreXML;
            }
        inXML = inXML + midXML
            + strJobLockTemplateXML
            + endXML;
            try {
                ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
            } catch (Exception e) {
                    throw new MdException(e.toString());
            }
            newJobSimpleObjects = createAllObjects(jobStore,  ioutDoc);
        }

        // create all of the objects
        MdObjectStore store = Workspace.getMdFactory().createObjectStore();
        // This parse reads the response to the general request, kept before the ExternalTable and
        // Job requests above reused ioutDoc.
        Vector newSimpleObjects = createAllObjects(store, generalDoc);

        // Do fire stuff
        if (metaObjects.size() > 0)
            fireMetadataFetched(new ChangeEvent(projectRepository),newSimpleObjects);
        store.dispose();

        if (extTableObjects.size() > 0)
            fireMetadataFetched(new ChangeEvent(projectRepository),newETSimpleObjects);
        etStore.dispose();

        if (jobObjects.size() > 0) {
            fireMetadataFetched(new ChangeEvent(projectRepository),newJobSimpleObjects);
        }

        jobStore.dispose();

        Workspace.getDefaultLogger().debug("Ending fetch");
	}


	public static void addObjects(MdObjectStore store, CMetadata projectRepository) throws MdException, RemoteException {
	}


	/**
	 * Fires objectsNewAdded with the list as given; no request is sent to the server.
	 */
	public static void newObjectsAdded(CMetadata projectRepository, ArrayList objects) throws MdException, RemoteException {
		fireNewObjectsAdded(new ChangeEvent(projectRepository), objects);
	}


	/**
	 * Matches the type name against a fixed set of ten names. Unlike isCheckoutableObject, this
	 * set includes Cube but not Prototype. A RemoteException while reading the type is handed to
	 * the workspace handler, and the method then answers false.
	 */
	public static boolean isGroupableObject(CMetadata object) {
	   try {
		   String sType = object.getCMetadataType();
		   return ( sType.equals("Cube") ||
					sType.equals("ExternalTable") ||
					sType.equals("PhysicalTable") ||
					sType.equals("Report") ||
					sType.equals("TextStore") ||
					sType.equals("Document") ||
					sType.equals("DeployedComponent") ||
					sType.equals("SASLibrary") || 
					sType.equals("Tree")||
					sType.equals("Job"));
	   } catch(RemoteException ex) {
	   	Workspace.handleRemoteException(ex);
	   }
	   return false;
	}


	/**
	 * Delegates to the String overload; if the type cannot be read remotely, the exception is
	 * handled by the workspace and the result is false.
	 */
	public static boolean isCheckoutableObject(CMetadata object) {
	   try {
		   return isCheckoutableObject(object.getCMetadataType());
	   } catch(RemoteException ex) {
	   	Workspace.handleRemoteException(ex);
	   }
	   return false;
	}


	/**
	 * Exact, case-sensitive comparison against ten type names; a null sType throws
	 * NullPointerException.
	 */
	public static boolean isCheckoutableObject(String sType) {
	   return (sType.equals("ExternalTable")  ||
			   sType.equals("PhysicalTable")  ||
			   sType.equals("Report")         ||
			   sType.equals("TextStore")      ||
			   sType.equals("Document")       ||
			   sType.equals("Prototype")      ||
			   sType.equals("Job")            ||
			   sType.equals("SASLibrary")     ||
			   sType.equals("DeployedComponent") ||
			   sType.equals("Tree") );
	}


	/**
	 * Reads the response's first child, then that node's first child, and walks the children of
	 * that inner node. If the first of those children is UpdatedObjects, its children are used
	 * instead. If it is DeletedObjects, nothing is created. Every element found becomes a complex
	 * metadata object in the given store, named by its tag, Id and Name attributes.
	 */
	protected static Vector createAllObjects(MdObjectStore store, Document outDoc) throws MdException, RemoteException {
		Node newNode;
		// Both getFirstChild calls assume the expected nesting; if either node is missing, the
		// next call throws NullPointerException.
		newNode = outDoc.getFirstChild().getFirstChild();

		Vector objects = new Vector();
		NodeList newNodeList = newNode.getChildNodes();
		int newNodeListLength = newNodeList.getLength();
		if ( newNodeListLength == 0 )
			return objects;
		NodeList tempNodeList = newNodeList;
		// Only the first child is inspected; any further siblings such as a later DeletedObjects
		// element are ignored here and are handled separately by createDestroyedObjects.
		if ( tempNodeList.item(0).getNodeName().equals("UpdatedObjects") )
			newNodeList = tempNodeList.item(0).getChildNodes();
		else if ( tempNodeList.item(0).getNodeName().equals("DeletedObjects") )
			return objects;

		int length = newNodeList.getLength();

		for (int i = 0; i < length; i++) {
			String strType = newNodeList.item(i).getNodeName();
			NamedNodeMap newNodeMap = newNodeList.item(i).getAttributes();
			// Id is required; a node without it makes getNamedItem return null, and the
			// getNodeValue call throws.
			String strNewId = newNodeMap.getNamedItem("Id").getNodeValue();

			String strName = null;
			try {
				// A missing Name is logged with its exception and replaced by an empty string, so
				// the object is still created.
				strName = newNodeMap.getNamedItem("Name").getNodeValue();
			} catch(Exception e) {
				Workspace.getDefaultLogger().error("", e);
				strName = "";
			}

			String strChangeState = null;
			try {
				// A missing ChangeState is logged, and the object is created without one.
				strChangeState = newNodeMap.getNamedItem("ChangeState").getNodeValue();
			} catch(Exception e) {
				Workspace.getDefaultLogger().error("Missing changestate ");
			}

			// The object is created in the store whether or not it is later added to the returned
			// vector.
			Root object = (Root)Workspace.getMdFactory().createComplexMetadataObject(store, strName, strType, strNewId);
			// Objects whose ChangeState contains "New" are not returned, while objects without a
			// ChangeState are. For example, states "New" and "Checked out" give one returned
			// object out of two created.
			if (strChangeState != null)
				object.setChangeState(strChangeState);
			//Don't double createobjects if it is new
			if (strChangeState == null)
			    objects.add(object);
			else if (strChangeState.indexOf("New") < 0)
				objects.add(object);
		}
		return objects;
	}


	/**
	 * Identical to createAllObjects except that every created object is returned, including those
	 * whose ChangeState contains "New"; it is used by clearProject.
	 */
	protected static Vector createAllClearObjects(MdObjectStore store, Document outDoc) throws MdException, RemoteException {
		Node newNode;
		newNode = outDoc.getFirstChild().getFirstChild();

		Vector objects = new Vector();
		NodeList newNodeList = newNode.getChildNodes();
		int newNodeListLength = newNodeList.getLength();
		if ( newNodeListLength == 0 )
			return objects;
		NodeList tempNodeList = newNodeList;
		if ( tempNodeList.item(0).getNodeName().equals("UpdatedObjects") )
			newNodeList = tempNodeList.item(0).getChildNodes();
		else if ( tempNodeList.item(0).getNodeName().equals("DeletedObjects") )
			return objects;

		int length = newNodeList.getLength();

		for (int i = 0; i < length; i++) {
			String strType = newNodeList.item(i).getNodeName();
			NamedNodeMap newNodeMap = newNodeList.item(i).getAttributes();
			String strNewId = newNodeMap.getNamedItem("Id").getNodeValue();

			String strName = null;
			try {
				strName = newNodeMap.getNamedItem("Name").getNodeValue();
			} catch(Exception e) {
				Workspace.getDefaultLogger().error("", e);
				strName = "";
			}

			String strChangeState = null;
			try {
				strChangeState = newNodeMap.getNamedItem("ChangeState").getNodeValue();
			} catch(Exception e) {
				Workspace.getDefaultLogger().error("Missing changestate ");
			}

			Root object = (Root)Workspace.getMdFactory().createComplexMetadataObject(store, strName, strType, strNewId);
			if (strChangeState != null)
				object.setChangeState(strChangeState);

			// No ChangeState filter here, so the vector always holds one entry per response
			// element.
			objects.add(object);
		}
		return objects;
	}


	/**
	 * Scans every child of the same inner node for DeletedObjects elements and collects the Id
	 * attribute of each of their children as strings. The result contains plain FQIDs rather than
	 * metadata objects and creates nothing in any store.
	 */
	protected static Vector createDestroyedObjects(Document outDoc) {
	   Node newNode;
	   	newNode = outDoc.getFirstChild().getFirstChild();
	   Vector objects = new Vector();
	   NodeList newNodeList = newNode.getChildNodes();
	   	int newNodeListLength = newNodeList.getLength();
	   	if ( newNodeListLength == 0 )
     		return objects ;

	   	NodeList tempNodeList = newNodeList;
	   	// All DeletedObjects elements are scanned, not just the first, so their Ids are combined
	   	// into one vector in document order.
	   	for (int j = 0; j < newNodeListLength; j++) {
	   		if ( tempNodeList.item(j).getNodeName().equals("DeletedObjects") )
	   		{
	   			newNodeList = tempNodeList.item(j).getChildNodes();
	   			int length = newNodeList.getLength();

	   			for (int i = 0; i < length; i++) {
	   				NamedNodeMap newNodeMap = newNodeList.item(i).getAttributes();
	   				// Unlike createAllObjects, this reads only Id; no store is needed because no
	   				// objects are created.
	   				String strNewId = newNodeMap.getNamedItem("Id").getNodeValue();
	   				objects.add(strNewId);
	   			}
	   		}
		}
	
	   return objects;
	}


	/**
	 * Sends a CheckinMetadata request with an empty Metadata element, the project repository and
	 * change text. It reports objects created or updated by the check-in as objectsCheckedIn, and
	 * deleted Ids as objectsDestroyed. It returns the vector of created objects.
	 */
	public static Vector checkIn(CMetadata projectRepository, String strChangeName, String strChangeDesc) throws MdException, RemoteException {
	   String strCleanChangeName = Workspace.getMdFactory().getOMIUtil().cleanStringForXML(strChangeName);
	   String strCleanChangeDesc = Workspace.getMdFactory().getOMIUtil().cleanStringForXML(strChangeDesc);
	   String inXML = "<CheckinMetadata><Metadata/><ProjectReposid>" + projectRepository.getFQID() + 
	   				  "</ProjectReposid><ChangeName>" + strCleanChangeName + "</ChangeName>";
	   // ChangeDesc is omitted when the description is blank after trimming; a null description
	   // throws NullPointerException here.
	   if (!strChangeDesc.trim().equals(""))
	      inXML = inXML + "<ChangeDesc>" + strCleanChangeDesc + "</ChangeDesc>";
	   // The literal 1024 is concatenated straight into the flags element.
	   inXML = inXML + "<ns>SAS</ns><flags>" + 1024 + 
	                   "</flags><options></options></CheckinMetadata>";

	   Workspace.getDefaultLogger().debug("Starting checkin");

	   // do the request
	   Document ioutDoc;
	   try {
	      ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML,false);
	   } catch (Exception e) {
          throw new MdException(e.toString());       
	   }
	   // create all of the objects
	   MdObjectStore store = Workspace.getMdFactory().createObjectStore();
	   Vector newSimpleObjects = createAllObjects(store,ioutDoc);
	   // The check-in event fires only when the parsed vector is non-empty.
	   if (newSimpleObjects.size() > 0)
	      fireMetadataCheckIn(new ChangeEvent(projectRepository), newSimpleObjects);

	   // Parses the same response a second time, this time for DeletedObjects Ids.
	   Vector oldDestroyedObjects = createDestroyedObjects(ioutDoc);
	   if (oldDestroyedObjects.size() > 0)
	      fireMetadataDestroyed(new ChangeEvent(projectRepository), oldDestroyedObjects);

	   // dispose the server store if no objects were returned
	   if ( newSimpleObjects.size() == 0 )
	      store.dispose();
	  
	   Workspace.getDefaultLogger().debug("Ending checkin");

	   // The returned vector is the filtered one from createAllObjects, so objects whose
	   // ChangeState contains "New" are not in it.
	   return newSimpleObjects;
	}


	/**
	 * Sends one CopyMetadata request targeting repository via ToReposid with flags 1024. It fires
	 * objectsCopied with the parsed objects, using repository as the event source, then disposes
	 * the store.
	 */
	public static void copyObjects(Vector metaObjects, CMetadata repository) throws MdException, RemoteException {
       String inXML = "<CopyMetadata><METADATA>";
       String endXML = "</METADATA><ToReposid>" + repository.getFQID() + "</ToReposid>" +
						"<ns>SAS</ns><flags>" + 1024 + 
						"</flags><options></options></CopyMetadata>";

       // add the other objects
       for (int i=0; i < metaObjects.size(); i++) {
         CMetadata object = (CMetadata)metaObjects.get(i);
	     String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + object.getFQID() + "\" />";
	     inXML = inXML + strMoreXML;
       }
	   inXML = inXML + endXML;

       Workspace.getDefaultLogger().debug("Starting copy");

       // do the request
	   Document ioutDoc;
       try {
	       ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(inXML, false);
       } catch (Exception e) {
           throw new MdException(e.toString());
       }

       // create all of the objects
	   MdObjectStore store = Workspace.getMdFactory().createObjectStore();
	   // Copied objects whose ChangeState contains "New" are filtered out by createAllObjects, so
	   // they are not in the objectsCopied event.
	   Vector newSimpleObjects = createAllObjects(store, ioutDoc);
	
	   fireMetadataCopied(new ChangeEvent(repository), newSimpleObjects);
	
	   store.dispose();
	
	   Workspace.getDefaultLogger().debug("Ending copy");
	}


	/**
	 * Sends one DeleteMetadata request for all objects and ignores the response document. It then
	 * fires objectsUndoCheckout, not objectsDestroyed, with the same vector that was passed in.
	 */
	public static void destroy(Vector metaObjects, CMetadata projectRepository) throws MdException, RemoteException {
	   // Flag value 268435456 is used only by this request.
	   int flags = 268435456;
	   String inXML = "<DeleteMetadata><METADATA>";
	   String endXML = "</METADATA><ns>SAS</ns><flags>" + (flags) + "</flags><options></options></DeleteMetadata>";

	   for (int i = 0;i < metaObjects.size();i++) {
	      CMetadata object = (CMetadata)metaObjects.get(i);
	      String strMoreXML = "<" + object.getCMetadataType() + " Id=\"" + object.getFQID() + "\" />";
	      inXML = inXML + strMoreXML;
	   }
	   inXML = inXML + endXML;
	   // The full request XML is written to the debug log before it is sent.
	   Workspace.getDefaultLogger().debug("destroy metadata: "+ inXML);

	   Workspace.getDefaultLogger().debug("Starting destroy");

	   // do the request
	   try {
	      Workspace.getMdFactory().getOMIUtil().DoRequest(inXML,false);
	   } catch (Exception e) {
          throw new MdException(e.toString());       
	   }

	   // Listeners receive the caller's own objects rather than objects parsed from the server's
	   // reply.
	   fireMetadataUndoCheckout(new ChangeEvent(projectRepository), metaObjects);

	   Workspace.getDefaultLogger().debug("Ending destroy");
	}


	public static void lockObjects(CMetadata cmGroupTop, Vector nodeObjects, CMetadata projectRepository) throws MdException, RemoteException {
		
	}


	/**
	 * Registers under the ProjectEventListener class key, which is the key each fire method except
	 * fireMetadataClearProject checks.
	 */
	public static void addProjectEventListener(ProjectEventListener l) {
	   listenerList.add(ProjectEventListener.class, l);
	}


	public static void removeProjectEventListener(ProjectEventListener l) {
	   listenerList.remove(ProjectEventListener.class, l);
	}


	/**
	 * EventListenerList stores class/listener pairs in one flat array, so the loop steps by two
	 * and reads the listener at i+1. Walking from the end notifies the most recently added
	 * listener first.
	 */
	public static void fireMetadataCheckOut(ChangeEvent e, Vector items) {
	   Object[] listeners = listenerList.getListenerList();
	   // With no listeners the array is empty, and the loop starts at -2 and does nothing.
	   for (int i = listeners.length-2; i>=0; i-=2) {
		  if (listeners[i] == ProjectEventListener.class) {
			 ((ProjectEventListener)listeners[i+1]).objectsCheckedOut(e, items);
		  }
	   }   
	}


	/**
	 * Same pair-walking loop as the other fire methods, but it passes the ArrayList given to
	 * newObjectsAdded.
	 */
	public static void fireNewObjectsAdded(ChangeEvent e, ArrayList objects) {
	   Object[] listeners = listenerList.getListenerList();
	   for (int i = listeners.length - 2; i >= 0; i-=2) {
		  if (listeners[i] == ProjectEventListener.class) {
			((ProjectEventListener)listeners[i+1]).objectsNewAdded(e, objects);
		  }
	   }
	}


	public static void fireMetadataFetched(ChangeEvent e, Vector items) {
	   Object[] listeners = listenerList.getListenerList();
	   for (int i = listeners.length-2; i>=0; i-=2) {
		  if (listeners[i] == ProjectEventListener.class) {
			 ((ProjectEventListener)listeners[i+1]).objectsFetched(e, items);
		  }
	   }    
	}


	public static void fireMetadataCopied(ChangeEvent e, Vector items) {
	  Object[] listeners = listenerList.getListenerList();
	  for (int i = listeners.length - 2; i >= 0; i-=2) {
		 if (listeners[i] == ProjectEventListener.class) {
		   ((ProjectEventListener)listeners[i+1]).objectsCopied(e, items);
		 }
	  }
	}


	public static void fireMetadataLocked(ChangeEvent e, Vector items) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i-=2) {
		   if (listeners[i] == ProjectEventListener.class) {
			  ((ProjectEventListener)listeners[i+1]).objectsLocked(e, items);
		   }
		}
	}


	public static void fireMetadataUnLocked(ChangeEvent e, Vector items) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i-=2) {
		   if (listeners[i] == ProjectEventListener.class) {
			  ((ProjectEventListener)listeners[i+1]).objectsUnLocked(e, items);
		   }
		}
	}


	public static void fireMetadataCheckIn(ChangeEvent e, Vector items) {
	  Object[] listeners = listenerList.getListenerList();
	  for (int i = listeners.length - 2; i >= 0; i-=2) {
		 if (listeners[i] == ProjectEventListener.class) {
		   ((ProjectEventListener)listeners[i+1]).objectsCheckedIn(e, items);
		 }
	  }
	}


	public static void fireMetadataDestroyed(ChangeEvent e, Vector items) {
	  Object[] listeners = listenerList.getListenerList();
	  for (int i = listeners.length - 2; i >= 0; i-=2) {
		 if (listeners[i] == ProjectEventListener.class) {
		   ((ProjectEventListener)listeners[i+1]).objectsDestroyed(e, items);
		 }
	  }
	}


	public static void fireMetadataUndoCheckout(ChangeEvent e, Vector items) {
	  Object[] listeners = listenerList.getListenerList();
	  for (int i = listeners.length - 2; i >= 0; i-=2) {
		 if (listeners[i] == ProjectEventListener.class) {
		   ((ProjectEventListener)listeners[i+1]).objectsUndoCheckout(e, items);
		 }
	  }
	}


	/**
	 * Dispatches on the listener object's type rather than its registration key. Any registered
	 * listener that implements ProjectEventListener2 receives objectsClearProject, whatever class
	 * it was added under.
	 */
	public static void fireMetadataClearProject(ChangeEvent e, Vector items) {
	   Object[] listeners = listenerList.getListenerList();
	   for (int i = listeners.length-2; i >= 0; i-=2) {
	      if (listeners[i+1] instanceof ProjectEventListener2)  {
	         ((ProjectEventListener2)listeners[i+1]).objectsClearProject(e, items);
	      }
	   }
	}
	
	/**
	 * Sends an UndoCheckoutMetadata request naming a single PhysicalTable whose ID is built from
	 * the repository id. It parses every returned element, including ones whose ChangeState
	 * contains "New", and fires objectsClearProject with the default repository as the event
	 * source.
	 */
	public static void clearProject(String projectRepositoryID) throws MdException, RemoteException {
	    int flags = 1033;
	    StringBuffer clearXML = new StringBuffer().append( "<UndoCheckoutMetadata><METADATA>");
	    // Drops the first 9 characters of projectRepositoryID and appends ".A0000000"; an id
	    // shorter than 9 characters throws StringIndexOutOfBoundsException. The attribute is
	    // written as ID in upper case, not Id.
	    clearXML.append("<PhysicalTable ID=\"").append(projectRepositoryID.substring(9)).append(".A0000000\"");
	    clearXML.append("/></METADATA><ns>SAS</ns><flags>").append(flags).append("</flags>");
	    clearXML.append("<options></options></UndoCheckoutMetadata>");
	    System.out.println("XML: "+clearXML.toString());

	    Workspace.getDefaultLogger().debug("Starting ClearProject");

	    // do the request
	    Document ioutDoc;
	    try {
	       ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(clearXML.toString(),false);
	    } catch (Exception e) {
	       throw new MdException(e.toString());       
	    }

	    // create all of the objects
	    MdObjectStore store = Workspace.getMdFactory().createObjectStore();
	    // createAllClearObjects is used so that no returned object is filtered out by its
	    // ChangeState.
	    Vector newSimpleObjects = createAllClearObjects(store,ioutDoc);
	    
	    fireMetadataClearProject(new ChangeEvent(Workspace.getWorkspace().getDefaultRepository()), newSimpleObjects);
	                                  
	    Workspace.getDefaultLogger().debug("Ending ClearProject");

	    store.dispose();
	}


	/**
	 * Same request as the single-argument clearProject, plus an optional CHANGESTATE attribute
	 * built from the second repository id.
	 */
	public static void clearProject(String sFirstRepos, String sSecondRepos) throws MdException, RemoteException {
		int flags = 1033;     
		StringBuffer clearXML = new StringBuffer().append( "<UndoCheckoutMetadata><METADATA>");  
		clearXML.append("<PhysicalTable ID=\"").append(sFirstRepos.substring(9)).append(".A0000000\"");
		// When sSecondRepos is null, the attribute is left out and the request matches the
		// single-argument overload.
		if ( sSecondRepos != null )
			clearXML.append(" CHANGESTATE=\"").append(sSecondRepos.substring(9)).append("\"");
		clearXML.append("/></METADATA><ns>SAS</ns><flags>").append(flags).append("</flags>"); 
		clearXML.append("<options></options></UndoCheckoutMetadata>"); 
		System.out.println("XML: "+clearXML.toString()); 

		Workspace.getDefaultLogger().debug("Starting ClearProject");

	    // do the request
		Document ioutDoc;
		try {
			ioutDoc = Workspace.getMdFactory().getOMIUtil().DoRequest(clearXML.toString(),false); 
		} catch (Exception e) {
			throw new MdException(e.toString());
		}

	    // create all of the objects 
		MdObjectStore store = Workspace.getMdFactory().createObjectStore(); 
		Vector newSimpleObjects = createAllClearObjects(store,ioutDoc); 

		fireMetadataClearProject(new ChangeEvent(Workspace.getWorkspace().getDefaultRepository()), newSimpleObjects); 

		Workspace.getDefaultLogger().debug("Ending ClearProject");
		store.dispose();  
	}
	

	/**
	 * Resolves the lock holder in two server round trips: first the LockedBy attribute, then that
	 * identity's Name.
	 */
	public static String getLockedByName(Root mdo) throws MdException, RemoteException {
    	return getLockedByName(mdo.getCMetadataType(), mdo.getFQID());
    }
    
    /**
     * Returns null when the object is not locked; otherwise it returns the name looked up by
     * getNameForFQID.
     */
    public static String getLockedByName(String sType, String sFQID) throws MdException, RemoteException {
    	String sLockedByFQID = getLockedByFQID(sType, sFQID);
    	return (sLockedByFQID == null) ? null : getNameForFQID(sLockedByFQID); 
    }
    
    public static String getLockedByFQID(Root mdo) throws MdException, RemoteException {
    	return getLockedByFQID(mdo.getCMetadataType(), mdo.getFQID());
    }
    
    /**
     * Reads the LockedBy attribute through getAttributeValue.
     */
    public static String getLockedByFQID(String sType, String sFQID) throws MdException, RemoteException {
  	  String sLockedByFQID = getAttributeValue(sType, sFQID, "LockedBy");
  	  // An empty attribute value means there is no lock and is reported as null.
  	  return (sLockedByFQID.length() == 0) ? null : sLockedByFQID;
    }
    
    /**
     * Looks the FQID up as a Person first. If that raises an MdException, or a RemoteException
     * that is passed to the workspace handler, it retries the same FQID as an Identity. Exceptions
     * from the retry propagate to the caller.
     */
    private static String getNameForFQID(String sFQID) throws MdException, RemoteException {
	   try {
	   	return getAttributeValue("Person", sFQID, "Name");
	   } catch (MdException ex) {
			return getAttributeValue("Identity", sFQID, "Name");
	   } catch (RemoteException re) {
		   Workspace.handleRemoteException(re);
		   return getAttributeValue("Identity", sFQID, "Name");
	   }
    }
    
    /**
     * Asks getMetadataSimple for one attribute and returns the first value, cast to String; the
     * index 0 read assumes the returned list is not empty.
     */
    private static String getAttributeValue(String sType, String sFQID, String sAttr) throws MdException, RemoteException {
	   List lAttrs = new ArrayList();
	   lAttrs.add(sAttr);    
	   List lValues =
		  Workspace.getMdFactory().getOMIUtil().getMetadataSimple(sType, sFQID, lAttrs);
	   return (String) lValues.get(0);
    }
    
    /**
     * Returns null for an empty ChangeState or after a RemoteException has been handled. Otherwise
     * it returns the ChangeState text from index 17 onward; a non-empty value shorter than 17
     * characters throws StringIndexOutOfBoundsException.
     */
    public static String getParentRepositoryID(Root object) {
	   try {
		   String sObjectChangeState = object.getChangeState();
		   if (sObjectChangeState.length() <= 0) return null;
		   return sObjectChangeState.substring(17);
	   } catch (RemoteException ex) {
		   Workspace.handleRemoteException(ex);
	   }
	   return null;
    }
   
    /**
     * Produces the options content for the client-template requests: a LockTemplates element with
     * one LockTemplate per distinct type among the objects. An empty input list gives an empty
     * string, which callers test before appending.
     */
    public static String getLockTemplateXML(List lObjects) {
		StringBuffer lockXML = new StringBuffer();
		
		// A HashSet removes duplicate types, so ten Jobs produce a single Job template. Its
		// iteration order decides the order of the LockTemplate elements.
		HashSet types = new HashSet();
		try {
			for (int i=0; i < lObjects.size(); i++) {
				CMetadata object = (CMetadata) lObjects.get(i);
				types.add(object.getCMetadataType());
			}
		} catch(RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		// If a RemoteException interrupts the loop, the types gathered so far are still used. An
		// empty set, whether from empty input or from the first read failing, returns the empty
		// string.
		if (types.isEmpty())
			return "";
		
		lockXML.append("<LockTemplates>");
	    // Walks the distinct type names and wraps each matching body template in a LockTemplate
	    // element.
	    Iterator typesIterator = types.iterator();
	    while( typesIterator.hasNext() ) {
	    	String type = (String) typesIterator.next();
			// The type name is inserted into the Type attribute without escaping.
			lockXML.append("<LockTemplate Type=\"").append(type).append("\">");
			
			// Twelve type names have bodies. A type with none, such as DeployedComponent, still
			// gets an empty LockTemplate element.
			if (type.equals("Cube")) {
					lockXML.append(sCubeLockTemplate34);
				} else if(type.equals("Document")) {
					lockXML.append(sDocumentLockTemplate34);
				} else if(type.equals("ExternalTable")) {
					lockXML.append(sExternalTableLockTemplate34);
			   } else if(type.equals("Job")) {
					lockXML.append(sJobLockTemplate34);
				} else if(type.equals("PhysicalTable")) {
					lockXML.append(sPhysicalTableLockTemplate34);
			   } else if(type.equals("Report")) {
					lockXML.append(sReportLockTemplate34);
				} else if(type.equals("SASLibrary")) {
					lockXML.append(sSASLibraryLockTemplate34);
			   } else if(type.equals("ServerComponent")) {
					lockXML.append(sServerComponentLockTemplate34);
				} else if(type.equals("ServerContext")) {
					lockXML.append(sServerContextLockTemplate34);
			   } else if(type.equals("TextStore")) {
					lockXML.append(sTextStoreLockTemplate34);
				} else if(type.equals("Tree")) {
					lockXML.append(sTreeLockTemplate34);
			   } else if(type.equals("Prototype")) {
				lockXML.append(sPrototypeLockTemplate34);
			   }
			   	
			// Each LockTemplate is closed whether or not a body was appended, so the result stays
			// well formed.
			lockXML.append("</LockTemplate>");
		}
		lockXML.append("</LockTemplates>");

		return lockXML.toString();
	}
   
}
