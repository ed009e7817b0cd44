// Stand-in for com.ralnoro.svcs.common.query.core.NotInDto of the maker's Common Query Services: operand NOT IN (values).
package com.ralnoro.svcs.common.query.core;

import com.ralnoro.svcs.common.query.model.OperandDtoInterface;
import com.ralnoro.svcs.common.query.model.ValuesDto;

public class NotInDto extends PredicateDto {

    public NotInDto(OperandDtoInterface operand, ValuesDto values) {
        super("%s NOT IN %s", operand, values);
    }
}
