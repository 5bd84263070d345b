/*
 * Wraps a static IntentSanitizer.Builder check as a Predicate, handing the object over without
 * casting.
 */
package androidx.core.content;

import androidx.core.util.Predicate;

public final class BuilderObjectPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$MJeuRW82L9CDj9CGn6f1MYXQMTs(obj);
    }
}
