/*
 * A Spring Boot application that pulls the error-handling packages in by component scan and
 * exposes two GET endpoints that always fail. The path variable picks the exception type and the
 * message query parameter supplies its text. One endpoint throws that exception as it is. The
 * other wraps it in an RpcCallException whose location is the request path.
 */
package example;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.cg.webbpm.modules.core.error_handling.api.DataValidationException;
import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.webkit.rpc.api.exception.RpcCallException;

/**
 * Example application: takes in the error-handling module by component scan and throws on request.
 */
@SpringBootApplication(scanBasePackages = {"example", "errorhandling", "ru.cg.webbpm.modules.core.error_handling"})
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/throw/{kind}")
    public void throwDirectly(@PathVariable String kind, @RequestParam String message) {
        throw exception(kind, message);
    }

    @GetMapping("/rpc/{kind}")
    public void throwFromRpc(@PathVariable String kind, @RequestParam String message, HttpServletRequest request) {
        // getRequestURI excludes the query string, so GET /rpc/localized?message=x gets the
        // location "/rpc/localized".
        throw new RpcCallException(request.getRequestURI(), exception(kind, message));
    }

    private RuntimeException exception(String kind, String message) {
        switch (kind) {
            case "localized":
                return new LocalizedException(message);
            case "validation":
                return new DataValidationException(message);
            // Any other kind, including a typo, lands here: the outer message is fixed and the
            // caller's text sits only in the cause.
            default:
                return new IllegalStateException("Request failed", new RuntimeException(message));
        }
    }
}
