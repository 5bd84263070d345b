/*
 * Adapts a static IntentSanitizer.Builder check to the Predicate interface, passing the object
 * through uncast.
 */
package androidx.core.content;

import androidx.core.util.Predicate;

public final class BuilderObjectFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$slA15akG2LFQEqEloDri_OF6AMw(obj);
    }
}
