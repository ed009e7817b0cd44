// Stand-in for com.ralnoro.svcs.common.query.core.PredicateDto of the maker's Common Query Services: a condition of a
// where clause, made from operands (columns, constants, value lists, other predicates) and an operator pattern.
package com.ralnoro.svcs.common.query.core;

import com.ralnoro.svcs.common.query.model.OperandDtoInterface;
import com.ralnoro.svcs.common.query.model.TableAliases;
import com.ralnoro.svcs.common.query.model.ValuesDto;

public class PredicateDto {
    private final String pattern;
    private final Object[] operands;

    /** pattern holds one %s per operand. */
    protected PredicateDto(String pattern, Object... operands) {
        this.pattern = pattern;
        this.operands = operands;
    }

    /** The condition as PROC SQL text. */
    public String toSql(TableAliases tables) {
        Object[] texts = new Object[operands.length];
        for (int i = 0; i < operands.length; i++) {
            texts[i] = toSql(operands[i], tables);
        }
        return String.format(pattern, texts);
    }

    private static String toSql(Object operand, TableAliases tables) {
        if (operand instanceof PredicateDto) {
            return "(" + ((PredicateDto) operand).toSql(tables) + ")";
        }
        if (operand instanceof ValuesDto) {
            return ((ValuesDto) operand).toSql(tables);
        }
        return ((OperandDtoInterface) operand).toSql(tables);
    }

    /** Joins two predicates with AND or OR; a missing side leaves the other. */
    static PredicateDto combine(String bool, PredicateDto left, PredicateDto right) {
        if (left == null || right == null) {
            return left == null ? right : left;
        }
        return new PredicateDto("%s " + bool + " %s", left, right);
    }
}
