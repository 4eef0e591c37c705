/*
 * Runs a MIDP game screen in three modes (splash, menu and play), chosen by the state byte. One
 * background thread advances the current mode and repaints, spacing frames at least 35 ms apart
 * when the work is fast. run counts splash frames or calls the game update. paint draws whatever
 * the current mode and its sub-page or sub-state call for. The key and pointer callbacks send
 * input either to the menu pages or to the game. The splash hands over to the menu through
 * enterMenu, which loads the menu images on its first call and resets the menu to its main page;
 * MenuScreen and GameScreen hold the state that both the loop and the input callbacks read and
 * write.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A GameCanvas that is also the Runnable of its own thread, so a single object owns the frame
 * loop, the drawing and the input handling. Every callback switches on state first: 0 ignores
 * input, 1 works on the menu fields, and 2 forwards to or edits the game fields.
 */
public final class MainCanvas
extends GameCanvas
implements Runnable
{
    // 0 = splash, 1 = menu, 2 = game
    byte state;
    /**
     * run keeps looping only while this field still refers to the thread that is running it, so
     * pointing it at anything else ends the loop after the current frame.
     */
    private Thread thread;
    /**
     * Time in milliseconds taken at the top of each loop pass, used to measure how long the
     * frame's work took.
     */
    private long frameStart;
    /**
     * Work time of the last frame in milliseconds. Anything under 35 is turned into a sleep for
     * the remainder.
     */
    private long frameTime;
    /**
     * Used by hideNotify to reach the game through midlet.canvas.
     */
    private Shooting midlet;
    /**
     * Holds the splash images, the frame counter and the screen size that the splash branch of
     * paint uses.
     */
    private SplashScreen splash;
    /**
     * Not assigned anywhere in this class, yet enterMenu dereferences it at once, so it must be
     * set before the splash reaches its 51st frame.
     */
    MenuScreen menu;
    /**
     * Not assigned in this class either, and state 2 paints, updates and routes input through it,
     * so it must be non-null before state becomes 2.
     */
    GameScreen game;
    
    /**
     * Passing false to GameCanvas keeps key events flowing to keyPressed, keyReleased and
     * keyRepeated, which the menu and game input rely on.
     */
    public MainCanvas(final Shooting midlet) {
        super(false);
        this.state = 0;
        this.thread = new Thread(this);
        this.frameStart = 0L;
        this.frameTime = 0L;
        // Full-screen mode gives the canvas the whole display, which the splash centring and the
        // menu layout measure against.
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.splash = new SplashScreen(midlet);
        // The thread starts only after every field is set, so the first run pass already finds
        // splash non-null with state 0.
        this.thread.start();
    }
    
    /**
     * Switches to the menu, either from the splash or when called with continueEnabled true so
     * that the continue entry appears. The menu images load only on the first call and are reused
     * after that.
     */
    public final void enterMenu(final boolean continueEnabled) {
        // Drops the reference to the splash image so its memory can be reclaimed once the menu
        // takes over.
        if (this.splash.image != null) {
            this.splash.image = null;
        }
        // continueEnabled decides whether menu index 0 (continue) is drawn and reachable by the
        // keys. Without it, selection stays in 1..5.
        this.menu.continueEnabled = continueEnabled;
        try {
            final MenuScreen menu = this.menu;
            // A null background marks the first call. Every later call skips the loading because
            // background is already set.
            if (menu.background == null) {
                menu.background = Image.createImage("/menubg.png");
                menu.logo = Image.createImage("/Menu/logo.png");
                menu.aboutImage = Image.createImage("/Menu/about1.png");
                menu.bottomImage = Image.createImage("/Menu/bottom.png");
                menu.middleImage = Image.createImage("/Menu/middle.png");
                menu.topImage = Image.createImage("/Menu/top.png");
                menu.optionsTitle = Image.createImage("/Menu/options22.png");
                menu.aboutTitle = Image.createImage("/Menu/about22.png");
                menu.helpTitle = Image.createImage("/Menu/help22.png");
                menu.helpBackground = Image.createImage("/Menu/helpbg.png");
                // Each button gets two image paths, named 0 and 1, and is created at 0,0.
                menu.newButton = new HomeButton(0, 0, "/Menu/new0.png", "/Menu/new1.png");
                menu.continueButton = new HomeButton(0, 0, "/Menu/con0.png", "/Menu/con1.png");
                menu.optionsButton = new HomeButton(0, 0, "/Menu/opt0.png", "/Menu/opt1.png");
                menu.aboutButton = new HomeButton(0, 0, "/Menu/abo0.png", "/Menu/abo1.png");
                menu.helpButton = new HomeButton(0, 0, "/Menu/hel0.png", "/Menu/hel1.png");
                menu.exitButton = new HomeButton(0, 0, "/Menu/exi0.png", "/Menu/exi1.png");
                menu.soundOffButton = new HomeButton(0, 0, "/Menu/sof0.png", "/Menu/sof1.png");
                menu.soundOnButton = new HomeButton(0, 0, "/Menu/sou0.png", "/Menu/sou1.png");
                menu.vibOffButton = new HomeButton(0, 0, "/Menu/vibof0.png", "/Menu/vibof1.png");
                menu.vibOnButton = new HomeButton(0, 0, "/Menu/vibon0.png", "/Menu/vibon1.png");
                menu.homeButton = new HomeButton(0, 0, "/Menu/home0.png", "/Menu/home1.png");
            }
        }
        catch (IOException ex) {
            // On an IOException the trace is printed and the method still goes on to page 0 and
            // state 1. Any images not yet loaded stay null.
            ex.printStackTrace();
        }
        // The page is reset before state becomes 1, so the menu branch of paint starts from the
        // main page.
        this.menu.setPage(0);
        this.state = 1;
    }
    
    /**
     * The platform calls this when the canvas is hidden. Only a running game (state 2) is paused;
     * the splash and the menu carry on unchanged.
     */
    public final void hideNotify() {
        if (this.state == 2) {
            this.midlet.canvas.game.pause();
        }
        System.out.println("hidenotified!");
    }
    
    /**
     * The frame loop. Each pass stamps the time, advances the current mode, asks for a repaint and
     * then sleeps to fill out 35 ms. The menu has no per-frame work here: it changes only through
     * input.
     */
    public final void run() {
        final Thread thread = Thread.currentThread();
        while (this.thread == thread) {
            this.frameStart = System.currentTimeMillis();
            switch (this.state) {
                case 0: {
                    final SplashScreen splash = this.splash;
                    // The splash advances one count per pass. Leaving needs 51 passes, so at the
                    // 35 ms pacing it shows for at least 51 × 35 = 1785 ms.
                    ++splash.frames;
                    if (splash.frames > 50) {
                        splash.splashImage = null;
                        splash.image = null;
                        // Both splash images are nulled before the call to gc, so their memory can
                        // be reclaimed before the menu images are loaded.
                        System.gc();
                        splash.loadMenu();
                        // The first menu after the splash is entered with continue hidden, so
                        // selection moves only over indices 1..5.
                        splash.midlet.canvas.enterMenu(false);
                        break;
                    }
                    break;
                }
                case 2: {
                    this.game.update();
                    break;
                }
            }
            // A repaint is requested on every pass whatever the state, so paint also sees changes
            // made by input between passes.
            this.repaint();
            // Example: if the pass took 12 ms, frameTime is 12 and the thread sleeps 23 ms. At 35
            // ms or more it does not sleep at all, and the next pass starts at once.
            if ((this.frameTime = System.currentTimeMillis() - this.frameStart) < 35L) {
                try {
                    // An interrupted or failed sleep is ignored and the loop simply carries on
                    // with the next pass.
                    Thread.sleep(35L - this.frameTime);
                }
                catch (Exception ex) {}
            }
        }
    }
    
    /**
     * Draws the current mode. In state 2 the graphics origin is translated, so most coordinates in
     * that branch are relative to the game origin.
     */
    public final void paint(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                try {
                    // Frames 0..24 clear the screen to white (16777215) and draw splashImage. From
                    // 25 on, only image is drawn, with no clear. The catch covers the pass where
                    // run has already nulled both images but state is still 0; drawImage with a
                    // null image throws NullPointerException.
                    if (this.splash.frames < 25) {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, this.splash.width, this.splash.height);
                        // Anchor 3 is HCENTER|VCENTER, so the image is centred on the half-width
                        // and half-height point.
                        graphics.drawImage(this.splash.splashImage, this.splash.width >> 1, this.splash.height >> 1, 3);
                    }
                    else {
                        graphics.drawImage(this.splash.image, this.splash.width >> 1, this.splash.height >> 1, 3);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 1: {
                final MenuScreen menu = this.menu;
                // Pages as the drawing shows them: 0 is the main list, 1 shows the options title,
                // 2 the help title and 3 the about title.
                switch (menu.page) {
                    case 0: {
                        // Anchor 20 is TOP|LEFT. The background starts at the logo's width, so the
                        // logo sits at the far left beside it.
                        graphics.drawImage(menu.background, menu.logo.getWidth(), 0, 20);
                        graphics.drawImage(menu.logo, 0, 0, 20);
                        if (menu.continueEnabled) {
                            // With continue shown, the top cap image is placed against the
                            // continue button, and each later button gets a connecting image
                            // placed relative to its own x and y.
                            graphics.drawImage(menu.topImage, menu.continueButton.x - 10, menu.continueButton.y + (menu.continueButton.height >> 1) - 2, 20);
                            menu.continueButton.draw(graphics);
                            menu.newButton.draw(graphics);
                            graphics.drawImage(menu.middleImage, menu.newButton.x - 10, menu.newButton.y + 5, 20);
                            menu.optionsButton.draw(graphics);
                            graphics.drawImage(menu.middleImage, menu.optionsButton.x - 10, menu.optionsButton.y - 2, 20);
                            menu.helpButton.draw(graphics);
                            graphics.drawImage(menu.middleImage, menu.helpButton.x - 10, menu.helpButton.y - 2, 20);
                            menu.aboutButton.draw(graphics);
                            graphics.drawImage(menu.middleImage, menu.aboutButton.x - 10, menu.aboutButton.y - 2, 20);
                            menu.exitButton.draw(graphics);
                            graphics.drawImage(menu.bottomImage, menu.exitButton.x - 10, menu.exitButton.y, 20);
                        }
                        else {
                            // Without continue, the new button takes the top cap, and the
                            // remaining buttons follow in the order options, about, help, exit.
                            graphics.drawImage(menu.topImage, menu.newButton.x - 10, menu.newButton.y + (menu.newButton.height >> 1) - 2, 20);
                            menu.newButton.draw(graphics);
                            menu.optionsButton.draw(graphics);
                            graphics.drawImage(menu.middleImage, menu.optionsButton.x - 10, menu.optionsButton.y - 2, 20);
                            menu.aboutButton.draw(graphics);
                            graphics.drawImage(menu.middleImage, menu.aboutButton.x - 10, menu.aboutButton.y - 2, 20);
                            menu.helpButton.draw(graphics);
                            graphics.drawImage(menu.middleImage, menu.helpButton.x - 10, menu.helpButton.y - 2, 20);
                            menu.exitButton.draw(graphics);
                            graphics.drawImage(menu.bottomImage, menu.exitButton.x - 10, menu.exitButton.y, 20);
                        }
                        // draw the selected button once more in its pressed look
                        switch (menu.selected) {
                            // Each case raises pressed only for this one extra draw and then puts
                            // it back to 0, so input handling never sees the change. A button
                            // already pressed by touch is left as drawn above.
                            case 0: {
                                // Index 0 is highlighted only while continue is enabled, matching
                                // the rule that keeps selection in 1..5 otherwise.
                                if (menu.continueEnabled && menu.continueButton.pressed == 0) {
                                    menu.continueButton.pressed = 1;
                                    menu.continueButton.draw(graphics);
                                    menu.continueButton.pressed = 0;
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                if (menu.newButton.pressed == 0) {
                                    menu.newButton.pressed = 1;
                                    menu.newButton.draw(graphics);
                                    menu.newButton.pressed = 0;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (menu.optionsButton.pressed == 0) {
                                    menu.optionsButton.pressed = 1;
                                    menu.optionsButton.draw(graphics);
                                    menu.optionsButton.pressed = 0;
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                if (menu.helpButton.pressed == 0) {
                                    menu.helpButton.pressed = 1;
                                    menu.helpButton.draw(graphics);
                                    menu.helpButton.pressed = 0;
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (menu.aboutButton.pressed == 0) {
                                    menu.aboutButton.pressed = 1;
                                    menu.aboutButton.draw(graphics);
                                    menu.aboutButton.pressed = 0;
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                if (menu.exitButton.pressed == 0) {
                                    menu.exitButton.pressed = 1;
                                    menu.exitButton.draw(graphics);
                                    menu.exitButton.pressed = 0;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Options page. settings[0] picks which sound button shows and settings[1]
                        // which vibration button, with value 1 showing the On button.
                        graphics.drawImage(menu.helpBackground, 0, 0, 20);
                        graphics.drawImage(menu.optionsTitle, menu.width >> 1, 23, 3);
                        // optionIndex 0 marks the sound row as focused by drawing its button in
                        // the raised-pressed way. The vibration row below is drawn plainly.
                        if (menu.optionIndex == 0) {
                            if (menu.midlet.settings[0] == 1) {
                                if (menu.soundOnButton.pressed == 0) {
                                    menu.soundOnButton.pressed = 1;
                                    menu.soundOnButton.draw(graphics);
                                    menu.soundOnButton.pressed = 0;
                                }
                                else {
                                    menu.soundOnButton.draw(graphics);
                                }
                            }
                            else if (menu.soundOffButton.pressed == 0) {
                                menu.soundOffButton.pressed = 1;
                                menu.soundOffButton.draw(graphics);
                                menu.soundOffButton.pressed = 0;
                            }
                            else {
                                menu.soundOffButton.draw(graphics);
                            }
                            if (menu.midlet.settings[1] == 1) {
                                menu.vibOnButton.draw(graphics);
                            }
                            else {
                                menu.vibOffButton.draw(graphics);
                            }
                        }
                        else if (menu.optionIndex == 1) {
                            if (menu.midlet.settings[1] == 1) {
                                if (menu.vibOnButton.pressed == 0) {
                                    menu.vibOnButton.pressed = 1;
                                    menu.vibOnButton.draw(graphics);
                                    menu.vibOnButton.pressed = 0;
                                }
                                else {
                                    menu.vibOnButton.draw(graphics);
                                }
                            }
                            else if (menu.vibOffButton.pressed == 0) {
                                menu.vibOffButton.pressed = 1;
                                menu.vibOffButton.draw(graphics);
                                menu.vibOffButton.pressed = 0;
                            }
                            else {
                                menu.vibOffButton.draw(graphics);
                            }
                            if (menu.midlet.settings[0] == 1) {
                                menu.soundOnButton.draw(graphics);
                            }
                            else {
                                menu.soundOffButton.draw(graphics);
                            }
                        }
                        // The home button is drawn on every sub-page except the main list, and its
                        // release returns to page 0.
                        menu.homeButton.draw(graphics);
                        break;
                    }
                    case 2: {
                        graphics.drawImage(menu.helpBackground, 0, 0, 20);
                        graphics.drawImage(menu.helpTitle, menu.width >> 1, 23, 3);
                        // The full-screen clip is restored right after the text is drawn.
                        graphics.setClip(menu.scroller.clipX, menu.scroller.clipY, menu.scroller.width, menu.scroller.height);
                        // The help text is drawn in white (16777215) with the shared TextRenderer
                        // font. textY moves as the text scrolls, while clipY stays fixed as the
                        // top of the view.
                        graphics.setColor(16777215);
                        graphics.setFont(TextRenderer.font);
                        TextRenderer.drawText(menu.scroller.text, graphics, menu.scroller.textX, menu.scroller.textY, menu.scroller.width);
                        graphics.setClip(0, 0, menu.width, menu.height);
                        // textY drops below clipY only after scrolling down, so the up arrow shows
                        // only when there is text above the view.
                        if (menu.scroller.textY < menu.scroller.clipY) {
                            graphics.drawImage(menu.arrowUp, menu.width >> 1, menu.height - 26, 3);
                        }
                        // The down arrow shows while some text still lies below the view, using
                        // the same overflow (lineCount*lineHeight - scroller.height) as the scroll
                        // clamps.
                        if (menu.scroller.textY + (menu.lineCount * TextRenderer.lineHeight - menu.scroller.height) > menu.scroller.clipY) {
                            // Example: with lineCount 20 and lineHeight 15, 300 px of text in a
                            // 150 px view overflows by 150. At clipY 40 the arrow shows at textY
                            // 40 (40 + 150 > 40) and hides at textY -110 (-110 + 150 = 40, not >
                            // 40).
                            graphics.drawImage(menu.arrowDown, menu.width >> 1, menu.height - 15, 3);
                        }
                        menu.homeButton.draw(graphics);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(menu.helpBackground, 0, 0, 20);
                        graphics.drawImage(menu.aboutTitle, menu.width >> 1, 23, 3);
                        // The about page is a single image centred two pixels below the middle of
                        // the screen, under the title.
                        graphics.drawImage(menu.aboutImage, menu.width >> 1, (menu.height >> 1) + 2, 3);
                        menu.homeButton.draw(graphics);
                        break;
                    }
                }
                break;
            }
            case 2: {
                final GameScreen game = this.game;
                // Fills the whole canvas with the colour 3112 before the origin shifts, so the
                // area outside the translated play area is covered too.
                graphics.setColor(3112);
                graphics.fillRect(0, 0, game.canvasWidth, game.canvasHeight);
                // From here on, every coordinate, including the later setClip calls, is offset by
                // originX and originY.
                graphics.translate(game.originX, game.originY);
                graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                // Draws 16 background dots from index 15 down to 0. Each entry holds x, y and a
                // third value whose distance from 8 brightens the dot.
                for (int i = 15; i >= 0; --i) {
                    // abs is the distance of the third value from 8. Values 0..16 keep abs at 8 or
                    // less, which keeps every component within 0..255, as setColor(int,int,int)
                    // requires.
                    final int abs = Math.abs(game.backgroundStrips[i][2] - 8);
                    // Example: a third value of 8 gives abs 0 and the colour (55,130,170). A value
                    // of 0 or 16 gives abs 8 and (215,250,250).
                    graphics.setColor(55 + abs * 20, 130 + abs * 15, 170 + abs * 10);
                    // A 2×2 arc swept through 360 degrees is filled as a small round dot.
                    graphics.fillArc(game.backgroundStrips[i][0], game.backgroundStrips[i][1], 2, 2, 0, 360);
                }
                if (game.upgradeShown) {
                    // The subtraction binds before the shift, so the x is (screenWidth - width) /
                    // 2 and the image is centred. Example: 176 and 100 give 38.
                    graphics.drawImage(game.upgradeImage, game.screenWidth - game.upgradeImage.getWidth() >> 1, game.upgradeY, 20);
                }
                switch (game.state) {
                    case 0: {
                        // Sub-state 0 draws the player and then an animation frame over it, picked
                        // by playerFrame, both centred on the player position.
                        graphics.drawImage(game.playerImage, game.playerX, game.playerY, 3);
                        graphics.drawImage(game.playerFrames[game.playerFrame], game.playerX, game.playerY, 3);
                        graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                        graphics.drawImage(game.panelImage, 0, 0, 20);
                        graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                        // The score goes at screenWidth - 54 in every sub-state, after the panel,
                        // so it shows on top of it.
                        game.drawScore(game.score, graphics, game.screenWidth - 54);
                        break;
                    }
                    case 1: {
                        // The bullet lists start with a head node that is only a link. Reading
                        // next before drawing means the head itself is never drawn.
                        ListNode head = game.playerBullets.head;
                        while (head.next != null) {
                            head = head.next;
                            graphics.drawImage(game.bulletImage, ((Bullet)head).x, ((Bullet)head).y, 20);
                        }
                        // Enemy bullet types 1, 2 and 3 each have their own look, and types 2 and
                        // 3 animate together through the shared bulletFrame index. A bullet of any
                        // other type is not drawn.
                        for (ListNode listNode = game.enemyBullets.head; listNode.next != null; listNode = listNode.next) {
                            final Bullet bullet = (Bullet)listNode.next;
                            if (bullet.type == 1) {
                                graphics.drawImage(game.bullet1Image, bullet.x, bullet.y, 20);
                            }
                            else if (bullet.type == 2) {
                                graphics.drawImage(game.bonus2Frames[game.bulletFrame], bullet.x, bullet.y, 20);
                            }
                            else if (bullet.type == 3) {
                                graphics.drawImage(game.bonus1Frames[game.bulletFrame], bullet.x, bullet.y, 20);
                            }
                        }
                        for (ListNode listNode2 = game.enemies.head; listNode2.next != null; listNode2 = listNode2.next) {
                            final Enemy enemy = (Enemy)listNode2.next;
                            // The enemy body is drawn only for frames 0..2 while health is
                            // positive. It uses the normal image when health equals loops and the
                            // hit image otherwise.
                            if (enemy.frame < 3 && enemy.health > 0) {
                                // health == loops picks the undamaged image, so once an enemy has
                                // lost any health it keeps the hit image until it is gone.
                                if (enemy.health == game.loops) {
                                    graphics.drawImage(game.enemyImages[enemy.type], enemy.x, enemy.y, 20);
                                }
                                else {
                                    graphics.drawImage(game.enemyHitImages[enemy.type], enemy.x, enemy.y, 20);
                                }
                            }
                            // Explosion frames 1..7 are drawn 10 px left of and 15 px above the
                            // enemy's corner. They overlap frames 1 and 2, where the body is still
                            // drawn.
                            if (enemy.frame > 0 && enemy.frame < 8) {
                                graphics.drawImage(game.explosionFrames[enemy.frame], enemy.x - 10, enemy.y - 15, 20);
                            }
                            // The clip is reset to the full canvas after each enemy, so anything
                            // drawn afterwards is not cut to a smaller clip.
                            graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                        }
                        // An active bonus is drawn whole when bonusHits is 2 and with the hit
                        // image for any other positive count. An inactive one may still show a
                        // flash through flashCount, offset 5 right and 10 up.
                        if (game.bonusActive) {
                            if (game.bonusHits > 0) {
                                if (game.bonusHits == 2) {
                                    graphics.drawImage(game.bossImage, game.bonusX, game.bonusY, 20);
                                }
                                else {
                                    graphics.drawImage(game.bossHitImage, game.bonusX, game.bonusY, 20);
                                }
                            }
                        }
                        else if (game.bonusFlash) {
                            graphics.drawImage(game.explosionFrames[game.flashCount], game.bonusX + 5, game.bonusY - 10, 20);
                        }
                        // The panel is drawn after the bullets, enemies and bonus, so it covers
                        // them where they overlap at the top.
                        graphics.drawImage(game.panelImage, 0, 0, 20);
                        graphics.drawImage(game.playerImage, game.playerX, game.playerY, 3);
                        graphics.setColor(8110630);
                        graphics.setColor(16711680);
                        // The red (16711680) bar grows one pixel per 731 units of elapsedTime, by
                        // integer division. Example: 7310 gives a width of 10, and anything under
                        // 731 gives 0.
                        graphics.fillRoundRect(127, 8, (int)(game.elapsedTime / 731L), 8, 10, 8);
                        graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                        game.drawScore(game.score, graphics, game.screenWidth - 54);
                        break;
                    }
                    case 2: {
                        // In sub-state 2 the player image stays for ticks 0..5 only. The explosion
                        // frame is drawn over the player position throughout.
                        if (game.ticks < 6) {
                            graphics.drawImage(game.playerImage, game.playerX, game.playerY, 3);
                        }
                        graphics.drawImage(game.explosion2Frames[game.explosionFrame], game.playerX, game.playerY, 3);
                        graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                        graphics.drawImage(game.panelImage, 0, 0, 20);
                        graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                        game.drawScore(game.score, graphics, game.screenWidth - 54);
                        break;
                    }
                    case 3: {
                        // Sub-state 3 draws the player, the panel and the progress bar, without
                        // bullets or enemies.
                        graphics.drawImage(game.playerImage, game.playerX, game.playerY, 3);
                        graphics.setColor(8110630);
                        graphics.drawImage(game.panelImage, 0, 0, 20);
                        graphics.setColor(16711680);
                        graphics.fillRoundRect(127, 8, (int)(game.elapsedTime / 731L), 8, 10, 8);
                        graphics.setColor(255);
                        graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                        game.drawScore(game.score, graphics, game.screenWidth - 54);
                        break;
                    }
                    case 4: {
                        graphics.drawImage(game.panelImage, 0, 0, 20);
                        graphics.setColor(16777215);
                        // Sub-state 4 shows the game-over and lose images when no lives remain,
                        // and the won image otherwise. Both are centred horizontally the same way
                        // as the upgrade image.
                        if (game.lives == 0) {
                            graphics.drawImage(game.gameOverImage, game.screenWidth - game.gameOverImage.getWidth() >> 1, (game.screenHeight >> 1) - 30, 20);
                            graphics.drawImage(game.loseImage, game.screenWidth - game.loseImage.getWidth() >> 1, (game.screenHeight >> 1) + 30, 20);
                            graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                            game.drawScore(game.score, graphics, game.screenWidth - 54);
                            break;
                        }
                        graphics.drawImage(game.wonImage, game.screenWidth - game.wonImage.getWidth() >> 1, (game.screenHeight >> 1) - 15, 20);
                        graphics.setClip(0, 0, game.canvasWidth, game.canvasHeight);
                        game.drawScore(game.score, graphics, game.screenWidth - 54);
                        break;
                    }
                }
                if (game.paused) {
                    graphics.setColor(16777215);
                    // Anchor 65 is BASELINE|HCENTER, so the message's baseline is centred on the
                    // middle of the play area.
                    graphics.drawString("Press any key to continue", game.screenWidth >> 1, game.screenHeight >> 1, 65);
                }
                // One life icon per remaining life, spaced 13 px apart from x 34. Example: 3 lives
                // put icons at 34, 47 and 60.
                for (int j = 0; j < game.lives; ++j) {
                    graphics.drawImage(game.lifeIcon, 34 + j * 13, 7, 20);
                }
                // The home button is drawn last, so nothing in the game covers it.
                game.homeButton.draw(graphics);
                break;
            }
        }
    }
    
    /**
     * Menu keys go through a letter-to-digit remap first. Game keys go straight to game.keyPressed
     * without any remap, and the splash ignores keys.
     */
    protected final void keyPressed(final int keyCode) {
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                final MenuScreen menu = this.menu;
                int key = keyCode;
                // letter keys act as the matching keypad digits
                switch (key) {
                    // r t y / f g h / b sit on a QWERTY keyboard in the same pattern as 1 2 3 / 4
                    // 5 6 / 8 on a keypad, so b maps to 8.
                    case 'b':
                    case 'B': {
                        key = KEY_NUM8;
                        break;
                    }
                    case 'f':
                    case 'F': {
                        key = KEY_NUM4;
                        break;
                    }
                    case 'g':
                    case 'G': {
                        key = KEY_NUM5;
                        break;
                    }
                    case 'h':
                    case 'H': {
                        key = KEY_NUM6;
                        break;
                    }
                    case 'r':
                    case 'R': {
                        key = KEY_NUM1;
                        break;
                    }
                    case 't':
                    case 'T': {
                        key = KEY_NUM2;
                        break;
                    }
                    case 'y':
                    case 'Y': {
                        key = KEY_NUM3;
                        break;
                    }
                }
                // Any code not remapped above reaches this switch unchanged. The negative codes
                // are handled together with the UP, DOWN, LEFT, RIGHT and FIRE constants and the
                // keypad digits.
                switch (key) {
                    case -1:
                    case UP:
                    case KEY_NUM2: {
                        if (menu.page == 0) {
                            if (menu.continueEnabled) {
                                // Adding 5 modulo 6 steps back one index with wrap-around.
                                // Example: selected 0 becomes 5, and 3 becomes 2.
                                menu.selected = (menu.selected + 5) % 6;
                                break;
                            }
                            // Without continue, selection stays in 1..5. Stepping up from 1
                            // reaches 0, which wraps to 5.
                            --menu.selected;
                            if (menu.selected == 0) {
                                menu.selected = 5;
                                break;
                            }
                            break;
                        }
                        else if (menu.page == 1) {
                            // The options page has two rows, so up and down both just swap
                            // optionIndex between 0 and 1.
                            if (menu.optionIndex == 0) {
                                menu.optionIndex = 1;
                                break;
                            }
                            menu.optionIndex = 0;
                            break;
                        }
                        else if (menu.page == 2 && menu.scroller.scrollable) {
                            // Scrolling up moves the text down one line, never past clipY, so the
                            // first line cannot leave the top of the view.
                            menu.scroller.textY += TextRenderer.lineHeight;
                            if (menu.scroller.textY <= menu.scroller.clipY) {
                                break;
                            }
                            menu.scroller.textY = menu.scroller.clipY;
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    case -2:
                    case DOWN:
                    case KEY_NUM8: {
                        if (menu.page == 0) {
                            if (menu.continueEnabled) {
                                // Adding 1 modulo 6 steps forward with wrap-around. Example: 5
                                // becomes 0.
                                menu.selected = (menu.selected + 1) % 6;
                                break;
                            }
                            // Without continue, stepping down from 5 gives 6, which wraps to 1, so
                            // index 0 is never reached.
                            ++menu.selected;
                            if (menu.selected == 6) {
                                menu.selected = 1;
                                break;
                            }
                            break;
                        }
                        else if (menu.page == 1) {
                            if (menu.optionIndex == 0) {
                                menu.optionIndex = 1;
                                break;
                            }
                            menu.optionIndex = 0;
                            break;
                        }
                        else if (menu.page == 2 && menu.scroller.scrollable) {
                            // Moves the text up one line, bounded by the overflow. Example: clipY
                            // 40 with an overflow of 150 gives a lowest textY of -110, so stepping
                            // down from -100 to -115 is clamped to -110.
                            menu.scroller.textY -= TextRenderer.lineHeight;
                            if (menu.scroller.textY - menu.scroller.clipY < -(menu.lineCount * TextRenderer.lineHeight - menu.scroller.height)) {
                                menu.scroller.textY = menu.scroller.clipY - (menu.lineCount * TextRenderer.lineHeight - menu.scroller.height);
                                break;
                            }
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    case -3:
                    case LEFT:
                    case KEY_NUM4: {
                        // Left and right do nothing on any menu page.
                        break;
                    }
                    case -4:
                    case RIGHT:
                    case KEY_NUM6: {
                        break;
                    }
                    case -5:
                    case FIRE:
                    case KEY_NUM5: {
                        if (menu.page == 0) {
                            // On the main list, activate acts on whichever index selected
                            // currently holds.
                            menu.activate();
                            break;
                        }
                        else if (menu.page == 1) {
                            // 1 - value flips a 0/1 setting. Example: 0 becomes 1 and 1 becomes 0.
                            // The change is not saved until the page is left through -7 or the
                            // home button.
                            menu.midlet.settings[menu.optionIndex] = (byte)(1 - menu.midlet.settings[menu.optionIndex]);
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    // -6 repeats the fire handling for the main list and options pages.
                    case -6: {
                        if (menu.page == 0) {
                            menu.activate();
                            break;
                        }
                        else if (menu.page == 1) {
                            menu.midlet.settings[menu.optionIndex] = (byte)(1 - menu.midlet.settings[menu.optionIndex]);
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    // -7 goes back to the main list from any sub-page. Leaving options this way
                    // saves the settings first, and on page 0 it does nothing.
                    case -7: {
                        if (menu.page == 1) {
                            menu.midlet.saveSettings();
                            menu.setPage(0);
                            break;
                        }
                        if (menu.page != 0) {
                            menu.setPage(0);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Game key handling belongs wholly to GameScreen, so the canvas only passes the
                // raw code on.
                this.game.keyPressed(keyCode);
                break;
            }
        }
    }
    
    /**
     * Only the game reacts to releases, by clearing keyHeld. The menu acts on presses only.
     */
    protected final void keyReleased(final int keyCode) {
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                this.game.keyHeld = false;
                break;
            }
        }
    }
    
    /**
     * Repeats in the game call keyPressed again, so a held key acts like a stream of presses. Menu
     * repeats are ignored, so the selection moves one step per physical press.
     */
    protected final void keyRepeated(final int keyCode) {
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                this.game.keyPressed(keyCode);
                break;
            }
        }
    }
    
    protected final void pointerDragged(final int x, final int y) {
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                final MenuScreen menu = this.menu;
                // Dragging in the menu scrolls only the help page, only when the text is
                // scrollable, and only after the scroller reported a press (pressed == 1).
                if (menu.page != 2 || !menu.scroller.scrollable || menu.scroller.pressed != 1) {
                    break;
                }
                // The text follows the finger by the change since the last event; lastY keeps
                // the previous y.
                menu.scroller.textY += y - menu.scroller.lastY;
                menu.scroller.lastY = y;
                // The same bounds as the key scrolling apply: textY may not rise above clipY or
                // fall below clipY minus the overflow. Example: lastY 100 and y 90 move the text
                // up by 10 before clamping.
                if (menu.scroller.textY > menu.scroller.clipY) {
                    menu.scroller.textY = menu.scroller.clipY;
                    break;
                }
                if (menu.scroller.textY < menu.scroller.clipY - (menu.lineCount * TextRenderer.lineHeight - menu.scroller.height)) {
                    menu.scroller.textY = menu.scroller.clipY - (menu.lineCount * TextRenderer.lineHeight - menu.scroller.height);
                    break;
                }
                break;
            }
            case 2: {
                final GameScreen game = this.game;
                // Drags move the player only on even frameTick values and only in game state 1.
                // Odd ticks still update nothing, including dragX.
                if (game.frameTick % 2 == 0 && game.state == 1) {
                    // dx is measured from the x of the last handled event, or from the touch-down
                    // x that pointerPressed stored.
                    final int dx = x - game.dragX;
                    // The edge test uses the position before dx is added, so one step can cross a
                    // 20 px margin. The next handled event then pulls the player back. Example: a
                    // screenWidth of 176, playerX 150 and dx 20 give 170; the next event sets it
                    // to 156.
                    if (game.playerX < 20) {
                        game.playerX = 20;
                    }
                    else if (game.playerX + 20 > game.screenWidth) {
                        game.playerX = game.screenWidth - 20;
                    }
                    else {
                        game.playerX += dx;
                    }
                    game.dragX = x;
                    break;
                }
                break;
            }
        }
    }
    
    protected final void pointerPressed(final int x, final int y) {
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                final MenuScreen menu = this.menu;
                switch (menu.page) {
                    case 0: {
                        // A continue hit sets selected 0 but does not end the chain, so the new
                        // button is still tested next.
                        if (menu.continueEnabled && menu.continueButton.press(x, y)) {
                            menu.selected = 0;
                        }
                        // Each later test that hits sets selected and stops, so activate on
                        // release acts on that index.
                        if (menu.newButton.press(x, y)) {
                            menu.selected = 1;
                            break;
                        }
                        if (menu.optionsButton.press(x, y)) {
                            menu.selected = 2;
                            break;
                        }
                        if (menu.helpButton.press(x, y)) {
                            menu.selected = 3;
                            break;
                        }
                        if (menu.aboutButton.press(x, y)) {
                            menu.selected = 4;
                            break;
                        }
                        if (menu.exitButton.press(x, y)) {
                            menu.selected = 5;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Only the sound button currently on screen is tested, and the same goes
                        // for vibration below. A hit moves the focus (optionIndex) to that row.
                        if (menu.midlet.settings[0] == 1) {
                            if (menu.soundOnButton.press(x, y)) {
                                menu.optionIndex = 0;
                            }
                        }
                        else if (menu.soundOffButton.press(x, y)) {
                            menu.optionIndex = 0;
                        }
                        if (menu.midlet.settings[1] == 1) {
                            if (menu.vibOnButton.press(x, y)) {
                                menu.optionIndex = 1;
                            }
                        }
                        else if (menu.vibOffButton.press(x, y)) {
                            menu.optionIndex = 1;
                        }
                        // The home press is tried whether or not a setting button was hit.
                        menu.homeButton.press(x, y);
                        break;
                    }
                    case 2: {
                        // The scroller gets the touch first, and the home button is tried only
                        // when the scroller does not take it.
                        if (!menu.scroller.press(x, y)) {
                            menu.homeButton.press(x, y);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        menu.homeButton.press(x, y);
                        break;
                    }
                }
                break;
            }
            case 2: {
                final GameScreen game = this.game;
                // The home button is tested on every touch, whatever the game's sub-state.
                game.homeButton.press(x, y);
                // A touch counts as a held key. dragX records x as the anchor for the first drag
                // step.
                game.keyHeld = true;
                game.dragX = x;
                break;
            }
        }
    }
    
    protected final void pointerReleased(final int x, final int y) {
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                final MenuScreen menu = this.menu;
                switch (menu.page) {
                    case 0: {
                        // Releases are tested in order, and the first button that reports a
                        // release activates the menu. activate then acts on the index set when it
                        // was pressed.
                        if (menu.continueButton.release(x, y)) {
                            menu.activate();
                            break;
                        }
                        if (menu.newButton.release(x, y)) {
                            menu.activate();
                            break;
                        }
                        if (menu.optionsButton.release(x, y)) {
                            menu.activate();
                            break;
                        }
                        if (menu.helpButton.release(x, y)) {
                            menu.activate();
                            break;
                        }
                        if (menu.aboutButton.release(x, y)) {
                            menu.activate();
                            break;
                        }
                        if (menu.exitButton.release(x, y)) {
                            menu.activate();
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Both looks of each button are tested because either might have been
                        // pressed. The || stops after the first one that reports a release, so
                        // each setting flips at most once per release.
                        if (menu.soundOffButton.release(x, y) || menu.soundOnButton.release(x, y)) {
                            if (menu.midlet.settings[0] == 0) {
                                menu.midlet.settings[0] = 1;
                            }
                            else {
                                menu.midlet.settings[0] = 0;
                            }
                        }
                        if (menu.vibOffButton.release(x, y) || menu.vibOnButton.release(x, y)) {
                            if (menu.midlet.settings[1] == 0) {
                                menu.midlet.settings[1] = 1;
                            }
                            else {
                                menu.midlet.settings[1] = 0;
                            }
                        }
                        // All four setting buttons are cleared after every release, including one
                        // outside any button, so none stays in the pressed look.
                        menu.vibOnButton.pressed = 0;
                        menu.soundOffButton.pressed = 0;
                        menu.vibOffButton.pressed = 0;
                        menu.soundOnButton.pressed = 0;
                        // Leaving options through home saves the settings, just as -7 does.
                        if (menu.homeButton.release(x, y)) {
                            if (menu.page == 1) {
                                menu.midlet.saveSettings();
                            }
                            menu.setPage(0);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // The home button is tested only when the scroller does not claim the
                        // release.
                        if (!menu.scroller.release(x, y) && menu.homeButton.release(x, y)) {
                            menu.setPage(0);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (menu.homeButton.release(x, y)) {
                            menu.setPage(0);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                final GameScreen game = this.game;
                // Lifting the finger ends the held state that pointerPressed set, before any other
                // checks.
                game.keyHeld = false;
                // Releasing on the home button pauses the game instead of going to the menu.
                if (game.homeButton.release(x, y)) {
                    game.pause();
                }
                switch (game.state) {
                    case 1: {
                        // In sub-state 1, a release fires a shot only when fireCooldown has
                        // reached 0. A release during cooldown does not queue a shot.
                        if (game.fireCooldown == 0) {
                            game.shooting = true;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
