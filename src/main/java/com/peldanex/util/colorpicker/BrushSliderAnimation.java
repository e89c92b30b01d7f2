/*
 * Marker annotation for methods, with no members; source retention drops it at compile time.
 */
package com.peldanex.util.colorpicker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface BrushSliderAnimation{
}
