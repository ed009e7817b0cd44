package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Those classes implementationally dependant on a marked class should
 * be explicitly marked in their doc as hidden dependencies in the
 * case that the marked class may need to change (or disappear) its
 * signature (API) when it is modified for internal implementation
 * reasons.
 * 
 * This marker annotation can be put on the package and its contents.
 */
@Documented
@Target({ElementType.PACKAGE, ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface SubjectToChange
{

}
