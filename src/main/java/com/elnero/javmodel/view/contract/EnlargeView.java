/*
 * Callback that shows a group's photos enlarged, starting at a position passed as text.
 */
package com.elnero.javmodel.view.contract;

import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;

import java.util.List;

public interface EnlargeView extends BaseView {
    void showEnlargedPhoto(Actress group, List<PhotoItem> photos, String position);
}
