/*
 * Navigation callbacks of the host activity: fragments switch the content to the topic, photo,
 * detail or enlarged screen, naming themselves as sourceTag, or exit or hide the keyboard.
 */
package com.elnero.javmodel.view.contract;

import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;

import java.util.List;

public interface MainView extends BaseView {
    void showPhotoFragment(Actress data, String sourceTag);

    void showTopicFragment(String sourceTag);

    void showEnlargeFragment(String sourceTag, Actress data, String imageId, List<PhotoItem> photos);

    void showDetailFragment(String sourceTag, Actress data, List<PhotoItem> photos, int position);

    void exitApp();

    void hideKeyboard();
}
