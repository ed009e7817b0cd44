/*
 * Carries a block of code for a node, with an input id, user code placed before and after it, and
 * macro assign and unassign code. The constructor marks the node as SAME_CODE, and every text
 * field starts as an empty string.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class CodeElement extends BaseElement 
{
	/**
	 * The status is set through the inherited setter, so each new instance reports SAME_CODE until
	 * a caller changes it.
	 */
	public CodeElement(){
		super.setNodeStatus(NodeStatus.SAME_CODE);
	}
	
	String code="";
	String inputId="";
	String beginUserCode="";
	String endUserCode="";
	
	String macroAssignCode="";
	String macroUnAssignCode="";
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getInputId() {
		return inputId;
	}
	public void setInputId(String inputId) {
		this.inputId = inputId;
	}
	public String getBeginUserCode() {
		return beginUserCode;
	}
	public void setBeginUserCode(String beginUserCode) {
		this.beginUserCode = beginUserCode;
	}
	public String getEndUserCode() {
		return endUserCode;
	}
	public void setEndUserCode(String endUserCode) {
		this.endUserCode = endUserCode;
	}
	public String getMacroAssignCode() {
		return macroAssignCode;
	}
	public void setMacroAssignCode(String macroAssignCode) {
		this.macroAssignCode = macroAssignCode;
	}
	public String getMacroUnAssignCode() {
		return macroUnAssignCode;
	}
	public void setMacroUnAssignCode(String macroUnAssignCode) {
		this.macroUnAssignCode = macroUnAssignCode;
	}
}
