package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Identifies the code set (jar) a package belongs to. It is
 * placed on the package level declaration.
 */
@Documented
@Target({ElementType.PACKAGE})
public @interface CodeSet
{
	 // No default, so it is required; class retention applies since @Retention is absent.
	 String value(); // Specifies Code Set
}
