package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The source definition of marked classes cannot be changed
 * in any binary incompatible manner (method body changes allowed).
 * However, the source definition of marked classes itself
 * may be changed in a binary compatible manner (new methods).
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface BinaryCompatibilityOnly
{
}
