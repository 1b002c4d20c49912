package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Typed view over a JSON array of objects; each item is wrapped by createElement on access.
 */
public abstract class ArrayElement<T> implements Iterable<T> {

	/**
	 * The wrapped list itself, so adding to it changes the owner's data.
	 */
	protected final List<Map<String, Object>> list;

	protected ArrayElement(List<Map<String, Object>> list) {
		// A null list is replaced by a fresh list that no owner holds, so items added through
		// getList reach no one else.
		this.list = (list == null) ? new ArrayList<Map<String, Object>>() : list;
	}

	protected abstract T createElement(Map<String, Object> values);

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public T get(int index) {
		// Builds a new wrapper on every call; wrappers for the same index share its map.
		return createElement(list.get(index));
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<Map<String, Object>> it = list.iterator();
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return createElement(it.next());
			}

			@Override
			public void remove() {
				// Removes the item from the wrapped list itself.
				it.remove();
			}
		};
	}

	@Override
	public String toString() {
		return list.toString();
	}
}
