package jp.co.velralio.advop.ssdk.function.scan.attribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared storage of the Hash*AttributeSet classes: one attribute per category, kept in the order
 * the categories were first added. An attribute whose category is null is filed under its own
 * class, so it can still be looked up by that class.
 *
 * @param <A> attribute type held by the set
 */
abstract class HashAttributeSet<A> {

    /**
     * LinkedHashMap keeps the first-insertion position of a key, so replacing an attribute of a
     * category already held leaves it where it was. For example, adding A, then B, then a new A
     * lists A first, then B.
     */
    private final Map<Class<?>, A> attributes = new LinkedHashMap<>();

    /**
     * Category of an attribute as the attribute reports it.
     */
    protected abstract Class<?> categoryOf(A attribute);

    private Class<?> keyOf(A attribute) {
        Class<?> category = categoryOf(attribute);
        // Falling back to the attribute's class keeps a null category out of the map key, so such
        // an attribute is found by its own class.
        return category != null ? category : attribute.getClass();
    }

    /**
     * Adds the attribute, replacing the one of the same category.
     *
     * @return {@code true} if the set changed; {@code false} for null or for the same value again
     */
    public synchronized boolean add(A attribute) {
        if (attribute == null) {
            return false;
        }
        // put returns the previous value of the category, or null for a new one. equals(null) is
        // false, so a first add always reports a change.
        A old = attributes.put(keyOf(attribute), attribute);
        // An equal value still replaces the held instance, yet this reports no change.
        return !attribute.equals(old);
    }

    /**
     * Returns the attribute of the category, or null when the set holds none.
     */
    @SuppressWarnings("unchecked")
    protected synchronized <T> T getAttribute(Class<?> category) {
        // The cast is unchecked: a mismatched T fails with ClassCastException where the caller
        // uses the result, not here.
        return (T) attributes.get(category);
    }

    /**
     * Removes and returns the attribute of the category, or null when the set held none.
     */
    public synchronized A remove(Class<?> category) {
        return attributes.remove(category);
    }

    public synchronized boolean containsKey(Class<?> category) {
        return attributes.containsKey(category);
    }

    public synchronized int size() {
        return attributes.size();
    }

    public synchronized boolean isEmpty() {
        return attributes.isEmpty();
    }

    public synchronized void clear() {
        attributes.clear();
    }

    /**
     * Returns a new list of the held attributes, in the order their categories were first added.
     */
    public synchronized List<A> getList() {
        return new ArrayList<>(attributes.values());
    }

    @Override
    public synchronized String toString() {
        // Only the values are shown, in the same order getList gives.
        return attributes.values().toString();
    }
}
