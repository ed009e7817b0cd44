package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.AddCondition;
import com.ralnoro.sasstudio.tools.egp.components.ConditionDialog;
import com.ralnoro.sasstudio.tools.egp.components.ConditionPanel;
import com.ralnoro.sasstudio.tools.egp.components.Decision;
import com.ralnoro.sasstudio.tools.egp.components.EGP;
import com.ralnoro.sasstudio.tools.egp.components.elements.BaseElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.NodeStatus;
import com.ralnoro.sasstudio.tools.egp.components.elements.ShortCutToDataElement;
import com.ralnoro.sasstudio.tools.egp.components.elements.containers.ContainerElement;
import com.ralnoro.sasstudio.tools.pfd.components.CodeStep;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Helper class to generate HTML style reports to show what was converted from the original EGP file into a CPF file.
 *
 */
public class ConversionReportUtilities {

    private static final Logger _logger = Logger.getLogger(ConversionReportUtilities.class);

    /**
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     * @return the html string to show the status of the conversion
     */
    public static String generateReport( EGProcessFlowExtractor processFlowExtractor ) {

        boolean debug = processFlowExtractor.isDebug();
        generateEGPConversionInformationObjects( processFlowExtractor );

        String messageString = "<html>\n";

        messageString = messageString + "<head>\n";
        messageString = messageString
                + "<style>\n.sasError{color:red}\n.sasMessage{color:#000}\n.sasWarning{color:#008000}\n.sasSource{color:#000}\n.sasNote{color:#00f}\n</style>";
        messageString = messageString + "</head>\n";

        messageString = messageString + "<body>\n";
        messageString = messageString + "<div class=\"egpReport\">\n";

        messageString = messageString + writeGeneralInformation( processFlowExtractor );
        messageString = messageString + writeEnvironmentInformation( processFlowExtractor );
        messageString = messageString + writeNodeSummary( processFlowExtractor );
        messageString = messageString + writeConditionInformation( processFlowExtractor );

        if( debug ) {
            messageString = messageString + writeDebugInformation( processFlowExtractor );
        }

        messageString = messageString + "</div>\n";

        messageString = messageString + "</body>\n";
        messageString = messageString + "</html>\n";

        return messageString;
    }

    /**
     * Gathers the extractor messages that belong to one node. A message matches when its name
     * equals the element id, ignoring case. For a shortcut element, a message also matches on the
     * shortcut parent's id. Elements that are not a BaseElement never match anything, so they get
     * an empty vector.
     */
    private static Vector<Message> getNodeMessages( EGProcessFlowExtractor processFlowExtractor, NodeConversionInformation nci ) {

        Object element = nci.getElement();

        Vector<Message> crnoMessages = new Vector<Message>();
        Vector<Message> messages = processFlowExtractor.getMessages();
        for( int i = 0; i < messages.size(); i++ ) {

            Message msg = messages.get( i );
            String messageId = msg.getMessageName();

            if( element instanceof BaseElement ) {

                BaseElement be = (BaseElement) element;
                if( be.getId().equalsIgnoreCase( messageId ) ) {
                    crnoMessages.add( msg );
                }
                else if( element instanceof ShortCutToDataElement ) {

                    ShortCutToDataElement bse = (ShortCutToDataElement) element;
                    String parentId = bse.getShortcutParent();

                    if( parentId != null && parentId.equalsIgnoreCase( messageId ) ) {
                        crnoMessages.add( msg );
                    }

                }

            }

        }

        return crnoMessages;

    }

    /**
     * Writes the "General" information to a string so that it can be displayed to the user.
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     * @return a HTML string
     */
    public static String writeGeneralInformation( EGProcessFlowExtractor processFlowExtractor ) {

        ResourceBundle bundle = processFlowExtractor.getBundle();
        EGPConversionInformation conversionInfo = processFlowExtractor.getConversionInfo();

        String messageString = "";

        Vector<Message> generalMessages = conversionInfo.getGeneralMessages();

        if( generalMessages != null && generalMessages.size() > 0 ) {

            messageString = messageString + formatMessage( new Message( "<br><b>" + bundle.getString( "General.txt" ) + "</b><br>", "sasNote", "ignore" ) );

            for( int i = 0; i < generalMessages.size(); i++ ) {

                Message msg = generalMessages.get( i );

                messageString = messageString + formatMessage( msg );
            }

            messageString = messageString + "<br>";
        }

        return messageString;
    }

    /**
     * Writes the "Environment" information to a string so that it can be displayed to the user.
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     * @return a HTML string
     */
    public static String writeEnvironmentInformation( EGProcessFlowExtractor processFlowExtractor ) {

        ResourceBundle bundle = processFlowExtractor.getBundle();
        EGPConversionInformation conversionInfo = processFlowExtractor.getConversionInfo();

        String messageString = "";

        Vector<Message> environmentMessages = conversionInfo.getEnvironmentMessages();

        if( environmentMessages != null && environmentMessages.size() > 0 ) {

            messageString = messageString + formatMessage( new Message( "<br><b>" + bundle.getString( "Environment.txt" ) + "</b><br>", "sasNote", "ignore" ) );

            for( int i = 0; i < environmentMessages.size(); i++ ) {

                Message msg = environmentMessages.get( i );

                // format a copy of the message rather than the original
                messageString = messageString + formatMessage( new Message( msg.getMessage(), msg.getMessageTags(), msg.getMessageName() ) );
            }

            messageString = messageString + "<br>";
        }

        return messageString;
    }

    /**
     * Writes the "Debug" information to a string so that it can be displayed to the user.
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     * @return a HTML string
     */
    public static String writeDebugInformation( EGProcessFlowExtractor processFlowExtractor ) {

        ResourceBundle bundle = processFlowExtractor.getBundle();
        EGPConversionInformation conversionInfo = processFlowExtractor.getConversionInfo();

        String messageString = "";

        Vector<Message> debugMessages = conversionInfo.getDebugMessages();

        if( debugMessages != null && debugMessages.size() > 0 ) {

            messageString = messageString + formatMessage( new Message( "<br><b>" + bundle.getString( "Debug.txt" ) + "</b><br>", "sasNote", "ignore" ) );

            for( int i = 0; i < debugMessages.size(); i++ ) {

                Message msg = debugMessages.get( i );

                messageString = messageString + formatMessage( msg );
            }

            messageString = messageString + "<br>";
        }

        return messageString;
    }

    /**
     * Writes the "Conditions" information to a string so that it can be displayed to the user.
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     * @return a HTML string
     */
    public static String writeConditionInformation( EGProcessFlowExtractor processFlowExtractor ) {

        ResourceBundle bundle = processFlowExtractor.getBundle();
        EGP egp = processFlowExtractor.getEgp();

        String messageString = "";

        // first make sure there were decisions found
        HashMap<String, Decision> decisions = egp.getDecisions();
        if( decisions == null ) {
            return messageString;
        }

        HashMap<String, BaseElement> baseElements = egp.getBaseElements();

        // now go through all the decisions and write out the results
        Set<String> decisionIds = decisions.keySet();
        if( decisionIds != null ) {

            Iterator<String> decisionIter = decisionIds.iterator();
            if( decisionIter.hasNext() ) {

                // only write this if we are going to write a condition.
                messageString = messageString + formatMessage( new Message( "<br><b>" + bundle.getString( "Conditions.txt" ) + "</b><br>", "sasNote", "ignore" ) );
            }

            while( decisionIter.hasNext() ) {

                String decisionId = decisionIter.next();
                Decision decisionElement = decisions.get( decisionId );
                messageString = messageString + formatMessage( new Message(
                        "<br><b>" + bundle.getString( "ConditionElement.txt" ).replace( "${0}", escapeHtml( decisionElement.getNumber() ) ) + "</b>", "sasNote", decisionElement.getId() ) );

                ConditionDialog conditionDialog = decisionElement.getConditionDialog();

                Vector<ConditionPanel> conditionPanels = conditionDialog.getConditionPanels();
                if( conditionPanels != null && conditionPanels.size() > 0 ) {

                    for( int z = 0; z < conditionPanels.size(); z++ ) {

                        // first go through all the condition panels
                        // before the else
                        ConditionPanel conditionPanel = conditionPanels.get( z );

                        // Panels are numbered from zero, as z is inserted as it stands. For
                        // example, the second panel shows as 1.
                        messageString = messageString + formatMessage( new Message( bundle.getString( "ConditionNum.txt" ).replace( "${0}", z + "" ) + ": ", "sasNote", decisionElement.getId() ) );

                        String thenElementId = conditionPanel.getThenElement();

                        // The then element id is expected to be non-null here, and an empty id
                        // means the panel has no then target. An id that is not found in
                        // baseElements is logged as a debug message instead of being shown.
                        if( thenElementId.length() > 0 ) {

                            BaseElement be = baseElements.get( thenElementId );
                            if( be != null ) {
                                messageString = messageString + formatMessage( new Message( bundle.getString( "ThenElement.txt" ).replace( "${0}", escapeHtml( be.getLabel() ) ), "sasNote",
                                        decisionElement.getId() ) );
                            }
                            else {
                                processFlowExtractor.writeMessage( "sasDebug", "DEBUG: Element " + escapeHtml( thenElementId ) + " not found.", "debug" );
                            }
                        }

                        Vector<AddCondition> addConditions = conditionPanel.getAddConditions();

                        if( addConditions != null ) {

                            for( int y = 0; y < addConditions.size(); y++ ) {

                                // Next process all the add condition clauses
                                AddCondition addCondition = addConditions.get( y );

                                messageString = messageString + formatMessage( new Message( bundle.getString( "BasedOn.txt" ).replace( "${0}", escapeHtml( addCondition.getBasedOn() ) ), "sasNote",
                                        decisionElement.getId() ) );

                                messageString = messageString + formatMessage( new Message( bundle.getString( "Condition.txt" ).replace( "${0}", escapeHtml( addCondition.getCondition() ) ),
                                        "sasNote", decisionElement.getId() ) );
                            }
                        }
                        else {
                            processFlowExtractor.writeMessage( "sasDebug", "DEBUG: No add conditions found for decision element " + escapeHtml( decisionElement.getId() ), "debug" );
                        }
                    }
                } // end of processing the model conditionPanels
                String elseElementId = conditionDialog.getElseElement();
                // The else id is trimmed before the emptiness check, so an id made only of
                // whitespace is skipped. As in the then branch, an id that is not found in
                // baseElements is logged as a debug message instead of being shown.
                if( elseElementId != null && elseElementId.trim().length() > 0 ) {

                    // write the else element of the decision
                    BaseElement elseElement = baseElements.get( elseElementId );
                    if( elseElement != null ) {
                        messageString = messageString
                                + formatMessage( new Message( bundle.getString( "ElseElement.txt" ).replace( "${0}", escapeHtml( elseElement.getLabel() ) ), "sasNote",
                                        decisionElement.getId() ) );
                    }
                    else {
                        processFlowExtractor.writeMessage( "sasDebug", "DEBUG: Element " + escapeHtml( elseElementId ) + " not found.", "debug" );
                    }
                }
            } // end of iterating though the decision elements

            messageString = messageString + "<br>";
        }

        return messageString;

    }

    /**
     * Writes the "Node Summary" information to a string that is used in the dialog
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     * @return a HTML string
     */
    public static String writeNodeSummary( EGProcessFlowExtractor processFlowExtractor ) {

        ResourceBundle bundle = processFlowExtractor.getBundle();
        EGPConversionInformation conversionInfo = processFlowExtractor.getConversionInfo();
        Vector<String> processFlowNames = conversionInfo.getProcessFlowNames();
        Vector<ConversionReportNodeObject> convertedNodes = conversionInfo.getConvertedNodes();
        Vector<ConversionReportNodeObject> notConvertedNodes = conversionInfo.getNotConvertedNodes();

        String messageString = "";

        if( processFlowNames != null && processFlowNames.size() == 1 ) {
            messageString = messageString
                    + formatMessage( new Message( "<br><b>" + bundle.getString( "InsertNodeSummary.txt" ).replace( "${0}", escapeHtml( processFlowNames.get( 0 ) ) ) + "</b><br>", "sasNote", null ) );
        }
        else {
            messageString = messageString + formatMessage( new Message( "<br><b>" + bundle.getString( "NodeSummary.txt" ) + "</b><br>", "sasNote", null ) );
        }

        if( convertedNodes != null && convertedNodes.size() > 0 ) {

            messageString = messageString + formatMessage( new Message( "<br><b>" + bundle.getString( "StepsConverted.txt" ) + "</b><br>", "sasNote", null ) );

            for( int i = 0; i < convertedNodes.size(); i++ ) {

                ConversionReportNodeObject crno = convertedNodes.get( i );
                messageString = messageString + writeNodeInfo( processFlowExtractor, crno );

            }

        }
        else {

            // no nodes were converted
            messageString = messageString + formatMessage( new Message( "<br><b>" + bundle.getString( "NoStepsConverted.txt" ) + "</b><br>", "sasWarning", null ) );
        }

        if( notConvertedNodes != null && notConvertedNodes.size() > 0 ) {

            messageString = messageString + formatMessage( new Message( "<br><b>" + bundle.getString( "StepsOmitted.txt" ) + "</b><br>", "sasNote", null ) );

            for( int i = 0; i < notConvertedNodes.size(); i++ ) {

                ConversionReportNodeObject crno = notConvertedNodes.get( i );
                messageString = messageString + writeNodeInfo( processFlowExtractor, crno );

            }

        }

        return messageString;
    }

    /**
     * Used by writeNodeSummary.
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     * @param crno
     *            the ConversionReportNodeObject that we are working on.
     * @return a HTML string
     */
    public static String writeNodeInfo( EGProcessFlowExtractor processFlowExtractor, ConversionReportNodeObject crno ) {

        ResourceBundle bundle = processFlowExtractor.getBundle();

        String messageString = "";

        messageString = messageString + formatMessage( new Message( "<b>" + escapeHtml( crno.getLabel() ) + "</b>", "sasNote", null ) );

        String type = crno.getTypeName();
        // A node with no type name is shown as "Not found", and that text is not taken from the
        // resource bundle.
        if( type == null ) {
            type = "Not found";
        }

        messageString = messageString + formatMessage( new Message( bundle.getString( "Type.txt" ).replace( "${0}", escapeHtml( type ) ), "sasNote", null ) );

        String containerType = crno.getContainerType();
        if( containerType.equalsIgnoreCase( "ProcessFlow" ) ) {
            messageString = messageString + formatMessage( new Message( bundle.getString( "ProcessFlow.txt" ).replace( "${0}", escapeHtml( crno.getContainerName() ) ), "sasNote", null ) );
        }
        else {
            messageString = messageString + formatMessage( new Message( bundle.getString( "Container.txt" ).replace( "${0}", escapeHtml( crno.getContainerName() ) ), "sasNote", null ) );
        }

        // now write out all the messages for this node
        Vector<Message> messages = crno.getMessages();
        if( messages.size() > 0 ) {

            messageString = messageString + formatMessage( new Message( bundle.getString( "Messages.txt" ), "sasNote", null ) );

            for( int i = 0; i < messages.size(); i++ ) {

                Message msg = messages.get( i );
                messageString = messageString + formatMessage( msg );
            }
        }

        messageString = messageString + "<br>";

        return messageString;
    }

    /**
     * Escapes the five HTML-special characters so that labels and ids cannot break the markup. For
     * example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null input returns null rather than an
     * empty string.
     */
    private static String escapeHtml( String text ) {
        if( text == null ) {
            return null;
        }
        StringBuilder sb = new StringBuilder( text.length() );
        for( int i = 0; i < text.length(); i++ ) {
            char c = text.charAt( i );
            switch( c ) {
                case '&':
                    sb.append( "&amp;" );
                    break;
                case '<':
                    sb.append( "&lt;" );
                    break;
                case '>':
                    sb.append( "&gt;" );
                    break;
                case '"':
                    sb.append( "&quot;" );
                    break;
                case '\'':
                    sb.append( "&#39;" );
                    break;
                default:
                    sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * Exact, case-sensitive membership test. Each element of vec must be non-null, because equals
     * is called on it. A null name simply never matches.
     */
    private static boolean nameInVector( Vector<String> vec, String name ) {
        for( int i = 0; i < vec.size(); i++ ) {
            if( vec.get( i ).equals( name ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the NodeConversionInformation vector into a vector of ConversionReportNodeObject's for use in the HTML printing for display to the user
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     * @param nodeConversionInformation
     *            the Vector of NodeConversionInformation to process.
     * @return a Vector of ConversionReportNodeObject's
     */
    public static Vector<ConversionReportNodeObject> generateConversionReportNodeObjects(
            EGProcessFlowExtractor processFlowExtractor,
            Vector<NodeConversionInformation> nodeConversionInformation ) {

        EGP egp = processFlowExtractor.getEgp();
        ResourceBundle bundle = processFlowExtractor.getBundle();

        Vector<ConversionReportNodeObject> conversionReportNodeObjects = new Vector<ConversionReportNodeObject>();

        if( nodeConversionInformation != null && nodeConversionInformation.size() > 0 ) {

            for( int i = 0; i < nodeConversionInformation.size(); i++ ) {

                // put the conversion information object into the ConversionReportNodeObject which is used for display to user
                NodeConversionInformation nci = nodeConversionInformation.get( i );
                ConversionReportNodeObject crno = new ConversionReportNodeObject();

                // set if this node was converted.
                CodeStep codeStep = nci.getCodeStep();
                if( codeStep != null ) {
                    crno.setHasStepInCPF( true );
                }
                else {
                    crno.setHasStepInCPF( false );
                }

                Object element = nci.getElement();
                String label = "";
                String id = "";
                NodeStatus status = null;

                if( element != null ) {

                    if( element instanceof BaseElement ) {

                        BaseElement be = (BaseElement) element;

                        status = ( (BaseElement) element ).getNodeStatus();

                        label = be.getLabel();
                        id = be.getId();
                        crno.setType( be.getClass().toString() );
                        crno.setTypeName( EGPUtility.getElementTypeName( bundle, be ) );

                        // set the container for this element
                        String containerId = be.getContainer();
                        // An empty or null container id leaves the container name and type unset.
                        // If the id is present but the container lookup fails, only a debug
                        // message is logged.
                        if( containerId != null && containerId.length() > 0 ) {

                            ContainerElement container = egp.getContainerElement( containerId );
                            if( container != null ) {
                                crno.setContainerName( container.getLabel() );
                                crno.setContainerType( container.getContainerType() );
                            }
                            else {
                                processFlowExtractor.writeMessage( "debug", "DEBUG: Container for " + escapeHtml( label ) + " not found.", "debug" );
                            }
                        }
                    }
                    else {
                        label = element.toString();
                    }

                }
                else {

                    // no element found, take the label from the graphic
                    label = nci.getBaseGraphic().getLabel();
                }

                crno.setLabel( label );
                crno.setId( id );

                crno.setNodeStatus( status );

                // now get the messages for this node
                Vector<Message> messages = getNodeMessages( processFlowExtractor, nci );
                crno.setMessages( messages );

                conversionReportNodeObjects.add( crno );
            }

        }

        return conversionReportNodeObjects;

    }

    /**
     * Turns the nodeConversionInformation into 2 Vector's of ConversionReportNodeObject, one for the converted nodes and one for the unconverted nodes, each sorted. It also builds a Vector of
     * the distinct container names.
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     */
    public static void generateEGPConversionInformationNodeVectors( EGProcessFlowExtractor processFlowExtractor ) {

        EGPConversionInformation conversionInfo = processFlowExtractor.getConversionInfo();

        Vector<ConversionReportNodeObject> conversionReportNodeObjects = generateConversionReportNodeObjects( processFlowExtractor, conversionInfo.getNodeConversionInformation() );

        Vector<ConversionReportNodeObject> convertedNodes = new Vector<ConversionReportNodeObject>();
        Vector<ConversionReportNodeObject> notConvertedNodes = new Vector<ConversionReportNodeObject>();
        Vector<String> processFlowNames = new Vector<String>();

        // now split the nodes into converted and not converted nodes
        if( conversionReportNodeObjects != null && conversionReportNodeObjects.size() > 0 ) {

            for( int i = 0; i < conversionReportNodeObjects.size(); i++ ) {

                ConversionReportNodeObject crno = conversionReportNodeObjects.get( i );
                if( crno.isHasStepInCPF() == false ) {
                    notConvertedNodes.add( crno );
                }
                else {
                    convertedNodes.add( crno );
                }

                // collect the distinct container names
                if( !nameInVector( processFlowNames, crno.getContainerName() ) ) {

                    processFlowNames.add( crno.getContainerName() );
                }
            }

            // sort the vectors

            try {
                Collections.sort( convertedNodes );
                Collections.sort( notConvertedNodes );

            }
            catch (Exception e) {
                _logger.debug( "Unable to sort collections.", e );
            }

            conversionInfo.setNotConvertedNodes( notConvertedNodes );
            conversionInfo.setConvertedNodes( convertedNodes );
            conversionInfo.setProcessFlowNames( processFlowNames );
        }

    }

    /**
     * Puts all the potential conversion messages, processes, processflows, libraries, etc into a place to be displayed to the user.
     *
     * @param processFlowExtractor
     *            the EGProcessFlowExtractor object
     */
    public static void generateEGPConversionInformationObjects( EGProcessFlowExtractor processFlowExtractor ) {

        EGP egp = processFlowExtractor.getEgp();
        EGPConversionInformation conversionInfo = processFlowExtractor.getConversionInfo();

        generateEGPConversionInformationNodeVectors( processFlowExtractor );

        // from the messages, create the three vectors for general debug and environment
        Vector<Message> generalMessages = new Vector<Message>();
        Vector<Message> debugMessages = new Vector<Message>();
        Vector<Message> environmentMessages = new Vector<Message>();

        Vector<Message> messages = processFlowExtractor.getMessages();
        for( int i = 0; i < messages.size(); i++ ) {

            Message msg = messages.get( i );

            if( msg.isBreak == false ) {

                // breaks should only be used for formatting messages and not for displaying conversion messages to the user
                String messageName = msg.getMessageName();

                if( messageName.equals( "debug" ) ) {

                    debugMessages.add( msg );
                }
                else if( messageName.equals( "general" ) ) {

                    generalMessages.add( msg );
                }
                else if( messageName.equals( "environment" ) ) {

                    environmentMessages.add( msg );
                }
            }

        }

        conversionInfo.setGeneralMessages( generalMessages );
        conversionInfo.setDebugMessages( debugMessages );
        conversionInfo.setEnvironmentMessages( environmentMessages );
        conversionInfo.setDecisions( egp.getDecisions() );

    }

    /**
     * Formats a Message for insertion into a string.
     *
     * @param msg
     *            the Message object to be formatted.
     * @return a formatted String object.
     */
    public static String formatMessage( Message msg ) {

        String messageString = "";

        if( msg.isBreak ) {

            messageString = messageString + "<br>";
        }
        else {

            if( msg.getMessageName() == null ) {

                messageString = messageString + "<div class=\"" + escapeHtml( msg.getMessageTags() ) + "\" >\n";
            }
            else {
                messageString = messageString + "<div class=\"" + escapeHtml( msg.getMessageTags() ) + "\" name=\"" + escapeHtml( msg.getMessageName() ) + "\" >\n";

            }

            messageString = messageString + msg.getMessage() + "\n";
            messageString = messageString + "</div>\n";
        }

        return messageString;

    }

}
