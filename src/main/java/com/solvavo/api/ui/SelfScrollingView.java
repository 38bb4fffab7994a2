package com.solvavo.api.ui;

/**
 * Marks the view of a container widget that scrolls and lays out its children itself.
 */
public interface SelfScrollingView {
}
