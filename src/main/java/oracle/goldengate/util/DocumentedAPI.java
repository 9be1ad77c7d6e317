package oracle.goldengate.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a documented part of the API, such as a handler type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DocumentedAPI {
}
