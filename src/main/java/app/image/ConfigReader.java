package app.image;

/**
 * The app's configuration settings.
 */
public final class ConfigReader {
    private ConfigReader() {
    }
}
