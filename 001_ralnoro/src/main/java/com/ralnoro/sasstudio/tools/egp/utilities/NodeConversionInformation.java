/*
 * Holds one node's conversion record: its graphic, the code step made from it and the project
 * element it came from, each null until set. The element is typed Object, so readers check its
 * type before casting.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.BaseGraphic;
import com.ralnoro.sasstudio.tools.pfd.components.CodeStep;

/**
 * 
 * Holds information about the conversion node.
 * 
 */
public class NodeConversionInformation {
	
	
	private BaseGraphic baseGraphic = null;
	
	/**
	 * Left null when no step was made; the report then lists the node as having no step in the
	 * CPF.
	 */
	private CodeStep codeStep = null;
	
	// element from the EGP that generated the CodeStep
	private Object element = null;
	
	
	
	public BaseGraphic getBaseGraphic() {
		
		return baseGraphic;
	}


	
	public void setBaseGraphic(BaseGraphic baseGraphic) {
		
		this.baseGraphic = baseGraphic;
	}


	
	public CodeStep getCodeStep() {
		
		return codeStep;
	}


	
	public void setCodeStep(CodeStep codeStep) {
		
		this.codeStep = codeStep;
	}


	
	public Object getElement() {
		
		return element;
	}


	
	public void setElement(Object element) {
		
		this.element = element;
	}

}
