package com.game.screen;

import com.game.GameCanvas;
import com.game.KeyState;

import engine.BaseScreen;
import engine.GraphicsUtil;
import engine.SoundManager;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Popup that switches music on or off; the bottom-left area toggles and the bottom-right area goes
 * back.
 */
public final class OptionsScreen extends BaseScreen {
    private GameCanvas canvas;      // Reference to the main GameCanvas
    private boolean firstFrame = true; // Flag for handling the first pointer event
    private boolean visible = true;    // Draw UI soft keys if true

    // Constructor
    public OptionsScreen(GameCanvas canvas) {
        this.canvas = canvas;
        SoundManager.getInstance();
    }

    public void update(int eventType, int pointerX, int pointerY) {
        // On the first frame the pointer is forced to 0,0, which lies outside both 20-pixel-high
        // bottom strips, so a tap left over from the previous screen is not acted on.
        if (firstFrame) {
            pointerX = 0;
            pointerY = 0;
            firstFrame = false;
        }

        if (GraphicsUtil.inRect(pointerX, pointerY, 0, canvas.getHeight() - 22, 40, 20) || KeyState.isAction1() || KeyState.isFire()) {
            // Both switches save the setting; switching it on starts track 0 and stops it again.
            if (SoundManager.getInstance().isEnabled()) {
                SoundManager.getInstance().setEnabled(false);
                SoundManager.getInstance().save();
            } else {
                SoundManager.getInstance().setEnabled(true);
                SoundManager.getInstance().save();
                SoundManager.getInstance().playTrack((byte) 0, (byte) -1);
                SoundManager.getInstance().stop();
            }
        } else if (GraphicsUtil.inRect(pointerX, pointerY, canvas.getWidth() - 40, canvas.getHeight() - 22, 40, 20) || KeyState.isAction2()) {
            // Soft keys are hidden before going back so this popup does not draw them on its last
            // frame.
            visible = false;
            canvas.goBack();
        }
    }

    public void render(Graphics g) {
        g.setFont(Font.getDefaultFont()); // MIDP reads null as the default font; MicroEmulator needs it named

        // Draw popup background
        g.setColor(0x000000);
        // Centres a 240x320 panel; on a smaller screen the offsets go negative and the panel is
        // clipped.
        g.fillRect((canvas.getWidth() - 240) >> 1, (canvas.getHeight() - 320) >> 1, 240, 320);

        // Draw sound option text
        g.setColor(0xffffff);
        g.drawString("Âm nhạc ：", canvas.getWidth() >> 1, canvas.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);

        // Show current sound status (On/Off)
        if (SoundManager.getInstance().isEnabled()) {
            g.drawString("Mở", (canvas.getWidth() >> 1) + 40, canvas.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("Tắt", (canvas.getWidth() >> 1) + 40, canvas.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
        }

        // Draw back and select soft keys
        g.drawString("Trở về", canvas.getWidth() - g.getFont().stringWidth("Trở về"),
                canvas.getHeight() - g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString("Lựa chọn", 0, canvas.getHeight() - g.getFont().getHeight(),
                Graphics.TOP | Graphics.LEFT);

        // Draw additional UI soft keys if visible
        if (visible) {
            GraphicsUtil.drawOverlay(g, canvas);
        }
    }
}
