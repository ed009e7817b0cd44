package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * We call out those classes that can only be used by specific SAS supported
 * jars for the purposes of extension-type scenarios.
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.CLASS)
public @interface SASScopeExtension {
  /**
   * The value of this annotation is the name of the SAS Platform or product that
   * you can look forward to being able to link against and depend upon; note,
   * however, that if you use any other SAS jar, we consider that to be a *new*
   * dependency and can (will) break that use in future products.
   * <p>
   * Special value "<em>ALL</em>" means the package can be used by externals.
   * Defaults to Extent.DEFAULT.
   * <p>
   * Examples:
   * <ul>
   * <li>@SASScopeExtension("sas.platform")</li>
   * <li>@SASScopeExtension("sas.platform.dc")</li>
   * <li>@SASScopeExtension("sas.platform.dc.cyp")</li>
   * </ul>
   */
  String value() default Extent.DEFAULT;
}
