/**
 * These package annotations apply to every type in com.ralnoro.nls.collator.
 */
@CodeSet("sas.platform")
@SASScope("sas")
package com.ralnoro.nls.collator;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;
