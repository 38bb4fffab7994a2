package com.solvavo.api.ui;

/**
 * An event handed to a HandleListener.
 */
public class HandleEvent {
}
