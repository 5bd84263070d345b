/*
 * Adapts a static IntentSanitizer.Builder check to Predicate, casting each tested object to Uri
 * before delegating.
 */
package androidx.core.content;

import android.net.Uri;

import androidx.core.util.Predicate;

public final class BuilderUriFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$fr9sw07xL1JZ1PVu7ztjvCR23U4((Uri) obj);
    }
}
