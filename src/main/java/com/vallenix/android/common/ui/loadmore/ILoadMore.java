package com.vallenix.android.common.ui.loadmore;

/**
 * A list that shows a "load more" footer and asks its listener for the next page.
 */
public interface ILoadMore {

    void setLoading(boolean isLoading);

    void hideLoadMore();

    void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener);
}
