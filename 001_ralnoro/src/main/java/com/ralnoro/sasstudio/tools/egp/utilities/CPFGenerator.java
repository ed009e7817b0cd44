/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

public class CPFGenerator {
}
