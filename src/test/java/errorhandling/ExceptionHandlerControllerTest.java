/*
 * Spring MVC tests that run the error-handling components against exceptions thrown by
 * ThrowingController and check the HTTP status and the JSON fields of the response. Config scans
 * this package and the module package, so the two nested handlers are registered next to the
 * module's own handlers. Each test hands an exception to perform, which stores it in the
 * controller and sends GET /fail through MockMvc. Tests may switch the app.mode property to DEV or
 * set an authentication, and tearDown clears both after every test. AppMode reads the property on
 * each call, so a switch in the middle of a test applies to the next request.
 */
package errorhandling;

import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasLength;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.cg.webbpm.modules.core.error_handling.api.DataValidationException;
import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadata;
import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadataItem;
import ru.cg.webbpm.modules.core.error_handling.api.ProcessedWebException;
import ru.cg.webbpm.modules.core.error_handling.api.WebExceptionHandler;
import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.webkit.rpc.api.exception.RpcCallException;

@SpringJUnitWebConfig(ExceptionHandlerControllerTest.Config.class)
class ExceptionHandlerControllerTest {
    /**
     * The text these tests expect in PROD for an exception that no specific handler accepts; the
     * real message must not leak.
     */
    private static final String UNKNOWN_TEXT =
            "An unexpected error occurred. Please try again later or contact support.";

    @Configuration
    @EnableWebMvc
    @ComponentScan({"errorhandling", "ru.cg.webbpm.modules.core.error_handling"})
    static class Config {
    }

    /** An application's own handler: outweighs LocalizedExceptionHandler for ConflictException. */
    @Component
    static class ConflictHandler implements WebExceptionHandler {
        @Override
        public boolean accept(Throwable throwable) {
            return throwable instanceof ConflictException;
        }

        @Override
        public double weight() {
            return 2000D;
        }

        @Override
        public ProcessedWebException process(Throwable throwable) {
            // Each builder call is checked in the JSON: status 409, "key", "messages" and
            // "errorMetadata.items[0].message".
            return new ProcessedWebException()
                    .key("CONFLICT")
                    .httpCode(409)
                    .addMessage(throwable.getMessage())
                    .setErrorMetadata(new ErrorMetadata(List.of(new ErrorMetadataItem("field"))));
        }
    }

    /** Heaviest of all, but accepts nothing, so it must never be chosen. */
    @Component
    static class RefusingHandler implements WebExceptionHandler {
        @Override
        public boolean accept(Throwable throwable) {
            return false;
        }

        @Override
        public double weight() {
            // 9000 is higher than ConflictHandler's 2000. If accept were ignored, responses would
            // carry key "REFUSING" and status 418, which no test expects.
            return 9000D;
        }

        @Override
        public ProcessedWebException process(Throwable throwable) {
            return new ProcessedWebException().key("REFUSING").httpCode(418);
        }
    }

    /**
     * It extends LocalizedException, so handlers for localized exceptions and ConflictHandler can
     * both accept it; only the weight decides.
     */
    static class ConflictException extends LocalizedException {
        ConflictException(String message) {
            super(message);
        }
    }

    /** Throws whatever the test put in {@link #next}. */
    @RestController
    static class ThrowingController {
        /**
         * The autowired bean is the same instance the dispatcher calls, so setting this field is
         * how a test chooses what /fail throws.
         */
        RuntimeException next;

        @GetMapping("/fail")
        void fail() {
            // If nothing was set, throw null raises a NullPointerException instead.
            throw next;
        }
    }

    @Autowired
    private ThrowingController controller;

    private MockMvc mockMvc;

    @BeforeEach
    void setUp(WebApplicationContext context) {
        // SpringJUnitWebConfig resolves the context parameter. A fresh MockMvc is built for each
        // test.
        mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @AfterEach
    void tearDown() {
        // The system property is JVM-wide. The security context is cleared too, so DEV mode and a
        // login cannot leak into a later test that expects PROD defaults.
        System.clearProperty("app.mode");
        SecurityContextHolder.clearContext();
    }

    private ResultActions perform(RuntimeException exception) throws Exception {
        controller.next = exception;
        return mockMvc.perform(get("/fail"));
    }

    @Test
    void rpcWithLocalizedCauseGivesCauseMessageAndLocationOnlyInDev() throws Exception {
        // In the default PROD mode the cause's message reaches the user, but the location is
        // hidden.
        perform(new RpcCallException("/orders/save", new LocalizedException("Order is closed")))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages").value("Order is closed"))
                .andExpect(jsonPath("$.location").value(nullValue()));

        System.setProperty("app.mode", "DEV");
        perform(new RpcCallException("/orders/save", new LocalizedException("Order is closed")))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages").value("Order is closed"))
                .andExpect(jsonPath("$.location").value("/orders/save"));
    }

    @Test
    void rpcWithValidationCauseGives422() throws Exception {
        perform(new RpcCallException("/orders/save", new DataValidationException("Name is empty")))
                .andExpect(status().isUnprocessableEntity())
                .andExpect(jsonPath("$.messages").value("Name is empty"));
    }

    @Test
    void rpcWithoutCauseIsHandledAsItself() throws Exception {
        System.setProperty("app.mode", "DEV");
        // With a null cause, getMessage is the location itself, "/orders/save", because the
        // constructor passes it as the message. The stack trace is rendered like Arrays.toString,
        // hence the leading "[".
        RpcCallException exception = new RpcCallException("/orders/save", null);
        perform(exception)
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages").value(exception.getMessage()))
                .andExpect(jsonPath("$.location").value("/orders/save"))
                .andExpect(jsonPath("$.causeStackTrace").value(startsWith("[")));
    }

    @Test
    void localizedExceptionGivesItsMessageAnd500() throws Exception {
        perform(new LocalizedException("Order is closed"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages").value("Order is closed"));
    }

    @Test
    void unknownExceptionInProdGivesOnlyTheGenericMessage() throws Exception {
        // PROD hides both the cause text "timeout" and any stack trace.
        perform(new IllegalStateException("Request failed", new RuntimeException("timeout")))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages").value(UNKNOWN_TEXT))
                .andExpect(jsonPath("$.location").value(nullValue()))
                .andExpect(jsonPath("$.causeStackTrace").value(nullValue()));
    }

    @Test
    void unknownExceptionInDevGivesDeepestMessageAndCutStackTrace() throws Exception {
        System.setProperty("app.mode", "DEV");
        // A single frame makes the Arrays.toString form short enough to come back uncut. The
        // expected message is the deepest cause's "timeout", not the outer "Request failed".
        RuntimeException deepest = new RuntimeException("timeout");
        deepest.setStackTrace(new StackTraceElement[] {new StackTraceElement("Dao", "load", "Dao.java", 7)});
        perform(new IllegalStateException("Request failed", deepest))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.messages").value("timeout"))
                .andExpect(jsonPath("$.causeStackTrace").value(Arrays.toString(deepest.getStackTrace())));

        // 200 frames make Arrays.toString far longer than 3000 chars. The expected value is its
        // first 3000 chars plus " ...", which is 4 chars, so 3004 in all.
        StackTraceElement[] longTrace = new StackTraceElement[200];
        Arrays.fill(longTrace, new StackTraceElement("Dao", "load", "Dao.java", 7));
        // The deepest cause has an empty message, so the expected text falls back to the outer
        // "Save failed".
        deepest = new RuntimeException("");
        deepest.setStackTrace(longTrace);
        perform(new IllegalStateException("Save failed", deepest))
                .andExpect(jsonPath("$.messages").value("Save failed"))
                .andExpect(jsonPath("$.causeStackTrace").value(hasLength(3004)))
                .andExpect(jsonPath("$.causeStackTrace").value(startsWith(Arrays.toString(longTrace).substring(0, 3000))))
                .andExpect(jsonPath("$.causeStackTrace").value(endsWith(" ...")));
    }

    @Test
    void heavierAcceptingApplicationHandlerWinsAndNonAcceptingOneIsPassedOver() throws Exception {
        // The 409 and key "CONFLICT" show that the heavier accepting ConflictHandler was chosen.
        perform(new ConflictException("Order was changed"))
                .andExpect(status().isConflict())
                .andExpect(jsonPath("$.key").value("CONFLICT"))
                .andExpect(jsonPath("$.messages").value("Order was changed"))
                .andExpect(jsonPath("$.errorMetadata.items[0].message").value("field"));
    }

    @Test
    void messageIdJoinsUserAndExceptionHashes() throws Exception {
        IllegalStateException exception = new IllegalStateException("anonymous");
        // With no authentication the user part of the id is "0". toUnsignedString never yields a
        // minus sign, so the single "-" always separates the two parts.
        perform(exception)
                .andExpect(jsonPath("$.id").value("0-" + Integer.toUnsignedString(exception.hashCode(), 36)));

        // With a user name set, its hash replaces "0".
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken("alice", null, List.of()));
        RpcCallException wrapper = new RpcCallException("/orders/save", new LocalizedException("Order is closed"));
        // The expected id uses the hash of the wrapper, even though the message comes from its
        // cause.
        perform(wrapper)
                .andExpect(jsonPath("$.id").value(Integer.toUnsignedString("alice".hashCode(), 36)
                        + "-" + Integer.toUnsignedString(wrapper.hashCode(), 36)));
    }
}
