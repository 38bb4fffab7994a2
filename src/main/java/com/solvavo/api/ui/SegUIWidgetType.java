/*
 * Four constants, ordered BOX, FLEX, LINE, WIDGET by ordinal.
 */
package com.solvavo.api.ui;

/**
 * The kinds of widget inside a segment row; the row keeps the properties to reset per kind.
 */
public enum SegUIWidgetType {
    BOX, FLEX, LINE, WIDGET
}
