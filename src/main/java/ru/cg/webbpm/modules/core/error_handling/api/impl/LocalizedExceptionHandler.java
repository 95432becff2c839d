/*
 * Handles LocalizedException by putting its localized message into a new ProcessedWebException.
 * Its weight of 1000 beats the default handler's 0 in the controller's selection. It sets no key
 * or code, so the response status becomes 500.
 */
package ru.cg.webbpm.modules.core.error_handling.api.impl;

import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.core.error_handling.api.ProcessedWebException;
import ru.cg.webbpm.modules.core.error_handling.api.WebExceptionHandler;
import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;

/**
 * <h4>LocalizedExceptionHandler</h4>
 * Обработчик ошибок типа {@link LocalizedException}
 */
@Component
public class LocalizedExceptionHandler implements WebExceptionHandler {
    @Override
    public boolean accept(Throwable throwable) {
        return throwable instanceof LocalizedException;
    }

    @Override
    public double weight() {
        return 1000D;
    }

    @Override
    public ProcessedWebException process(Throwable throwable) {
        return new ProcessedWebException().addMessage(throwable.getLocalizedMessage());
    }
}
