/*
 * Finds the elements a TestObject describes by polling through PollingDriverElementFinder, then
 * trying self-healing input sources in order if polling finds nothing. Each query picks a finder
 * by selector method: a smart locator, an image, a shadow root under the parent, or a By locator
 * after switching into the parent's frame. The parent is looked up recursively. Frames entered are
 * recorded in a shared contextRefs list, and resetContext returns the driver to the default
 * content and empties that list. Configured waits must pass before any match counts.
 */
package com.belsatro.webui.keyword.find.finder;

import com.belsatro.webui.keyword.ElementFinder;
import com.belsatro.webui.keyword.ElementWait;
import com.belsatro.webui.keyword.find.wait.ElementWaiting;
import com.kms.katalon.core.logging.KeywordLogger;
import com.kms.katalon.core.selfhealing.SelfHealingInputSource;
import com.kms.katalon.core.testobject.SelectorMethod;
import com.kms.katalon.core.testobject.TestObject;
import com.kms.katalon.core.webui.common.WebUiCommonHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.InvalidSelectorException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class TestObjectElementFinder extends PollingDriverElementFinder implements ElementFinder {

    public static class Builder extends FinderBuilder<Builder> {

        private TestObject testObject;

        private WebElementFinder.SelfHealingConfig selfHealingConfig;

        /**
         * Default pause between polls when the builder is not given one.
         */
        private Duration pollingInterval = Duration.ofMillis(500);

        private final List<ElementWait> waits = new ArrayList<>();

        private boolean resetContext = true;

        /**
         * Each builder gets its own empty frame list unless contextRefs supplies a shared one, as
         * parent lookups do.
         */
        private AtomicReference<List<WebElement>> contextRefs = new AtomicReference<>(new LinkedList<>());

        public Builder(TestObject testObject) {
            this.testObject = testObject;
        }

        public Builder selfHeal(WebElementFinder.SelfHealingConfig selfHealingConfig) {
            this.selfHealingConfig = selfHealingConfig;
            return this;
        }

        @Override
        public Builder pollingInterval(Duration interval) {
            this.pollingInterval = interval;
            return this;
        }

        /**
         * Lets a call chain apply a builder step only when the flag is true, for example applyIf(b
         * -> b.waitForInteractable(), interactive).
         */
        public Builder applyIf(UnaryOperator<Builder> operator, boolean applyIf) {
            return applyIf ? operator.apply(this) : this;
        }

        public Builder wait(ElementWait wait) {
            this.waits.add(wait);
            return this;
        }

        public Builder wait(Predicate<WebElement> checkFunction) {
            this.waits.add(ElementWaiting.polling(checkFunction));
            return this;
        }

        /**
         * Adds four waits, run in this order for each match: visible, stable, enabled, topmost.
         */
        public Builder waitForInteractable() {
            this.waits.add(ElementWaiting.visible());
            this.waits.add(ElementWaiting.stable());
            this.waits.add(ElementWaiting.enabled());
            this.waits.add(ElementWaiting.topmost());
            return this;
        }

        /**
         * When false, frames entered during a query stay active afterwards, so a child lookup can
         * run inside its parent's frame.
         */
        public Builder resetContext(boolean reset) {
            this.resetContext = reset;
            return this;
        }

        public Builder contextRefs(AtomicReference<List<WebElement>> contextRefs) {
            this.contextRefs = contextRefs;
            return this;
        }

        @Override
        public TestObjectElementFinder build() {
            return new TestObjectElementFinder(driver, testObject, timeout, pollingInterval, waits, selfHealingConfig,
                    resetContext, contextRefs);
        }
    }

    private static final KeywordLogger logger = KeywordLogger.getInstance(TestObjectElementFinder.class);

    private final TestObject testObject;

    private final List<ElementWait> waits;

    private final AtomicReference<List<WebElement>> contextRefs;

    private final boolean resetContext;

    private final WebElementFinder.SelfHealingConfig selfHealingConfig;

    private boolean topLevel = false;

    public static Builder builder(TestObject testObject) {
        return new Builder(testObject);
    }

    TestObjectElementFinder(WebDriver driver, TestObject testObject, Duration timeout, Duration pollingInterval,
            List<ElementWait> waits, WebElementFinder.SelfHealingConfig selfHealingConfig, boolean resetContext,
            AtomicReference<List<WebElement>> contextRefs) {
        super(driver, timeout, pollingInterval);
        this.testObject = testObject;
        // Snapshots the builder's waits, so later builder calls cannot change a finder that is
        // already built; List.copyOf also rejects null entries.
        this.waits = List.copyOf(waits);
        this.selfHealingConfig = selfHealingConfig;
        this.resetContext = resetContext;
        this.contextRefs = contextRefs;
    }

    @Override
    public WebElement findElement() {
        // A negative effective timeout returns nothing at once, without querying the page.
        if (effectiveTimeout().isNegative()) {
            return null;
        }

        WebElement element = super.findElement();
        if (element != null) {
            return element;
        }

        // Polling has failed, so leave any frame entered along the way before self-healing or
        // returning.
        resetContext(resolveDriver());

        if (selfHealingConfig == null || !selfHealingConfig.enabled()) {
            return null;
        }

        // Self-heal results go through the same waits as polled matches, and null means every
        // source failed.
        return selfHeal(ElementFinder::findElement, Objects::nonNull, e -> applyWaits(e, resolveDriver()), null);
    }

    @Override
    public List<WebElement> findElements() {
        if (effectiveTimeout().isNegative()) {
            return List.of();
        }
        List<WebElement> elements = super.findElements();
        if (elements != null && !elements.isEmpty()) {
            return elements;
        }

        resetContext(resolveDriver());

        if (selfHealingConfig == null || !selfHealingConfig.enabled()) {
            return List.of();
        }

        // For lists, found decides success, and an empty list is returned when every source fails.
        return selfHeal(ElementFinder::findElements, AbstractElementFinder::found, e -> applyWaits(e, resolveDriver()),
                List.of());
    }

    /**
     * The first match of an input source's selector method that passes the waits, or none.
     */
    private <T> T selfHeal(Function<ElementFinder, T> findMethod, Predicate<T> found, UnaryOperator<T> waits, T none) {
        // Tries each input source in list order. SelectorMethod.valueOf maps the source name to
        // the selector method of the same name, and an unknown name throws
        // IllegalArgumentException. The first result that is found both before and after the waits
        // wins. Because of short-circuiting, the waits never run on an empty result.
        WebDriver driver = resolveDriver();
        for (SelfHealingInputSource source : selfHealingConfig.inputSources()) {
            try {
                T result = queryElement(driver, SelectorMethod.valueOf(source.name()), findMethod);
                if (found.test(result) && found.test(result = waits.apply(result))) {
                    logger.logDebug("Self-healed with input source " + source);
                    return result;
                }
            } finally {
                // Runs even when a match is returned, so when resetContext is set, no source
                // leaves the driver inside a frame.
                if (resetContext) {
                    resetContext(driver);
                }
            }
        }
        return none;
    }

    @Override
    protected WebElement queryElement(WebDriver driver) {
        try {
            WebElement element = queryElement(driver, ElementFinder::findElement);
            if (element == null) {
                return null;
            }
            return applyWaits(element, driver);
        } catch (InvalidSelectorException ise) {
            resetContext(driver);
            throw ise;
        } catch (Throwable t) {
            // Other failures reset the frame context and count as no match, so the poll tries again.
            resetContext(driver);
            logger.logDebug("Exception while finding, retrying to find element again: " + t.getMessage());
            return null;
        } finally {
            // On the exception paths this is a second reset. It does nothing then, because the
            // catch already emptied contextRefs and resetContext returns early on an empty list.
            if (resetContext) {
                resetContext(driver);
            }
        }
    }

    @Override
    protected List<WebElement> queryElements(WebDriver driver) {
        try {
            List<WebElement> elements = queryElement(driver, ElementFinder::findElements);
            if (elements == null || elements.isEmpty()) {
                return null;
            }
            return applyWaits(elements, driver);
        } catch (InvalidSelectorException ise) {
            resetContext(driver);
            throw ise;
        } catch (Throwable t) {
            resetContext(driver);
            logger.logDebug("Exception while finding, retrying to find elements again: " + t.getMessage());
            return null;
        } finally {
            if (resetContext) {
                resetContext(driver);
            }
        }
    }

    /**
     * Every wait must pass in order, and the first failure makes the element count as not found.
     * Each wait receives the full effective timeout, not whatever is left of it.
     */
    private WebElement applyWaits(WebElement element, WebDriver driver) {
        for (ElementWait wait : waits) {
            if (!wait.wait(element, driver, effectiveTimeout())) {
                return null;
            }
        }
        return element;
    }

    /**
     * All-or-nothing: if any wait fails for any element, the whole result becomes an empty list
     * rather than the passing subset.
     */
    private List<WebElement> applyWaits(List<WebElement> elements, WebDriver driver) {
        for (WebElement e: elements) {
            for (ElementWait wait : waits) {
                if (!wait.wait(e, driver, effectiveTimeout())) {
                    return List.of();
                }
            }
        }
        return elements;
    }

    @Override
    protected void resetContext(WebDriver driver) {
        // An empty list means no frame was entered, so the driver is not switched. For example,
        // after one parent-frame lookup the list holds one element, so defaultContent is called
        // and the list is cleared.
        if (contextRefs.get().isEmpty()) {
            return;
        }
        driver.switchTo().defaultContent();
        contextRefs.get().clear();
    }

    /**
     * Normal queries use the selector method stored on the test object, while self-healing passes
     * its own.
     */
    private <T> T queryElement(WebDriver driver, Function<ElementFinder, T> findMethod) {
        SelectorMethod defaultSelectorMethod = testObject.getSelectorMethod();
        return queryElement(driver, defaultSelectorMethod, findMethod);
    }

    /**
     * Smart locator and image methods ignore any parent object. Other methods first resolve the
     * parent, if there is one, then search inside it.
     */
    private <T> T queryElement(WebDriver driver, SelectorMethod method, Function<ElementFinder, T> findMethod) {
        if (method == SelectorMethod.SMART_LOCATOR) {
            return queryElementWithSmartLocator(driver, findMethod);
        }

        if (method == SelectorMethod.IMAGE) {
            return queryElementWithImage(driver, findMethod);
        }

        TestObject parent = testObject.getParentObject();
        if (parent == null) {
            return queryElementWithByLocator(driver, method, findMethod);
        }

        // The recursive parent lookup shares contextRefs and keeps its context, so frames entered
        // for ancestors stay active for this object's query.
        WebElement parentElement = WebElementFinder.testObject(parent)
                .driver(driver)
                .resetContext(false)
                .contextRefs(contextRefs)
                .findElement();
        if (parentElement == null) {
            return null;
        }
        // A shadow-root parent is searched in place. No frame is switched, and nothing is added to
        // contextRefs.
        if (testObject.isParentObjectShadowRoot()) {
            return queryElementsInShadowDom(driver, parentElement, findMethod);
        }
        // Switch first, then record the frame, so that resetContext knows it must leave it.
        driver.switchTo().frame(parentElement);
        contextRefs.get().add(parentElement);
        return queryElementWithByLocator(driver, method, findMethod);
    }

    private <T> T queryElementWithSmartLocator(WebDriver driver, Function<ElementFinder, T> mapper) {
        // When the driver cannot run the smart locator, the query falls back to the test object's
        // XPath locator.
        if (!WebUiCommonHelper.ableExecuteWithSmartLocator(driver)) {
            return queryElementWithByLocator(driver, SelectorMethod.XPATH, mapper);
        }
        String smartLocator = testObject.getSmartSelectorCollection().get(SelectorMethod.SMART_LOCATOR);
        // A blank smart-locator selector counts as no match, not as an error.
        if (StringUtils.isBlank(smartLocator)) {
            return null;
        }
        SmartLocatorElementFinder finder = WebElementFinder.smartLocator(smartLocator).driver(resolveDriver())
                .build();
        return mapper.apply(finder);
    }

    private <T> T queryElementWithImage(WebDriver driver, Function<ElementFinder, T> mapper) {
        String screenshot = testObject.getSmartSelectorCollection().get(SelectorMethod.IMAGE);
        // A blank screenshot selector counts as no match.
        if (StringUtils.isBlank(screenshot)) {
            return null;
        }
        ImageLocatorElementFinder finder = WebElementFinder.image(screenshot).driver(resolveDriver())
                .build();
        return mapper.apply(finder);
    }
    
    private <T> T queryElementWithByLocator(WebDriver driver, SelectorMethod method, Function<ElementFinder, T> mapper) {
        // A selector method the helper cannot turn into a By locator counts as no match.
        By locator = WebUiCommonHelper.buildLocator(testObject, method);
        if (locator == null) {
            return null;
        }
        ByLocatorElementFinder finder = WebElementFinder.byLocator(locator).driver(resolveDriver()).build();
        return mapper.apply(finder);
    }

    private <T> T queryElementsInShadowDom(WebDriver driver, WebElement shadowRoot, Function<ElementFinder, T> mapper) {
        // Searches the test object's selectors under the given shadow root using the same find
        // method.
        ShadowRootElementFinder finder = new ShadowRootElementFinder(driver, testObject, shadowRoot);
        return mapper.apply(finder);
    }
}
