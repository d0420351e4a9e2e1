/*
 * Static entry point that hands out builders for the by-locator, smart-locator, image and
 * test-object finders. It also defines the self-healing settings record that test-object finders
 * read. It holds no state and cannot be instantiated.
 */
package com.belsatro.webui.keyword.find.finder;

import com.kms.katalon.core.selfhealing.SelfHealingInputSource;
import com.kms.katalon.core.testobject.TestObject;

import java.util.List;

import org.openqa.selenium.By;

public final class WebElementFinder {

    /**
     * When enabled is true, inputSources are tried in list order after normal polling finds
     * nothing.
     */
    public static record SelfHealingConfig(boolean enabled, List<SelfHealingInputSource> inputSources) {
    }

    private WebElementFinder() {
    }

    public static ByLocatorElementFinder.Builder byLocator(By by) {
        return ByLocatorElementFinder.builder(by);
    }

    public static SmartLocatorElementFinder.Builder smartLocator(String locator) {
        return SmartLocatorElementFinder.builder(locator);
    }

    public static ImageLocatorElementFinder.Builder image(String screenshot) {
        return ImageLocatorElementFinder.builder(screenshot);
    }

    public static TestObjectElementFinder.Builder testObject(TestObject testObject) {
        return TestObjectElementFinder.builder(testObject);
    }
}
