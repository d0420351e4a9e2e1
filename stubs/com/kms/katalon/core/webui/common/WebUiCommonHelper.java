package com.kms.katalon.core.webui.common;

import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.core.testobject.TestObject;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * Stand-in for the host framework's web UI helper.
 */
public final class WebUiCommonHelper {

    private WebUiCommonHelper() {
    }

    public static boolean ableExecuteWithSmartLocator(WebDriver driver) {
        return driver instanceof JavascriptExecutor;
    }

    /**
     * The By for the object's value of that method; null when the value is blank or the method has no By.
     */
    public static By buildLocator(TestObject testObject, SelectorMethod method) {
        String value = testObject.getSmartSelectorCollection().get(method);
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return switch (method) {
            case XPATH -> By.xpath(value);
            case CSS -> By.cssSelector(value);
            default -> null;
        };
    }
}
