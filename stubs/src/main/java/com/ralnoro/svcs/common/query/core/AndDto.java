// Stand-in for com.ralnoro.svcs.common.query.core.AndDto of the maker's Common Query Services: both conditions hold.
package com.ralnoro.svcs.common.query.core;

public class AndDto {

    public static PredicateDto and(PredicateDto left, PredicateDto right) {
        return PredicateDto.combine("AND", left, right);
    }
}
