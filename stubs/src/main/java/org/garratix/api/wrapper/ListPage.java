/*
 * Stand-in for the registration service's client library, which can't be had here: one page of a
 * listing, and how many pages the listing has.
 */
package org.garratix.api.wrapper;

import java.util.Iterator;
import java.util.List;

public class ListPage<T> implements Iterable<T> {

	private final List<T> items;
	private final int pageTotal;

	public ListPage(List<T> items, int pageTotal) {
		this.items = items;
		this.pageTotal = pageTotal;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}
}
