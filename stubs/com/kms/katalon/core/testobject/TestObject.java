package com.kms.katalon.core.testobject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the host framework's test object: a selector method, a value for each method and an
 * optional parent frame or shadow host.
 */
public class TestObject {

    private SelectorMethod selectorMethod = SelectorMethod.XPATH;

    private final Map<SelectorMethod, String> selectors = new EnumMap<>(SelectorMethod.class);

    private TestObject parentObject;

    private boolean parentObjectShadowRoot;

    public SelectorMethod getSelectorMethod() {
        return selectorMethod;
    }

    public void setSelectorMethod(SelectorMethod selectorMethod) {
        this.selectorMethod = selectorMethod;
    }

    public Map<SelectorMethod, String> getSmartSelectorCollection() {
        return selectors;
    }

    public void setSelectorValue(SelectorMethod method, String value) {
        selectors.put(method, value);
    }

    public TestObject getParentObject() {
        return parentObject;
    }

    public void setParentObject(TestObject parentObject) {
        this.parentObject = parentObject;
    }

    public boolean isParentObjectShadowRoot() {
        return parentObjectShadowRoot;
    }

    public void setParentObjectShadowRoot(boolean parentObjectShadowRoot) {
        this.parentObjectShadowRoot = parentObjectShadowRoot;
    }
}
