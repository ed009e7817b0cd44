// Stand-in for com.ralnoro.svcs.common.query.model.ValuesDto of the maker's Common Query Services: a list of values.
package com.ralnoro.svcs.common.query.model;

import java.util.ArrayList;
import java.util.List;

public class ValuesDto {
    private final List<ConstantExpressionDto> values;

    public ValuesDto(List<ConstantExpressionDto> values) {
        this.values = new ArrayList<ConstantExpressionDto>(values);
    }

    public List<ConstantExpressionDto> getValues() {
        return values;
    }

    /** (v1, v2, ...) as PROC SQL text. */
    public String toSql(TableAliases tables) {
        StringBuilder sb = new StringBuilder("(");
        for (ConstantExpressionDto value : values) {
            sb.append(sb.length() > 1 ? ", " : "").append(value.toSql(tables));
        }
        return sb.append(")").toString();
    }
}
