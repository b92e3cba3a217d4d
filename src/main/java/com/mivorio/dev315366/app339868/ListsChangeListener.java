/*
 * Callback that receives a view list and a playlist together, both as raw Lists.
 */
package com.mivorio.dev315366.app339868;

import java.util.List;

public interface ListsChangeListener {
	public abstract void onListsChanged(List viewlist, List playlist);
}
