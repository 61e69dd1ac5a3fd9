package com.game;

import com.GameMIDlet;
import com.game.screen.SplashScreen;

import engine.BaseScreen;
import engine.GraphicsUtil;
import engine.SoundManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Owns the game loop thread and forwards input to the current screen; each frame the screen gets
 * the latest mapped key and pointer position.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public long frameDelay = 50L; // milliseconds between frames (~20 FPS)
    private boolean running = true;                  // main loop flag
    private BaseScreen currentState;                 // current active screen
    private int keyCode;                             // key code mapped for common actions
    private Graphics graphics;                       // current graphics context
    private boolean pointerResetPending = true;      // reset pointer on next frame?
    private int pointerX;                            // pointer X coordinate
    private int pointerY;                            // pointer Y coordinate
    public SoundManager soundManager = null;

    public static Font smallFont;
    public static Font mediumFont;
    public static Font titleFont;

    static {
        smallFont = Font.getFont(0, 0, 8);
        mediumFont = Font.getFont(0, 0, 0);
        titleFont = Font.getFont(32, 1, 16);
    }

    public GameCanvas() {
        soundManager = SoundManager.getInstance();
        setFullScreenMode(true);
        currentState = new SplashScreen(this);
        new Thread(this).start();
    }

    /**
     * Main game loop
     */
    public void run() {
        // The loop ends only once running is false, and then the MIDlet is destroyed.
        while (running) {
            long start = System.currentTimeMillis();
            // Only the screen at the top of the chain takes input.
            BaseScreen top = currentState;
            while (top.getNext() != null) {
                top = top.getNext();
            }
            int x;
            int y;
            // 99999 lies outside any screen rectangle, so a tap is handled for one frame and not
            // again on later frames. The tap is taken and reset under the lock that the pointer
            // events hold, so a tap that comes during the update waits for the next frame.
            synchronized (this) {
                x = pointerX;
                y = pointerY;
                if (pointerResetPending) {
                    pointerX = 99999;
                    pointerY = 99999;
                }
            }
            top.update(keyCode, x, y);
            repaint();
            // KeyState is advanced after the screen update, so screens see this frame's key state
            // before it rolls over.
            KeyState.update();

            // Frame limiting
            long end = System.currentTimeMillis();
            try {
                // Sleeps only for what is left of the frame budget: with 50 ms delay and a 20 ms
                // update it sleeps 30 ms; a frame slower than the budget does not sleep at all.
                if (end - start < frameDelay) {
                    Thread.sleep(frameDelay - (end - start));
                }
            } catch (InterruptedException e) {
            }
        }
        exitApp();
    }

    public void hideNotify() {
        if (currentState != null) {
            currentState.onHide();
        }
    }

    /**
     * Paint current screen
     */
    protected void paint(Graphics g) {
        this.graphics = g;
        // The Graphics is kept so getFont can read it; getFont fails if called before the first
        // paint.
        currentState.draw(g);
        g.setColor(0xffffff);
    }

    /**
     * Key pressed event
     */
    protected void keyPressed(int keyCode) {
        // Key presses are ignored once the loop has stopped.
        if (running) {
            KeyState.press(keyCode, this);
            this.keyCode = mapKey(keyCode);
        }
    }

    /**
     * Key released event
     */
    protected void keyReleased(int keyCode) {
        KeyState.release(keyCode, this);
        // 99 matches none of the mapped action values 1 to 64 below.
        this.keyCode = 99;
    }

    /**
     * Key repeated event
     */
    protected void keyRepeated(int keyCode) {
        this.keyCode = mapKey(keyCode);
    }

    /**
     * Pointer (touch) pressed
     */
    protected synchronized void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    /**
     * Pointer released
     */
    protected synchronized void pointerReleased(int x, int y) {
        // -1 puts the pointer off screen, so no rectangle is hit after release.
        pointerY = -1;
        pointerX = -1;
    }

    /**
     * Key mapping for common actions
     */
    private static int mapKey(int keyCode) {
        // -999 marks an unmatched code; those fall through to GraphicsUtil.keyToAction.
        int mapped = -999;

        switch (keyCode) {
            // Each code maps to its own power-of-two bit, from 1 up to 64.
            case -1: mapped = 1; break;
            case -2: mapped = 2; break;
            case -3: mapped = 4; break;
            case -4: mapped = 8; break;
            case -5: mapped = 16; break;
            case -6: mapped = 32; break;
            case -7: mapped = 64; break;
        }

        if (mapped == -999) {
            mapped = GraphicsUtil.keyToAction(keyCode);
        }

        return mapped;
    }

    /**
     * Return to previous screen
     */
    public void goBack() {
        // Walks to the end of the screen chain and closes the second-to-last screen; with a single
        // screen nothing happens.
        BaseScreen current = currentState;
        BaseScreen prev = null;
        while (current.getNext() != null) {
            prev = current;
            current = current.getNext();
        }
        if (prev != null) {
            prev.close();
        }
    }

    /**
     * Set pointer reset flag
     */
    public void requestPointerReset(boolean reset) {
        // The argument is ignored; the flag is always set to true.
        pointerResetPending = true;
    }

    /**
     * Push a new screen onto the stack
     */
    public void pushScreen(BaseScreen newState) {
        // With no current screen the new one becomes current; otherwise it is chained onto the
        // current screen.
        if (currentState == null) {
            currentState = newState;
        } else {
            currentState.addScreen(newState);
        }
    }

    /**
     * Exit application
     */
    public static void exitApp() {
        try {
            // Exceptions are swallowed so exiting never throws to the caller.
            GameMIDlet.midlet.notifyDestroyed();
        } catch (Exception ignored) {
        }
    }

    /**
     * Set current screen
     */
    public void setScreen(BaseScreen newState) {
        this.currentState = newState;
    }

    /**
     * Get current Graphics font
     */
    public Font getFont() {
        return graphics.getFont();
    }
}
