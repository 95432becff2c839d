package ru.cg.webbpm.modules.core.runtime.api;

/**
 * <h4>LocalizedException</h4>
 * An exception whose message is text meant for the user.
 */
public class LocalizedException extends RuntimeException {
    public LocalizedException(String message) {
        super(message);
    }
}
