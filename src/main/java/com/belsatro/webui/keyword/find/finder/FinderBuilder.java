/*
 * Fluent base for finder builders, where the self-type B lets each setter return the concrete
 * builder so that subclass methods stay chainable. An unset driver and timeout stay null, and the
 * polling interval defaults to 500 ms. findElement builds a new finder on every call from the
 * settings current at that moment.
 */
package com.belsatro.webui.keyword.find.finder;

import com.belsatro.webui.keyword.ElementFinder;

import java.time.Duration;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

@SuppressWarnings("unchecked")
public abstract class FinderBuilder<B extends FinderBuilder<B>> {

    protected WebDriver driver;

    protected Duration timeout;

    protected Duration pollingInterval = Duration.ofMillis(500);

    public B driver(WebDriver driver) {
        this.driver = driver;
        return (B) this;
    }

    public B timeout(Duration timeout) {
        this.timeout = timeout;
        return (B) this;
    }

    public B pollingInterval(Duration pollingInterval) {
        this.pollingInterval = pollingInterval;
        return (B) this;
    }

    public abstract ElementFinder build();

    public WebElement findElement() {
        return build().findElement();
    }
}
