/*
 * Wraps a list of error metadata items, empty by default; the other constructor stores the given
 * list itself.
 */
package ru.cg.webbpm.modules.core.error_handling.api;

import java.util.LinkedList;
import java.util.List;

public class ErrorMetadata {
    private List<ErrorMetadataItem> items = new LinkedList<>();

    public ErrorMetadata() {
    }

    public ErrorMetadata(List<ErrorMetadataItem> items) {
        this.items = items;
    }

    public List<ErrorMetadataItem> getItems() {
        return items;
    }
}
