package com.ralnoro.sasstudio.tools.egp.components.prompts;

import com.ralnoro.sasstudio.tools.egp.utilities.CodePackage;

/**
 * The code generated for one prompt definition, with the code that cleans up after it.
 */
public class DefinitionCodePackage extends CodePackage {
}
