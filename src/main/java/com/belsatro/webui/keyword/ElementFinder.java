/*
 * Contract for locating page elements: the first match, all matches, or confirming that none
 * appear within a timeout.
 */
package com.belsatro.webui.keyword;

import java.util.List;

import org.openqa.selenium.WebElement;

public interface ElementFinder {

    /**
     * The first match, or null when none.
     */
    WebElement findElement();

    /**
     * All matches, empty when none.
     */
    List<WebElement> findElements();

    /**
     * True once nothing matches within the timeout.
     */
    boolean isAbsent();
}
