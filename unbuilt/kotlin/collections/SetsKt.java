/*
 * Builds read-only and mutable sets, and derives new sets by adding or removing elements without
 * changing the input set. The builders size their hash set from the expected element count through
 * mapCapacity, so filling it does not force a resize. The plus and minus variants copy into a new
 * LinkedHashSet that keeps the input's iteration order. Most entry points check their non-null
 * parameters first and fail at once on null.
 */
package kotlin.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class SetsKt extends SetsKt___SetsKt {
    @NotNull
    public static HashSet hashSetOf(@NotNull Object... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // Duplicates in elements collapse into one entry, so the set can end up smaller than
        // elements.length.
        HashSet set = new HashSet<>(MapsKt__MapsJVMKt.mapCapacity(elements.length));
        ArraysKt___ArraysKt.toCollection(elements, set);
        return set;
    }

    // Drops only the first element equal to the given one.
    @NotNull
    public static LinkedHashSet minus(@NotNull Set set, Pair element) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        // Walking the whole set keeps its order, and since a set holds each value once, at most
        // one item can match.
        LinkedHashSet result = new LinkedHashSet<>(MapsKt__MapsJVMKt.mapCapacity(set.size()));
        boolean removed = false;
        for (Object item : set) {
            boolean keep = true;
            // Once removed is true, the equality test is skipped for the remaining items.
            if (!removed && Intrinsics.areEqual(item, element)) {
                removed = true;
                keep = false;
            }
            if (keep) {
                result.add(item);
            }
        }
        return result;
    }

    @NotNull
    public static LinkedHashSet mutableSetOf(@NotNull Object... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        LinkedHashSet set = new LinkedHashSet<>(MapsKt__MapsJVMKt.mapCapacity(elements.length));
        ArraysKt___ArraysKt.toCollection(elements, set);
        return set;
    }

    @NotNull
    public static LinkedHashSet plus(@NotNull Set set, Serializable element) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        // Capacity leaves room for one extra entry; if the element is already present, the result
        // equals a plain copy of set.
        LinkedHashSet result = new LinkedHashSet<>(MapsKt__MapsJVMKt.mapCapacity(set.size() + 1));
        result.addAll((Collection) set);
        result.add(element);
        return result;
    }

    @NotNull
    public static Set setOf(@NotNull Object... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // An empty argument list returns the shared EmptySet instead of allocating a new set.
        if (elements.length > 0) {
            return ArraysKt.toSet(elements);
        }
        return EmptySet.INSTANCE;
    }

    @NotNull
    public static Set setOf(Object element) {
        // The result is an immutable one-element set, and null is allowed as that element.
        Set singleton = Collections.singleton(element);
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
        return singleton;
    }

    @NotNull
    public static LinkedHashSet plus(@NotNull Set set, @NotNull Iterable elements) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        // When elements is not a Collection its size is unknown, so the capacity falls back to
        // twice the set size; e.g. a 5-element set plus a 3-element list sizes for 8, while plus a
        // non-Collection iterable sizes for 10.
        Integer elementsSize = CollectionsKt__IterablesKt.collectionSizeOrNull(elements);
        int capacity;
        if (elementsSize != null) {
            capacity = set.size() + elementsSize.intValue();
        } else {
            capacity = set.size() * 2;
        }
        LinkedHashSet result = new LinkedHashSet<>(MapsKt__MapsJVMKt.mapCapacity(capacity));
        result.addAll((Collection) set);
        // Elements already present are not added again, so each one keeps its first position.
        CollectionsKt__MutableCollectionsKt.addAll(result, elements);
        return result;
    }
}
