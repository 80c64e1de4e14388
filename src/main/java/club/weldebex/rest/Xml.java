/*
 * A marker annotation with no members, kept at runtime so reflection can read it.
 */
package club.weldebex.rest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@interface Xml {
}
