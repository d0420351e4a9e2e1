/*
 * Command-line demo that starts a headless Chromium, loads the first argument as a URL and stores
 * the second argument as the TestObject's value for its current selector method. It then looks the
 * element up with a five-second timeout through the chain ending in waitForInteractable. The
 * driver is quit in finally, even when an argument is missing or the lookup throws.
 */
package com.belsatro.webui.keyword;

import com.belsatro.webui.keyword.find.finder.WebElementFinder;
import com.kms.katalon.core.testobject.TestObject;

import java.time.Duration;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Prints the tag and text of the element at XPATH on URL: {@code Example URL XPATH}.
 */
public class Example {

    public static ChromeDriver chromium() {
        // The driver and browser paths are fixed, and the tests reuse chromium(), so changing them
        // affects both.
        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
        return new ChromeDriver(new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless",
                "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
                "--disable-sync", "--no-first-run"));
    }

    public static void main(String[] args) {
        ChromeDriver driver = chromium();
        try {
            driver.get(args[0]);
            TestObject testObject = new TestObject();
            testObject.setSelectorValue(testObject.getSelectorMethod(), args[1]);
            WebElement element = WebElementFinder.testObject(testObject).driver(driver)
                    .timeout(Duration.ofSeconds(5)).waitForInteractable().findElement();
            System.out.println(element == null ? "not found" : element.getTagName() + " " + element.getText());
        } finally {
            driver.quit();
        }
    }
}
