// Stand-in for com.ralnoro.svcs.common.query.model.OperandDtoInterface of the maker's Common Query Services:
// an operand of a data item or predicate (a column or a constant expression).
package com.ralnoro.svcs.common.query.model;

public interface OperandDtoInterface {

    /** The column name, or the text of a constant. */
    String getName();

    /** The operand as PROC SQL text; tables give the alias a column is read through. */
    String toSql(TableAliases tables);
}
