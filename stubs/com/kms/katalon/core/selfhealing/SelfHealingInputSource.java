package com.kms.katalon.core.selfhealing;

/**
 * Stand-in for the host framework's self-healing sources: selector methods to fall back to.
 */
public enum SelfHealingInputSource {
    XPATH, CSS, IMAGE
}
