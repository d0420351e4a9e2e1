/*
 * Finds elements under a known host element's shadow root, with no polling, because the timeout
 * passed up is null. findElement and isAbsent both go through findElements, which builds the
 * locator again on each call. When buildLocator gives null, the result is an empty list with no
 * query, so findElement returns null and isAbsent returns true.
 */
package com.belsatro.webui.keyword.find.finder;

import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.core.testobject.TestObject;
import com.kms.katalon.core.webui.common.WebUiCommonHelper;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Searches the shadow root of a host element once, by the TestObject's CSS selector: shadow roots
 * answer CSS only.
 */
public class ShadowRootElementFinder extends AbstractElementFinder {

    private final TestObject testObject;

    private final WebElement shadowRoot;

    public ShadowRootElementFinder(WebDriver driver, TestObject testObject, WebElement shadowRoot) {
        super(driver, null);
        this.testObject = testObject;
        this.shadowRoot = shadowRoot;
    }

    @Override
    public WebElement findElement() {
        return first(findElements());
    }

    @Override
    public List<WebElement> findElements() {
        By locator = WebUiCommonHelper.buildLocator(testObject, SelectorMethod.CSS);
        return locator == null ? List.of() : shadowRoot.getShadowRoot().findElements(locator);
    }

    @Override
    public boolean isAbsent() {
        return findElements().isEmpty();
    }
}
