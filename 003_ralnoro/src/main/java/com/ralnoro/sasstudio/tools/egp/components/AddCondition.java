package com.ralnoro.sasstudio.tools.egp.components;

/**
 * One condition row; every field starts as empty text, so its getters return "" until set.
 */
public class AddCondition {
    /**
     * Every value is stored exactly as given, with no check or conversion.
     */
    private String basedOn = "";
    private String condition = "";
    private String type = "";
    private String fileName = "";
    private String dataId = "";
    private String macroParameter = "";
    private String operator = "";
    private String row = "";
    /**
     * Kept apart from row, so both forms of the row can be held at the same time.
     */
    private String rowSasCode = "";
    private String rowType = "";
    private String value = "";
    private String var = "";
    private String variableType = "";
    /**
     * The date-time type and value are separate fields, and a setter never updates the other one.
     */
    private String dateTimeType = "";
    private String dateTimeValue = "";
    /**
     * Stored as text, so a value is not limited to "and" or "or".
     */
    private String andOrType = "";

    /**
     * @return the basedOn
     */
    public String getBasedOn() {
        return basedOn;
    }

    /**
     * @param basedOn the basedOn to set
     */
    public void setBasedOn(String basedOn) {
        this.basedOn = basedOn;
    }

    /**
     * @return the condition
     */
    public String getCondition() {
        return condition;
    }

    /**
     * @param condition the condition to set
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the dataId
     */
    public String getDataId() {
        return dataId;
    }

    /**
     * @param dataId the dataId to set
     */
    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * @return the macroParameter
     */
    public String getMacroParameter() {
        return macroParameter;
    }

    /**
     * @param macroParameter the macroParameter to set
     */
    public void setMacroParameter(String macroParameter) {
        this.macroParameter = macroParameter;
    }

    /**
     * @return the operator
     */
    public String getOperator() {
        return operator;
    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * @return the row
     */
    public String getRow() {
        return row;
    }

    /**
     * @param row the row to set
     */
    public void setRow(String row) {
        this.row = row;
    }

    /**
     * @return the rowSasCode
     */
    public String getRowSasCode() {
        return rowSasCode;
    }

    /**
     * @param rowSasCode the rowSasCode to set
     */
    public void setRowSasCode(String rowSasCode) {
        this.rowSasCode = rowSasCode;
    }

    /**
     * @return the rowType
     */
    public String getRowType() {
        return rowType;
    }

    /**
     * @param rowType the rowType to set
     */
    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the var
     */
    public String getVar() {
        return var;
    }

    /**
     * @param var the var to set
     */
    public void setVar(String var) {
        this.var = var;
    }

    /**
     * @return the variableType
     */
    public String getVariableType() {
        return variableType;
    }

    /**
     * @param variableType the variableType to set
     */
    public void setVariableType(String variableType) {
        this.variableType = variableType;
    }

    /**
     * @return the dateTimeType
     */
    public String getDateTimeType() {
        return dateTimeType;
    }

    /**
     * @param dateTimeType the dateTimeType to set
     */
    public void setDateTimeType(String dateTimeType) {
        this.dateTimeType = dateTimeType;
    }

    /**
     * @return the dateTimeValue
     */
    public String getDateTimeValue() {
        return dateTimeValue;
    }

    /**
     * @param dateTimeValue the dateTimeValue to set
     */
    public void setDateTimeValue(String dateTimeValue) {
        this.dateTimeValue = dateTimeValue;
    }

    /**
     * @return the andOrType
     */
    public String getAndOrType() {
        return andOrType;
    }

    /**
     * @param andOrType the andOrType to set
     */
    public void setAndOrType(String andOrType) {
        this.andOrType = andOrType;
    }
    
     

}
