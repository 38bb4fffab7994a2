/*
 * Carries the object that the handler passes the event on to, held as a plain Object.
 */
package com.solvavo.apm;

/** An APM event (message 13); the handler gives it to its target, an ApmOperation. */
final class KonyAPMEvent
{
    Object target;
}
