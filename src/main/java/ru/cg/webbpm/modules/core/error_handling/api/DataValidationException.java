package ru.cg.webbpm.modules.core.error_handling.api;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;

/**
 * <h4>DataValidationException</h4>
 * Invalid data sent by the user. The message is meant for the user.
 */
public class DataValidationException extends LocalizedException {
    public DataValidationException(String message) {
        super(message);
    }
}
