/*
 * Holds the polling loop and ready-made element conditions. Finders and every ElementWait here run
 * through poll. Each condition wraps a check on the element as a Boolean query, retried every 100
 * ms until it is true or the timeout passes, and the wait returns the last check's result.
 */
package com.belsatro.webui.keyword.find.wait;

import com.belsatro.webui.keyword.ElementWait;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebElement;

public final class ElementWaiting {

    private static final Duration INTERVAL = Duration.ofMillis(100);

    private static final String TOPMOST = "var e = arguments[0]; e.scrollIntoView({block: 'center', inline: 'center'});"
            + " var r = e.getBoundingClientRect();"
            + " var t = e.getRootNode().elementFromPoint(r.left + r.width / 2, r.top + r.height / 2);"
            + " return t != null && e.contains(t);";

    private ElementWaiting() {
    }

    /**
     * Runs the query at once, then every interval until done accepts its result or the timeout has
     * passed, and returns the last result.
     */
    public static <T> T poll(Supplier<T> query, Predicate<T> done, Duration timeout, Duration interval) {
        // The deadline comes from nanoTime and is compared by subtraction, which keeps working
        // across nanoTime wrap-around; a zero timeout gives exactly one query.
        long deadline = System.nanoTime() + timeout.toNanos();
        T result = query.get();
        while (!done.test(result) && deadline - System.nanoTime() > 0) {
            // Sleeps for the interval or the time left, whichever is shorter, so the last query
            // lands near the deadline: with a 500 ms interval and 200 ms left, it sleeps 200 ms,
            // then queries once more.
            LockSupport.parkNanos(Math.min(interval.toNanos(), deadline - System.nanoTime()));
            result = query.get();
        }
        return result;
    }

    public static ElementWait polling(Predicate<WebElement> check) {
        return (element, driver, timeout) -> poll(() -> check.test(element), Boolean::booleanValue, timeout, INTERVAL);
    }

    public static ElementWait visible() {
        return polling(WebElement::isDisplayed);
    }

    public static ElementWait enabled() {
        return polling(WebElement::isEnabled);
    }

    /**
     * True once the element's rect is the same at two checks in a row.
     */
    public static ElementWait stable() {
        return (element, driver, timeout) -> {
            // A new reference for each wait call keeps one wait's rect history separate from
            // another's; the first check compares against null and is false, so a zero timeout
            // always gives false.
            AtomicReference<Rectangle> last = new AtomicReference<>();
            return polling(e -> {
                Rectangle rect = e.getRect();
                return rect.equals(last.getAndSet(rect));
            }).wait(element, driver, timeout);
        };
    }

    /**
     * True once the element, or one inside it, is what its root returns from elementFromPoint at
     * the element's centre.
     */
    public static ElementWait topmost() {
        // Casts the driver, not the element, to run the script, which also scrolls the element to
        // the centre on every check.
        return (element, driver, timeout) -> polling(
                e -> Boolean.TRUE.equals(((JavascriptExecutor) driver).executeScript(TOPMOST, e)))
                .wait(element, driver, timeout);
    }
}
