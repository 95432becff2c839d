/*
 * Carries what a WebExceptionHandler produced for one exception: key, messages, HTTP code, id,
 * location, cause stack trace and error metadata. Handlers fill it through fluent setters that
 * return this. The controller then sets the id, and the location for RPC calls, and copies the
 * fields into the response, turning a null code into 500.
 */
package ru.cg.webbpm.modules.core.error_handling.api;

import java.util.ArrayList;
import java.util.List;

/**
 * <h4>ProcessedWebException</h4>
 * <p>
 * Результат работы {@link WebExceptionHandler}-а
 */
public class ProcessedWebException {
    private String id;
    private String key;
    private List<String> messages;
    private Integer httpCode;
    private String location;
    private String causeStackTrace;
    /**
     * Defaults to an empty metadata object, so readers of its items get an empty list rather than
     * null.
     */
    private ErrorMetadata errorMetadata = new ErrorMetadata();


    public ProcessedWebException() {
        // Starts with an empty list so that addMessage works on a new instance.
        this.messages = new ArrayList<>();
    }

    public String key() {
        return key;
    }

    public ProcessedWebException key(final String key) {
        this.key = key;
        return this;
    }

    public ProcessedWebException addMessage(final String message) {
        this.messages.add(message);
        return this;
    }

    public List<String> messages() {
        return messages;
    }

    /**
     * Replaces the list rather than appending to it, so messages added earlier are dropped.
     */
    public ProcessedWebException messages(final List<String> messages) {
        this.messages = messages;
        return this;
    }

    public Integer httpCode() {
        return httpCode;
    }


    /**
     * Следует проставлять в хендлере code ошибки.
     * Если не проставить, будет использоваться код 500 (Internal Error)
     */
    public ProcessedWebException httpCode(final Integer httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    public ProcessedWebException setCauseStackTrace(final String causeStackTrace) {
        this.causeStackTrace = causeStackTrace;
        return this;
    }

    public String getCauseStackTrace() {
        return causeStackTrace;
    }

    public String getLocation() {
        return location;
    }

    public ProcessedWebException setLocation(final String location) {
        this.location = location;
        return this;
    }

    public String getId() {
        return id;
    }

    public ProcessedWebException setId(String id) {
        this.id = id;
        return this;
    }

    public ErrorMetadata getErrorMetadata() {
        return errorMetadata;
    }

    public ProcessedWebException setErrorMetadata(ErrorMetadata errorMetadata) {
        this.errorMetadata = errorMetadata;
        return this;
    }
}
