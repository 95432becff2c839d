package ru.cg.webbpm.modules.core.error_handling.api;

/**
 * <h4>WebExceptionHandler</h4>
 * <p>
 * Объект, обрабатывающий исключения.
 * <p>
 * Логика выбора {@link WebExceptionHandler}:
 * <p>
 * (1) выполняется метод {@link #accept};
 * <p>
 * <br/>    (1.1) Если ответ!==true, то {@link WebExceptionHandler}  исключается
 * из потенциального списка
 * <p>
 * (2) выполняется метод {@link #weight};
 * <p>
 * <br/>    Из оставшихся выбирается обработчик с наибольшим весом.
 * <p>
 * (3) результатом отработки метода {@link #process} будет являться результат отработки
 * {@link WebExceptionHandler}, прошедшего все условия в (1) и (2).
 * <p>
 */
public interface WebExceptionHandler {

    /**
     * @param throwable обрабатываемый {@link Throwable}
     * @return {@link Boolean} - "может ли данный handler обработать throwable?"
     */
    boolean accept(Throwable throwable);

    /**
     * @return вес обработчика
     */
    double weight();

    /**
     * @param throwable обрабатываемый {@link Throwable}
     * @return результат обработки.
     */
    ProcessedWebException process(Throwable throwable);
}
