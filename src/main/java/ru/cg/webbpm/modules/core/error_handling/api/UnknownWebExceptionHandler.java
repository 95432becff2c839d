package ru.cg.webbpm.modules.core.error_handling.api;

/**
 * <h4>UnknownWebExceptionHandler</h4>
 * <p>
 * Обработчик, используемый, если ни один другой {@link WebExceptionHandler} не подошёл.
 * Принимает любое исключение.
 * <p>
 * По умолчанию реализуется с {@link ru.cg.webbpm.modules.core.error_handling.api.impl.UnknownExceptionHandler}.
 */
public interface UnknownWebExceptionHandler extends WebExceptionHandler {
    /**
     * @return вес обработчика
     */
    @Override
    double weight();

    /**
     * @param throwable обрабатываемый {@link Throwable}
     * @return результат обработки.
     */
    @Override
    ProcessedWebException process(Throwable throwable);


    /**
     * Accepting everything keeps it a valid fallback whatever is thrown. The controller uses it
     * when no listed handler accepts.
     */
    @Override
    default boolean accept(Throwable throwable) {
        return true;
    }
}
