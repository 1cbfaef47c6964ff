/*
 * Runs the game's single activity. It fixes portrait orientation, picks a language index, prepares
 * ad objects, creates every sound and music player, and loads saved settings from the preferences
 * file into public static fields. It then makes a GameView, built with this activity, the content
 * view, while many instance fields hold game state and sizes that start with the defaults set
 * here. onResume rebuilds the music players and starts the thread running gameView only once, and
 * onPause stops the music and sets paused. showAdIfDue decides when showInterstitialAd is called,
 * and a reward callback refills specials.
 */
package com.bridedor.bubblesweet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.g.a_2;
import com.google.android.gms.ads.l;

import java.util.Locale;

public class MainActivity extends Activity implements com.google.android.gms.ads.g.c {

    /**
     * Static, like the saved values below, so they belong to the class rather than to one activity
     * object; onCreate fills them every time it runs.
     */
    static SharedPreferences prefs;
    public static int hiscore;
    public static int endlessHiscore;
    public static int lastScore;
    public static int music;
    public static int fx;
    public static int mode;
    public static int level;
    public static int maxLevel;
    public static int special1;
    public static int special2;
    public static int special3;
    public static int special4;
    public static int aux01;
    public static int aux02;
    public static int aux03;

    float touchX, touchY, startX, startY, swipeSpeed;
    long fpsStart, lastFrameTime, frameDelayNs, dropIntervalNs;
    int combo;
    int screenWidth, screenHeight;
    int shotColor, nextBubbleType, shotCount, rowCount, bonus, bonusTimer, dropCount, poppedCount, popupCount, chainCount, moveCount, targetRow;
    double angle;
    boolean gameOver, levelClearing, shooting, falling, menuOpen, paused, exploding, bonusActive, touching, dragging, rotating, aimReady;
    float unitScale;
    int gridOffsetX, gridOffsetY;
    double shotX, shotY, shotVelX, shotVelY;
    int score, lives, shotsLeft, rowsAdded, timer, playingLevel, frameCount, animFrame, explosionFrame, menuOption;
    int gamesPlayed;
    long lastTime;
    String localeName;
    String language;
    int languageIndex;
    Paint paintOrangeScore, paintBlackScore, paintPinkRightScore, paintBlackRightScore, paintWhiteSmall, paintBlackSmall, paintOrangeTitle, paintGreyCenter, paintSpare, paintGreenCenter, paintDarkCenter, paintBrownTitle, paintBrownLarge;
    boolean showHelp, showOptions, showCredits, showLevels;
    int helpPage, selectedLevel, levelPage;
    float bubbleSize, cellWidth, cellHeight, offsetX, offsetY, textSize, buttonSize;
    float launcherX, launcherY, aimX, aimY, aimAngle;
    int aimColor;
    boolean aimVisible;
    GameView gameView;
    private com.google.android.gms.ads.k interstitialAd;
    com.google.android.gms.ads.g.b promo;
    Paint paintBrownMedium, paintOrangeSmall, paintBlackLabel, paintPinkSmallRight, paintBlackSmallRight;
    public MediaPlayer pressDownSound;
    public MediaPlayer pressRiseSound;
    public MediaPlayer explosionSound;
    public MediaPlayer plopSound;
    public MediaPlayer eggCrashSound;
    public MediaPlayer wallBounceSound;
    public MediaPlayer crashSound;
    public MediaPlayer flapSound;
    public MediaPlayer chirpSound;
    public MediaPlayer bigExplosionSound;
    public MediaPlayer pressUpSound;
    public MediaPlayer duckSound;
    public MediaPlayer duckSplashSound;
    public MediaPlayer clickSound;
    public MediaPlayer cupBrokenSound;
    public MediaPlayer bubblingSound;
    public MediaPlayer bubblingSound2;
    public MediaPlayer bubblingSound3;
    public MediaPlayer musicTrack01;
    public MediaPlayer musicTrack02;
    // The music players that onResume last replaced, released at the resume after.
    MediaPlayer replacedTrack01, replacedTrack02;
    int fps;
    float screenScaleX, screenScaleY;

    /**
     * Built once when the activity object is created and reused by showInterstitialAd and
     * showAdIfDue.
     */
    d_2 adRequest = new f_2().a();
    boolean started = false;
    boolean levelLoaded = false;
    boolean musicStarted = false;
    boolean soundEnabled = true;
    boolean vibrateEnabled = true;
    boolean running = true;
    boolean inForeground = true;
    int[] highscores = new int[10];
    int screen = 0;
    int currentLevel = 1;
    int stage = 1;
    int difficulty = 1;
    int dropDelay = 120;
    int historySize = 150;
    int gridCols = 10;
    int gridRows = 14;
    int flyingMax = 100;
    int poppedMax = 100;
    int spriteCount = 8;
    int queueSize = 3;
    int buttonCount = 4;
    int popupSlots = 100;
    int startRows = 3;
    float aimSpeed = 0.05F;
    float slowRotationSpeed = 0.001F;
    float mediumRotationSpeed = 0.0025F;
    float fastRotationSpeed = 0.006F;
    float pulseRate = 0.05F;
    float rotationSpeed = 0.005F;
    /**
     * Field initializers run in the order they are written. The sizes gridCols, gridRows,
     * spriteCount, queueSize and the others must stay declared above the arrays that use them.
     * Changing a size field later does not resize an array.
     */
    int[][] grid = new int[gridCols][gridRows];
    /**
     * Same size as grid, 10 by 14 with the defaults above.
     */
    int[][] gridBackup = new int[gridCols][gridRows];
    int[] history = new int[historySize];
    int rowsToDrop = 3;
    boolean touchLocked = false;
    Matrix gnomonMatrix = new Matrix();
    Matrix gnomonMatrix2 = new Matrix();
    Matrix aimMatrix = new Matrix();
    Matrix[] spriteMatrices = new Matrix[spriteCount];
    Matrix[] queueMatrices = new Matrix[queueSize];
    boolean adPending = false;
    int adIndex = 0;
    int adCycleLength = 3;
    int adCooldown = 60;
    /**
     * GameData.texts is read once at construction, so messages gets one slot per text, each null
     * until filled.
     */
    int messageCount = GameData.texts.length;
    String[] messages = new String[messageCount];
    Paint[] paintNumbers = new Paint[popupSlots];
    /**
     * One extra column and row beyond grid, 11 by 15 by default. Like every object array here, its
     * slots start null; only the single Cell fields below are built at construction.
     */
    Cell[][] bubbleGrid = new Cell[gridCols + 1][gridRows + 1];
    Cell[] flyingBubbles = new Cell[flyingMax];
    Sprite[] sprites = new Sprite[spriteCount];
    Cell[] poppedBubbles = new Cell[poppedMax];
    Splash[] splashes = new Splash[poppedMax];
    Cell shot = new Cell();
    Cell nextShot = new Cell();
    Cell launcher = new Cell();
    Cell arrow = new Cell();
    Cell target = new Cell();
    Cell hitCell = new Cell();
    Cell[] queue = new Cell[queueSize];
    Cell[] buttons = new Cell[buttonCount];
    Cell dragged = new Cell();
    Bubble[] popups = new Bubble[popupSlots];
    Splash[][] splashGrid = new Splash[gridCols + 1][gridRows + 1];
    int sparkleCount = 9;
    Cell[] sparkles = new Cell[sparkleCount];
    int cellRadius, colSpacing, rowSpacing, smallRadius, largeRadius, densityDpi, dangerY, leftLimitX, rightLimitX;
    int heldBubbleType, followBubbleType, hitCount, dropTimer, scoreGain, lastPopType, runHiscore;
    int activeSplashes, splashCount, burstIndex, flyingCount, flyingTotal;
    int roundTimer, levelCompleteTimer, gameOverTicks, pauseTimer, levelTextSize;
    // The path tables and path art cover levels 1 to 120.
    int levelTotal = 120;
    // Frames between two popped bubbles bursting
    int chainInterval = 4;
    int enemyCount = 6;
    int labelCount = 8;
    int matrixPoolSize = 8;
    int matrixCount = 8;
    int[] bounds = new int[9];
    int[][] cellCenterX = new int[gridCols][gridRows];
    int[][] cellCenterY = new int[gridCols][gridRows];
    Cell[] enemies = new Cell[enemyCount];
    Matrix[] matrixPool = new Matrix[matrixPoolSize];
    Matrix[] matrices = new Matrix[matrixCount];
    float unitScaleY, scaleFactor, halfScale, layoutScaleX, layoutScaleY, launchSpeed, aimTarget, bottomBubbleY, topBubbleY;
    // One full turn, counted down
    float launcherAngle = 6.283F;
    double rowBaseY, rowLimitY, queueY, queueBaseY, impactX, impactY, flyingGravity;
    boolean traveling, chainActive, scrolling, resumePending, restartPending, exitPending, gameWon, nextLevelPending, retryPending;
    boolean layoutPending = true;
    boolean playPressed, optionsPressed, exitPressed, musicPressed, fxPressed, hintShown, resumeFlag, forceFallDown, promoShown;
    Cell rotator = new Cell();
    Cell explosion = new Cell();
    Cell traveler = new Cell();
    Cell wallA = new Cell();
    Cell wallB = new Cell();
    Cell wallC = new Cell();
    /**
     * Set in onResume the first time and never reset here, so only one game thread is ever started
     * by this class.
     */
    Thread gameThread = null;

    final void loadRewardedVideoAd() {
        // Each call builds a fresh request object instead of reusing adRequest.
        promo.a("ca-app-pub-3940256099942544/5224354917", new f_2().a());
    }

    /**
     * interstitialAd.a() is tested before b() is called, and a(adRequest) runs whether or not the
     * test passes.
     */
    public void showInterstitialAd() {
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
        interstitialAd.a(adRequest);
    }

    /**
     * Left empty, like c to g below; the interface com.google.android.gms.ads.g.c requires these
     * methods to exist.
     */
    @Override
    public void a(int errorCode) {}

    // A watched rewarded video refills the first three specials
    @Override
    public void a(a_2 reward) {
        // special4 is left as it was, and nothing here writes the new values to prefs.
        special1 = 7;
        special2 = 7;
        special3 = 7;
    }

    // Shows an ad after the first game and then every third one, once the cooldown has passed
    public void showAdIfDue() {
        // gamesPlayed starts at 0 and is read before the increment at the end, so the qualifying
        // calls are the 2nd, 4th, 7th and 10th, which see 1, 3, 6 and 9. adCooldown starts at 60
        // and must be above 60, and it is set back to 0 here.
        if ((gamesPlayed == 1 || gamesPlayed > 1 && gamesPlayed % 3 == 0) && adCooldown > 60) {
            switch (adIndex) {
                case 0:
                    showInterstitialAd();
                    break;
                case 1:
                    showInterstitialAd();
                    break;
                case 2:
                    showInterstitialAd();
                    break;
                // Cases 3 and 4 add one more a(adRequest) call after showInterstitialAd.
                case 3:
                    showInterstitialAd();
                    interstitialAd.a(adRequest);
                    break;
                case 4:
                    showInterstitialAd();
                    interstitialAd.a(adRequest);
                    break;
                default:
                    break;
            }
            adCooldown = 0;
            adIndex++;
            // With adCycleLength 3, adIndex runs 0, 1, 2, 3 and then wraps to 0.
            if (adIndex > adCycleLength) {
                adIndex = 0;
            }
        }
        // Counted on every call, whether or not the ad branch ran.
        gamesPlayed++;
    }

    @Override
    public void c() {}

    @Override
    public void d() {}

    @Override
    public void e() {}

    @Override
    public void f() {}

    @Override
    public void g() {}

    @Override
    public void onBackPressed() {
        // Not calling super keeps the default back action, which finishes the activity, from
        // running; back only pauses.
        paused = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This layout is shown only until setContentView(gameView) below replaces it.
        setContentView(com.bridedor.bubblesweet.R.layout.activity_main);
        localeName = Locale.getDefault().toString();
        // The default locale string begins with the language code. For example, "es_ES" gives "es"
        // and index 0, while "en_US" gives "en" and index 1.
        language = localeName.substring(0, 2);
        // 0 = Spanish, 1 = any other language
        if (language.indexOf("es") != -1) {
            languageIndex = 0;
        } else {
            languageIndex = 1;
        }
        interstitialAd = new com.google.android.gms.ads.k(this);
        interstitialAd.a("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        d_2 request = new f_2().a();
        interstitialAd.a(request);
        // promo must be set before loadRewardedVideoAd runs, because that method calls it.
        promo = l.a(this);
        promo.a(this);
        loadRewardedVideoAd();
        // MediaPlayer.create returns a player ready to start, so no prepare call follows.
        pressDownSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.prensabaja);
        pressRiseSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.subeprensa01);
        pressUpSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.prensaup07);
        explosionSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.explosion2);
        plopSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.plop01);
        eggCrashSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.eggcrash);
        wallBounceSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.boingwall);
        crashSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.choque01);
        flapSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.aleteo05);
        chirpSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.piopio07);
        bigExplosionSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.explosion1w);
        duckSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.pato00);
        duckSplashSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.patosplash);
        clickSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.click003);
        cupBrokenSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.cupbroken);
        bubblingSound = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.burbujeo1);
        bubblingSound2 = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.burbujeo2);
        bubblingSound3 = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.burbujeo3);
        musicTrack01 = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.musica01);
        musicTrack02 = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.musica02);
        // On first run the defaults apply: music and fx are 1, level and maxlevel are 1, and the
        // specials are 7, 7, 7 and 5.
        prefs = getSharedPreferences("datos", MODE_PRIVATE);
        hiscore = prefs.getInt("hiscore1", 0);
        music = prefs.getInt("music", 1);
        fx = prefs.getInt("fx", 1);
        level = prefs.getInt("level", 1);
        maxLevel = prefs.getInt("maxlevel", 1);
        special1 = prefs.getInt("special1", 7);
        special2 = prefs.getInt("special2", 7);
        special3 = prefs.getInt("special3", 7);
        special4 = prefs.getInt("special4", 5);
        aux01 = prefs.getInt("aux01", 0);
        aux02 = prefs.getInt("aux02", 0);
        aux03 = prefs.getInt("aux03", 0);
        // Built last, after the static settings, sounds and ad objects exist; it receives this
        // activity for both of its parameters.
        gameView = new GameView(this, this);
        setContentView(gameView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both flags are set back by onResume.
        inForeground = false;
        paused = true;
        // A stopped MediaPlayer cannot start again without a new prepare, which is why onResume
        // makes fresh players instead of restarting these.
        musicTrack01.stop();
        musicTrack02.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        inForeground = true;
        paused = false;
        // With music off, the stopped players stay as they are and none is replaced.
        if (music == 1) {
            // The game thread may still be calling the players being replaced, so they are
            // released one resume later, when it has long moved on to the new ones.
            if (replacedTrack01 != null) {
                replacedTrack01.release();
                // The two are always assigned together, so testing one for null covers both.
                replacedTrack02.release();
            }
            // On the first onResume these are the players from onCreate, so they are released at
            // the second resume.
            replacedTrack01 = musicTrack01;
            replacedTrack02 = musicTrack02;
            musicTrack01 = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.musica01);
            musicTrack02 = MediaPlayer.create(this, com.bridedor.bubblesweet.R.raw.musica02);
            // Even song index plays the first track, odd the second
            if (playingLevel % 2 == 0) {
                // Both players were just created and are idle, so these checks pass and the chosen
                // track starts from the beginning.
                if (!musicTrack01.isPlaying() && !musicTrack02.isPlaying()) {
                    musicTrack01.seekTo(0);
                    musicTrack01.start();
                }
            } else if (!musicTrack02.isPlaying() && !musicTrack01.isPlaying()) {
                musicTrack02.seekTo(0);
                musicTrack02.start();
            }
        }
        // onPause neither stops nor clears the thread, so the same thread keeps going across later
        // resumes.
        if (gameThread == null) {
            gameThread = new Thread(gameView);
            gameThread.start();
        }
    }
}
