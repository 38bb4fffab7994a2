/*
 * Declares the model side of a strip, apart from StripContract: the item list, addressed by url
 * and index, and how items, placeholder, navigation images and selection look. It only declares
 * methods, so ranges and index rules belong to the implementation.
 */
package com.solvavo.api.ui;

/**
 * The items of a strip and the properties that decide how they show. Sizes are in dp.
 */
public interface StripProperties {
    void addItem(String url, String accessibilityText);

    void insertItem(String url, int index, String accessibilityText);

    void removeAt(int index);

    void removeAll();

    void setItemUrl(String url, int index);

    void refresh();

    void reload();

    void selectItem(int index);

    void setStateListener(StateListener listener);

    void setWrapAtStart(boolean wrap);

    void setWrapAtEnd(boolean wrap);

    void setItemHeight(int height);

    void setItemWidth(int width);

    void setSpacing(int spacing);

    void setPlaceholderUrl(String url);

    void setPlaceholderSize(int size);

    void setLoadingImage(String url);

    void setNavEnabled(boolean enabled);

    void setLeftNormalImage(String image);

    void setRightNormalImage(String image);

    void setLeftPressedImage(String image);

    void setRightPressedImage(String image);

    /**
     * Takes DrawableUtils, the type Skin extends, so a Skin can be passed for either background.
     */
    void setSelectedBackground(DrawableUtils background);

    void setUnselectedBackground(DrawableUtils background);

    void setDimOthers(boolean dimOthers);

    void setRotationLimit(int degrees);

    void setScaleMode(int mode);
}
