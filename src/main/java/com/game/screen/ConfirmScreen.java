package com.game.screen;

import com.GameMIDlet;
import com.game.GameCanvas;
import com.game.KeyState;
import com.game.Stage;

import engine.BaseScreen;
import engine.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

/**
 * Asks to exit the game or return to the main menu; the bottom-left corner confirms and the
 * bottom-right corner cancels.
 */
public final class ConfirmScreen extends BaseScreen {
    private GameCanvas canvas;        // Reference to the main GameCanvas
    private int confirmAction;        // 0: Exit game, others: Return to Main Menu

    // Constructor
    public ConfirmScreen(GameCanvas canvas, int confirmAction) {
        this.canvas = canvas;
        this.confirmAction = confirmAction;
    }

    /**
     * Handles pointer (touch) or key events from the base class
     */
    public void update(int eventType, int pointerX, int pointerY) {
        // The touch target is a 30x30 square in the bottom-left corner, matching the "ok" label.
        if (KeyState.isAction1() || GraphicsUtil.inRect(pointerX, pointerY, 0, canvas.getHeight() - 30, 30, 30)) {
            // Confirm action
            if (confirmAction == 0) {
                GameMIDlet.midlet.notifyDestroyed(); // Exit the game
            } else {
                // Going to the main menu clears the reborn queue first, so the next game does not
                // start with entries left over from this one.
                Stage.clearRebornQueue();
                // Play the current track with its loop count, then stop it
                canvas.soundManager.playTrack(canvas.soundManager.getCurrentTrack(),
                        canvas.soundManager.getLoopCount());
                // The track is started and then stopped, which leaves the sound manager pointing
                // at the current track while it is silent.
                canvas.soundManager.stop();
                // This replaces the whole screen chain instead of going back one step.
                canvas.setScreen(new MainMenuScreen(canvas, 600)); // Go to main menu
            }
        } else if (KeyState.isAction2() || GraphicsUtil.inRect(pointerX, pointerY, canvas.getWidth() - 30, canvas.getHeight() - 30, 30, 30)) {
            // Cancel and return to previous screen
            canvas.goBack();
        }
    }

    public void render(Graphics g) {
        // Draw background
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        g.setColor(0xffffff);
        if (confirmAction == 0) {
            // Confirm exit game
            g.drawString("Xác nhận thoát trò chơi ?",
                    canvas.getWidth() >> 1,
                    canvas.getHeight() >> 1,
                    Graphics.HCENTER | Graphics.BASELINE);
        } else {
            // Confirm return to main menu
            g.drawString("Xác nhận trở về menu chính ?",
                    canvas.getWidth() >> 1,
                    canvas.getHeight() >> 1,
                    Graphics.HCENTER | Graphics.BASELINE);
        }

        // Draw buttons
        g.drawString("ok", 5, canvas.getHeight() - g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString("ko", canvas.getWidth() - g.getFont().stringWidth("ko") - 5,
                canvas.getHeight() - g.getFont().getHeight(),
                Graphics.TOP | Graphics.LEFT);

        // Draw additional UI soft keys
        GraphicsUtil.drawOverlay(g, canvas);
    }
}
