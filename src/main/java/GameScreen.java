/*
 * Runs the game logic of a shooter on a fixed 320×240 playfield centred in the canvas. The
 * constructor loads the sprites and two WAV players. update() advances one tick of a five-value
 * state machine, and keyPressed() turns key codes into movement, fire, pause and wave launch. The
 * state field drives the flow: 0 waits and then launches a wave, 1 plays it, 2 runs the player's
 * explosion and spends a life, 3 turns leftover time into score and advances the level, and 4
 * returns to the menu. Player bullets, enemy bullets and enemies live in three SpriteLists that
 * the tick walks from their head node, and that death, wave clear and game over empty. Time is
 * counted in update calls, apart from the 60-second wave clock that resetTimer() starts.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen {
    /**
     * Read for the canvas size at construction, for settings[0] and settings[1], which gate the
     * WAV playback and the vibration, for display to vibrate, and for canvas to enter the menu.
     */
    private Shooting midlet;

    public Random random;
    private Player bomb1Player;
    private Player bombPlayer;

    /**
     * Spent in state 2 once the explosion ends; when it is 1 or less at that point the game moves
     * to state 4 instead.
     */
    public int lives;
    /**
     * Sets the enemy fire period (50 − 2·difficulty ticks), the volley size and the number of
     * attack slots (difficulty + 2). It must stay below 25, or the fire period becomes zero and
     * the modulo divides by zero. The level-9 loop resets it to 1.
     */
    public int difficulty;
    /**
     * Indexes levelThresholds and attackOffsets, which both have 10 entries, and selects the wave
     * layout in keyPressed; clearing level 9 sets it back to 0, so it stays within 0..9.
     */
    public int level;
    /**
     * 0 = waiting to launch a wave, 1 = playing, 2 = player exploding, 3 = time-bonus tally, 4 =
     * game over.
     */
    public int state;
    /**
     * 0 fires one bullet, 1 fires two side bullets, 2 and above fire all three. Pickups raise it
     * to at most 3, and every death path except the time limit sets it back to 0.
     */
    public int weaponLevel = 0;

    /**
     * In state 1 this is wall-clock milliseconds since resetTimer(). In state 3 the tick adds 1000
     * to it instead, until it reaches 60000.
     */
    public long elapsedTime;
    private long startTime;

    public javax.microedition.lcdui.Image bulletImage;
    public javax.microedition.lcdui.Image[] enemyImages;
    public javax.microedition.lcdui.Image panelImage;
    public javax.microedition.lcdui.Image playerImage;
    public javax.microedition.lcdui.Image lifeIcon;
    public javax.microedition.lcdui.Image bullet1Image;
    public javax.microedition.lcdui.Image[] playerFrames;
    public javax.microedition.lcdui.Image[] explosionFrames;
    public javax.microedition.lcdui.Image[] bonus2Frames;
    public javax.microedition.lcdui.Image[] bonus1Frames;
    private javax.microedition.lcdui.Image numberImage;
    public javax.microedition.lcdui.Image[] explosion2Frames;

    public int originX;
    public int originY;
    public int playerX;
    public int playerY;
    public int screenWidth;
    public int screenHeight;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Per-state tick counter. Each state change clears it, and update keeps it in 0..1023, so the
     * modulo checks in state 1 only ever see values 1..1024 after the increment.
     */
    public int ticks;

    /**
     * Sixteen background strips of three ints: [0] an x fixed by the shuffle in update, [1] a y
     * that scrollBackground moves down, and [2] a phase counter that cycles 0..15.
     */
    public int[][] backgroundStrips = new int[16][3];
    /**
     * Horizontal step per tick. Right and left keys set it to +8 or −8, and it decays by 1 per
     * tick toward 0 while no key is held.
     */
    public int moveSpeed = 0;

    public SpriteList playerBullets;
    public SpriteList enemies;
    public SpriteList enemyBullets;

    /**
     * Set by every key press handled while unpaused, including keys that do nothing else, and
     * cleared by resetTimer(). While it is set, state 1 moves the player by moveSpeed.
     */
    public boolean keyHeld = false;
    public boolean paused = false;

    /**
     * Advances by 4 on each state-1 tick. New attack times are picked only when it is 0 or exactly
     * equal to the level's threshold, and it is reset to 0 on wave launch and on most deaths.
     */
    public int attackTimer = 0;
    public int score = 0;
    boolean upgradeShown = false;

    /**
     * Width and height per enemy type. They are indexed by enemy.type in both the enemy–player and
     * the bullet–enemy hit boxes, so types must be 0..9.
     */
    private byte[][] enemySizes = {
        {35, 20}, {25, 27}, {38, 24}, {36, 19}, {36, 24},
        {39, 27}, {38, 24}, {36, 19}, {36, 24}, {39, 27}
    };

    /**
     * Per level, the attackTimer value at which attack times are re-picked. Together with
     * attackOffsets it also bounds the random attack delay.
     */
    private int[] levelThresholds = {386, 352, 156, 156, 80, 100, 100, 140, 140, 140};

    /**
     * Subtracted from the level's threshold to get the range of the random attack delay; for level
     * 2 that is 156 − 20 = 136, giving delays 0..135.
     */
    private byte[] attackOffsets = {0, 0, 20, 20, 16, 16, 16, 16, 16, 16};

    private InputStream bomb1Stream;
    private InputStream bombStream;

    int playerFrame;
    int explosionFrame;
    int bulletFrame;
    int dragX;
    int frameTick;
    /**
     * Counts the ticks between a fire press and the moment firing takes over. While it is
     * non-zero, keyPressed refuses another shot.
     */
    int fireCooldown;
    /**
     * Counts the ticks of the firing phase; after 6 of them both counters return to 0 and the next
     * shot is allowed.
     */
    int fireTimer;
    /**
     * Vertical position of the upgrade banner; update holds it at 180 whenever no upgrade is
     * showing.
     */
    int upgradeY;

    javax.microedition.lcdui.Image loseImage;
    javax.microedition.lcdui.Image wonImage;
    javax.microedition.lcdui.Image gameOverImage;
    javax.microedition.lcdui.Image upgradeImage;

    HomeButton homeButton;

    boolean shooting;
    private boolean firing;

    /**
     * Number of full passes through levels 0..9. It is passed to every Enemy constructor and is
     * not reset during play.
     */
    int loops;

    int bonusX;
    /**
     * −150 parks the bonus above the screen while it is inactive; each activation and each
     * deactivation in update writes −150 back.
     */
    int bonusY = -150;

    private int bonusTimer;
    private int bonusSpeed;
    /**
     * Hits left before the bonus is destroyed; it starts at 2, so the second hit scores.
     */
    int bonusHits = 2;
    int flashCount = 0;
    /**
     * Candidate x positions for the bonus. randomInt(1, 4) returns 1..3, so only 140, 200 and 265
     * are ever chosen.
     */
    private int[] bonusXs = {25, 140, 200, 265};

    boolean bonusActive;
    boolean bonusFlash;

    javax.microedition.lcdui.Image bossImage;
    javax.microedition.lcdui.Image bossHitImage;
    javax.microedition.lcdui.Image[] enemyHitImages;

    /**
     * Loads every image and sound inside one try, so a failed load leaves that field and all later
     * ones in the try null. The code after the catch still runs, so the lists, origin and player
     * start position are set in every case.
     */
    public GameScreen(Shooting midlet) {
        this.midlet = midlet;
        this.screenWidth = 320;
        this.screenHeight = 240;
        
        try {
            this.bulletImage = javax.microedition.lcdui.Image.createImage("/bullet.png");
            this.bullet1Image = javax.microedition.lcdui.Image.createImage("/bullet1.png");
            this.bossImage = javax.microedition.lcdui.Image.createImage("/boss.png");
            this.bossHitImage = javax.microedition.lcdui.Image.createImage("/bossh.png");
            int i = 0;
            this.enemyImages = new javax.microedition.lcdui.Image[10];
            this.enemyHitImages = new javax.microedition.lcdui.Image[10];
            for (i = 0; i < 10; i++) {
                this.enemyImages[i] = javax.microedition.lcdui.Image.createImage("/enemy" + i + ".png");
                this.enemyHitImages[i] = javax.microedition.lcdui.Image.createImage("/enemyh" + i + ".png");
            }
            
            this.panelImage = javax.microedition.lcdui.Image.createImage("/panel.png");
            this.lifeIcon = javax.microedition.lcdui.Image.createImage("/life_icon.png");
            this.playerImage = javax.microedition.lcdui.Image.createImage("/player.png");
            this.gameOverImage = javax.microedition.lcdui.Image.createImage("/gameover.png");
            this.loseImage = javax.microedition.lcdui.Image.createImage("/lose.png");
            javax.microedition.lcdui.Image.createImage("/levelup.png");
            this.wonImage = javax.microedition.lcdui.Image.createImage("/won.png");
            javax.microedition.lcdui.Image.createImage("/time.png");
            this.upgradeImage = javax.microedition.lcdui.Image.createImage("/upgrade.png");
            // Placed at 320 − 53 = 267, 240 − 21 = 219, in the bottom-right corner of the
            // playfield.
            this.homeButton = new HomeButton(this.screenWidth - 53, this.screenHeight - 21, "/home0.png", "/home1.png");
            i = 0;
            this.playerFrames = new javax.microedition.lcdui.Image[9];
            this.explosion2Frames = new javax.microedition.lcdui.Image[10];
            this.explosionFrames = new javax.microedition.lcdui.Image[10];
            this.bonus2Frames = new javax.microedition.lcdui.Image[8];
            this.bonus1Frames = new javax.microedition.lcdui.Image[8];
            
            // Nine player frames, matching the 0..8 cycle of playerFrame in state 0.
            for (i = 0; i < 9; i++) {
                this.playerFrames[i] = javax.microedition.lcdui.Image.createImage("/playerframe/plane" + i + ".png");
            }
            
            // Fills explosion2Frames for 0..9 but explosionFrames only for 0..8, so
            // explosionFrames[9] is left null.
            for (i = 0; i < 10; i++) {
                this.explosion2Frames[i] = javax.microedition.lcdui.Image.createImage("/explosion2/" + i + ".png");
                if (i < 9) {
                    this.explosionFrames[i] = javax.microedition.lcdui.Image.createImage("/explosion/" + i + ".png");
                }
            }
            
            for (i = 0; i < 8; i++) {
                this.bonus2Frames[i] = javax.microedition.lcdui.Image.createImage("/bonus2/" + i + ".png");
                this.bonus1Frames[i] = javax.microedition.lcdui.Image.createImage("/bonus1/" + i + ".png");
            }
            
            this.numberImage = javax.microedition.lcdui.Image.createImage("/number.png");
            this.random = new Random();
            this.bomb1Stream = this.getClass().getResourceAsStream("/bomb1.wav");
            this.bombStream = this.getClass().getResourceAsStream("/bomb.wav");
            // Created once here. playHitFeedback and the enemy-kill sound rebuild a player only if
            // it is still null.
            this.bomb1Player = Manager.createPlayer(this.bomb1Stream, "audio/x-wav");
            this.bombPlayer = Manager.createPlayer(this.bombStream, "audio/x-wav");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        this.playerBullets = new SpriteList();
        this.enemyBullets = new SpriteList();
        this.enemies = new SpriteList();
        // The canvas size comes from the midlet, so that has to be known before this screen is
        // built.
        this.canvasWidth = midlet.canvasWidth;
        this.canvasHeight = midlet.canvasHeight;
        // Subtraction binds tighter than the shift, so this is (canvasWidth − 320) / 2; a 360-wide
        // canvas gives originX = 20.
        this.originX = this.canvasWidth - this.screenWidth >> 1;
        this.originY = this.canvasHeight - this.screenHeight >> 1;
        this.upgradeY = this.screenHeight >> 1;
        this.playerX = this.screenWidth >> 1;
        // Player starts at (160, 200): horizontally centred and 40 pixels above the bottom.
        this.playerY = this.screenHeight - 40;
    }

    /**
     * Sets paused, so update skips all game logic; the next handled key press clears it and is
     * consumed.
     */
    public final void pause() {
        this.paused = true;
        this.midlet.canvas.enterMenu(true);
        System.out.println("pausinggg!!!");
    }

    /**
     * Returns a value in [min, max − 1]: randomInt(3, 8) yields 3..7. max must be greater than
     * min, or the modulo divides by zero.
     */
    private int randomInt(int min, int max) {
        return (min + Math.abs(this.random.nextInt()) % (max - min));
    }

    /**
     * One game tick. Nothing but the final System.gc() runs while paused. Fire handling and the
     * upgrade banner run first, and then the branch for the current state.
     */
    public final void update() {
        if (!this.paused) {
            int r;
            // Fire handshake: a press sets shooting with fireCooldown at 0. Tick 1 raises
            // fireCooldown to 1, and state 1 spawns the volley. Tick 2 hands over to firing and
            // clears shooting. Firing then counts 6 ticks before both counters reset, so a single
            // press yields exactly one volley.
            if (this.shooting) {
                this.fireCooldown++;
                if (this.fireCooldown > 1) {
                    this.firing = true;
                    this.shooting = false;
                }
            }
            
            if (this.firing) {
                this.fireTimer++;
                if (this.fireTimer > 5) {
                    this.fireCooldown = 0;
                    this.fireTimer = 0;
                    this.firing = false;
                }
            }
            
            // While the upgrade shows, upgradeY falls 6 per tick from 180 until below −10, which
            // takes 32 ticks. Otherwise it is held at 180.
            if (this.upgradeShown) {
                this.upgradeY -= 6;
                if (this.upgradeY < -10) {
                    this.upgradeShown = false;
                }
            }
            
            if (!this.upgradeShown) {
                this.upgradeY = 180;
            }
            
            frameTick++;
            
            switch (this.state) {
                case 0:
                    // While waiting, the player is held at the horizontal centre and its sprite
                    // frame cycles through 0..8.
                    this.playerX = this.screenWidth >> 1;
                    this.ticks++;
                    this.playerFrame++;
                    if (this.playerFrame > 8) {
                        this.playerFrame = 0;
                    }
                    
                    // On the 20th waiting tick a fire press is simulated. keyPressed then launches
                    // the wave if the enemy list is empty and, in either case, switches to state
                    // 1, so this happens once per entry into state 0.
                    if (this.ticks == 20) {
                        this.keyPressed(-5);
                    }
                    
                    this.scrollBackground();
                    break;
                    
                case 1:
                    // The flying bonus exists only from level 7 on.
                    if (this.level >= 7) {
                        bonusTimer++;
                        // bonusTimer counts state-1 ticks at level 7 and above. Every 100th tick,
                        // if no bonus is active, a new one starts at y −150 with 2 hits and a
                        // speed of 7..11.
                        if (bonusTimer % 100 == 0 && !this.bonusActive) {
                            this.bonusY = -150;
                            this.bonusX = this.bonusXs[this.randomInt(1, 4)];
                            this.bonusHits = 2;
                            this.bonusActive = true;
                            this.bonusSpeed = this.randomInt(7, 12);
                        }
                        
                        // After the bonus is destroyed, the flash lasts 8 ticks: flashCount counts
                        // 1..8 and then resets.
                        if (this.bonusFlash) {
                            flashCount++;
                            if (flashCount > 7) {
                                this.bonusFlash = false;
                                this.flashCount = 0;
                            }
                        }
                        
                        // The bonus falls by bonusSpeed until it reaches at least 370, then parks
                        // at −150 and deactivates. At speed 10 it takes 52 ticks to fall from −150
                        // to 370.
                        if (this.bonusActive) {
                            if (this.bonusY < 370) {
                                this.bonusY += this.bonusSpeed;
                            } else if (this.bonusY > 367) {
                                this.bonusY = -150;
                                this.bonusActive = false;
                            }
                        }
                    }
                    
                    this.ticks++;
                    // Bullet animation frame, cycling through 0..6.
                    this.bulletFrame++;
                    if (this.bulletFrame >= 7) {
                        this.bulletFrame = 0;
                    }
                    
                    this.scrollBackground();
                    
                    // The player moves only while a key is held and the position lies in 0..300.
                    // It is then clamped to 20..300, so the first step takes it to no less than
                    // 20.
                    if (this.keyHeld) {
                        if (this.playerX >= 0 && this.playerX <= this.screenWidth - 20) {
                            this.playerX += this.moveSpeed;
                        }
                        
                        if (this.playerX > this.screenWidth - 20) {
                            this.playerX = this.screenWidth - 20;
                        } else if (this.playerX < 20) {
                            this.playerX = 20;
                        }
                    } else if (this.moveSpeed < 0) {
                        this.moveSpeed++;
                    } else if (this.moveSpeed > 0) {
                        this.moveSpeed--;
                    }
                    
                    // The volley follows weaponLevel: 0 fires one bullet at playerX − 2, 1 fires
                    // two at playerX − 13 and playerX + 8, and higher levels fire all three.
                    if (this.shooting) {
                        if (this.weaponLevel == 0) {
                            this.playerBullets.add(new Bullet(this.playerX - 2, this.playerY - 4, 0, this, this.playerBullets, 10));
                        } else if (this.weaponLevel == 1) {
                            this.playerBullets.add(new Bullet(this.playerX - 13, this.playerY, 0, this, this.playerBullets, 10));
                            this.playerBullets.add(new Bullet(this.playerX + 8, this.playerY, 0, this, this.playerBullets, 10));
                        } else {
                            this.playerBullets.add(new Bullet(this.playerX - 2, this.playerY - 4, 0, this, this.playerBullets, 10));
                            this.playerBullets.add(new Bullet(this.playerX - 13, this.playerY, 0, this, this.playerBullets, 10));
                            this.playerBullets.add(new Bullet(this.playerX + 8, this.playerY, 0, this, this.playerBullets, 10));
                        }
                    }
                    
                    // Enemies fire every 50 − 2·difficulty ticks, which is every 48 ticks at
                    // difficulty 1 and every 40 at difficulty 5. A coin flip then picks aimed fire
                    // or random fire.
                    if (this.ticks % (50 - (this.difficulty << 1)) == 0) {
                        if (Math.abs(this.random.nextInt() % 2) == 0) {
                            int bulletsToSpawn;
                            // Volley size: 1 bullet at difficulty 0..2, 2 at 3..4, and 3 at 5 and
                            // above.
                            if (this.difficulty > 2) {
                                bulletsToSpawn = this.difficulty > 4 ? 3 : 2;
                            } else {
                                bulletsToSpawn = 1;
                            }
                            
                            // Aimed fire: enemies within 10 pixels of the player's x each spawn a
                            // bullet of type 0 or 1, placed at playerX + 20 and the enemy's y,
                            // with speed 3..7, until the volley count runs out. The head node
                            // itself is never visited; each element is reached as node.next.
                            for (ListNode node = this.enemies.head; node.next != null; node = node.next) {
                                Enemy enemy = (Enemy)node.next;
                                if (enemy != null && Math.abs(enemy.x - this.playerX) < 10) {
                                    r = Math.abs(this.random.nextInt());
                                    this.enemyBullets.add(new Bullet(this.playerX + 20, enemy.y, r % 2, this, this.playerBullets, this.randomInt(3, 8)));
                                    bulletsToSpawn--;
                                    if (bulletsToSpawn <= 0) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            int bulletsToSpawn;
                            if (this.difficulty > 2) {
                                bulletsToSpawn = this.difficulty > 4 ? 3 : 2;
                            } else {
                                bulletsToSpawn = 1;
                            }
                            
                            // Random fire: each enemy whose x lies strictly inside 0..320 has a
                            // 50% chance to fire from its own x + 20, until the volley count runs
                            // out.
                            for (ListNode node = this.enemies.head; node.next != null; node = node.next) {
                                Enemy enemy = (Enemy)node.next;
                                if (enemy != null && Math.abs(this.random.nextInt() % 2) == 0) {
                                    if (enemy.x > 0 && enemy.x < this.screenWidth) {
                                        int randAngle = Math.abs(this.random.nextInt()) % 2;
                                        this.enemyBullets.add(new Bullet(enemy.x + 20, enemy.y, randAngle, this, this.playerBullets, this.randomInt(3, 8)));
                                        bulletsToSpawn--;
                                        if (bulletsToSpawn <= 0) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // Roughly every 220 ticks a type 2 or type 3 bullet drops from y −20 at a
                    // random x in 0..289. Because ticks only reach 1024, this fires at 220, 440,
                    // 660 and 880, four times per cycle.
                    if (this.ticks % 220 == 0) {
                        r = Math.abs(this.random.nextInt());
                        this.enemyBullets.add(new Bullet(r % (this.screenWidth - 30), -20, 2 + r % 2, this, this.playerBullets, this.randomInt(3, 8)));
                    }
                    
                    // Between scheduling points every enemy is just updated and tested against the
                    // player. Scheduling happens when attackTimer is 0 and when it equals the
                    // level's threshold, so at most twice between resets.
                    if (this.attackTimer != 0 && this.attackTimer != this.levelThresholds[this.level]) {
                        this.attackTimer += 4;
                        for (ListNode node = this.enemies.head; node.next != null; ) {
                            Enemy enemy = (Enemy)(node = node.next);
                            enemy.update(this.level);
                            // Overlap test between the player's box (x ± 14, y ± 10) and the
                            // enemy's box from enemySizes. With the player at (160, 200) and a
                            // type-0 enemy (35×20), it hits when the enemy's x is in 112..173 and
                            // its y in 171..209.
                            if (this.playerX + 14 > enemy.x && this.playerX - 14 < enemy.x + this.enemySizes[enemy.type][0]) {
                                if (this.playerY + 10 > enemy.y && this.playerY - 10 < enemy.y + this.enemySizes[enemy.type][1]) {
                                    // Removes the current enemy through its predecessor's next
                                    // link. The break that follows ends the scan, so the removed
                                    // node's links are not followed again and later enemies are
                                    // not updated this tick.
                                    node.prev.next.remove();
                                    this.state = 2;
                                    this.explosionFrame = 0;
                                    this.ticks = 0;
                                    this.weaponLevel = 0;
                                    this.attackTimer = 0;
                                    this.enemyBullets.clear();
                                    this.playerBullets.clear();
                                    break;
                                }
                            }
                        }
                    } else {
                        // Picks difficulty + 2 random list positions, which may repeat. Each enemy
                        // at one of those positions gets a new attack time.
                        int[] enemySlots = new int[this.difficulty + 2];
                        
                        int i;
                        for (i = this.difficulty + 1; i >= 0; i--) {
                            // enemies.size is the divisor here, so the list must not be empty when
                            // this branch runs.
                            enemySlots[i] = Math.abs(this.random.nextInt() % this.enemies.size);
                        }
                        
                        i = 0;
                        this.attackTimer += 4;
                        
                        for (ListNode node = this.enemies.head; node.next != null; ) {
                            Enemy enemy = (Enemy)(node = node.next);
                            enemy.update(this.level);
                            
                            if (this.playerX + 14 > enemy.x && this.playerX - 14 < enemy.x + this.enemySizes[enemy.type][0]) {
                                if (this.playerY + 10 > enemy.y && this.playerY - 10 < enemy.y + this.enemySizes[enemy.type][1]) {
                                    node.prev.next.remove();
                                    this.playHitFeedback();
                                    this.state = 2;
                                    this.explosionFrame = 0;
                                    this.ticks = 0;
                                    this.weaponLevel = 0;
                                    this.attackTimer = 0;
                                    this.enemyBullets.clear();
                                    this.playerBullets.clear();
                                    break;
                                }
                            }
                            
                            // i is the enemy's position in the list. When several slots match the
                            // same enemy, only the last assignment counts.
                            for (int j = this.difficulty + 1; j >= 0; j--) {
                                if (i == enemySlots[j]) {
                                    // attackTime = the current attackTimer plus a random delay
                                    // below threshold − offset. At level 0 with attackTimer 4, the
                                    // result lies in 4..389.
                                    enemy.attackTime = this.attackTimer + Math.abs(this.random.nextInt() % (this.levelThresholds[this.level] - this.attackOffsets[this.level]));
                                }
                            }
                            
                            i++;
                        }
                    }
                    
                    // Enemy bullet types: 1 kills the player, while 2 and 3 are pickups that raise
                    // weaponLevel (held at 3) and show the upgrade. Type 0 is not tested
                    // against the player here. Any exception aborts only the rest of this pass.
                    try {
                        for (ListNode node = this.enemyBullets.head; node.next != null; ) {
                            Bullet bullet = (Bullet)(node = node.next);
                            bullet.update();
                            
                            if (bullet.type == 1) {
                                // Hit box for a killing bullet: with the player at (160, 200), the
                                // bullet's x must lie in 137..193 and its y in 191..241. The break
                                // is needed because the bullet lists are cleared right after.
                                if (bullet.x > this.playerX - 24 && bullet.x < this.playerX + 35 && bullet.y > this.playerY - 10 && bullet.y < this.playerY + 43) {
                                    if (node.prev.next != null) {
                                        node.prev.next.remove();
                                    }
                                    
                                    this.state = 2;
                                    this.explosionFrame = 0;
                                    this.playHitFeedback();
                                    this.weaponLevel = 0;
                                    this.ticks = 0;
                                    this.attackTimer = 0;
                                    this.enemyBullets.clear();
                                    this.playerBullets.clear();
                                    System.gc();
                                    break;
                                }
                            } else if (bullet.type == 2) {
                                // Pickup box: with the player at (160, 200), the pickup's x must
                                // lie in 123..189 and its y in 170..209. Collecting it also clears
                                // the player's bullets in flight.
                                if (bullet.x + 38 > this.playerX && bullet.x < this.playerX + 30 && bullet.y + 31 > this.playerY && bullet.y < this.playerY + 10) {
                                    // step back so the loop continues with the bullet after the removed one
                                    node = node.prev;
                                    if (node.next != null) {
                                        node.next.remove();
                                    }
                                    
                                    this.playerBullets.clear();
                                    this.weaponLevel++;
                                    this.upgradeShown = true;
                                    // The cap takes 0 → 1 → 2 → 3, and any later pickup leaves it
                                    // at 3.
                                    if (this.weaponLevel > 2) {
                                        this.weaponLevel = 3;
                                    }
                                }
                            } else if (bullet.type == 3) {
                                if (bullet.x + 38 > this.playerX && bullet.x < this.playerX + 30 && bullet.y + 31 > this.playerY && bullet.y < this.playerY + 10) {
                                    if (node.prev.next != null) {
                                        node.prev.next.remove();
                                    }
                                    
                                    this.playerBullets.clear();
                                    this.weaponLevel++;
                                    this.upgradeShown = true;
                                    if (this.weaponLevel > 2) {
                                        this.weaponLevel = 3;
                                    }
                                    // Unlike type 2, collecting a type 3 pickup ends the scan, so
                                    // enemy bullets after it are not updated this tick.
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // Moves every player bullet first, so the hit tests below use this tick's
                    // positions.
                    for (ListNode node = this.playerBullets.head; node.next != null; ) {
                        ((Bullet)(node = node.next)).update();
                    }
                    
                    // For each player bullet, scans the enemies until one absorbs the bullet. The
                    // bullet is then removed, and the outer loop resumes from its predecessor.
                    ListNode bulletNode = this.playerBullets.head;
                    
                    while (bulletNode.next != null) {
                        Bullet bullet = (Bullet)(bulletNode = bulletNode.next);
                        
                        for (ListNode enemyNode = this.enemies.head; enemyNode.next != null; ) {
                            Enemy enemy = (Enemy)(enemyNode = enemyNode.next);
                            
                            // A hit needs the bullet's x strictly inside the enemy's width, its y
                            // from 8 above the enemy's top to just above its bottom, and its y on
                            // screen. A type-1 enemy (25×27) at (100, 50) is hit by bullets with x
                            // in 101..124 and y in 42..76.
                            if (bullet.x > enemy.x && bullet.x < enemy.x + this.enemySizes[enemy.type][0] 
                                && bullet.y >= enemy.y - 8 && bullet.y < enemy.y + this.enemySizes[enemy.type][1]
                                && bullet.y > 0) {
                                
                                // Every hit costs the enemy one health point and consumes the
                                // bullet. Only the hit that takes health from exactly 1 to 0
                                // scores and marks the enemy as dying; hits below that still
                                // absorb bullets.
                                if (enemy.health <= 1) {
                                    enemy.health--;
                                    // Stepping back to the predecessor before removing keeps
                                    // bulletNode valid for the while loop's next step.
                                    bulletNode = bulletNode.prev;
                                    bulletNode.next.remove();
                                    
                                    if (enemy.health == 0) {
                                        // An enemy kill scores 10 × (level + 1), so 30 points at
                                        // level 2.
                                        int multiplier = 1 + this.level;
                                        this.score += 10 * multiplier;
                                        
                                        if (this.midlet.settings[0] == 1) {
                                            try {
                                                // If the player was lost, it is rebuilt here before
                                                // it plays. Any audio failure is swallowed, so the
                                                // kill still counts.
                                                if (this.bomb1Player == null) {
                                                    this.bomb1Stream = this.getClass().getResourceAsStream("/bomb1.wav");
                                                    this.bomb1Player = Manager.createPlayer(this.bomb1Stream, "audio/x-wav");
                                                    this.bomb1Player.start();
                                                }
                                                this.bomb1Player.start();
                                            } catch (Exception e) {
                                                // Ignore audio errors
                                            }
                                        }
                                        
                                        enemy.dying = 1;
                                    }
                                    
                                    break;
                                }
                                // For health above 1 the hit only takes one point; the bullet is
                                // then removed by the shared code below.
                                enemy.health--;
                            } else if (bullet.x > this.bonusX && bullet.x < this.bonusX + 95 
                                    && bullet.y > this.bonusY && bullet.y < this.bonusY + 42 
                                    && this.bonusActive) {
                                
                                // The bonus test runs only for enemies this bullet misses, and
                                // only while the bonus is active. The first hit drops bonusHits to
                                // 1. The second scores 20 × (level + 1), starts the flash and
                                // deactivates the bonus.
                                if (this.bonusHits <= 1) {
                                    int multiplier = 1 + this.level;
                                    this.score += 20 * multiplier;
                                    this.flashCount = 0;
                                    this.bonusFlash = true;
                                    this.bonusHits = 2;
                                    this.bonusActive = false;
                                } else {
                                    this.bonusHits--;
                                }
                            } else {
                                // No overlap with this enemy or with the bonus, so the bullet
                                // survives and the next enemy is tested.
                                continue;
                            }
                            
                            // Shared removal for an enemy hit that leaves health above 1 and for
                            // any bonus hit: step back, remove the bullet, stop scanning enemies.
                            bulletNode = bulletNode.prev;
                            bulletNode.next.remove();
                            break;
                        }
                    }
                    
                    // Player–bonus overlap: with the player at (160, 200), it needs bonusX in
                    // 75..200 and bonusY in 163..242. It kills the player only while the bonus is
                    // active.
                    if (this.bonusX + 86 > this.playerX && this.bonusX < this.playerX + 41 
                            && this.bonusY + 38 > this.playerY && this.bonusY < this.playerY + 43) {
                        
                        if (this.bonusActive) {
                            System.out.println("vedichudu vedichudu!");
                            this.state = 2;
                            this.explosionFrame = 0;
                            this.playHitFeedback();
                            this.weaponLevel = 0;
                            this.ticks = 0;
                            this.attackTimer = 0;
                            this.enemyBullets.clear();
                            this.playerBullets.clear();
                            System.gc();
                            this.bonusY = -150;
                            this.bonusHits = 2;
                            this.bonusActive = false;
                        }
                    }
                    
                    // An empty enemy list means the wave is cleared. Both bullet lists are emptied
                    // and the time tally of state 3 begins.
                    if (this.enemies.head.next == null) {
                        this.state = 3;
                        this.ticks = 0;
                        this.enemyBullets.clear();
                        this.playerBullets.clear();
                        System.gc();
                        
                        // Clearing level 9 restarts the run at level 0 with difficulty 1 and score
                        // 0, and increments loops. This skips state 3 and goes straight to state
                        // 0.
                        if (this.level > 0 && this.level % 9 == 0) {
                            this.loops++;
                            this.bonusY = -150;
                            this.bonusActive = false;
                            this.upgradeShown = false;
                            this.playerFrame = 0;
                            this.explosionFrame = 0;
                            this.bulletFrame = 0;
                            this.ticks = 0;
                            this.fireCooldown = 0;
                            this.fireTimer = 0;
                            this.frameTick = 0;
                            this.attackTimer = 0;
                            this.moveSpeed = 0;
                            this.score = 0;
                            this.difficulty = 1;
                            this.state = 0;
                            this.level = 0;
                            this.keyHeld = false;
                            this.paused = false;
                            
                            // Fisher–Yates shuffle of 0..15, so every strip gets a distinct
                            // column. Strip i takes the value that lands at index i, and strip 0
                            // takes what is left.
                            int[] shuffleIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
                            
                            for (int i = 15; i > 0; i--) {
                                int randIndex = Math.abs(this.random.nextInt() % (i + 1));
                                int temp = shuffleIndices[randIndex];
                                shuffleIndices[randIndex] = shuffleIndices[i];
                                shuffleIndices[i] = temp;
                                // A column index becomes x = index × 20 (320 / 16), so index 7
                                // gives x 140; the same index becomes the starting phase.
                                this.backgroundStrips[i][0] = temp * (this.screenWidth >> 4);
                                this.backgroundStrips[i][2] = temp;
                            }
                            
                            int lastIndex = shuffleIndices[0];
                            this.backgroundStrips[0][0] = lastIndex * (this.screenWidth >> 4);
                            this.backgroundStrips[0][2] = lastIndex;
                            
                            // A second shuffle of the same array gives every strip a distinct y =
                            // index × 15 (240 / 16), from 0 to 225.
                            for (int i = 15; i > 0; i--) {
                                int randIndex = Math.abs(this.random.nextInt() % (i + 1));
                                int temp = shuffleIndices[randIndex];
                                shuffleIndices[randIndex] = shuffleIndices[i];
                                shuffleIndices[i] = temp;
                                this.backgroundStrips[i][1] = temp * (this.screenHeight >> 4);
                            }
                            
                            lastIndex = shuffleIndices[0];
                            this.backgroundStrips[0][1] = lastIndex * (this.screenHeight >> 4);
                            this.resetTimer();
                        }
                    }
                    
                    // 60-second wave limit. It runs after the clear check, so a wave cleared on
                    // the same tick the limit passes still ends in state 2.
                    this.elapsedTime = System.currentTimeMillis() - this.startTime;
                    if (this.elapsedTime >= 60000L) {
                        this.state = 2;
                        this.explosionFrame = 0;
                        this.playHitFeedback();
                        this.weaponLevel = 0;
                        this.ticks = 0;
                        this.enemyBullets.clear();
                        this.playerBullets.clear();
                        System.gc();
                    }
                    break;
                    
                // Explosion: the frame advances every 4 ticks and is held at 9. After 40 ticks a
                // life is spent, or the game ends.
                case 2:
                    this.ticks++;
                    if (this.ticks % 4 == 0) {
                        this.explosionFrame++;
                    }
                    
                    if (this.explosionFrame > 9) {
                        this.explosionFrame = 9;
                    }
                    
                    // The background scrolls here and again at the end of this case, so it moves
                    // 24 pixels per tick while the player explodes.
                    this.scrollBackground();
                    
                    if (this.ticks >= 40) {
                        // With a life to spare, every surviving enemy goes back to its start
                        // position and state 0 relaunches after 20 ticks. The launch does not
                        // rebuild the wave, because the list is not empty.
                        if (this.lives > 1) {
                            this.lives--;
                            this.ticks = 0;
                            this.weaponLevel = 0;
                            this.attackTimer = 0;
                            
                            ListNode node = this.enemies.head;
                            while (node.next != null) {
                                Enemy enemy = (Enemy)(node = node.next);
                                enemy.x = enemy.startX;
                                enemy.y = enemy.startY;
                            }
                            
                            this.state = 0;
                        } else {
                            this.lives = 0;
                            this.ticks = 0;
                            this.state = 4;
                        }
                    }
                    
                    this.scrollBackground();
                    break;
                    
                // Each tick turns one second of unused time into 100 points. A wave cleared at
                // 45,300 ms takes 15 ticks to pass 60,000, adding 1500 points, and a clear takes
                // at least one tick, adding 100.
                case 3:
                    this.elapsedTime += 1000L;
                    this.score += 100;
                    
                    if (this.elapsedTime >= 60000L) {
                        this.ticks = 0;
                        
                        // Level 7 and above only advance. Below that, a new bonus x is also
                        // chosen.
                        if (this.level >= 7) {
                            this.level++;
                            this.state = 0;
                        } else {
                            this.level++;
                            this.state = 0;
                            this.bonusX = this.bonusXs[this.randomInt(1, 4)];
                            
                            // After the increment, this fires when the new level is 3 or 6. The
                            // canvas is stored as previousScreen before the AdBanner is built from
                            // these parameters.
                            if (this.level > 0 && this.level % 3 == 0) {
                                this.midlet.previousScreen = this.midlet.canvas;
                                Hashtable params = new Hashtable();
                                params.put("adTitle", "");
                                params.put("showAt", "mid");
                                params.put("appId", "YOUR_APP_ID");
                                params.put("categoryId ", "30");
                                params.put("viewMandatory", "true");
                                new AdBanner(this.midlet, params);
                            }
                        }
                    }
                    break;
                    
                // Game over: after 40 ticks all three lists are emptied and the canvas returns to
                // the menu.
                case 4:
                    this.ticks++;
                    this.scrollBackground();
                    
                    if (this.ticks >= 40) {
                        this.clearEntities();
                        this.midlet.canvas.enterMenu(false);
                        System.out.println("gameover");
                    }
                    break;
            }
            
            // keep the tick counter below 1024
            this.ticks -= this.ticks >> 10 << 10;
        }
        
        // Runs on every call, paused or not.
        System.gc();
    }

    /**
     * Starts the 60-second wave clock that state 1 checks. It also clears keyHeld, so no movement
     * carries over into a new wave.
     */
    public final void resetTimer() {
        this.keyHeld = false;
        this.startTime = System.currentTimeMillis();
        this.elapsedTime = 0L;
    }

    /**
     * Handles one key code. Letters are first mapped onto number-key codes, then a paused game
     * only unpauses, and then the code is dispatched by value and by state.
     */
    public final void keyPressed(int keyCode) {
        // B, F, G, H, R, T and Y, in either case, stand for 8, 4, 5, 6, 1, 2 and 3, so the switch
        // below treats them like the matching number keys.
        switch (keyCode) {
            case 'B':
            case 'b':
                keyCode = Canvas.KEY_NUM8;
                break;
            case 'F':
            case 'f':
                keyCode = Canvas.KEY_NUM4;
                break;
            case 'G':
            case 'g':
                keyCode = Canvas.KEY_NUM5;
                break;
            case 'H':
            case 'h':
                keyCode = Canvas.KEY_NUM6;
                break;
            case 'R':
            case 'r':
                keyCode = Canvas.KEY_NUM1;
                break;
            case 'T':
            case 't':
                keyCode = Canvas.KEY_NUM2;
                break;
            case 'Y':
            case 'y':
                keyCode = Canvas.KEY_NUM3;
                break;
        }
        
        // While paused, any key only resumes the game and is otherwise ignored.
        if (this.paused) {
            this.paused = false;
            return;
        }
        
        // Set before the dispatch, so every key handled from here counts as held, including those
        // with no action.
        this.keyHeld = true;
        
        switch (keyCode) {
            // −7 pauses the game.
            case -7:
                this.pause();
                break;
            case -6:
                break;
            // '5', −5 and FIRE act as fire.
            case -5:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                switch (this.state) {
                    case 0:
                        // In state 0 a wave is built only when no enemies are left; after a death
                        // the survivors are reused. The third constructor argument is currentLevel
                        // for levels 0..5 and a fixed value per group for levels 6..9.
                        if (this.enemies.head.next == null) {
                            int currentLevel = this.level;
                            this.attackTimer = 0;
                            
                            switch (currentLevel) {
                                case 0:
                                    // Level 0: three rows of 6, 5 and 6 enemies (17). x runs from
                                    // −425 in steps of 75, odd rows are shifted 30 right, and rows
                                    // are 25 apart from y 32.
                                    for (int row = 0; row <= 2; row++) {
                                        for (int col = 0; col < 6 - row % 2; col++) {
                                            this.enemies.add(new Enemy(-425 + col * 75 + row % 2 * 30, 32 + row * 25, currentLevel, this, this.enemies, this.loops));
                                        }
                                    }
                                    break;
                                    
                                case 1:
                                    // Level 1: seven columns with columns 2 and 4 skipped, giving
                                    // 5 per row over 3 rows (15), spaced 65 from x −400.
                                    for (int row = 0; row <= 2; row++) {
                                        for (int col = 0; col < 7; col++) {
                                            if (col != 4 && col != 2) {
                                                this.enemies.add(new Enemy(-400 + col * 65, 32 + row * 25, currentLevel, this, this.enemies, this.loops));
                                            }
                                        }
                                    }
                                    break;
                                    
                                case 2:
                                    // Level 2: rows of 5, 6 and 5 (16), spaced 75 from x −360,
                                    // with the odd row shifted 40 left and rows 30 apart from y
                                    // −20.
                                    for (int row = 0; row <= 2; row++) {
                                        for (int col = 0; col < 5 + row % 2; col++) {
                                            this.enemies.add(new Enemy(-360 + col * 75 - row % 2 * 40, -20 + row * 30, currentLevel, this, this.enemies, this.loops));
                                        }
                                    }
                                    break;
                                    
                                case 3:
                                    // Level 3: rows of 6, 5 and 4 (15); each row starts 36 further
                                    // right and 25 lower, forming a wedge.
                                    for (int row = 0; row <= 2; row++) {
                                        for (int col = 0; col < 6 - row; col++) {
                                            this.enemies.add(new Enemy(-348 + col * 75 + row * 36, -20 + row * 25, currentLevel, this, this.enemies, this.loops));
                                        }
                                    }
                                    break;
                                    
                                case 4:
                                    // Level 4: like level 1 but spaced 60 from x −348, starting at
                                    // y −20 (15 enemies).
                                    for (int row = 0; row <= 2; row++) {
                                        for (int col = 0; col < 7; col++) {
                                            if (col != 4 && col != 2) {
                                                this.enemies.add(new Enemy(-348 + col * 60, -20 + row * 25, currentLevel, this, this.enemies, this.loops));
                                            }
                                        }
                                    }
                                    break;
                                    
                                case 5:
                                    // Level 5: row 0 steps col by 2 (5 enemies) and row 1 by 1 (10
                                    // enemies), making 15; row 1 sits 35 lower and 38 left.
                                    for (int row = 0; row < 2; row++) {
                                        for (int col = 0; col < 10; col += 2 - row) {
                                            this.enemies.add(new Enemy(-348 + col * 70 - row % 2 * 38, -10 + row * 35, currentLevel, this, this.enemies, this.loops));
                                        }
                                    }
                                    break;
                                    
                                case 6:
                                    for (int row = 0; row < 2; row++) {
                                        for (int col = 0; col < 10; col++) {
                                            // Level 6: columns 2, 3, 6 and 7 are skipped, leaving
                                            // 6 per row over 2 rows. The third argument is 1 +
                                            // col/4: 1 for columns 0–1, 2 for columns 4–5, 3 for
                                            // columns 8–9.
                                            if (col >> 1 != 1 && col >> 1 != 3) {
                                                this.enemies.add(new Enemy(-358 + col * 62, -30 + row * 60, 1 + (col >> 2), this, this.enemies, this.loops));
                                            }
                                        }
                                    }
                                    // Three more enemies 240 apart at y −3 with arguments 1, 2 and
                                    // 3, making 15 for level 6.
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-328 + i * 240, -3, i + 1, this, this.enemies, this.loops));
                                    }
                                    break;
                                    
                                case 7:
                                    // Levels 7 to 9 share one layout: three groups, each with 3
                                    // enemies at y −40 and 2 at y 0, for 15 in total. Only the
                                    // third argument per group differs: 1, 3 and 5 here.
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-512 + i * 55, -40, 1, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-480 + i * 55, 0, 1, this, this.enemies, this.loops));
                                        }
                                    }
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-307 + i * 55, -40, 3, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-285 + i * 55, 0, 3, this, this.enemies, this.loops));
                                        }
                                    }
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-107 + i * 55, -40, 5, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-82 + i * 55, 0, 5, this, this.enemies, this.loops));
                                        }
                                    }
                                    break;
                                    
                                case 8:
                                    // Level 8: the same layout with 3, 1 and 0 per group.
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-512 + i * 55, -40, 3, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-480 + i * 55, 0, 3, this, this.enemies, this.loops));
                                        }
                                    }
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-307 + i * 55, -40, 1, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-285 + i * 55, 0, 1, this, this.enemies, this.loops));
                                        }
                                    }
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-107 + i * 55, -40, 0, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-82 + i * 55, 0, 0, this, this.enemies, this.loops));
                                        }
                                    }
                                    break;
                                    
                                case 9:
                                    // Level 9: the same layout with 7, 8 and 9 per group.
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-512 + i * 55, -40, 7, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-480 + i * 55, 0, 7, this, this.enemies, this.loops));
                                        }
                                    }
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-307 + i * 55, -40, 8, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-285 + i * 55, 0, 8, this, this.enemies, this.loops));
                                        }
                                    }
                                    for (int i = 0; i < 3; i++) {
                                        this.enemies.add(new Enemy(-107 + i * 55, -40, 9, this, this.enemies, this.loops));
                                        if (i != 2) {
                                            this.enemies.add(new Enemy(-82 + i * 55, 0, 9, this, this.enemies, this.loops));
                                        }
                                    }
                                    break;
                            }
                        }
                        
                        // Any launch, with or without a new wave, starts play and restarts the
                        // wave clock.
                        this.state = 1;
                        this.ticks = 0;
                        this.resetTimer();
                        return;
                        
                    case 1:
                        // In play, fire is accepted only when the previous shot's cooldown has
                        // finished; update does the spawning.
                        if (this.fireCooldown == 0) {
                            this.shooting = true;
                        }
                        break;
                }
                break;
            case -4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                // Movement keys only set the speed. update applies it while keyHeld is set and
                // clamps the result.
                this.moveSpeed = 8;
                break;
            case -3:
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                this.moveSpeed = -8;
                break;
            // These keys have no action beyond setting keyHeld above.
            case -2:
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                break;
            case -1:
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                break;
            case ' ':
                break;
            case Canvas.KEY_STAR:
                break;
            case Canvas.KEY_NUM0:
                break;
            case Canvas.KEY_NUM1:
                break;
            case Canvas.KEY_NUM3:
                break;
            case Canvas.KEY_NUM7:
                break;
            case Canvas.KEY_NUM9:
                break;
        }
    }

    /**
     * Moves every strip 12 pixels down per call and wraps it to 0 once it passes 240: a strip at
     * 228 goes to 240, which is not past the edge, and then to 252, which wraps to 0.
     */
    private void scrollBackground() {
        for (int i = 15; i >= 0; i--) {
            this.backgroundStrips[i][2]++;
            // Keeps the phase in 0..15 by removing the multiples of 16, so 15 becomes 16 and then
            // 0.
            this.backgroundStrips[i][2] = this.backgroundStrips[i][2] - (this.backgroundStrips[i][2] >> 4 << 4);
            this.backgroundStrips[i][1] += 12;
            
            if (this.backgroundStrips[i][1] > this.screenHeight) {
                this.backgroundStrips[i][1] = 0;
            }
        }
    }

    /**
     * Draws score as 6×8 digit cells cut from a horizontal strip of glyphs, clipping to one cell
     * at a time. Digits fill cells from xPos + 6 rightwards, and the anchor 20 is Graphics.TOP |
     * Graphics.LEFT.
     */
    public final void drawScore(int score, Graphics g, int xPos) {
        if (score <= 0) {
            // Zero or a negative score draws the first glyph of the strip at the first digit cell.
            g.setClip(xPos + 6, 9, 6, 8);
            g.drawImage(this.numberImage, xPos + 6, 9, 20);
            g.setClip(0, 0, 640, 360);
            return;
        }
        
        int digitCount = score;
        int currentX = xPos;
        
        // Counts the digits by moving currentX 6 pixels right per digit, so a score of 305 puts
        // currentX at xPos + 18.
        do {
            currentX += 6;
        } while ((digitCount /= 10) > 0);
        
        do {
            int digit = score % 10;
            g.setClip(currentX, 9, 6, 8);
            // Shifting the strip left by digit × 6 puts that digit's glyph under the clip. 305
            // draws 5 at xPos + 18, 0 at xPos + 12 and 3 at xPos + 6.
            g.drawImage(this.numberImage, currentX - digit * 6, 9, 20);
            currentX -= 6;
        } while ((score /= 10) != 0);
        
        // Resets the clip to a fixed 640×360 area rather than to the canvas size.
        g.setClip(0, 0, 640, 360);
    }

    /**
     * Death feedback: plays the bomb sound when settings[0] is 1 and vibrates for 500 ms when
     * settings[1] is 1.
     */
    private void playHitFeedback() {
        if (this.midlet.settings[0] == 1) {
            try {
                // If the player was lost, the stream and player are rebuilt. Any audio error is
                // swallowed, so the vibration and the state change still happen.
                if (this.bombPlayer == null) {
                    this.bombStream = this.getClass().getResourceAsStream("/bomb.wav");
                    this.bombPlayer = Manager.createPlayer(this.bombStream, "audio/x-wav");
                }
                this.bombPlayer.start();
            } catch (Exception e) {
                // Ignore audio errors
            }
        }
        
        if (this.midlet.settings[1] == 1) {
            this.midlet.display.vibrate(500);
        }
    }

    /**
     * Empties all three sprite lists before the screen leaves for the menu, ignoring any exception
     * that clearing throws.
     */
    public final void clearEntities() {
        try {
            this.playerBullets.clear();
            this.enemies.clear();
            this.enemyBullets.clear();
            System.gc();
        } catch (Exception e) {
            // Ignore errors during cleanup
        }
    }
}
