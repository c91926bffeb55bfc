package com.elnero.javmodel.view.contract;

import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.view.adapter.BaseAdapter;

/**
 * View for the topic screen: one Actress, a grid adapter, loading state.
 */
public interface TopicView extends BaseView {
    void showTopic(Actress data);

    void setGridAdapter(BaseAdapter adapter);

    void showLoading();

    void hideLoading();
}
