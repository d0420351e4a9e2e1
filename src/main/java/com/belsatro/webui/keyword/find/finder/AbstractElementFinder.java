/*
 * Base for finders that holds the driver and timeout, which subclasses read through resolveDriver
 * and effectiveTimeout, plus list helpers that accept null. A null timeout becomes zero, so
 * polling subclasses make a single query. found and first treat a null list and an empty list
 * alike, so first gives null instead of throwing on a list with no elements.
 */
package com.belsatro.webui.keyword.find.finder;

import com.belsatro.webui.keyword.ElementFinder;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public abstract class AbstractElementFinder implements ElementFinder {

    private final WebDriver driver;

    private final Duration timeout;

    protected AbstractElementFinder(WebDriver driver, Duration timeout) {
        this.driver = driver;
        this.timeout = timeout;
    }

    protected WebDriver resolveDriver() {
        return driver;
    }

    /**
     * Zero when no timeout was set, so such a finder queries once.
     */
    protected Duration effectiveTimeout() {
        return timeout == null ? Duration.ZERO : timeout;
    }

    protected static boolean found(List<WebElement> elements) {
        return elements != null && !elements.isEmpty();
    }

    protected static WebElement first(List<WebElement> elements) {
        return found(elements) ? elements.get(0) : null;
    }
}
