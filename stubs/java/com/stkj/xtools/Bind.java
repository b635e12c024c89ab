// Stand-in for the xtools library's @Bind (not served by any registry): marks a view field by id, with an optional click method name.
package com.stkj.xtools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Bind {
    int id();

    String onClick() default "";
}
