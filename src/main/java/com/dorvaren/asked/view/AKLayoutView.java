package com.dorvaren.asked.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.dorvaren.asked.dto.post.NewsPostDTO;

/**
 * A pager page built as a view. Subclasses inflate their layout after super(), so setData and
 * setWidget run when the view is attached to a window, again on every attach. The remaining hooks
 * are the page lifecycle its fragment forwards; those a page does not need do nothing.
 */
public abstract class AKLayoutView extends AKLayout {

    public AKLayoutView(Context context) {
        super(context);
    }

    public AKLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AKLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gets the hosting activity's intent, or null when the context is not an activity.
     */
    protected abstract void setData(Intent intent);

    protected abstract void setWidget();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        setData(context instanceof Activity ? ((Activity) context).getIntent() : null);
        setWidget();
    }

    /**
     * Called when the page is selected. It may run before the first attach.
     */
    public abstract void loadData();

    public void onRefresh() {
    }

    public void scrollTop() {
    }

    public void asyncPost(NewsPostDTO newsPost) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
