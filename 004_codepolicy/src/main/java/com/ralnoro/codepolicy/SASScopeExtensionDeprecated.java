package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation marking the source code as being deprecated as of a given release.
 * After a release's end of maintenance has passed, source, along with any
 * associated tests, can be removed.
 * <P>
 * This marker annotation should appear on the metadata (e.g. javadoc) of the
 * deprecated artifact along with a hint for how clients of the artifact can
 * mitigate their usage of the deprecated artifact.
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.CLASS)
public @interface SASScopeExtensionDeprecated {
  /**
   * The last maintenance release where this package should be available for
   * potential bug fixes. After the last maintenance release is GA'd, the
   * package along with any associated tests will be immediately eligible to be
   * removed. The package can be removed any time after the last named
   * maintenance release in which the package was marked as Deprecated has been
   * GA'd (maintenance has been turned off).
   */
  public String value();
}
