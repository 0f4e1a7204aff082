package com.dorvaren.asked.view.custom;

import com.dorvaren.asked.common.app.OnDataLoadListener;

import java.util.Collection;

/**
 * RecyclerAdapter 인터페이스
 * 만들어진 RecyclerAdpater는 아래 메소드를 구현해야 한다.
 *
 * @param <T> 표시할 데이터
 * @param <I> 서버에 요청할 파라미터 값
 */
public interface AKRecyclerAdapter<T,I> {

    /**
     * refresh and loadMore take no arguments, so each implementation keeps its own request
     * parameters and paging state.
     */
    public void refresh();

    public void loadMore();

    public void loadMore(I params, int type);

    public void addItems(Collection<T> items);

    public void addItems(boolean isClear, Collection<T> items);

    public void loadItems(boolean isClear, I params, int type, OnDataLoadListener listener);

    public boolean isEnded(int adapterItemSize);

    public void cancel();

    public void updateView(int position);
}
