package utilities;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Random numbers, the byte layout of saved records, image loading and the game's text and sign
 * drawing on its 128x128 layout.
 */
public class ByteUtil {

    private static final Random RANDOM = new Random();

    private static final int TEXT_COLOR = 0xffffff;
    private static final int SELECTED_COLOR = 0xf5ea6b;
    private static final int DISABLED_COLOR = 0x808080;
    private static final int NUMBER_COLOR = 0x000000;
    /** Rows of text lines are 8 px apart. */
    private static final int LINE_HEIGHT = 8;
    /** The outlook bar is 117 px wide, in three 39-px slots: failure, success, bashment. */
    private static final int SLOT_WIDTH = 39;
    private static final int[] SLOT_COLORS = {0xcc0000, 0x00aa00, 0xffcc00};
    /** The characters of GLYPHS; any other character is drawn as a space. */
    private static final String GLYPH_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ!\"$&'+,-./:<>?\u2019";
    /**
     * 3x5-px glyphs, 4 px apart, one bit a pixel, rows from the top, the highest bit at the top
     * left.
     */
    private static final int[] GLYPHS = {
        0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf,
        0x2bed, 0x6bae, 0x3923, 0x6b6e, 0x79a7, 0x79a4, 0x396b, 0x5bed, 0x7497, 0x126a,
        0x5bad, 0x4927, 0x5fed, 0x6b6d, 0x2b6a, 0x6ba4, 0x2b73, 0x6bad, 0x388e, 0x7492,
        0x5b6f, 0x5b6a, 0x5bfd, 0x5aad, 0x5a92, 0x72a7, 0x2482, 0x5a00, 0x3c9e, 0x2aab,
        0x2400, 0x05d0, 0x0014, 0x01c0, 0x0002, 0x12a4, 0x0410, 0x1511, 0x4454, 0x6282,
        0x2500
    };
    private static final int GLYPH_WIDTH = 4;

    /**
     * A random number from 0 to n - 1.
     */
    public static final int random(int n) {
        return RANDOM.nextInt(n);
    }

    // record layout

    public static final void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static final int readInt(byte[] data, int offset) {
        return (data[offset] << 24)
                | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8)
                | (data[offset + 3] & 0xff);
    }

    /**
     * One byte a character.
     */
    public static final void writeString(String s, byte[] data, int offset) {
        for (int i = 0; i < s.length(); i++) {
            data[offset + i] = (byte) s.charAt(i);
        }
    }

    public static final String readString(byte[] data, int offset, int length) {
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) (data[offset + i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Returns null when the image cannot be read.
     */
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("ByteUtil.loadImage(): " + path + "\n" + e.toString());
            return null;
        }
    }

    // text

    /**
     * Draws s in the glyphs from x (left), centred on x (HCENTER) or ending at x (RIGHT).
     */
    private static final void drawString(String s, int x, int y, int anchor, int color, Graphics g) {
        if (anchor == Graphics.RIGHT) {
            x -= s.length() * GLYPH_WIDTH;
        } else if (anchor == Graphics.HCENTER) {
            x -= s.length() * GLYPH_WIDTH / 2;
        }
        g.setColor(color);
        for (int i = 0; i < s.length(); i++) {
            int index = GLYPH_CHARS.indexOf(s.charAt(i));
            int glyph = index < 0 ? 0 : GLYPHS[index];
            for (int bit = 0; bit < 15; bit++) {
                if ((glyph & (0x4000 >> bit)) != 0) {
                    g.fillRect(x + i * GLYPH_WIDTH + bit % 3, y + bit / 3, 1, 1);
                }
            }
        }
    }

    public static final void drawText(String s, int x, int y, Graphics g) {
        drawString(s, x, y, Graphics.LEFT, TEXT_COLOR, g);
    }

    public static final void drawSelectedText(String s, int x, int y, Graphics g) {
        drawString(s, x, y, Graphics.LEFT, SELECTED_COLOR, g);
    }

    public static final void drawDisabledText(String s, int x, int y, Graphics g) {
        drawString(s, x, y, Graphics.LEFT, DISABLED_COLOR, g);
    }

    public static final void drawRightText(String s, int x, int y, Graphics g) {
        drawString(s, x, y, Graphics.RIGHT, TEXT_COLOR, g);
    }

    public static final void drawDisabledRightText(String s, int x, int y, Graphics g) {
        drawString(s, x, y, Graphics.RIGHT, DISABLED_COLOR, g);
    }

    public static final void drawCenteredText(String s, int x, int y, Graphics g) {
        drawString(s, x, y, Graphics.HCENTER, TEXT_COLOR, g);
    }

    public static final void drawLines(String[] lines, int x, int y, Graphics g) {
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], x, y + i * LINE_HEIGHT, g);
        }
    }

    /**
     * Draws n in the 3x5-px glyphs, 4 px apart.
     */
    public static final void drawNumber(int n, int x, int y, Graphics g) {
        drawString("" + n, x, y, Graphics.LEFT, NUMBER_COLOR, g);
    }

    // signs

    /**
     * The busy sign: a clock face with two hands in the top right corner.
     */
    public static final void drawClock(Graphics g) {
        g.setColor(0xffffff);
        g.fillArc(114, 2, 11, 11, 0, 360);
        g.setColor(0x000000);
        g.drawArc(114, 2, 11, 11, 0, 360);
        g.drawLine(119, 7, 119, 4);
        g.drawLine(119, 7, 122, 7);
    }

    /**
     * The white label's outlook: the three slots side by side, with the needle spanning
     * needleLength px from needleX over them.
     */
    public static final void drawNeedle(int x, int y, int needleX, int needleLength, Graphics g) {
        for (int i = 0; i < SLOT_COLORS.length; i++) {
            g.setColor(SLOT_COLORS[i]);
            g.fillRect(x + i * SLOT_WIDTH, y, SLOT_WIDTH, 6);
        }
        g.setColor(0xffffff);
        g.fillRect(x + needleX, y - 2, needleLength, 2);
        g.fillRect(x + needleX, y + 6, needleLength, 2);
    }
}
