package com.ralnoro.codepolicy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This marker annotation is used to indicate that an API has been published,
 * but will not be documented per normal SAS guidelines, such as API reference
 * material. This annotation should rarely be used for normal API, it is really
 * for things that need to be available for a product, but should not be
 * considered for normal use over time by applications or other products.
 */
@Documented
@Target({ ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD,
		ElementType.FIELD })
@Retention(RetentionPolicy.SOURCE)
@SASScope(Extent.SAS)
public @interface NeedsAPIReview {

}
