// Stand-in for com.ralnoro.svcs.common.query.model.ConstantExpressionDto of the maker's Common Query Services:
// a value or expression text. Expression types: 0 numeric missing, 1 text passed through, 2 numeric, 3 character.
package com.ralnoro.svcs.common.query.model;

public class ConstantExpressionDto implements OperandDtoInterface {
    private String value;
    private int expressionType = 1;

    public ConstantExpressionDto() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(int expressionType) {
        this.expressionType = expressionType;
    }

    public String getName() {
        return value;
    }

    public String toSql(TableAliases tables) {
        if (expressionType == 3) {
            return "'" + value.replace("'", "''") + "'";
        }
        return value;
    }

    public static class Builder {
        private final ConstantExpressionDto expression = new ConstantExpressionDto();

        public Builder(String value) {
            expression.setValue(value);
        }

        public Builder(String value, int expressionType) {
            this(value);
            expression.setExpressionType(expressionType);
        }

        public ConstantExpressionDto build() {
            return expression;
        }
    }
}
