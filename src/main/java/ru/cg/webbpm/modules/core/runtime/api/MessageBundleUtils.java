package ru.cg.webbpm.modules.core.runtime.api;

import java.nio.charset.StandardCharsets;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * <h4>MessageBundleUtils</h4>
 * Access to message bundles on the classpath.
 */
public final class MessageBundleUtils {
    private MessageBundleUtils() {
    }

    /**
     * @param basename bundle basename, such as "i18n/messages"; read as UTF-8
     */
    public static MessageSourceAccessor createAccessor(String basename) {
        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        messageSource.setBasename(basename);
        messageSource.setDefaultEncoding(StandardCharsets.UTF_8.name());
        return new MessageSourceAccessor(messageSource);
    }
}
