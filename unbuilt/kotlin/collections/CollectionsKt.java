/*
 * Static entry points that each forward to a collections helper class, with the parameter types
 * narrowed to the concrete types callers pass. Methods named with $default call the helper's
 * $default form, where a trailing bit mask tells which optional parameters take their default
 * values. The constructor is private, so everything is reached statically.
 */
package kotlin.collections;

import com.unity3d.services.core.extensions.CoroutineExtensionsKt$memoize$2$1$1;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.ranges.CharRange;
import kotlin.ranges.IntRange;
import kotlin.text.MatcherMatchResult$groups$1;
import okio.ByteString;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    private CollectionsKt() {}

    /**
     * Appends every array element to the collection in array order; the collection may reject
     * duplicates if it is a set.
     */
    public static void addAll(@NotNull Collection collection, @NotNull Object[] elements) {
        CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
    }

    public static void addAll(@NotNull Collection collection, @NotNull Iterable iterable) {
        CollectionsKt__MutableCollectionsKt.addAll(collection, iterable);
    }

    public static int binarySearch$default(ArrayList list, ByteString element) {
        // The search uses the element's natural ordering, so the list must already be sorted by
        // ByteString comparison for the index to be meaningful.
        return CollectionsKt__CollectionsKt.binarySearch$default(list, element, 0, 0, 6, null);
    }

    public static int collectionSizeOrDefault(@NotNull Iterable iterable) {
        // Returns the real size for a Collection and 10 for any other iterable, which suits it as
        // an initial capacity guess.
        return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, 10);
    }

    @NotNull
    public static List dropLast(@NotNull List list) {
        // Removes exactly one element from the end; e.g. [a, b, c] gives [a, b], and an empty list
        // gives an empty list.
        return CollectionsKt___CollectionsKt.dropLast(list, 1);
    }

    @NotNull
    public static List flatten(@NotNull ArrayList list) {
        // Concatenates the inner iterables in order into one new list.
        return CollectionsKt__IterablesKt.flatten(list);
    }

    @NotNull
    public static IntRange getIndices(@NotNull MatcherMatchResult$groups$1 groups) {
        return CollectionsKt__CollectionsKt.getIndices(groups);
    }

    public static Appendable joinTo$default(ArrayList list, StringBuilder buffer) {
        // Writes the elements into the given buffer separated by newlines and returns that same
        // buffer.
        return CollectionsKt___CollectionsKt.joinTo$default(list, buffer, "\n", null, null, 0, null, null, 124, null);
    }

    public static String joinToString$default(Iterable iterable, String separator, String prefix, String postfix,
            Function1 transform, int mask) {
        // Passes 0 and null for the limit and truncation slots; the caller's mask decides which
        // arguments the helper replaces with its defaults.
        return CollectionsKt___CollectionsKt.joinToString$default(iterable, separator, prefix, postfix, 0, null, transform, mask, null);
    }

    @Nullable
    public static Object lastOrNull(@NotNull ArrayList list) {
        // Null means either an empty list or a last element that is itself null.
        return CollectionsKt___CollectionsKt.lastOrNull(list);
    }

    @Nullable
    public static Comparable minOrNull(@NotNull ArrayList list) {
        // Returns null on an empty list; the elements must be comparable with one another.
        return CollectionsKt___CollectionsKt.minOrNull(list);
    }

    @NotNull
    public static List minus(@NotNull Iterable iterable, Function1 function1) {
        return CollectionsKt___CollectionsKt.minus(iterable, function1);
    }

    @NotNull
    public static List plus(@NotNull CharRange charRange, @NotNull CharRange other) {
        // Concatenates the two ranges' characters into a list; e.g. 'a'..'c' plus 'x'..'y' gives
        // [a, b, c, x, y].
        return CollectionsKt___CollectionsKt.plus(charRange, other);
    }

    public static Object random(@NotNull Collection collection, @NotNull Random.Default random) {
        // Throws on an empty collection instead of returning null.
        return CollectionsKt___CollectionsKt.random(collection, random);
    }

    public static void removeAll(@NotNull Iterable iterable, @NotNull CoroutineExtensionsKt$memoize$2$1$1 predicate) {
        CollectionsKt__MutableCollectionsKt.removeAll(iterable, predicate);
    }

    public static void removeLast(@NotNull ArrayList list) {
        // Throws on an empty list, whereas removeLastOrNull leaves an empty list unchanged.
        CollectionsKt__MutableCollectionsKt.removeLast(list);
    }

    @Nullable
    public static void removeLastOrNull(@NotNull ArrayList list) {
        CollectionsKt__MutableCollectionsKt.removeLastOrNull(list);
    }

    @Nullable
    public static Object singleOrNull(@NotNull ArrayList list) {
        return CollectionsKt___CollectionsKt.singleOrNull(list);
    }

    public static void sort(@NotNull ArrayList list) {
        // Sorts in place by natural order, so the elements must be mutually comparable.
        CollectionsKt__MutableCollectionsJVMKt.sort(list);
    }

    public static void sortWith(@NotNull ArrayList list, @NotNull Comparator comparator) {
        // Sorts in place by the comparator; elements it ranks as equal keep their relative order.
        CollectionsKt__MutableCollectionsJVMKt.sortWith(list, comparator);
    }

    @NotNull
    public static boolean[] toBooleanArray(@NotNull ArrayList list) {
        return CollectionsKt___CollectionsKt.toBooleanArray(list);
    }

    @NotNull
    public static HashSet toHashSet(@NotNull ArrayList list) {
        // Builds a new HashSet, so duplicates collapse and the list order is lost.
        return CollectionsKt___CollectionsKt.toHashSet(list);
    }

    @NotNull
    public static List zip(@NotNull ArrayList list, @NotNull ArrayList other) {
        // Pairs elements by index and stops at the shorter list; e.g. [1, 2, 3] zipped with [a, b]
        // gives [(1, a), (2, b)].
        return CollectionsKt___CollectionsKt.zip(list, other);
    }
}
