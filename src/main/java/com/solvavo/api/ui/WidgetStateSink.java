package com.solvavo.api.ui;

/**
 * The state sink of a flex container's views: the widget that owns them.
 */
public interface WidgetStateSink extends ActionListener {
}
