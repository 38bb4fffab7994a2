/*
 * Runnable that tells the host's animation listener the widget animation has ended, reading the
 * holder and listener only when it runs.
 */
package app.image;

final class WidgetAnimationEndRunner implements Runnable {
    private WidgetHost host;

    WidgetAnimationEndRunner(WidgetHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.animatorHolder.animationListener.onWidgetAnimationEnd();
    }
}
