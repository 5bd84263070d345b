/*
 * Wraps a static IntentSanitizer.Builder String check as a Predicate, returning its boolean result
 * unchanged.
 */
package androidx.core.content;

import androidx.core.util.Predicate;

public final class BuilderStringFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.$r8$lambda$37IFovMuSvMwnIfOIV_zxEpNmGs((String) obj);
    }
}
