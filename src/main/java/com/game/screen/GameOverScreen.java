package com.game.screen;

import com.game.GameCanvas;
import com.game.KeyState;
import com.game.Stage;

import engine.BaseScreen;
import engine.GraphicsUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a sliding "game over" title; input is accepted only after the countdown reaches zero.
 */
public final class GameOverScreen extends BaseScreen {
    private GameCanvas canvas;      // Reference to the main GameCanvas
    private int countdown = 330;    // Countdown timer before allowing input
    private int level;              // Current game level
    private Stage gameLogic;        // Reference to the game logic/engine
    private int[] stats;
    private int[] equippedSlots;
    private int[] slotFilled;
    private int[] skillStates;
    private int gold;

    // Constructor
    public GameOverScreen(GameCanvas canvas,
                          int currentLevel,
                          Stage gameLogic,
                          int bonus,
                          int gold,
                          int[] stats,
                          int[] equippedSlots,
                          int[] slotFilled,
                          int[] skillStates) {

        // The returned font is discarded; rendering uses mediumFont.
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        this.canvas = canvas;
        this.level = currentLevel;
        this.gold = gold;
        this.gameLogic = gameLogic;
        this.stats = stats;
        this.equippedSlots = equippedSlots;
        this.slotFilled = slotFilled;
        this.skillStates = skillStates;
    }

    /**
     * Handles pointer (touch) or key events from the base class.
     */
    public void update(int eventType, int pointerX, int pointerY) {
        // Starting at 330 and dropping by 10 per paint, input unlocks after 33 painted frames.
        if (countdown <= 0) {
            // The touch target is 40x20 at the left edge of a centred 240-pixel panel, near the
            // "Menu chính" label.
            if (GraphicsUtil.inRect(pointerX, pointerY,
                    (canvas.getWidth() - 240) >> 1,
                    canvas.getHeight() - 22, 40, 20) || KeyState.isAction1()) {

                // Game state is cleared before either exit path so neither the menu nor the shop
                // sees a stale stage.
                gameLogic.clear(); // Clear current game state
                canvas.setScreen(new MainMenuScreen(canvas, 600));  // Back to main menu

            } else if (KeyState.isAction2() ||
                    GraphicsUtil.inRect(pointerX, pointerY,
                            canvas.getWidth() - 30,
                            canvas.getHeight() - 30, 30, 30)) {

                gameLogic.clear(); // Clear current game state
                // The screen chain is unwound first and then replaced by a shop screen that
                // carries over level, gold, stats and skill arrays.
                canvas.goBack();   // Go back one screen
                canvas.setScreen(new SkillShopScreen(canvas, level, gameLogic, gold,
                        stats, equippedSlots, slotFilled, skillStates,
                        0, null)); // Go to skill shop
            }
        }
    }

    public void render(Graphics g) {
        g.setFont(canvas.mediumFont);

        // Draw background
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        // The countdown also serves as the text's y coordinate, so the title slides upward 10
        // pixels per frame until it reaches mid-screen.
        countdown -= 10; // Decrease countdown

        // Draw moving "Game Over" text
        if (countdown >= (canvas.getHeight() >> 1)) {
            g.setColor(0xffffff);
            g.drawString("Trò chơi kết thúc",
                    (canvas.getWidth() >> 1),
                    countdown,
                    Graphics.HCENTER | Graphics.BASELINE);
        } else {
            // Draw static "Game Over" text
            g.setColor(0xffffff);
            g.drawString("Trò chơi kết thúc",
                    (canvas.getWidth() >> 1),
                    canvas.getHeight() >> 1,
                    Graphics.HCENTER | Graphics.BASELINE);

            // Draw input options
            g.drawString("Menu chính", 0, canvas.getHeight() - g.getFont().getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("Tiếp tục", canvas.getWidth() - g.getFont().stringWidth("Tiếp tục"),
                    canvas.getHeight() - g.getFont().getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
