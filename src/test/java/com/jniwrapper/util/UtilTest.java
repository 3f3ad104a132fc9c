/*
 * Checks EnumItem equality by value and isOneOf membership, and ImageUtils' scaling of sizes into
 * a box and conversion of an Image to a BufferedImage.
 */
package com.jniwrapper.util;

import junit.framework.TestCase;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

/**
 * EnumItem and ImageUtils (job U2).
 */
public class UtilTest extends TestCase {
    /**
     * A subclass with two constants; new Color(1) must equal RED though it is a different object.
     */
    static class Color extends EnumItem {
        static final Color RED = new Color(1);
        static final Color GREEN = new Color(2);

        Color(int value) {
            super(value);
        }
    }

    public void testEnumItem() {
        assertEquals(Color.RED, new Color(1));
        assertTrue(new Color(2).isOneOf(new EnumItem[]{Color.RED, Color.GREEN}));
        assertFalse(new Color(3).isOneOf(new EnumItem[]{Color.RED, Color.GREEN}));
    }

    public void testImageUtils() {
        // 200x100 into 50x50 uses the smaller factor, min(50/200, 50/100) = 0.25, giving 50x25;
        // 10x10 already fits and is not enlarged.
        assertEquals(new Dimension(50, 25), ImageUtils.getScaledSize(new Dimension(200, 100), new Dimension(50, 50)));
        assertEquals(new Dimension(10, 10), ImageUtils.getScaledSize(new Dimension(10, 10), new Dimension(50, 50)));
        int[] pixels = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
        // Two pixels per row: row 0 is red then green, row 1 blue then white, so pixel (1, 0) is
        // green.
        Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(2, 2, pixels, 0, 2));
        BufferedImage buffered = ImageUtils.createBufferedImage(image);
        assertEquals(2, buffered.getWidth());
        assertEquals(0xFF00FF00, buffered.getRGB(1, 0));
    }
}
