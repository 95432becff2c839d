package ru.cg.webbpm.modules.core.app_info.api.mode;

/**
 * <h4>AppMode</h4>
 * The application's mode, read from the system property {@code app.mode} on each call.
 * PROD when the property is not set.
 */
public final class AppMode {
    public enum Mode {
        DEV,
        PROD
    }

    private AppMode() {
    }

    public static Mode mode() {
        return Mode.valueOf(System.getProperty("app.mode", Mode.PROD.name()));
    }
}
