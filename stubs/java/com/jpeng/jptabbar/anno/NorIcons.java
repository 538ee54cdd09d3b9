// Stand-in for JPTabBar's tab annotation for normal (unselected) icons (not served by any registry here).
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the host activity's static int[] of the tabs' normal (unselected) icons.
 * JPTabBar reads it reflectively, so it is kept at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NorIcons {
}
