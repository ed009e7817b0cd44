/*
 * Holds the shared state of one conversion report: per-node conversion records, the converted and
 * not converted report nodes, distinct container names, messages split by category, and the
 * decisions. Its Vector and map fields start as null and change only through setters.
 * ConversionReportUtilities.generateEGPConversionInformationObjects fills the report fields from
 * the extractor, and the write methods there read them back. The generator must therefore run
 * before any write method.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.Decision;
import com.ralnoro.sasstudio.tools.pfd.components.Step;

import java.util.HashMap;
import java.util.Vector;

public class EGPConversionInformation {

    private ConversionSASEnvironments conversionSASEnvironments = new ConversionSASEnvironments();

		private boolean converted = true;
		
		/**
		 * Input to generateConversionReportNodeObjects, which turns each entry into one report
		 * node; if it is null or empty, convertedNodes, notConvertedNodes and processFlowNames
		 * stay null.
		 */
		private Vector<NodeConversionInformation> nodeConversionInformation = null;
		private Vector<Step> subflows = null;
		/**
		 * A node goes here when its record has a CodeStep and into notConvertedNodes otherwise;
		 * both are sorted with Collections.sort before being stored.
		 */
		private Vector<ConversionReportNodeObject> convertedNodes = null;
		private Vector<ConversionReportNodeObject> notConvertedNodes = null;
		/**
		 * Each container name appears once, in first-seen order; writeNodeSummary uses the name as
		 * the heading only when exactly one is held.
		 */
		Vector<String> processFlowNames = null;
		/**
		 * Filled from the extractor's messages by messageName "general", "debug" or "environment";
		 * break messages and other names land in none of the three.
		 */
		private Vector<Message> generalMessages = null;
		private Vector<Message> debugMessages = null;
		private Vector<Message> environmentMessages = null;
		/**
		 * Holds the map returned by the EGP's getDecisions, though writeConditionInformation reads
		 * decisions from the EGP directly.
		 */
		private HashMap<String, Decision> decisions = null;
		/**
		 * Starts empty rather than null, so a caller reading it before a setter runs gets "".
		 */
		private String conversionReportString = "";
    
    /**
     * This contains all the information to be used in displaying the conversion report.
     */
    public EGPConversionInformation(){
            
    }

		public ConversionSASEnvironments getConversionSASEnvironments() {
			return conversionSASEnvironments;
		}

		public void setConversionSASEnvironments(ConversionSASEnvironments conversionSASEnvironments) {
			this.conversionSASEnvironments = conversionSASEnvironments;
		}

		public boolean isConverted() {
			return converted;
		}

		public void setConverted(boolean converted) {
			this.converted = converted;
		}
		
		public Vector<NodeConversionInformation> getNodeConversionInformation() {
			return nodeConversionInformation;
		}

		public void setNodeConversionInformation(
				Vector<NodeConversionInformation> nodeConversionInformation) {
			this.nodeConversionInformation = nodeConversionInformation;
		}

		public Vector<Step> getSubflows() {
			return subflows;
		}

		public void setSubflows(Vector<Step> subflows) {
			this.subflows = subflows;
		}

		public Vector<ConversionReportNodeObject> getConvertedNodes() {
			return convertedNodes;
		}

		public void setConvertedNodes(Vector<ConversionReportNodeObject> convertedNodes) {
			this.convertedNodes = convertedNodes;
		}

		public Vector<ConversionReportNodeObject> getNotConvertedNodes() {
			return notConvertedNodes;
		}

		public void setNotConvertedNodes(Vector<ConversionReportNodeObject> notConvertedNodes) {
			this.notConvertedNodes = notConvertedNodes;
		}

		public Vector<String> getProcessFlowNames() {
			return processFlowNames;
		}

		public void setProcessFlowNames(Vector<String> processFlowNames) {
			this.processFlowNames = processFlowNames;
		}

		public Vector<Message> getGeneralMessages() {
			return generalMessages;
		}

		public void setGeneralMessages(Vector<Message> generalMessages) {
			this.generalMessages = generalMessages;
		}

		public Vector<Message> getDebugMessages() {
			return debugMessages;
		}

		public void setDebugMessages(Vector<Message> debugMessages) {
			this.debugMessages = debugMessages;
		}

		public Vector<Message> getEnvironmentMessages() {
			return environmentMessages;
		}

		public void setEnvironmentMessages(Vector<Message> environmentMessages) {
			this.environmentMessages = environmentMessages;
		}

		public HashMap<String, Decision> getDecisions() {
			return decisions;
		}

		public void setDecisions(HashMap<String, Decision> decisions) {
			this.decisions = decisions;
		}

		public void setConversionReportString(String conversionReportString) {
			this.conversionReportString = conversionReportString;
		}

		public String getConversionReportString() {
			return conversionReportString;
		}
    
		
}
