package com.ralnoro.codepolicy;

/***
 * The extent of possible use for a package, type, method or field in binary
 * form. The declared extent can be further limited by the SAS scope marker
 * annotations.
 */
public class Extent {
	/**
	 * The package can be accessed in source or binary form without regard to the
	 * source code which uses it.
	 */
	public static final String ALL = "ALL";

	/**
	 * The package can only be used only by source code of the same product.
	 */
	public static final String SAS = "sas";

	/**
	 * 
	 * The package can only be used only by source code of the same platform.
	 */
	public static final String PLATFORM = "sas.platform";

	/**
	 * This constant represents a package that is by default private to source code
	 * that is housed directly within its product or platform, as defined by the
	 * Extent.SAS or Extent.PLATFORM attributes. A 'private' artifact has no
	 * associated annotation, whereas packages that can be used outside their
	 * product or platform are associated with one of the SASScope* annotations as
	 * appropriate.
	 */
	public static final String DEFAULT = "DEFAULT";
}
