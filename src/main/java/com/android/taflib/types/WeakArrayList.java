package com.android.taflib.types;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List holding weak references; cleared entries are dropped while iterating.
 */
public class WeakArrayList<T> implements Iterable<T> {

	private CopyOnWriteArrayList<WeakReference<T>> mList;

	/**
	 * Entries hold items weakly, so an item may vanish once nothing else references it.
	 */
	public WeakArrayList() {
		init();
	}

	public WeakArrayList(CopyOnWriteArrayList<WeakReference<T>> list) {
		super();
		mList = list;
	}

	private void init() {
		mList = new CopyOnWriteArrayList<WeakReference<T>>();
	}

	public synchronized void add(T item) {
		mList.add(new WeakReference<T>(item));
	}

	/**
	 * Check and add happen under one lock, so concurrent calls do not add the same item twice.
	 */
	public synchronized void addUnique(T item) {
		if (!contains(item))
			mList.add(new WeakReference<T>(item));
	}

	public synchronized void clear() {
		mList.clear();
	}

	public synchronized boolean contains(T needle) {
		for (WeakReference<T> ref : mList) {
			T active = ref.get();
			if (active == needle) {
				return true;
			}
		}
		return false;
	}

	/**
	 * May return null when the referent has been collected.
	 */
	public synchronized T get(int index) {
		return mList.get(index).get();
	}

	@Override
	public Iterator<T> iterator() {
		// Not synchronized; walks a snapshot of the copy-on-write list, so other threads may add
		// or remove entries meanwhile without shifting what this iteration sees.
		return new Iterator<T>() {
			Iterator<WeakReference<T>> refs = mList.iterator();
			T next = null;

			@Override
			public boolean hasNext() {
				// Skips and deletes cleared references ahead of the cursor, so size() can shrink
				// during iteration.
				if (next != null) return true;
				while (refs.hasNext()) {
					WeakReference<T> ref = refs.next();
					T active = ref.get();
					if (active != null) {
						next = active;
						return true;
					} else {
						mList.remove(ref);
					}
				}
				return false;
			}

			@Override
			public T next() {
				// Assumes hasNext was called first; it holds the entry, which a collection
				// cannot clear any more.
				T active = next;
				next = null;
				return active;
			}

			@Override
			public void remove() {
				// not supported
			}
		};
	}

	public synchronized WeakReference<T> remove(int index) {
		return mList.remove(index);
	}

	/**
	 * Matches by identity; removing the reference object itself is safe while iterating a
	 * copy-on-write list.
	 */
	public synchronized boolean remove(T object) {
		boolean removed = false;
		for (WeakReference<T> ref : mList) {
			T active = ref.get();
			if (active == object) {
				mList.remove(ref);
				removed = true;
				break;
			}
		}
		return removed;
	}

	public synchronized int size() {
		return mList.size();
	}
}
