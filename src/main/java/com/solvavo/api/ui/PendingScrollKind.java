/*
 * Holds only int constants; the private constructor keeps the class from being instantiated.
 */
package com.solvavo.api.ui;

/**
 * Kinds of scroll request that a container keeps until its view exists (0 is none).
 */
public final class PendingScrollKind {
    public static int SCROLL_TO_BEGINNING = 1;
    public static int SCROLL_TO_END = 2;
    public static int SCROLL_TO_WIDGET = 3;

    private PendingScrollKind() {
    }
}
