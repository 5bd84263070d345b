/*
 * Adapts a static IntentSanitizer.Builder check to the Predicate interface, casting each tested
 * object to ComponentName before delegating.
 */
package androidx.core.content;

import android.content.ComponentName;

import androidx.core.util.Predicate;

public final class BuilderComponentNamePredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$O_kTatAuM_XvP8hioAuRF9rjuVI((ComponentName) obj);
    }
}
