/*
 * Lets a container widget add, insert and remove child views and set their orientation without
 * knowing the concrete layout behind them. getSelf gives access to that layout.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * A view that holds the views of a container widget's children.
 */
public interface ChildViewHost {
    ViewGroup getSelf();

    void removeChildView(View view);

    void addChildView(View view);

    void addChildAtIndex(View view, int index);

    void addChildAtIndexWithParams(View view, int index, ViewGroup.LayoutParams params);

    void addChildWithParams(View view, ViewGroup.LayoutParams params);

    void setOrientation(int orientation);
}
