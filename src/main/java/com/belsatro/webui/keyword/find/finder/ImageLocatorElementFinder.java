/*
 * Finds elements by matching a screenshot on the page, handing the search to
 * ImageLocatorController together with the resolved driver and the effective timeout. A builder
 * carries the screenshot into the finder. findElement returns the first result of findElements,
 * and isAbsent always reports false.
 */
package com.belsatro.webui.keyword.find.finder;

import com.belsatro.webui.keyword.ElementFinder;
import com.kms.katalon.core.webui.common.internal.ImageLocatorController;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class ImageLocatorElementFinder extends AbstractElementFinder implements ElementFinder {

    private String screenshot;

    public static class Builder extends FinderBuilder<Builder> {

        private final String screenshot;

        Builder(String screenshot) {
            this.screenshot = screenshot;
        }

        @Override
        public ImageLocatorElementFinder build() {
            return new ImageLocatorElementFinder(driver, timeout, screenshot);
        }
    }

    public static Builder builder(String screenshot) {
        return new Builder(screenshot);
    }

    protected ImageLocatorElementFinder(WebDriver driver, Duration timeout, String screenshot) {
        super(driver, timeout);
        this.screenshot = screenshot;
    }

    @Override
    public WebElement findElement() {
        List<WebElement> elements = findElements();
        // A null or empty result from the image search means no match, so null is returned instead
        // of indexing into it.
        if (elements == null || elements.isEmpty()) {
            return null;
        }
        return elements.get(0);
    }

    @Override
    public List<WebElement> findElements() {
        // The timeout is cut down to whole seconds, so 1500 ms becomes 1 and anything under one
        // second becomes 0.
        return ImageLocatorController.findElementByScreenShot(resolveDriver(), screenshot,
                (int) effectiveTimeout().toSeconds());
    }

    @Override
    public boolean isAbsent() {
        return false;
    }
}
