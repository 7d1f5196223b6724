// Stands in for android.support.annotation.RestrictTo (support-annotations): marks an API meant only for
// the given scope.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RestrictTo {
    Scope[] value();

    enum Scope {
        /**
         * Only LIBRARY here; the real Scope has more values.
         */
        LIBRARY
    }
}
