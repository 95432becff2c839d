/*
 * Holds the body sent to the client for a handled error: a key, an id, a message list, error
 * metadata, and optionally a location and a cause stack trace. Every constructor chains to the
 * no-argument one, so messages is an empty list before any message is added. The metadata-item
 * constructors record the item and also copy its message. The controller builds instances with the
 * no-argument constructor and then the fluent setters, each of which returns this so the calls
 * chain.
 */
package errorhandling;

import java.util.ArrayList;
import java.util.List;

import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadata;
import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadataItem;

public class ErrorResponse {
    private String key;
    private String id;
    /**
     * Starts empty, so getErrorMetadata returns an object rather than null unless setErrorMetadata
     * replaces it.
     */
    private ErrorMetadata errorMetadata = new ErrorMetadata();
    private List<String> messages;
    private String location;
    private String causeStackTrace;

    ErrorResponse() {
        messages = new ArrayList<>();
    }

    ErrorResponse(String key, String message) {
        this();
        this.key = key;
        messages.add(message);
    }

    public ErrorResponse(String key, String id, String message) {
        this(key, message);
        this.id = id;
    }

    ErrorResponse(String key, ErrorMetadataItem errorMetadataItem) {
        this();
        this.key = key;
        // The item goes into the metadata and its message into messages, so both describe the same
        // error.
        errorMetadata.getItems().add(errorMetadataItem);
        messages.add(errorMetadataItem.getMessage());
    }

    public ErrorResponse(String key, String id, ErrorMetadataItem errorMetadataItem) {
        this(key, errorMetadataItem);
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public ErrorResponse setKey(String key) {
        this.key = key;
        return this;
    }

    public List<String> getMessages() {
        return messages;
    }

    public ErrorResponse setMessages(List<String> messages) {
        // Stores the given list itself, so later changes to that list show up in this response.
        this.messages = messages;
        return this;
    }

    public ErrorMetadata getErrorMetadata() {
        return errorMetadata;
    }

    public ErrorResponse setErrorMetadata(ErrorMetadata errorMetadata) {
        this.errorMetadata = errorMetadata;
        return this;
    }

    public String getId() {
        return id;
    }

    public ErrorResponse setId(String id) {
        this.id = id;
        return this;
    }

    public ErrorResponse setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public ErrorResponse setCauseStackTrace(String causeStackTrace) {
        this.causeStackTrace = causeStackTrace;
        return this;
    }

    public String getCauseStackTrace() {
        return causeStackTrace;
    }
}
