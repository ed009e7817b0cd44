/**
 * Tags this package with its code set and the scope "ALL", the same string as Extent.ALL.
 */
@CodeSet("sas.platform.codepolicy")
@SASScope("ALL")
package com.ralnoro.codepolicy;
