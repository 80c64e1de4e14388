/*
 * A memberless marker annotation, kept at runtime so it can be read on RestApi methods.
 */
package club.weldebex.rest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@interface Json {


}
