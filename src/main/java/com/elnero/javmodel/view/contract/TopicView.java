package com.elnero.javmodel.view.contract;

import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.view.adapter.BaseAdapter;

/**
 * View for the topic screen: one Actress, a pager adapter, loading state.
 */
public interface TopicView extends BaseView {
    void showTopic(Actress data);

    void setPagerAdapter(BaseAdapter adapter);

    void showLoading();

    void hideLoading();
}
