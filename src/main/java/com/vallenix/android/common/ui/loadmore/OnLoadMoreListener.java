/*
 * Callback an ILoadMore list invokes to ask for its next page.
 */
package com.vallenix.android.common.ui.loadmore;

public interface OnLoadMoreListener {

    void onLoadMore();
}
