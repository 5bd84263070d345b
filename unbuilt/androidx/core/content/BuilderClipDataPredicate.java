/*
 * Adapts a static IntentSanitizer.Builder check to the Predicate interface, casting each tested
 * object to ClipData first.
 */
package androidx.core.content;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class BuilderClipDataPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$zq9pLGrLLmWWUPLAfSSS0LeH8ds((ClipData) obj);
    }
}
