package com.ralnoro.sasstudio.tools.egp.components;

/**
 * A conditional branch of a process flow, with the dialog that holds its conditions.
 */
public class Decision {

	private String id = "";
	/**
	 * The number is kept as the text read, not parsed.
	 */
	private String number = "";
	/**
	 * Null when the decision has no condition dialog.
	 */
	private ConditionDialog conditionDialog = null;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	/**
	 * May return null; check before use.
	 */
	public ConditionDialog getConditionDialog() {
		return conditionDialog;
	}
	public void setConditionDialog(ConditionDialog conditionDialog) {
		this.conditionDialog = conditionDialog;
	}
}
