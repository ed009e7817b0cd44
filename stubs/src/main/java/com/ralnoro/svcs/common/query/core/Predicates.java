// Stand-in for com.ralnoro.svcs.common.query.core.Predicates of the maker's Common Query Services: builds the
// predicates of a where clause.
package com.ralnoro.svcs.common.query.core;

import com.ralnoro.svcs.common.query.model.OperandDtoInterface;

public class Predicates {

    public static PredicateDto greaterThan(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s > %s", left, right);
    }

    public static PredicateDto lessThan(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s < %s", left, right);
    }

    public static PredicateDto equalTo(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s = %s", left, right);
    }

    public static PredicateDto notEqualTo(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s NE %s", left, right);
    }

    public static PredicateDto lessThanOrEqual(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s <= %s", left, right);
    }

    public static PredicateDto greaterThanOrEqual(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s >= %s", left, right);
    }

    public static PredicateDto isMissing(OperandDtoInterface operand) {
        return new PredicateDto("%s IS MISSING", operand);
    }

    public static PredicateDto isNotMissing(OperandDtoInterface operand) {
        return new PredicateDto("%s IS NOT MISSING", operand);
    }

    public static PredicateDto between(OperandDtoInterface operand, Object lower, Object upper) {
        return new PredicateDto("%s BETWEEN %s AND %s", operand, lower, upper);
    }

    public static PredicateDto notBetween(OperandDtoInterface operand, Object lower, Object upper) {
        return new PredicateDto("%s NOT BETWEEN %s AND %s", operand, lower, upper);
    }

    public static PredicateDto contains(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s CONTAINS %s", left, right);
    }

    public static PredicateDto like(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s LIKE %s", left, right);
    }

    public static PredicateDto notLike(OperandDtoInterface left, OperandDtoInterface right) {
        return new PredicateDto("%s NOT LIKE %s", left, right);
    }

    public static PredicateDto not(PredicateDto predicate) {
        return new PredicateDto("NOT %s", predicate);
    }

    public static PredicateDto and(PredicateDto left, PredicateDto right) {
        return AndDto.and(left, right);
    }

    public static PredicateDto or(PredicateDto left, PredicateDto right) {
        return OrDto.or(left, right);
    }
}
