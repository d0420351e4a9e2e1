/*
 * Contract for waiting until a given element meets some condition on a driver, within a timeout.
 */
package com.belsatro.webui.keyword;

import java.time.Duration;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public interface ElementWait {

    /**
     * True once the element meets the condition within the timeout.
     */
    boolean wait(WebElement element, WebDriver driver, Duration timeout);
}
