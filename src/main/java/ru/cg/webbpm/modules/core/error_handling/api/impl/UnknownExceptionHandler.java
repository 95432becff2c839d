/*
 * Default handler that accepts any throwable with weight 0, so any accepting handler with a higher
 * weight is chosen over it. In PROD mode it returns only a generic message from a bundle loaded
 * once after construction. In other modes it returns the deepest non-empty message in the cause
 * chain and the root cause's stack trace, cut to a fixed length.
 */
package ru.cg.webbpm.modules.core.error_handling.api.impl;

import java.util.Arrays;

import javax.annotation.PostConstruct;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import ru.cg.webbpm.modules.core.app_info.api.mode.AppMode;
import ru.cg.webbpm.modules.core.error_handling.api.ProcessedWebException;
import ru.cg.webbpm.modules.core.error_handling.api.UnknownWebExceptionHandler;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;

/**
 * <h4>UnknownExceptionHandler</h4>
 * Обработчик ошибок по умолчанию.
 * <p>
 * Вес по умолчанию = 0d.
 */
@Component
public class UnknownExceptionHandler implements UnknownWebExceptionHandler {
    protected MessageSourceAccessor messageSource;
    protected static final String PROJECT_MESSAGES_PATH = "i18n/project_exception_handler_messages";
    protected static final String DEFAULT_MESSAGES_PATH = "i18n/exception_handler_messages";
    protected static final int MAX_STACK_TRACE_LENGTH = 3000;

    @PostConstruct
    public void initMessageSource() {
        // A project bundle found on the classpath takes precedence; otherwise the default bundle
        // is used.
        if (getClass().getClassLoader().getResource(PROJECT_MESSAGES_PATH + ".properties") != null) {
            messageSource = MessageBundleUtils.createAccessor(PROJECT_MESSAGES_PATH);
        } else {
            messageSource = MessageBundleUtils.createAccessor(DEFAULT_MESSAGES_PATH);
        }
    }

    @Override
    public double weight() {
        return 0D;
    }

    @Override
    public ProcessedWebException process(Throwable throwable) {
        if (AppMode.mode() == AppMode.Mode.PROD) {
            return new ProcessedWebException().addMessage(unknownErrorMessage());
        }

        Throwable lastThrowable = findLastCause(throwable);
        String lastThrowableStackTrace = Arrays.toString(lastThrowable.getStackTrace());
        // Traces longer than 3000 characters keep their first 3000 plus " ...", so the result is
        // at most 3004 characters.
        String limitLastThrowableStackTrace = lastThrowableStackTrace.length() > MAX_STACK_TRACE_LENGTH ?
                lastThrowableStackTrace.substring(0, MAX_STACK_TRACE_LENGTH) + " ..." :
                lastThrowableStackTrace;

        return new ProcessedWebException()
                .addMessage(findLastNotEmptyMessage(throwable))
                .setCauseStackTrace(limitLastThrowableStackTrace);
    }

    private String unknownErrorMessage() {
        return messageSource.getMessage("error.unknown", new Object[0]);
    }

    /**
     * Follows getCause until it returns null; with no cause it returns the argument itself.
     */
    private Throwable findLastCause(Throwable throwable) {
        if (throwable.getCause() != null) {
            return findLastCause(throwable.getCause());
        } else {
            return throwable;
        }
    }

    /**
     * Recurses to the root first, so a deeper non-empty message wins. For messages "a", "", "b"
     * from outer to root it returns "b"; for "a" with a cause whose message is null it returns
     * "a".
     */
    private String findLastNotEmptyMessage(Throwable throwable) {
        String message = throwable.getMessage();
        if (throwable.getCause() != null) {
            String nextMessage = findLastNotEmptyMessage(throwable.getCause());
            if (!StringUtils.isEmpty(nextMessage)) {
                message = nextMessage;
            }
        }
        return message;
    }
}
