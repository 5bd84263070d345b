/*
 * Adapts a static IntentSanitizer method to the Consumer interface, casting each accepted object
 * to String.
 */
package androidx.core.content;

import androidx.core.util.Consumer;

public final class IntentSanitizerStringConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        IntentSanitizer.$r8$lambda$S_NlW1ql_j7rOu1sBlB1_SGrq20((String) obj);
    }
}
