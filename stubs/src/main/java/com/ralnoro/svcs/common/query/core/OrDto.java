// Stand-in for com.ralnoro.svcs.common.query.core.OrDto of the maker's Common Query Services: either condition holds.
package com.ralnoro.svcs.common.query.core;

public class OrDto {

    public static PredicateDto or(PredicateDto left, PredicateDto right) {
        return PredicateDto.combine("OR", left, right);
    }
}
