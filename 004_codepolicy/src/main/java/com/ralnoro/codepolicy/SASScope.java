package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * We call out those classes in implementation-specific packages
 * that can only be used by specific SAS supported jars.
 *
 * This marker annotation can be put on the package and its contents.
 */
@Documented
@Target({ElementType.PACKAGE, ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface SASScope
{
	/**
	 * The value of this annotation is the name of the SAS platform or product, 
	 * that you can look forward to being able to link against and depend upon; if
	 * you try to use any other SAS jar, we consider that to be a *new* dependency.
	 *
	 * Examples:
	 *   @SASScope("sas.platform")
	 *   @SASScope("sas.platform.dc")
	 *   @SASScope("sas.platform.dc.cyp")
	 * 
	 * Special value "ALL" means the package can be used by externals without notice.
	 * Defaults to Extent.DEFAULT.
	 */
	String value() default Extent.DEFAULT;
}
