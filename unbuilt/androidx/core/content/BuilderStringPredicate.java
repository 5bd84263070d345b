/*
 * Wraps a static IntentSanitizer.Builder String test as a Predicate; null passes the cast
 * unchanged.
 */
package androidx.core.content;

import androidx.core.util.Predicate;

public final class BuilderStringPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$vnfrxbgyX9I6VhGn15JjXEhasvY((String) obj);
    }
}
