/*
 * Polling finder that asks the driver for the elements matching a Selenium By. The builder
 * collects driver, timeout and polling interval through FinderBuilder's setters, and build passes
 * them with the locator to the protected constructor. Each poll runs driver.findElements, which
 * gives an empty list when nothing matches, so the poll keeps going until the deadline.
 */
package com.belsatro.webui.keyword.find.finder;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class ByLocatorElementFinder extends PollingDriverElementFinder {

    private final By by;

    public static class Builder extends FinderBuilder<Builder> {

        private final By by;

        Builder(By by) {
            this.by = by;
        }

        @Override
        public ByLocatorElementFinder build() {
            return new ByLocatorElementFinder(driver, timeout, pollingInterval, by);
        }
    }

    public static Builder builder(By by) {
        return new Builder(by);
    }

    protected ByLocatorElementFinder(WebDriver driver, Duration timeout, Duration pollingInterval, By by) {
        super(driver, timeout, pollingInterval);
        this.by = by;
    }

    @Override
    protected List<WebElement> queryElements(WebDriver driver) {
        return driver.findElements(by);
    }
}
