/*
 * Turns exceptions raised while serving web requests into an ErrorResponse body and an HTTP
 * status. Each handler method logs the exception under a generated id. It then picks the accepting
 * WebExceptionHandler with the highest weight and lets it build a ProcessedWebException. It
 * overrides that result's id, and for RPC calls its location, before prepareResponse sets the
 * status and copies the fields. Location and stack trace reach the client only in DEV mode.
 */
package errorhandling;

import static org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR;
import static org.springframework.http.HttpStatus.UNPROCESSABLE_ENTITY;

import java.lang.invoke.MethodHandles;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.cg.webbpm.modules.core.app_info.api.mode.AppMode;
import ru.cg.webbpm.modules.core.error_handling.api.DataValidationException;
import ru.cg.webbpm.modules.core.error_handling.api.ProcessedWebException;
import ru.cg.webbpm.modules.core.error_handling.api.UnknownWebExceptionHandler;
import ru.cg.webbpm.modules.core.error_handling.api.WebExceptionHandler;
import ru.cg.webbpm.modules.webkit.rpc.api.exception.RpcCallException;

@ControllerAdvice
public class ExceptionHandlerController {
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Autowired
    private List<WebExceptionHandler> webExceptionHandlers;

    @Autowired
    private UnknownWebExceptionHandler unknownWebExceptionHandler;

    @ResponseBody
    @ExceptionHandler(value = RpcCallException.class)
    public ErrorResponse handleRpcException(HttpServletResponse response, RpcCallException ex) {
        String messageId = getMessageId(ex);
        LOGGER.error(String.format("[%s]", messageId), ex);

        // Unwraps one level: handler choice and processing use the cause when there is one, while
        // logging and the location use the wrapper.
        Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
        // setLocation and setId run after process, so they replace whatever the chosen handler
        // set.
        final ProcessedWebException processed = findHandler(cause)
                .process(cause)
                .setLocation(ex.getLocation())
                .setId(messageId);

        // Validation failures get 422 whatever code the handler chose; this must happen before
        // prepareResponse reads the code.
        if (cause instanceof DataValidationException) {
            processed.httpCode(UNPROCESSABLE_ENTITY.value()); // = 422
        }

        return prepareResponse(processed, response);
    }

    /**
     * Spring sends an exception to the handler method with the closest matching type, so this
     * catch-all gets what the RPC method does not.
     */
    @ResponseBody
    @ExceptionHandler(value = Exception.class)
    public ErrorResponse handleUnknownException(HttpServletResponse response, Exception ex) {
        String messageId = getMessageId(ex);
        String messageWithId = String.format("[%s] %s", messageId, ex.getMessage());
        LOGGER.error(messageWithId, ex);
        final ProcessedWebException processed = findHandler(ex).process(ex).setId(messageId);
        return prepareResponse(processed, response);
    }


    /**
     * Keeps the handlers whose accept returns true and takes the largest weight. For example, a
     * LocalizedException accepted by handlers of weight 0 and 1000 goes to the one with weight
     * 1000.
     */
    private WebExceptionHandler findHandler(Throwable throwable) {
        return webExceptionHandlers.stream()
                .filter(webExceptionHandler -> webExceptionHandler.accept(throwable))
                .max(Comparator.comparingDouble(WebExceptionHandler::weight))
                .orElse(unknownWebExceptionHandler);
    }

    private ErrorResponse prepareResponse(ProcessedWebException processed, HttpServletResponse response) {
        // A handler that left the code null yields 500.
        if (processed.httpCode() != null) {
            response.setStatus(processed.httpCode());
        } else {
            response.setStatus(INTERNAL_SERVER_ERROR.value());
        }
        ErrorResponse errorResponse = new ErrorResponse()
                .setKey(processed.key())
                .setId(processed.getId())
                .setMessages(processed.messages())
                .setErrorMetadata(processed.getErrorMetadata());
        // Outside DEV mode, location and causeStackTrace stay null in the body whatever the
        // handler filled in.
        if (AppMode.mode() == AppMode.Mode.DEV) {
            errorResponse
                    .setLocation(processed.getLocation())
                    .setCauseStackTrace(processed.getCauseStackTrace());
        }
        return errorResponse;
    }

    /**
     * Joins the unsigned base-36 hash of the username and of the exception with a dash. With no
     * authenticated user, Objects.hashCode(null) is 0, so the id starts with "0-". A hash of 36
     * prints as "10", and -1 prints as "1z141z3" with no minus sign.
     */
    public String getMessageId(Exception exception) {
        return Integer.toUnsignedString(Objects.hashCode(getCurrentUsername()), 36)
                + "-"
                + Integer.toUnsignedString(exception.hashCode(), 36);
    }

    /**
     * Returns null when there is no authentication or it is not marked authenticated.
     */
    public String getCurrentUsername() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if ((auth != null) && (auth.isAuthenticated())) {
            return auth.getName();
        } else {
            return null;
        }
    }
}
