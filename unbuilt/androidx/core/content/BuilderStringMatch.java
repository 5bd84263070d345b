/*
 * Adapts a static IntentSanitizer.Builder check to Predicate, casting the argument to String
 * before delegating.
 */
package androidx.core.content;

import androidx.core.util.Predicate;

public final class BuilderStringMatch implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$EY5hb1nm591YGL4CC6W6tJ4Cm5s((String) obj);
    }
}
