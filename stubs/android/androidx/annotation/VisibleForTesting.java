// Stand-in for androidx.annotation.VisibleForTesting (documentation only, no runtime effect).
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface VisibleForTesting {}
