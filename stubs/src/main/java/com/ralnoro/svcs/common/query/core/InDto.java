// Stand-in for com.ralnoro.svcs.common.query.core.InDto of the maker's Common Query Services: operand IN (values).
package com.ralnoro.svcs.common.query.core;

import com.ralnoro.svcs.common.query.model.OperandDtoInterface;
import com.ralnoro.svcs.common.query.model.ValuesDto;

public class InDto extends PredicateDto {

    public InDto(OperandDtoInterface operand, ValuesDto values) {
        super("%s IN %s", operand, values);
    }
}
