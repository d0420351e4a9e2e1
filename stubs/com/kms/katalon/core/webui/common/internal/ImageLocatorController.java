package com.kms.katalon.core.webui.common.internal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Stand-in for the host framework's image matcher: finds the displayed elements whose own
 * screenshot has the size and pixels of the PNG at the path.
 */
public final class ImageLocatorController {

    private ImageLocatorController() {
    }

    /**
     * Tries once a second until the timeout; once at 0.
     */
    public static List<WebElement> findElementByScreenShot(WebDriver driver, String screenshotPath, int timeoutSeconds) {
        try {
            int[] wanted = pixels(ImageIO.read(new File(screenshotPath)));
            for (int attempt = 0;; attempt++) {
                List<WebElement> found = new ArrayList<>();
                for (WebElement element : driver.findElements(By.cssSelector("*"))) {
                    if (element.isDisplayed() && Arrays.equals(wanted, pixels(ImageIO.read(
                            new ByteArrayInputStream(element.getScreenshotAs(OutputType.BYTES)))))) {
                        found.add(element);
                    }
                }
                if (!found.isEmpty() || attempt >= timeoutSeconds) {
                    return found;
                }
                LockSupport.parkNanos(1_000_000_000L);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Width, height, then each pixel's RGB.
     */
    private static int[] pixels(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, new int[width * height + 2], 2, width);
        pixels[0] = width;
        pixels[1] = height;
        return pixels;
    }
}
