package ru.cg.webbpm.modules.core.error_handling.api;

/**
 * <h4>ErrorMetadataItem</h4>
 * One item of {@link ErrorMetadata}, carrying a message.
 */
public class ErrorMetadataItem {
    private String message;

    public ErrorMetadataItem(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
