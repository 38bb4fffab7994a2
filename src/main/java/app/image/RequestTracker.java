/*
 * Static no-op: isActive always returns false and trackRequest ignores its arguments, so callers
 * that test isActive skip tracking.
 */
package app.image;

/**
 * Tracking of network calls by service id. The app configures no tracking, so it is never active.
 */
final class RequestTracker {
    private RequestTracker() {
    }

    static boolean isActive() {
        return false;
    }

    static void trackRequest(String url, Object body, String serviceId) {
    }
}
