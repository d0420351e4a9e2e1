/*
 * JUnit tests that share one headless Chromium, started before all tests and quit after them, and
 * load small pages as base64 data URLs. Each test builds finders through the WebElementFinder
 * entry points and asserts the results for elements that are present, late, missing, invalid,
 * inside a frame or shadow root, matched by image, or filtered by a wait. The page is shared
 * state, so each test opens its own page first.
 */
package com.belsatro.webui.keyword.find.finder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belsatro.webui.keyword.Example;
import com.belsatro.webui.keyword.find.wait.ElementWaiting;
import com.kms.katalon.core.selfhealing.SelfHealingInputSource;
import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.core.testobject.TestObject;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.InvalidSelectorException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;

class WebElementFinderTest {

    private static ChromeDriver driver;

    @BeforeAll
    static void start() {
        driver = Example.chromium();
    }

    @AfterAll
    static void quit() {
        driver.quit();
    }

    /**
     * Base64 spares the markup's quotes, spaces and angle brackets from URL escaping; getBytes
     * uses the platform charset.
     */
    private static void open(String html) {
        driver.get("data:text/html;base64," + Base64.getEncoder().encodeToString(html.getBytes()));
    }

    private static TestObject testObject(SelectorMethod method, String value) {
        TestObject testObject = new TestObject();
        testObject.setSelectorMethod(method);
        testObject.setSelectorValue(method, value);
        return testObject;
    }

    private static TestObjectElementFinder.Builder find(TestObject testObject) {
        return WebElementFinder.testObject(testObject).driver(driver);
    }

    @Test
    void byLocatorPollsUntilTimeout() {
        open("<p>a</p><script>setTimeout(() => document.body.append(Object.assign("
                + "document.createElement('p'), {id: 'late'})), 300)</script>");
        ByLocatorElementFinder.Builder late = WebElementFinder.byLocator(By.id("late")).driver(driver);
        // With no timeout there is one query, made before the script's 300 ms delay, so the
        // element counts as absent.
        assertTrue(late.build().isAbsent());
        assertNotNull(late.timeout(Duration.ofSeconds(3)).findElement());
        // The builder keeps the 3 s timeout set on the line above, and the element exists by now,
        // so isAbsent is false.
        assertFalse(late.build().isAbsent());
        assertEquals(2, WebElementFinder.byLocator(By.tagName("p")).driver(driver).build().findElements().size());
        ByLocatorElementFinder missing = WebElementFinder.byLocator(By.id("none")).driver(driver).build();
        assertNull(missing.findElement());
        assertEquals(List.of(), missing.findElements());
        assertTrue(missing.isAbsent());
    }

    @Test
    void smartLocatorAndTestObjectSelectors() {
        open("<p>a</p><p class=s>b</p>");
        assertEquals("b", WebElementFinder.smartLocator("p.s").driver(driver).findElement().getText());
        assertEquals("b", find(testObject(SelectorMethod.XPATH, "//p[2]")).findElement().getText());
        assertEquals("b", find(testObject(SelectorMethod.CSS, ".s")).findElement().getText());
        assertNull(find(testObject(SelectorMethod.CSS, " ")).findElement());
        TestObjectElementFinder invalid = find(testObject(SelectorMethod.XPATH, "//p[")).build();
        // A malformed XPath is expected to raise InvalidSelectorException from both find methods
        // instead of counting as no match.
        assertThrows(InvalidSelectorException.class, invalid::findElement);
        assertThrows(InvalidSelectorException.class, invalid::findElements);
        TestObject smart = testObject(SelectorMethod.SMART_LOCATOR, "p.s");
        assertEquals("b", find(smart).findElement().getText());
        smart.setSelectorValue(SelectorMethod.SMART_LOCATOR, "");
        assertNull(find(smart).findElement());
        smart.setSelectorValue(SelectorMethod.XPATH, "//p[1]");
        // A proxy that implements only WebDriver hides the JavascriptExecutor side, and the test
        // expects the XPath value, the first paragraph, to be used instead of the smart locator.
        WebDriver noScripts = (WebDriver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebDriver.class}, (proxy, method, args) -> method.invoke(driver, args));
        assertEquals("a", find(smart).driver(noScripts).findElement().getText());
    }

    @Test
    void selfHealingFallsBackToItsInputSources() {
        open("<p class=s>b</p>");
        // The XPath matches nothing, and the CSS value is what the self-healing sources list
        // allows as a fallback.
        TestObject broken = testObject(SelectorMethod.XPATH, "//p[@id='old']");
        broken.setSelectorValue(SelectorMethod.CSS, ".s");
        List<SelfHealingInputSource> sources = List.of(SelfHealingInputSource.CSS);
        assertNotNull(find(broken).selfHeal(new WebElementFinder.SelfHealingConfig(true, sources)).findElement());
        assertEquals(1, find(broken).selfHeal(new WebElementFinder.SelfHealingConfig(true, sources)).build()
                .findElements().size());
        // With the config's flag set to false, the same object is expected to find nothing.
        assertNull(find(broken).selfHeal(new WebElementFinder.SelfHealingConfig(false, sources)).findElement());
    }

    @Test
    void parentFrameAndShadowRoot() {
        open("<p id=top></p><iframe srcdoc='<p id=c>in frame</p>'></iframe><div id=h></div>"
                + "<script>h.attachShadow({mode: 'open'}).innerHTML = '<b>in shadow</b>'</script>");
        TestObject child = testObject(SelectorMethod.XPATH, "//p[@id='c']");
        child.setParentObject(testObject(SelectorMethod.XPATH, "//iframe"));
        // The parent object is the iframe, so the child is looked up inside that frame; the 2 s
        // timeout allows time for the srcdoc frame to load.
        assertNotNull(find(child).timeout(Duration.ofSeconds(2)).findElement());
        // findElement throws when nothing matches, so this checks that the driver is back on the
        // top document after the search in the frame.
        assertNotNull(driver.findElement(By.id("top")));
        TestObject shadowChild = testObject(SelectorMethod.CSS, "b");
        shadowChild.setParentObject(testObject(SelectorMethod.CSS, "#h"));
        // The flag decides whether the parent is treated as a shadow host; without it, the test
        // expects the b element inside the shadow tree not to be found.
        shadowChild.setParentObjectShadowRoot(true);
        assertEquals("in shadow", find(shadowChild).findElement().getText());
        shadowChild.setParentObjectShadowRoot(false);
        assertNull(find(shadowChild).findElement());
    }

    @Test
    void imageFindsTheElementOfTheScreenshot() throws Exception {
        open("<div id=a style='width:40px;height:20px;background:red'></div>"
                + "<div style='width:40px;height:20px;background:blue'></div>");
        WebElement red = driver.findElement(By.id("a"));
        // The red div's own screenshot becomes the PNG to match, and the blue div differs in
        // colour, so it is expected to be left out.
        String screenshot = Files.write(Files.createTempFile("red", ".png"), red.getScreenshotAs(OutputType.BYTES))
                .toString();
        assertEquals(List.of(red), WebElementFinder.image(screenshot).driver(driver).build().findElements());
        TestObject image = testObject(SelectorMethod.IMAGE, screenshot);
        image.setSelectorValue(SelectorMethod.SMART_LOCATOR, "div");
        assertEquals(red, find(image).findElement());
    }

    @Test
    void waitsHoldBackElementsThatFailThem() {
        // The gray div starts 10 px above the covered button and is 60 px tall, so a point at the
        // button's centre falls on the div.
        open("<div id=hidden hidden>x</div><button>ok</button><button id=off disabled>off</button>"
                + "<button id=covered style='position:absolute;top:200px'>c</button>"
                + "<div style='position:absolute;top:190px;width:300px;height:60px;background:gray'></div>");
        TestObject hidden = testObject(SelectorMethod.CSS, "#hidden");
        // With no timeout the visibility wait gets a single check, so the hidden element gives
        // null; after it is unhidden, the same lookup succeeds.
        assertNull(find(hidden).wait(ElementWaiting.visible()).findElement());
        driver.executeScript("document.getElementById('hidden').hidden = false");
        assertNotNull(find(hidden).wait(ElementWaiting.visible()).findElement());
        assertNull(find(testObject(SelectorMethod.CSS, "#covered")).wait(ElementWaiting.topmost()).findElement());
        assertEquals("ok", find(testObject(SelectorMethod.XPATH, "//button")).timeout(Duration.ofSeconds(2))
                .waitForInteractable().findElement().getText());
        // The matches are the disabled button and the covered one; with a plain isEnabled
        // predicate as the wait, the test expects an empty list.
        assertEquals(List.of(),
                find(testObject(SelectorMethod.XPATH, "//button[@id]")).wait(WebElement::isEnabled).build()
                        .findElements());
    }
}
