/*
 * Mutable holder for an HTTP status, a key that defaults to the empty string, and a message list.
 */
package errorhandling;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class ProcessedWebException {
    public HttpStatus httpStatus;
    public String key = "";
    public List<String> messages = new ArrayList<>();

    ProcessedWebException() {}
}
