/*
 * Holds the menu's state: the page shown, the entry selected, whether Continue is offered, and the
 * help text's scroller. setPage lays out the chosen page: a centred column of buttons on the main
 * page, two toggle rows on options, or a line count on help. It also puts the home button in the
 * bottom-right corner on every page. It reads newButton, logo and the other buttons, so those
 * fields must be filled before it is called; the constructor loads only the two arrows. activate
 * acts on selected: it returns to the paused game, starts a new GameScreen, opens a sub-page or
 * ends the MIDlet.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The menu's pages: 0 main, 1 options, 2 help, 3 about. MainCanvas draws them and routes their
 * input; its enterMenu loads the images and buttons.
 */
public final class MenuScreen {
    /**
     * Only the '\n' marks force breaks; TextRenderer.drawText wraps everything else at spaces to
     * the scroller's width.
     */
    private static final String HELP = "Shoot down every enemy of the wave before the time bar runs out. A kill scores 10 points times the level. The time left when a wave is cleared adds 100 points a second.\n"
        + "Enemies fire and dive at you: a shot, a crash or the end of the time costs one of your three lives.\n"
        + "Catch the falling pickups to fire two, then three shots.\n\n"
        + "Move: left and right, 4 and 6, or F and H; or drag.\n"
        + "Fire: Enter, 5 or G; or tap.\n"
        + "Pause: the right soft key or the home button; any key goes on.\n"
        + "Menu: up and down, 2 and 8, or T and B; Enter, 5 or G chooses.";

    Shooting midlet;
    int width;
    int height;
    int page;
    /**
     * 0 Continue, 1 New, 2 Options, 3 Help, 4 About, 5 Exit; optionIndex: 0 sound, 1 vibration.
     */
    int selected;
    int optionIndex;
    /**
     * When false, setPage starts the column at index 1 and selects New, so Continue is neither
     * placed nor selectable.
     */
    boolean continueEnabled;
    Scroller scroller;
    /**
     * The number of wrapped help lines, counted by setPage(2) and used to decide whether the help
     * scrolls.
     */
    int lineCount;

    Image arrowUp, arrowDown, background, logo, aboutImage, bottomImage, middleImage, topImage,
        optionsTitle, aboutTitle, helpTitle, helpBackground;
    HomeButton newButton, continueButton, optionsButton, aboutButton, helpButton, exitButton,
        soundOffButton, soundOnButton, vibOffButton, vibOnButton, homeButton;

    /**
     * The size is copied once from the midlet, which measures it before any screen is made.
     */
    public MenuScreen(Shooting midlet) {
        this.midlet = midlet;
        this.width = midlet.canvasWidth;
        this.height = midlet.canvasHeight;
        // The help text lies between the title and the arrows.
        this.scroller = new Scroller(20, 45, this.width - 40, this.height - 80, HELP);
        try {
            this.arrowUp = Image.createImage("/Menu/up.png");
            this.arrowDown = Image.createImage("/Menu/down.png");
        }
        catch (IOException ex) {
            // A missing image only prints the trace and leaves that arrow null.
            ex.printStackTrace();
        }
    }

    public final void setPage(int page) {
        this.page = page;
        switch (page) {
            case 0: {
                // One column beside the logo, Continue first when it is shown.
                final HomeButton[] column = {this.continueButton, this.newButton, this.optionsButton, this.helpButton, this.aboutButton, this.exitButton};
                final int first = this.continueEnabled ? 0 : 1;
                // The shift binds looser than the subtraction, so y starts at (height - count *
                // step) / 2. For example, at height 240 with 30 px buttons and Continue hidden,
                // step is 36, five buttons take 180, and the column starts at y 30.
                final int step = this.newButton.height + 6;
                // x centres the button in the space right of the logo: with width 320, a logo 120
                // wide and a button 140 wide, it is 120 + (60 >> 1) = 150.
                final int x = this.logo.getWidth() + (this.width - this.logo.getWidth() - this.newButton.width >> 1);
                int y = this.height - (6 - first) * step >> 1;
                // When Continue is hidden, the loop starts at New and never moves the Continue
                // button.
                for (int i = first; i < 6; ++i) {
                    column[i].x = x;
                    column[i].y = y;
                    y += step;
                }
                this.selected = first;
                break;
            }
            case 1: {
                // Each toggle's on and off buttons share one spot, centred across the width.
                this.soundOnButton.x = this.soundOffButton.x = this.vibOnButton.x = this.vibOffButton.x = this.width - this.soundOnButton.width >> 1;
                // The sound row ends 5 px above the middle and the vibration row starts 5 px below
                // it, leaving a 10 px gap.
                this.soundOnButton.y = this.soundOffButton.y = (this.height >> 1) - this.soundOnButton.height - 5;
                this.vibOnButton.y = this.vibOffButton.y = (this.height >> 1) + 5;
                break;
            }
            case 2: {
                // Reopening the help always shows it from the top.
                this.scroller.textY = this.scroller.clipY;
                // A null graphics makes drawText only count the wrapped lines.
                this.lineCount = TextRenderer.drawText(this.scroller.text, null, 0, 0, this.scroller.width);
                // Scrolling is enabled only when the text is taller than the view, for example 20
                // lines of 13 px (260) against 160.
                this.scroller.scrollable = this.lineCount * TextRenderer.lineHeight > this.scroller.height;
                break;
            }
        }
        this.homeButton.x = this.width - this.homeButton.width - 3;
        this.homeButton.y = this.height - this.homeButton.height - 3;
    }

    public final void activate() {
        final MainCanvas canvas = this.midlet.canvas;
        // Selections 2, 3 and 4 open pages selected - 1: Options gives page 1, Help page 2 and
        // About page 3.
        switch (this.selected) {
            case 0: {
                // Back to the paused game, which waits for a key.
                canvas.state = 2;
                break;
            }
            case 1: {
                // A new GameScreen replaces any running game, so Continue can't reach the old one
                // afterwards.
                final GameScreen game = new GameScreen(this.midlet);
                game.lives = 3;
                game.level = 0;
                game.difficulty = 1;
                // State 0 is the phase before the wave is in play; the tests see it become 1 after
                // 20 updates.
                game.state = 0;
                canvas.game = game;
                canvas.state = 2;
                break;
            }
            case 2:
            case 3:
            case 4: {
                this.setPage(this.selected - 1);
                break;
            }
            case 5: {
                // destroyApp is empty here; notifyDestroyed tells the platform the MIDlet has
                // ended, which ExitTest checks.
                this.midlet.destroyApp(true);
                this.midlet.notifyDestroyed();
                break;
            }
        }
    }
}
