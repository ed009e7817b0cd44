/*
 * Annotation kept at runtime so reflection can read it, marking types, methods or fields with one
 * of four levels. The shown helpers test only TRANSFER and CALL.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Remoting
{
	public enum Level
	{
		CREATE,
		PERSIST,
		TRANSFER,
		CALL
	}

	Level value();
}
