// Stand-in for com.ralnoro.svcs.common.query.model.DataItemDto of the maker's Common Query Services: one item of a
// data selection (a column or expression), with its aggregation, output column and sort order.
package com.ralnoro.svcs.common.query.model;

public class DataItemDto {
    /** Aggregation type that marks a group-by item. */
    public static final int GROUP_BY = 100;

    private final OperandDtoInterface operand;
    private int aggregationType;
    private ColumnDto outColumn;
    private String sortDirection;
    private int sortOrder;

    private DataItemDto(OperandDtoInterface operand) {
        this.operand = operand;
    }

    public OperandDtoInterface getOperand() {
        return operand;
    }

    public int getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(int aggregationType) {
        this.aggregationType = aggregationType;
    }

    public ColumnDto getOutColumn() {
        return outColumn;
    }

    public void setOutColumn(ColumnDto outColumn) {
        this.outColumn = outColumn;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public static class Builder {
        private final DataItemDto item;

        public Builder(OperandDtoInterface operand) {
            item = new DataItemDto(operand);
        }

        public Builder aggregate(int aggregationType) {
            item.setAggregationType(aggregationType);
            return this;
        }

        public Builder outColumn(ColumnDto outColumn) {
            item.setOutColumn(outColumn);
            return this;
        }

        public DataItemDto build() {
            return item;
        }
    }
}
