package com.kms.katalon.core.testobject;

/**
 * Stand-in for the host framework's selector methods.
 */
public enum SelectorMethod {
    XPATH, CSS, IMAGE, SMART_LOCATOR
}
