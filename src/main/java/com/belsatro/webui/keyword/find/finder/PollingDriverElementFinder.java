/*
 * Shared polling for finders backed by the driver: subclasses supply queryElements, and each
 * public method pairs a query with a stop condition in ElementWaiting.poll, fetching the driver
 * again on each attempt. findElement stops at a non-null first match. findElements stops at a
 * non-empty list and turns a final null into an empty list. isAbsent stops once nothing matches.
 */
package com.belsatro.webui.keyword.find.finder;

import com.belsatro.webui.keyword.find.wait.ElementWaiting;

import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Queries the driver at once, then every polling interval until the effective timeout has passed.
 */
public abstract class PollingDriverElementFinder extends AbstractElementFinder {

    private final Duration pollingInterval;

    protected PollingDriverElementFinder(WebDriver driver, Duration timeout, Duration pollingInterval) {
        super(driver, timeout);
        this.pollingInterval = pollingInterval;
    }

    /**
     * The matches, null or empty when none.
     */
    protected abstract List<WebElement> queryElements(WebDriver driver);

    protected WebElement queryElement(WebDriver driver) {
        return first(queryElements(driver));
    }

    protected void resetContext(WebDriver driver) {
    }

    @Override
    public WebElement findElement() {
        return poll(this::queryElement, Objects::nonNull);
    }

    @Override
    public List<WebElement> findElements() {
        List<WebElement> elements = poll(this::queryElements, AbstractElementFinder::found);
        return found(elements) ? elements : List.of();
    }

    @Override
    public boolean isAbsent() {
        // The last result decides: if elements are still present at the deadline, the final list
        // is non-empty and this returns false; with a zero timeout the single query decides.
        return !found(poll(this::queryElements, elements -> !found(elements)));
    }

    private <T> T poll(Function<WebDriver, T> query, Predicate<T> done) {
        return ElementWaiting.poll(() -> query.apply(resolveDriver()), done, effectiveTimeout(), pollingInterval);
    }
}
