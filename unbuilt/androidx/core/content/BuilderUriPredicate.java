/*
 * Wraps a static IntentSanitizer.Builder Uri check as a Predicate; non-Uri arguments throw
 * ClassCastException.
 */
package androidx.core.content;

import android.net.Uri;

import androidx.core.util.Predicate;

public final class BuilderUriPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$TEEjoLL2e6HTc89VGQsOJmFltuI((Uri) obj);
    }
}
