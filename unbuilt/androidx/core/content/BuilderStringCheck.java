/*
 * Adapts a static IntentSanitizer.Builder check to Predicate; a non-String argument throws
 * ClassCastException.
 */
package androidx.core.content;

import androidx.core.util.Predicate;

public final class BuilderStringCheck implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$SO_nfSh_sUSikq4sO5Ka_H8atAw((String) obj);
    }
}
