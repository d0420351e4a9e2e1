/*
 * Polling finder in which each attempt runs document.querySelectorAll in the page, passing the
 * locator string as the script argument, so the locator is read as a CSS selector. The driver is
 * cast to JavascriptExecutor on every query, which requires a driver that implements it; any other
 * driver fails with ClassCastException on the first find. The collection the script returns comes
 * back as a list, empty when nothing matches.
 */
package com.belsatro.webui.keyword.find.finder;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Resolves a smart locator by script inside the page.
 */
public class SmartLocatorElementFinder extends PollingDriverElementFinder {

    private final String locator;

    public static class Builder extends FinderBuilder<Builder> {

        private final String locator;

        Builder(String locator) {
            this.locator = locator;
        }

        @Override
        public SmartLocatorElementFinder build() {
            return new SmartLocatorElementFinder(driver, timeout, pollingInterval, locator);
        }
    }

    public static Builder builder(String locator) {
        return new Builder(locator);
    }

    protected SmartLocatorElementFinder(WebDriver driver, Duration timeout, Duration pollingInterval, String locator) {
        super(driver, timeout, pollingInterval);
        this.locator = locator;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<WebElement> queryElements(WebDriver driver) {
        return (List<WebElement>) ((JavascriptExecutor) driver)
                .executeScript("return document.querySelectorAll(arguments[0]);", locator);
    }
}
