package com.game.screen;

import java.util.Vector;

import com.game.GameCanvas;
import com.game.KeyState;

import engine.BaseScreen;
import engine.GraphicsUtil;
import engine.TextLine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a title and body either as an upward-scrolling credits panel (mode 0) or as static wrapped
 * text (other modes).
 */
public final class TextScreen extends BaseScreen {
    private GameCanvas canvas;      // Reference to the main GameCanvas
    private String title;           // Title of the screen
    private Font font;              // Font used for text rendering
    private Vector wrappedRows;     // Wrapped text rows, one TextLine each
    private String body;            // Full text content
    private int firstLine;          // Index of the first line displayed (for scrolling)
    private int scrollY = 280;      // Current Y offset for smooth scrolling
    private String[] lines;         // Wrapped text lines as array
    private int visibleLines = 1;   // Number of lines to display at once
    private boolean showFooter = true;  // Whether to draw the soft keys
    private int scrollSpeed;        // Scroll speed in pixels per frame
    private int frameTick;          // Internal timer for input hint display
    private int mode;               // Display mode: 0 = scrolling text, otherwise static text

    // Constructor
    public TextScreen(GameCanvas canvas, String title, String body, int frameTick, int mode) {
        this.canvas = canvas;
        this.title = title;
        this.body = body;
        this.frameTick = frameTick;
        this.mode = mode;
        // Reads the canvas font, so this constructor must only run after the canvas has painted at
        // least once.
        this.font = canvas.getFont();

        if (mode == 0) {
            // Wrap text for a single column
            this.lines = GraphicsUtil.wrapText(body, 190);
        } else {
            // Wrap text to the given width
            this.wrappedRows = GraphicsUtil.wrapText(canvas.getFont(), body,
                    (canvas.getWidth() + 240) >> 1);
        }
        // Overrides the 280 default so scrolling starts 40 pixels above the bottom of the screen.
        this.scrollY = canvas.getHeight() - 40;
    }

    public void update(int eventType, int pointerX, int pointerY) {
        // Handle back button press
        if (GraphicsUtil.inRect(pointerX, pointerY,
                canvas.getWidth() - 40,
                canvas.getHeight() - 20,
                40, 20) || KeyState.isAction2()) {
            // Soft keys are hidden before going back so they are not drawn on the closing frame.
            showFooter = false;
            canvas.goBack();
            return;
        }

        // Handle scrolling input
        if (KeyState.isUpHeld()) {
            // Holding up scrolls at 8 pixels per frame instead of 1.
            scrollSpeed = 8; // Faster scrolling
        } else {
            scrollSpeed = 1; // Normal scrolling
        }
    }

    public void render(Graphics g) {
        g.setFont(Font.getDefaultFont()); // MIDP reads null as the default font; MicroEmulator needs it named
        g.setColor(0x000000);

        if (mode == 0) {
            // --- Scrolling mode ---
            g.fillRect((canvas.getWidth() - 240) >> 1, (canvas.getHeight() - 320) >> 1, 240, 320);

            // Draw title
            if (title != null) {
                g.setColor(0xffffff);
                GraphicsUtil.drawText(g, title, -1, 0,
                        ((canvas.getWidth() - 240) >> 1) + 120,
                        ((canvas.getHeight() - 320) >> 1) + (g.getFont().getHeight() << 1),
                        Graphics.HCENTER | Graphics.BASELINE);
            }

            // Draw input hint
            g.setColor(0xff0000);
            // The hint shows for the first 100 painted frames counted from the tick passed to the
            // constructor; a start value of 100 or more never shows it.
            if (frameTick++ < 100) {
                g.drawString("( Phím lên hoặc 2 để tăng tốc )", canvas.getWidth() >> 1,
                        canvas.getHeight() - g.getFont().getHeight(),
                        Graphics.HCENTER | Graphics.BASELINE);
            }

            if (body != null) {
                // Draw footer
                GraphicsUtil.drawText(g, "Trở về", -1, 0,
                        canvas.getWidth() - g.getFont().stringWidth("Trở về"),
                        canvas.getHeight() - g.getFont().getHeight(),
                        Graphics.TOP | Graphics.LEFT);

                if (showFooter) {
                    GraphicsUtil.drawOverlay(g, canvas);
                }

                // Set clipping region for scrolling text
                g.setClip(((canvas.getWidth() - 240) >> 1) + 18, 60, 220, canvas.getHeight() - 100);
                g.setColor(0xffffff);

                int i;
                int y = scrollY;
                for (i = firstLine; i < firstLine + visibleLines && i < lines.length; i++) {
                    g.drawString(lines[i],
                            ((canvas.getWidth() - 240) >> 1) + 20,
                            y,
                            0);
                    // Each line takes the font height plus 10 pixels; the same step is used when a
                    // line scrolls off the top.
                    y += (g.getFont().getHeight() + 10);
                }
                // Smooth scrolling logic
                scrollY -= scrollSpeed;
                // Once the top line has moved past y=60 it is dropped: the offset jumps down by
                // one line step and the start index advances, so the text keeps scrolling
                // smoothly.
                if (scrollY < 60 - g.getFont().getHeight()) {
                    scrollY += g.getFont().getHeight() + 10;
                    firstLine += 1;
                }
                // When the start index passes the end of the lines, scrolling restarts from the
                // bottom.
                if (firstLine > lines.length) {
                    scrollY = canvas.getHeight() - 40;
                    firstLine = 0;
                }
                // One more line becomes visible each frame; the i < lines.length check keeps the
                // loop from running past the array.
                visibleLines += 1;
            }
        } else {
            // --- Static text mode ---
            g.setColor(0x000000);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

            // Draw title
            if (title != null) {
                g.setColor(0xffffff);
                GraphicsUtil.drawText(g, title, -1, 0, canvas.getWidth() >> 1, 15,
                        Graphics.HCENTER | Graphics.BASELINE);
            }

            // Draw wrapped text rows
            if (body != null) {
                // Each entry of each group takes its own line, one font height apart.
                int y = font.getHeight();
                for (int row = 0; row < wrappedRows.size(); row++) {
                    Vector lineGroup = (Vector) wrappedRows.elementAt(row);
                    for (int lineIndex = 0; lineIndex < lineGroup.size(); lineIndex++) {
                        GraphicsUtil.drawText(g,
                                ((TextLine) lineGroup.elementAt(lineIndex)).getText(),
                                -1, 0,
                                3,
                                y,
                                Graphics.TOP | Graphics.LEFT);
                        y += font.getHeight();
                    }
                }
            }

            // Draw footer
            GraphicsUtil.drawText(g, "Trở về", -1, 0,
                    canvas.getWidth() - 20,
                    canvas.getHeight() - 18,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }
}
