package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * We call out those classes that can only be used by specific SAS supported
 * jars for the purposes of intended implementation by third-party applications.
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.CLASS)
public @interface SASScopeImplementation {
  /**
   * The value of this annotation is the name of the SAS platform or product that
   * you can look forward to being able to link against and depend upon; note,
   * however, that if you use any other SAS jar, we consider that to be a *new*
   * dependency and can (will) break that use in future products.
   * <p>
   * Special value "<em>ALL</em>" means the package can be used by externals.
   * Defaults to Extent.DEFAULT.
   * <p>
   * Examples:
   * <ul>
   * <li>@SASScopeImplementation("sas.platform")</li>
   * <li>@SASScopeImplementation("sas.platform.dc")</li>
   * <li>@SASScopeImplementation("sas.platform.dc.cyp")</li>
   * </ul>
   */
  String value() default Extent.DEFAULT;
}
