/*
 * The same three error keys, each backed by a string equal to its constant name and exposed
 * through getKey.
 */
package ru.cg.webbpm.modules.core.error_handling.api;

public enum ErrorResponseKey {
    TASK_NOT_IN_PROGRESS_STATUS("TASK_NOT_IN_PROGRESS_STATUS"),
    PROCESS_NOT_FOUND_STATUS("PROCESS_NOT_FOUND_STATUS"),
    TASK_NOT_FOUND_STATUS("TASK_NOT_FOUND_STATUS");

    private String key;

    ErrorResponseKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
