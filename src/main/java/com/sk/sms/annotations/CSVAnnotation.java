/*
 * Declares CSVSetter, a method annotation carrying an info string that is kept at runtime, so code
 * can read it by reflection.
 */
package com.sk.sms.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class CSVAnnotation {

	@Target(value = ElementType.METHOD)
	@Retention(value = RetentionPolicy.RUNTIME)
	public @interface CSVSetter {

		public String info();
	}
}
