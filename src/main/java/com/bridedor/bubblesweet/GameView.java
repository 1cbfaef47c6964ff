/*
 * Runs and draws a bubble-shooter game inside a custom View that is also the Runnable game loop.
 * run() calls initLayout once, then spins posting redraws until screen is 1. On the play screen
 * each frame calls updateLauncher, updateFlyingBubbles, checkCollisions, updateSplashes and
 * runGameTick, posts a redraw and waits out frameDelayNs; while paused it switches to a loop that
 * handles sounds and updatePauseTimer. Nearly all state lives on the MainActivity instance and its
 * static fields, and saveProgress writes the statics to SharedPreferences. onTouchEvent mostly
 * sets pending flags that the loop consumes, and onDraw paints the screen chosen by screen: 0 main
 * menu, 1 play, 2 options.
 */
package com.bridedor.bubblesweet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.Random;

/**
 * Holds every decoded bitmap and every Rect the drawing code reuses, so onDraw creates no bitmaps
 * or rects per frame. Apart from these and screenDensity, the game logic here keeps no state of
 * its own and reads and writes the activity's fields directly.
 */
class GameView extends View implements Runnable {

    /**
     * Owner of the shared game state; every method dereferences it, so the activity's grids, pools
     * and sound players must exist before this view's methods run.
     */
    final MainActivity activity;
    /**
     * Dots per inch from the display metrics. initLayout copies it into densityDpi and divides 320
     * by it to get scaleFactor, so a 480 dpi screen gets a third of the scale that a 160 dpi
     * screen of the same width would.
     */
    int screenDensity;

    /**
     * Decoded once in the constructor and not recycled here. drawBitmap with a null source rect
     * stretches the whole image into the destination Rect it is given, so the size on screen
     * depends only on that Rect.
     */
    Bitmap mainMenuImage;
    Bitmap optionsMenuImage;
    Bitmap lightButtonImage;
    Bitmap musicOffImage;
    Bitmap fxOffImage;
    /**
     * Images for color ids 1 to 8, shared by grid cells, falling and popped bubbles, the launcher,
     * and the next and follow-up slots.
     */
    Bitmap bubble01Image;
    Bitmap bubble02Image;
    Bitmap bubble03Image;
    Bitmap bubble04Image;
    Bitmap bubble05Image;
    Bitmap bubble06Image;
    Bitmap bubble07Image;
    Bitmap bubble08Image;
    /**
     * Grid images for ids 21 to 28; when such a cell falls, onDraw uses fruit01Image to
     * fruit08Image for the same ids instead.
     */
    Bitmap bubbleFruit01Image;
    Bitmap bubbleFruit02Image;
    Bitmap bubbleFruit03Image;
    Bitmap bubbleFruit04Image;
    Bitmap bubbleFruit05Image;
    Bitmap bubbleFruit06Image;
    Bitmap bubbleFruit07Image;
    Bitmap bubbleFruit08Image;
    /**
     * Grid image for id 31; falling cells with id 31 have no case and are not drawn.
     */
    Bitmap bubbleFly01Image;
    /**
     * Grid images for ids 41 to 44; falling cells with those ids are drawn with joya01Image to
     * joya04Image.
     */
    Bitmap gema01Image;
    Bitmap gema02Image;
    Bitmap gema03Image;
    Bitmap gema04Image;
    Bitmap fruit01Image;
    Bitmap fruit02Image;
    Bitmap fruit03Image;
    Bitmap fruit04Image;
    Bitmap fruit05Image;
    Bitmap fruit06Image;
    Bitmap fruit07Image;
    Bitmap fruit08Image;
    Bitmap joya01Image;
    Bitmap joya02Image;
    Bitmap joya03Image;
    Bitmap joya04Image;
    Bitmap mariposa01Image;
    Bitmap mariposa02Image;
    Bitmap mariposa03Image;
    /**
     * onDraw draws pezd1Image for an enemy whose color id is 1 and pezi1Image for any other id.
     */
    Bitmap pezd1Image;
    Bitmap pezd2Image;
    Bitmap pezi1Image;
    Bitmap pezi2Image;
    /**
     * Images for ids 10 to 13. A type 10 launcher is drawn over its sparkle trail, type 12 cycles
     * through its a, b and c images with animFrame, and 13 is the id that turnToBlockers and
     * loadLevelLayout give to cells.
     */
    Bitmap bubble10Image;
    Bitmap bubble11Image;
    Bitmap bubble12aImage;
    Bitmap bubble12bImage;
    Bitmap bubble12cImage;
    Bitmap bubble13Image;
    /**
     * baseImage fills hudRect. base2 and base3 fill sideRect while the launcher is idle or
     * selected, and the _agua variants replace them on background type 7.
     */
    Bitmap baseImage;
    Bitmap base2Image;
    Bitmap base3Image;
    Bitmap base2AguaImage;
    Bitmap base3AguaImage;
    /**
     * Only the width of gnomonImage is read here, in initLayout, to center the two gnomon
     * matrices.
     */
    Bitmap gnomonImage;
    /**
     * Picked by LevelData.pressTypes for the overlay drawn at the rotator; pressTypes 3 and 4 both
     * use prensa03Image.
     */
    Bitmap prensa01Image;
    Bitmap prensa02Image;
    Bitmap prensa03Image;
    Bitmap prensa04Image;
    Bitmap prensa05Image;
    /**
     * Backgrounds for the overlays in messageRect; levelCompleteImage also backs the win and pause
     * messages.
     */
    Bitmap gameOverImage;
    Bitmap levelCompleteImage;
    /**
     * Frames shown for explosion ages 1 to 7.
     */
    Bitmap explospider1Image;
    Bitmap explospider2Image;
    Bitmap explospider3Image;
    Bitmap explospider4Image;
    Bitmap explospider5Image;
    Bitmap explospider6Image;
    Bitmap explospider7Image;
    /**
     * Full-screen layers chosen by pressTypes 1 to 6, drawn after the grid, popups and enemies so
     * they cover them.
     */
    Bitmap trans01Image;
    Bitmap trans02Image;
    Bitmap trans03Image;
    Bitmap trans04Image;
    Bitmap trans05Image;
    Bitmap trans06Image;
    /**
     * Backgrounds for backgroundTypes 1 to 7 in declaration order, except that type 6 uses
     * ffase3bImage and type 7 uses ffase3aImage. Type 7 also turns on the enemies and the
     * transAguaImage layers.
     */
    Bitmap ffase1aImage;
    Bitmap ffase1bImage;
    Bitmap ffase1cImage;
    Bitmap ffase2a5Image;
    Bitmap ffase2bImage;
    Bitmap ffase3bImage;
    Bitmap ffase3aImage;
    /**
     * Drawn over the play screen twice on type 7 backgrounds: before the pressTypes layer and
     * again after the explosion.
     */
    Bitmap transAguaImage;
    /**
     * Drawn in travelerRect while traveling.
     */
    Bitmap bunnyImage;
    /**
     * Full-screen backgrounds shown while traveling, for levels 1 to 40, 41 to 80 and 81 to 120.
     */
    Bitmap sendero01Image;
    Bitmap sendero02Image;
    Bitmap sendero03Image;
    /**
     * Trail frames for sparkle ages 1 to 9; a sparkle of any other age draws nothing.
     */
    Bitmap st1Image;
    Bitmap st2Image;
    Bitmap st3Image;
    Bitmap st4Image;
    Bitmap st5Image;
    Bitmap st6Image;
    Bitmap st7Image;
    Bitmap st8Image;
    Bitmap st9Image;

    Rect scratchRectA;
    /**
     * Main menu button areas; onDraw lights each with lightButtonImage while its pressed flag is
     * set. isStartHit, isOptionsHit and isExitHit test the same coordinates separately.
     */
    Rect startButtonRect;
    Rect optionsButtonRect;
    Rect exitButtonRect;
    /**
     * Where musicOffImage and fxOffImage are drawn on the options screen.
     */
    Rect musicButtonRect;
    Rect fxButtonRect;
    Rect topRect;
    Rect leftRect;
    Rect rightRect;
    /**
     * Spans 0 to screenWidth across and 0 to 480 units down. That bottom is bounds[4], not
     * screenHeight, and every full-screen layer is stretched into this rect.
     */
    Rect fullScreenRect;
    Rect bottomRect;
    /**
     * From 382 units (bounds[7]) down to 480, the band that baseImage covers.
     */
    Rect hudRect;
    /**
     * From 300 units down to 480 at full width, where the launcher base is drawn.
     */
    Rect sideRect;
    /**
     * One Rect per grid cell, rebuilt each frame from the cell's center and radius; sized like
     * bubbleGrid so the indexes match.
     */
    Rect[][] cellRects;
    /**
     * Shares indexes with flyingBubbles and is sized flyingMax.
     */
    Rect[] shotRects;
    /**
     * Shares indexes with poppedBubbles.
     */
    Rect[] poppedRects;
    /**
     * Shares indexes with activity.enemies.
     */
    Rect[] flyingRects;
    /**
     * The array gets sparkleCount empty slots here. The Rects themselves are created only in
     * initLayout, together with the sparkles.
     */
    Rect[] trailRects;
    /**
     * onDraw refills launcherRect, overlayRect, explosionRect and travelerRect for one sprite each
     * before drawing it. messageRect, nextBubbleRect, queueRect and levelPreviewRect are set once
     * by initLayout.
     */
    Rect launcherRect;
    Rect overlayRect;
    Rect nextBubbleRect;
    Rect queueRect;
    Rect levelPreviewRect;
    Rect explosionRect;
    /**
     * Covers 0 to 480 units vertically across the full width, the whole play area; every message
     * overlay is drawn into it.
     */
    Rect messageRect;
    Rect[] labelRects;
    Rect[] labelRects2;
    Rect travelerRect;

    /**
     * Decodes every bitmap and allocates every per-cell and per-slot object once. The activity's
     * size fields (gridCols, gridRows, flyingMax, poppedMax, popupSlots, enemyCount,
     * sparkleCount, labelCount, matrixPoolSize) and the arrays they size must exist before this
     * view is built. bubbleGrid and splashGrid need at least gridCols + 1 by gridRows + 1 entries.
     */
    public GameView(MainActivity activity, Context ctx) {
        // super(ctx) binds the view to its Context, and every getResources() call below resolves
        // drawables through it.
        super(ctx);
        this.activity = activity;

        screenDensity = getResources().getDisplayMetrics().densityDpi;

        //images
        mainMenuImage = BitmapFactory.decodeResource(getResources(), R.drawable.mainmenu01);
        // One decode per resource, kept for the view's lifetime. Bitmaps are stretched at draw
        // time, so no rescaled copies are made for the screen size.
        optionsMenuImage = BitmapFactory.decodeResource(getResources(), R.drawable.optionsmenu01);
        lightButtonImage = BitmapFactory.decodeResource(getResources(), R.drawable.lightbutton01);
        musicOffImage = BitmapFactory.decodeResource(getResources(), R.drawable.musicoff);
        fxOffImage = BitmapFactory.decodeResource(getResources(), R.drawable.fxoff);
        bubble01Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble01);
        bubble02Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble02);
        bubble03Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble03);
        bubble04Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble04);
        bubble05Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble05);
        bubble06Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble06);
        bubble07Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble07);
        bubble08Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble08);
        bubbleFruit01Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefruit01);
        bubbleFruit02Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefruit02);
        bubbleFruit03Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefruit03);
        bubbleFruit04Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefruit04);
        bubbleFruit05Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefruit05);
        bubbleFruit06Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefruit06);
        bubbleFruit07Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefruit07);
        bubbleFruit08Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefruit08);
        bubbleFly01Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubblefly01);
        gema01Image = BitmapFactory.decodeResource(getResources(), R.drawable.gema01);
        gema02Image = BitmapFactory.decodeResource(getResources(), R.drawable.gema02);
        gema03Image = BitmapFactory.decodeResource(getResources(), R.drawable.gema03);
        gema04Image = BitmapFactory.decodeResource(getResources(), R.drawable.gema04);
        fruit01Image = BitmapFactory.decodeResource(getResources(), R.drawable.fruit01);
        fruit02Image = BitmapFactory.decodeResource(getResources(), R.drawable.fruit02);
        fruit03Image = BitmapFactory.decodeResource(getResources(), R.drawable.fruit03);
        fruit04Image = BitmapFactory.decodeResource(getResources(), R.drawable.fruit04);
        fruit05Image = BitmapFactory.decodeResource(getResources(), R.drawable.fruit05);
        fruit06Image = BitmapFactory.decodeResource(getResources(), R.drawable.fruit06);
        fruit07Image = BitmapFactory.decodeResource(getResources(), R.drawable.fruit07);
        fruit08Image = BitmapFactory.decodeResource(getResources(), R.drawable.fruit08);
        joya01Image = BitmapFactory.decodeResource(getResources(), R.drawable.joya01);
        joya02Image = BitmapFactory.decodeResource(getResources(), R.drawable.joya02);
        joya03Image = BitmapFactory.decodeResource(getResources(), R.drawable.joya03);
        joya04Image = BitmapFactory.decodeResource(getResources(), R.drawable.joya04);
        mariposa01Image = BitmapFactory.decodeResource(getResources(), R.drawable.mariposa01);
        mariposa02Image = BitmapFactory.decodeResource(getResources(), R.drawable.mariposa02);
        mariposa03Image = BitmapFactory.decodeResource(getResources(), R.drawable.mariposa03);
        pezd1Image = BitmapFactory.decodeResource(getResources(), R.drawable.pezd1);
        pezd2Image = BitmapFactory.decodeResource(getResources(), R.drawable.pezd2);
        pezi1Image = BitmapFactory.decodeResource(getResources(), R.drawable.pezi1);
        pezi2Image = BitmapFactory.decodeResource(getResources(), R.drawable.pezi2);
        bubble10Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble10);
        bubble11Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble11);
        bubble12aImage = BitmapFactory.decodeResource(getResources(), R.drawable.bubble12a);
        bubble12bImage = BitmapFactory.decodeResource(getResources(), R.drawable.bubble12b);
        bubble12cImage = BitmapFactory.decodeResource(getResources(), R.drawable.bubble12c);
        bubble13Image = BitmapFactory.decodeResource(getResources(), R.drawable.bubble13);
        baseImage = BitmapFactory.decodeResource(getResources(), R.drawable.base);
        base2Image = BitmapFactory.decodeResource(getResources(), R.drawable.base2);
        base3Image = BitmapFactory.decodeResource(getResources(), R.drawable.base3);
        base2AguaImage = BitmapFactory.decodeResource(getResources(), R.drawable.base2_agua);
        base3AguaImage = BitmapFactory.decodeResource(getResources(), R.drawable.base3_agua);
        gnomonImage = BitmapFactory.decodeResource(getResources(), R.drawable.gnomon);
        prensa01Image = BitmapFactory.decodeResource(getResources(), R.drawable.prensa_01);
        prensa02Image = BitmapFactory.decodeResource(getResources(), R.drawable.prensa_02);
        prensa03Image = BitmapFactory.decodeResource(getResources(), R.drawable.prensa_03);
        prensa04Image = BitmapFactory.decodeResource(getResources(), R.drawable.prensa_04);
        prensa05Image = BitmapFactory.decodeResource(getResources(), R.drawable.prensa_05);
        gameOverImage = BitmapFactory.decodeResource(getResources(), R.drawable.gameover);
        levelCompleteImage = BitmapFactory.decodeResource(getResources(), R.drawable.levelcomplete2);
        explospider1Image = BitmapFactory.decodeResource(getResources(), R.drawable.explospider1);
        explospider2Image = BitmapFactory.decodeResource(getResources(), R.drawable.explospider2);
        explospider3Image = BitmapFactory.decodeResource(getResources(), R.drawable.explospider3);
        explospider4Image = BitmapFactory.decodeResource(getResources(), R.drawable.explospider4);
        explospider5Image = BitmapFactory.decodeResource(getResources(), R.drawable.explospider5);
        explospider6Image = BitmapFactory.decodeResource(getResources(), R.drawable.explospider6);
        explospider7Image = BitmapFactory.decodeResource(getResources(), R.drawable.explospider7);
        trans01Image = BitmapFactory.decodeResource(getResources(), R.drawable.trans_01);
        trans02Image = BitmapFactory.decodeResource(getResources(), R.drawable.trans_02);
        trans03Image = BitmapFactory.decodeResource(getResources(), R.drawable.trans_03);
        trans04Image = BitmapFactory.decodeResource(getResources(), R.drawable.trans_04);
        trans05Image = BitmapFactory.decodeResource(getResources(), R.drawable.trans_05);
        trans06Image = BitmapFactory.decodeResource(getResources(), R.drawable.trans_06);
        ffase1aImage = BitmapFactory.decodeResource(getResources(), R.drawable.ffase1a);
        ffase1bImage = BitmapFactory.decodeResource(getResources(), R.drawable.ffase1b);
        ffase1cImage = BitmapFactory.decodeResource(getResources(), R.drawable.ffase1c);
        ffase2a5Image = BitmapFactory.decodeResource(getResources(), R.drawable.ffase2a5);
        ffase2bImage = BitmapFactory.decodeResource(getResources(), R.drawable.ffase2b);
        ffase3bImage = BitmapFactory.decodeResource(getResources(), R.drawable.ffase3b);
        ffase3aImage = BitmapFactory.decodeResource(getResources(), R.drawable.ffase3a);
        transAguaImage = BitmapFactory.decodeResource(getResources(), R.drawable.trans_agua);
        bunnyImage = BitmapFactory.decodeResource(getResources(), R.drawable.bunny_01);
        sendero01Image = BitmapFactory.decodeResource(getResources(), R.drawable.sendero01);
        sendero02Image = BitmapFactory.decodeResource(getResources(), R.drawable.sendero02);
        sendero03Image = BitmapFactory.decodeResource(getResources(), R.drawable.sendero03);
        st1Image = BitmapFactory.decodeResource(getResources(), R.drawable.st1);
        st2Image = BitmapFactory.decodeResource(getResources(), R.drawable.st2);
        st3Image = BitmapFactory.decodeResource(getResources(), R.drawable.st3);
        st4Image = BitmapFactory.decodeResource(getResources(), R.drawable.st4);
        st5Image = BitmapFactory.decodeResource(getResources(), R.drawable.st5);
        st6Image = BitmapFactory.decodeResource(getResources(), R.drawable.st6);
        st7Image = BitmapFactory.decodeResource(getResources(), R.drawable.st7);
        st8Image = BitmapFactory.decodeResource(getResources(), R.drawable.st8);
        st9Image = BitmapFactory.decodeResource(getResources(), R.drawable.st9);

        //shapes
        scratchRectA = new Rect(0,0,0,0);
        // All start empty. initLayout sets the ones that depend on the layout, and onDraw refills
        // the per-sprite ones every frame.
        startButtonRect = new Rect(0,0,0,0);
        optionsButtonRect = new Rect(0,0,0,0);
        exitButtonRect = new Rect(0,0,0,0);
        musicButtonRect = new Rect(0,0,0,0);
        fxButtonRect = new Rect(0,0,0,0);
        topRect = new Rect(0,0,0,0);
        leftRect = new Rect(0,0,0,0);
        rightRect = new Rect(0,0,0,0);
        fullScreenRect = new Rect(0,0,0,0);
        bottomRect = new Rect(0,0,0,0);
        hudRect = new Rect(0,0,0,0);
        sideRect = new Rect(0,0,0,0);
        // The extra column and row match bubbleGrid, which linkNeighbors reaches at row gridRows
        // through the upLeft and upRight links of the last row.
        cellRects = new Rect[activity.gridCols + 1][activity.gridRows + 1];
        shotRects = new Rect[activity.flyingMax];
        poppedRects = new Rect[activity.poppedMax];
        flyingRects = new Rect[activity.enemyCount];
        trailRects = new Rect[activity.sparkleCount];
        launcherRect = new Rect(0,0,0,0);
        overlayRect = new Rect(0,0,0,0);
        nextBubbleRect = new Rect(0,0,0,0);
        queueRect = new Rect(0,0,0,0);
        levelPreviewRect = new Rect(0,0,0,0);
        explosionRect = new Rect(0,0,0,0);
        messageRect = new Rect(0,0,0,0);
        labelRects = new Rect[activity.labelCount];
        labelRects2 = new Rect[activity.labelCount];
        travelerRect = new Rect(0,0,0,0);

        //paints
        activity.paintOrangeScore = new Paint();
        // Only created here. Colors, sizes, alignment and typefaces are set in initLayout once
        // unitScale is known, so text drawn before layout would use default settings.
        activity.paintBlackScore = new Paint();
        activity.paintPinkRightScore = new Paint();
        activity.paintBlackRightScore = new Paint();
        activity.paintWhiteSmall = new Paint();
        activity.paintBlackSmall = new Paint();
        activity.paintOrangeTitle = new Paint();
        activity.paintGreyCenter = new Paint();
        activity.paintSpare = new Paint();
        activity.paintGreenCenter = new Paint();
        activity.paintDarkCenter = new Paint();
        activity.paintBrownTitle = new Paint();
        activity.paintBrownLarge = new Paint();
        activity.paintBrownMedium = new Paint();
        activity.paintOrangeSmall = new Paint();
        activity.paintBlackLabel = new Paint();
        activity.paintPinkSmallRight = new Paint();
        activity.paintBlackSmallRight = new Paint();

        //init functional arrays
        for(int row = 0; row < activity.gridRows + 1; row++) {
            // The loops also cover the extra row and column, so every link that linkNeighbors
            // makes points at an existing Cell and every splashGrid slot holds a Splash.
            for(int col = 0; col < activity.gridCols + 1; col++) {
                activity.bubbleGrid[col][row] = new Cell();
                cellRects[col][row] = new Rect(0,0,0,0);
                activity.splashGrid[col][row] = new Splash();
            }
        }
        // Slot i of flyingBubbles is drawn into shotRects[i].
        for(int i = 0; i < activity.flyingMax; i++) {
            activity.flyingBubbles[i] = new Cell();
            shotRects[i] = new Rect(0,0,0,0);
        }
        for(int i = 0; i < activity.poppedMax; i++) {
            activity.poppedBubbles[i] = new Cell();
            // Filled in the popped loop because a released popped bubble spawns the splash with
            // the same index, so splashes needs at least poppedMax entries.
            activity.splashes[i] = new Splash();
            poppedRects[i] = new Rect(0,0,0,0);
        }
        for(int i = 0; i < activity.popupSlots; i++) {
            // Each popup slot owns a Paint, so onDraw can set one popup's fading alpha without
            // touching the others.
            activity.paintNumbers[i] = new Paint();
            activity.popups[i] = new Bubble();
        }
        for(int i = 0; i < activity.enemyCount; i++) {
            // Enemy i is drawn into flyingRects[i].
            activity.enemies[i] = new Cell();
            flyingRects[i] = new Rect(0,0,0,0);
        }
        for(int i = 0; i < activity.matrixPoolSize; i++) {
            // matrixPool is filled here, while initLayout separately creates activity.matrices up
            // to matrixCount.
            activity.matrixPool[i] = new Matrix();
        }
    }

    /**
     * Runs only while bonusActive. Every 6th frame it calls incrementAge. Once age passes 7,
     * the last explosion frame onDraw has an image for, the sprite is cleared and the bonus ends.
     */
    public void updateExplosion() {
        //advance the explosion animation every 6 frames
        if(activity.frameCount % 6 == 0 && activity.explosion.isActive()) {
            // Example: after activation at age 0, frames 1 to 7 each show for six frames, 42
            // frames in all, and the eighth step, at age 8, ends the blast.
            activity.explosion.incrementAge();
            if(activity.explosion.getAge() > 7) {
                // Age returns to 0, so the next activation starts on an undrawn frame and reaches
                // frame 1 on its first step.
                activity.explosion.setAge(0);
                activity.explosion.deactivate();
                activity.bonusActive = false;
            }
        }
    }

    /**
     * Advances splashes 0 to splashCount - 1 and recounts how many are still alive. When none are,
     * splashCount drops to 0, and the update and draw loops have nothing to visit until the chain
     * in runGameTick spawns another splash.
     */
    public void updateSplashes() {
        if(activity.activeSplashes > 0) {
            for(int i = 0; i < activity.splashCount; i++) {
                activity.splashes[i].update();
            }
            activity.activeSplashes = countActiveSplashes();
            if(activity.activeSplashes == 0) {
                activity.splashCount = 0;
            }
        }
    }

    /**
     * Ages every sparkle by one per call and sends any that passes sparkleCount back to age 1,
     * inactive. Example with sparkleCount 9: ages run 1 to 9 and 10 becomes 1, so onDraw's st1 to
     * st9 frames cover every age a sparkle can have. updateLauncher restamps one sparkle per frame
     * at the bubble with age 1, so older stamps show later frames behind it.
     */
    public void updateTrail() {
        for(int i = 0; i < activity.sparkleCount; i++) {
            activity.sparkles[i].setAge(activity.sparkles[i].getAge() + 1);
            if(activity.sparkles[i].getAge() > activity.sparkleCount) {
                activity.sparkles[i].setAge(1);
                activity.sparkles[i].deactivate();
            }
        }
    }

    /**
     * Puts the traveler on the current level's path point and aims it at the next level's point.
     * Each table row is used for its own level and for the level before it, so
     * pathPointsLevels1to40 needs rows up to 41, pathPointsLevels41to80 up to 40, and
     * pathPointsLevels81to120 up to 41. A playingLevel outside all three ranges leaves the traveler
     * where it was.
     */
    public void startTravel() {
        //send the traveler from the current level's path point to the next one
        activity.traveling = true;
        //levels 1-40
        if(activity.playingLevel >= 1 && activity.playingLevel <= 40) {
            activity.traveler.setX(LevelData.pathPointsLevels1to40[activity.playingLevel][0] * activity.unitScale);
            activity.traveler.setY(LevelData.pathPointsLevels1to40[activity.playingLevel][1] * activity.unitScale);
            //set next point
            activity.traveler.setTargetX(LevelData.pathPointsLevels1to40[activity.playingLevel + 1][0] * activity.unitScale);
            activity.traveler.setTargetY(LevelData.pathPointsLevels1to40[activity.playingLevel + 1][1] * activity.unitScale);
        }
        //levels 41-79
        if(activity.playingLevel >= 41 && activity.playingLevel < 80) {
            // Example: playingLevel 45 starts at row 5 of pathPointsLevels41to80 and heads for row
            // 6.
            activity.traveler.setX(LevelData.pathPointsLevels41to80[activity.playingLevel - 40][0] * activity.unitScale);
            activity.traveler.setY(LevelData.pathPointsLevels41to80[activity.playingLevel - 40][1] * activity.unitScale);
            //set next point
            activity.traveler.setTargetX(LevelData.pathPointsLevels41to80[activity.playingLevel + 1 - 40][0] * activity.unitScale);
            activity.traveler.setTargetY(LevelData.pathPointsLevels41to80[activity.playingLevel + 1 - 40][1] * activity.unitScale);
        }
        //levels 81-120
        if(activity.playingLevel >= 81 && activity.playingLevel <= 120) {
            activity.traveler.setX(LevelData.pathPointsLevels81to120[activity.playingLevel - 80][0] * activity.unitScale);
            activity.traveler.setY(LevelData.pathPointsLevels81to120[activity.playingLevel - 80][1] * activity.unitScale);
            activity.traveler.setTargetX(LevelData.pathPointsLevels81to120[activity.playingLevel + 1 - 80][0] * activity.unitScale);
            activity.traveler.setTargetY(LevelData.pathPointsLevels81to120[activity.playingLevel + 1 - 80][1] * activity.unitScale);
        }
        // 0.1 units per frame. With unitScale 2 that is 0.2 px per frame, so a 40 px leg takes
        // about 185 frames, because moveTraveler stops the traveler within 3 px of the target.
        activity.traveler.setSpeed(0.1F * activity.unitScale);
        // angleBetween returns radians from atan2 with screen y growing downward. The angle is
        // fixed here, and moveTraveler only projects it.
        activity.traveler.setAngle((float) angleBetween((float) activity.traveler.getX(), (float) activity.traveler.getY(),
                                                        activity.traveler.getTargetX(), activity.traveler.getTargetY()));
    }

    /**
     * Advances the traveler one step along its fixed angle and stops it once it is within 1.5
     * units of the target. Each step is 0.1 units, far smaller than that radius, so the traveler
     * cannot pass the target between two checks.
     */
    public void moveTraveler() {
        activity.traveler.setVx((float) projectX(activity.traveler.getSpeed(), activity.traveler.getAngle()));
        activity.traveler.setVy((float) projectY(activity.traveler.getSpeed(), activity.traveler.getAngle()));
        //each frame increase x,y with velocity x,y
        activity.traveler.setX(activity.traveler.getX() + activity.traveler.getVx());
        activity.traveler.setY(activity.traveler.getY() + activity.traveler.getVy());

        //check arrival
        if(distance(activity.traveler.getX(), activity.traveler.getY(),
                    activity.traveler.getTargetX(), activity.traveler.getTargetY()) < 1.5 * activity.unitScale) {
            // With traveling false, runGameTick stops calling this method and onDraw stops drawing
            // the path and the bunny image.
            activity.traveler.setSpeed(0.0F);
            activity.traveling = false;
        }
    }

    /**
     * Moves every enemy entry by vx; y stays where spawnFlyer put it. An id 1 enemy starts at -60
     * units and is deactivated past 380, and id 2 goes the other way. Each crosses 440 units at
     * 0.2 units per frame, which takes 2200 frames, about 36 s.
     */
    public void moveFlyingEnemies() {
        //go through all enemies
        for(int i = 0; i < activity.enemyCount; i++) {
            activity.enemies[i].setX(activity.enemies[i].getX() + activity.enemies[i].getVx());
            //check for end of travel
            if(activity.enemies[i].getColorId() == 1 && activity.enemies[i].getX() > 380.0F * activity.unitScale) {
                activity.enemies[i].deactivate();
            }
            if(activity.enemies[i].getColorId() == 2 && activity.enemies[i].getX() < -60.0F * activity.unitScale) {
                activity.enemies[i].deactivate();
            }
        }
    }

    /**
     * Per-frame timers and state changes, called by run() after movement, collisions and splashes.
     * In order, it advances counters, moves the traveler and the aim, and spawns enemies on type 7
     * backgrounds. Then it runs the bonus blast and the popped-bubble chain, fades popups, turns
     * the gnomon matrices and scrolls the grid when launcherAngle wraps. Last it handles level
     * clear, win and game over. The pending flags set by touches (resumePending, restartPending,
     * retryPending, nextLevelPending) take effect here.
     */
    public void runGameTick() {
        //tick timers
        activity.frameCount++;
        if(activity.screen == 0) {
            activity.paused = false;
        }
        //count elapsed seconds
        if(System.nanoTime() - activity.fpsStart >= 1000000000L) {
            // Counts whole seconds of System.nanoTime while ticks run: each time a second has
            // passed since fpsStart, adCooldown grows by 1 and the window restarts. Time on menus
            // or in the pause loop is not counted, because no tick runs then.
            activity.adCooldown++;
            activity.fpsStart = System.nanoTime();
        }
        //advance the animation frame every 4th frame
        if(activity.frameCount % 4 == 0) {
            // animFrame cycles 0, 1, 2, changing every 4 frames. This 12-frame loop picks among
            // the three type 12 images.
            activity.animFrame++;
            if(activity.animFrame == 3) {
                activity.animFrame = 0;
            }
        }

        //movement
        if(activity.traveling) {
            // Keeps running until moveTraveler reports arrival; the rest of the tick still updates
            // meanwhile.
            moveTraveler();
        }
        if(activity.rotating) {
            // aimAt sets rotating, and updateAim clears it when it fires.
            updateAim();
        }

        //events
        if(LevelData.backgroundTypes[activity.playingLevel] == 7) {
            // backgroundTypes is indexed by playingLevel, so it needs an entry at index 0, which
            // endless mode uses. Every 120 frames, about 2 s, the first inactive enemy slot is
            // respawned; if all slots are active, none is.
            moveFlyingEnemies();
            if(activity.frameCount % 120 == 0) {
                for(int i = 0; i < activity.enemyCount; i++) {
                    if(!activity.enemies[i].isActive()) {
                        spawnFlyer(i);
                        break;
                    }
                }
            }
        }

        //bonus event
        if(activity.bonusActive) {
            // bonusTimer counts frames since a type 12 shot landed.
            activity.bonusTimer++;
            if(activity.explosion.isActive()) {
                updateExplosion();
            }
            // The bonus fires on the 81st frame after bonusActive was set. bonusTimer starts over,
            // but bonusActive stays true until updateExplosion ends the explosion.
            if(activity.bonusTimer > 80) {
                activity.bonusTimer = 0;
                // Sound 2 is the explosion. The sprite is centered on the landing cell that
                // updateLauncher or checkCollisions stored in impactX and impactY.
                playSound(2);
                activity.explosion.setX(activity.impactX);
                activity.explosion.setY(activity.impactY);
                activity.explosion.activate();
                // popBallsNear clears the area at once, while updateExplosion animates the sprite
                // over the following frames.
                popBallsNear(activity.impactX, activity.impactY);
                // For type 12 shots, aimReady becomes true only here, so aiming stays blocked from
                // the landing until the blast.
                activity.aimReady = true;
            }
        }

        //release the popped bubbles one by one
        if(activity.chainActive && activity.frameCount % activity.chainInterval == 0) {
            // chainInterval in the condition above must not be 0, or the modulo throws
            // ArithmeticException. Bubbles stored by popCluster are released one per chainInterval
            // frames, in storage order. The first inactive slot ends the chain, so the slot after
            // the last stored bubble must be inactive, or burstIndex runs past the end of the
            // array.
            if(activity.poppedBubbles[activity.burstIndex].isActive()) {
                // Example: with chainInterval 3 and six stored bubbles, there are six releases
                // three frames apart, each turning one bubble into a splash of its color at its
                // position. The seventh check finds slot 6 inactive and ends the chain.
                activity.poppedBubbles[activity.burstIndex].deactivate();
                playSound(8);
                activity.splashes[activity.burstIndex].spawn(activity.poppedBubbles[activity.burstIndex].getX(),
                                                               activity.poppedBubbles[activity.burstIndex].getY(),
                                                               activity.poppedBubbles[activity.burstIndex].getColorId());
                activity.burstIndex++;
                activity.activeSplashes++;
                // splashCount rises whenever more splashes are alive than it covers.
                // updateSplashes sets it back to 0 once none are alive.
                if(activity.activeSplashes > activity.splashCount) {
                    activity.splashCount++;
                }
            } else {
                // With chainActive false this block stays idle until popCluster's caller sets it
                // again. Clearing the slots lets the next cluster store from index 0.
                activity.chainActive = false;
                activity.burstIndex = 0;
                resetPoppedBubbles();
            }
        }

        //point popups
        if(activity.popupCount > 0) {
            // popupCount counts live popups; updateScorePopups lowers it as each one fades out.
            updateScorePopups();
        }

        //rotators movement
        activity.gnomonMatrix.postRotate((float) Math.toDegrees(activity.rotationSpeed),
                                         160.0F * activity.unitScale, activity.unitScale * 34.0F);
        // Both matrices turn by rotationSpeed radians each frame, converted to the degrees
        // postRotate expects. They turn about fixed pivots at (160, 34) and (158, 36) units, the
        // centers that initLayout translated the gnomon images to.
        activity.gnomonMatrix2.postRotate((float) Math.toDegrees(activity.rotationSpeed),
                                          158.0F * activity.unitScale, activity.unitScale * 36.0F);

        // launcherAngle counts down from 2π by the same rotationSpeed, so each wrap below 0
        // matches one full turn of the gnomon images. Example: a rotationSpeed of 0.005 wraps
        // every 1257 frames, about 21 s. A wrap scrolls one row only after the first 100 frames,
        // and not once the game is over.
        activity.launcherAngle -= activity.rotationSpeed;
        if(activity.launcherAngle < 0.0F) {
            activity.launcherAngle += 6.283F;//2pi
            if(activity.frameCount > 100 && !activity.gameOver) {
                activity.scrolling = true;
                // rowLimitY lies one cell radius below the current base, so each scroll lowers the
                // grid by exactly one radius.
                activity.rowLimitY = activity.rowBaseY + activity.bubbleGrid[0][0].getRadius();
                playSound(1);
            }
        }

        //scrolling down rows
        if(activity.scrolling) {
            // Moves rows 0 to gridRows - 2 down by one unit per frame, the same rows onDraw draws.
            // Example: with unitScale 2 and cellRadius 36, a scroll finishes in 18 frames. The
            // rotator moves with the rows, keeping the overlay on the top row.
            for(int row = 0; row < activity.gridRows - 1; row++) {
                for(int col = 0; col < activity.gridCols; col++) {
                    activity.bubbleGrid[col][row].setY(activity.bubbleGrid[col][row].getY() + activity.unitScale);
                }
            }
            activity.rowBaseY += activity.unitScale;
            activity.rotator.setY(activity.rotator.getY() + activity.unitScale);
            // Game over is decided here when a scroll ends, and also after each landed shot.
            if(activity.rowBaseY >= activity.rowLimitY) {
                activity.scrolling = false;
                // bottomBubbleY receives the lowest bubble on screen (largest y), at least 70 units.
                activity.bottomBubbleY = getBottomBubbleY();
                //report danger scrolling
                if(activity.bottomBubbleY > activity.dangerY) {
                    activity.gameOver = true;
                }
            }
        }

        //transition on level clear
        if(activity.levelClearing) {
            // roundTimer counts frames since the board cleared. The overlay itself waits in onDraw
            // until flyingCount is 0.
            activity.roundTimer++;
            //play progression sounds
            if(activity.roundTimer == 1) {
                playSound(11);
                // 110 and 210 pause both music tracks, so the level-clear sounds play alone.
                playSound(110);
                playSound(210);
            }
            // The rotator rises 2 units per frame with no stop; resetLevel puts it back at
            // rowBaseY - cellRadius.
            activity.rotator.setY(activity.rotator.getY() - 2.0F * activity.unitScale);
            // Sounds 12 and 18 are requested on every frame while the rotator stays above this
            // height.
            if(activity.rotator.getY() <= 54.0F * activity.unitScale - activity.cellRadius) {
                playSound(12);
                playSound(18);
            }
            // After 130 frames, about 2.1 s, the transition waits for resumePending or
            // restartPending from a tap on the overlay.
            if(activity.roundTimer > 130) {
                if(activity.resumePending) {
                    activity.promoShown = false;
                    playSound(12);
                    activity.roundTimer = 0;
                    activity.levelClearing = false;
                    activity.resumePending = false;
                    // The level advances only while below levelTotal, and maxLevel only grows.
                    // MainActivity.level must follow playingLevel, because resetLevel overwrites
                    // playingLevel with MainActivity.level after loading the layout.
                    if(activity.playingLevel < activity.levelTotal) {
                        activity.playingLevel++;
                        if(activity.playingLevel >= MainActivity.maxLevel) {
                            MainActivity.maxLevel = activity.playingLevel;
                        }
                        MainActivity.level = activity.playingLevel;
                        //save data
                        saveProgress();
                        //reset all rotators
                        activity.gnomonMatrix.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                         160.0F * activity.unitScale, activity.unitScale * 34.0F);
                        activity.gnomonMatrix2.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                          158.0F * activity.unitScale, activity.unitScale * 36.0F);
                        activity.launcherAngle = 6.283F;
                        resetLevel();
                    } else {
                        // On the last level, gameWon takes over, and the block below restarts the
                        // game at level 1.
                        MainActivity.maxLevel = activity.levelTotal;
                        activity.gameWon = true;
                    }
                }
                if(activity.restartPending) {
                    // Retry keeps playingLevel and zeroes the score. forceFallDown, set by the
                    // retry tap, makes loadLevelLayout turn id 20 cells into 13.
                    activity.restartPending = false;
                    activity.levelClearing = false;
                    //rotators
                    activity.gnomonMatrix.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                     160.0F * activity.unitScale, activity.unitScale * 34.0F);
                    activity.gnomonMatrix2.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                      158.0F * activity.unitScale, activity.unitScale * 36.0F);
                    activity.launcherAngle = 6.283F;
                    activity.score = 0;
                    resetLevel();
                }
            }
        }

        //play last screen after winning
        if(activity.gameWon) {
            // The win overlay stays for 200 frames, about 3.3 s, before play restarts at level 1.
            activity.levelCompleteTimer++;
            if(activity.levelCompleteTimer > 200) {
                activity.levelCompleteTimer = 0;
                // maxLevel is set one past levelTotal, so the options screen can step up to
                // levelTotal itself.
                MainActivity.maxLevel = activity.levelTotal + 1;
                activity.gameWon = false;
                activity.levelClearing = false;
                activity.playingLevel = 1;
                MainActivity.level = activity.playingLevel;
                saveProgress();
                activity.gnomonMatrix.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                 160.0F * activity.unitScale, activity.unitScale * 34.0F);
                activity.gnomonMatrix2.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                  158.0F * activity.unitScale, activity.unitScale * 36.0F);
                activity.launcherAngle = 6.283F;
                resetLevel();
            }
        }

        //game over handling
        if(activity.gameOver) {
            if(activity.gameOverTicks == 0) {
                // Runs once, on the first game-over frame, turning every active cell into id 13.
                turnToBlockers();
            }
            activity.gameOverTicks++;
            // These pause both tracks and the looping sound on every frame while the game-over
            // overlay waits for a tap.
            playSound(110);
            playSound(210);
            playSound(10);
            if(activity.nextLevelPending) {
                // popCluster and updateFlyingBubbles raise runHiscore whenever score reaches it,
                // so this test holds exactly when the run reached or set the best score.
                if(activity.score >= activity.runHiscore) {
                    MainActivity.hiscore = activity.score;
                }
                if(activity.playingLevel >= MainActivity.maxLevel) {
                    MainActivity.maxLevel = activity.playingLevel;
                }
                MainActivity.level = activity.playingLevel;
                MainActivity.aux01 = 1;
                saveProgress();
                // Returns to the menu with gameOver cleared. The board is rebuilt only when play
                // starts again through resetLevel.
                activity.screen = 0;//main menu
                activity.gameOver = false;
                activity.nextLevelPending = false;
                activity.gameOverTicks = 0;
            }
            if(activity.retryPending) {
                activity.paused = false;
                activity.gameOver = false;
                activity.retryPending = false;
                activity.gameOverTicks = 0;
                //reset all rotators
                activity.gnomonMatrix.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                 160.0F * activity.unitScale, activity.unitScale * 34.0F);
                activity.gnomonMatrix2.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                  158.0F * activity.unitScale, activity.unitScale * 36.0F);
                activity.launcherAngle = 6.283F;
                activity.score = 0;
                resetLevel();
            }
        }
    }

    /**
     * Only called from the paused loop in run(), which has no frame wait, so pauseTimer counts loop
     * passes, not 16.5 ms frames. Resume, restart and exit all wait until it passes 400.
     */
    public void updatePauseTimer() {
        if(activity.resumePending || activity.restartPending || activity.exitPending) {
            activity.pauseTimer++;
            if(activity.pauseTimer > 400) {
                if(activity.resumePending) {
                    // Resume only clears the flags. run()'s pause loop then sees paused false and,
                    // with music on, restarts a track.
                    activity.paused = false;
                    activity.resumePending = false;
                }
                if(activity.restartPending) {
                    activity.paused = false;
                    activity.restartPending = false;
                    //reset all rotators
                    activity.gnomonMatrix.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                     160.0F * activity.unitScale, 34.0F * activity.unitScale);
                    activity.gnomonMatrix2.postRotate((float) Math.toDegrees(activity.launcherAngle),
                                                      158.0F * activity.unitScale, 36.0F * activity.unitScale);
                    activity.launcherAngle = 6.283F;
                    activity.score = 0;
                    resetLevel();
                }
                // Exit saves progress and finishes the activity: mode 0 stores hiscore and level,
                // and mode 1 stores endlessHiscore.
                if(activity.exitPending) {
                    if(MainActivity.music == 1) {
                        // 100 and 200 stop and re-prepare both tracks, and 10 pauses the looping
                        // sound.
                        playSound(100);
                        playSound(200);
                        playSound(10);
                    }
                    if(MainActivity.mode == 0) {
                        if(activity.score >= activity.runHiscore) {
                            MainActivity.hiscore = activity.score;
                        }
                        if(activity.playingLevel >= MainActivity.maxLevel) {
                            MainActivity.maxLevel = activity.playingLevel;
                        }
                        MainActivity.level = activity.playingLevel;
                        MainActivity.aux01 = 1;
                        saveProgress();
                        activity.finish();
                    }
                    if(MainActivity.mode == 1) {
                        if(activity.score >= activity.runHiscore) {
                            MainActivity.endlessHiscore = activity.score;
                        }
                        MainActivity.aux01 = 1;
                        saveProgress();
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Spins on System.nanoTime until more than frameDelayNs has passed since the last stamp, then
     * stamps the current time. frameDelayNs is 16.5 ms from initLayout, about 60 frames per
     * second. Update and draw time counts toward the wait: a frame whose work took 10 ms waits
     * about 6.5 ms more, and one that took longer than 16.5 ms does not wait at all.
     */
    public void waitForFrame() {
        while(System.nanoTime() - activity.lastFrameTime <= activity.frameDelayNs) { }
        activity.lastFrameTime = System.nanoTime();
    }

    /**
     * Writes every persisted static under a fixed key and commits synchronously, so the calling
     * thread blocks until the preferences are written. Progress is saved on level advance, win,
     * game over, exit, and when leaving for the menu.
     */
    public void saveProgress() {
        SharedPreferences.Editor editor = MainActivity.prefs.edit();
        editor.putInt("hiscore1", MainActivity.hiscore);
        editor.putInt("music", MainActivity.music);
        editor.putInt("fx", MainActivity.fx);
        editor.putInt("level", MainActivity.level);
        editor.putInt("maxlevel", MainActivity.maxLevel);
        editor.putInt("special1", MainActivity.special1);
        editor.putInt("special2", MainActivity.special2);
        editor.putInt("special3", MainActivity.special3);
        editor.putInt("special4", MainActivity.special4);
        editor.putInt("aux01", MainActivity.aux01);
        editor.putInt("aux02", MainActivity.aux02);
        editor.putInt("aux03", MainActivity.aux03);
        editor.commit();
    }

    /**
     * Straight-line distance; (0, 0) to (3, 4) gives 5.
     */
    public double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /**
     * Angle in radians from the first point to the second, from -π to π, with 0 pointing right.
     * Screen y grows downward, so negative angles point up. Example: a launcher at (320, 850) and
     * a touch at (320, 400) give -π/2.
     */
    public double angleBetween(float x1, float y1, float x2, float y2) {
        return angleOf(x2 - x1, y2 - y1);
    }

    /**
     * Puzzle mode draws from 8 types at every level. Endless mode uses 3 types at level 0 and adds
     * one per level up to 7 at level 4; any other level falls through to 8.
     */
    int getBubbleTypeCount(int level) {
        int typeCount = 8;//for puzzle
        if(MainActivity.mode == 1) {//for endless
            switch(level) {
            case 0:
                typeCount = 3;
                break;
            case 1:
                typeCount = 4;
                break;
            case 2:
                typeCount = 5;
                break;
            case 3:
                typeCount = 6;
                break;
            case 4:
                typeCount = 7;
                break;
            default:
                break;
            }
        }
        return typeCount;
    }

    /**
     * Scans rows 0 to gridRows - 1 for the inactive cell whose center is closest to the point;
     * ties keep the first one found in row order. If no inactive cell is closer than 2000 units,
     * it returns bubbleGrid[0][0], whatever its state.
     */
    Cell findNearestEmptyCell(double x, double y) {
        //set initial distance
        double closest = 2000.0F * activity.unitScale;
        int closestCol = 0;
        int closestRow = 0;
        for(int row = 0; row < activity.gridRows; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                if(!activity.bubbleGrid[col][row].isActive()) {
                    //check supplied position with cell position
                    double dist = distance(x, y, activity.bubbleGrid[col][row].getX(), activity.bubbleGrid[col][row].getY());
                    //set closest
                    if(dist < closest) {
                        closestRow = row;
                        closestCol = col;
                        closest = dist;
                    }
                }
            }
        }
        return activity.bubbleGrid[closestCol][closestRow];
    }

    /**
     * One-time setup at the start of run(). It waits for a real view width, derives unitScale from
     * a 320-unit-wide design, styles the paints, and computes bounds, cell size, hit areas and the
     * gnomon matrices. It then resets every cell, wall and flag and loads the messages. Layout
     * uses 320 by 480 units scaled by width, so heights also use unitScale and the play area ends
     * at 480 units whatever the screen height.
     */
    public void initLayout() {
        // Any width below 200 px, including the 0 before onSizeChanged runs, keeps this loop
        // spinning.
        while(activity.screenWidth < 200.0F) {
            //wait for the view size
            postInvalidate();
        }
        activity.layoutPending = false;
        // Example: a 720 by 1280 view gives unitScale 2.25 and unitScaleY about 2.67.
        activity.unitScale = activity.screenWidth / 320.0F;//unit scale for 320 pix width
        activity.unitScaleY = activity.screenHeight / 480.0F;//same but height
        activity.playPressed = false;
        activity.optionsPressed = false;
        activity.exitPressed = false;
        activity.paintOrangeScore.setColor(Color.rgb(255, 145, 38));
        activity.paintOrangeScore.setTextSize( (int)(15.0F * activity.unitScale) );
        // Each paint loads its own typeface from the assets; createFromAsset throws if the font
        // file is missing.
        activity.paintOrangeScore.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintBlackScore.setColor(Color.rgb(0, 0, 0));
        activity.paintBlackScore.setTextSize( (int)(15.0F * activity.unitScale) );
        activity.paintBlackScore.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintPinkRightScore.setColor(Color.rgb(248, 36, 188));
        activity.paintPinkRightScore.setTextSize( (int)(15.0F * activity.unitScale) );
        activity.paintPinkRightScore.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        // Right-aligned text ends at the given x, which keeps the level number flush with the
        // right side as it gains digits.
        activity.paintPinkRightScore.setTextAlign(Paint.Align.RIGHT);
        activity.paintBlackRightScore.setColor(Color.rgb(0, 0, 0));
        activity.paintBlackRightScore.setTextSize( (int)(15.0F * activity.unitScale) );
        activity.paintBlackRightScore.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintBlackRightScore.setTextAlign(Paint.Align.RIGHT);
        activity.paintOrangeSmall.setColor(Color.rgb(255, 145, 38));
        activity.paintOrangeSmall.setTextSize( (int)(10.0F * activity.unitScale) );
        activity.paintOrangeSmall.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintPinkSmallRight.setTextAlign(Paint.Align.RIGHT);
        activity.paintPinkSmallRight.setColor(Color.rgb(248, 36, 188));
        activity.paintPinkSmallRight.setTextSize( (int)(10.0F * activity.unitScale) );
        activity.paintPinkSmallRight.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintBlackLabel.setColor(Color.rgb(0, 0, 0));
        activity.paintBlackLabel.setTextSize( (int)(10.0F * activity.unitScale) );
        activity.paintBlackLabel.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintBlackSmallRight.setTextAlign(Paint.Align.RIGHT);
        activity.paintBlackSmallRight.setColor(Color.rgb(0, 0, 0));
        activity.paintBlackSmallRight.setTextSize( (int)(10.0F * activity.unitScale) );
        activity.paintBlackSmallRight.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintWhiteSmall.setColor(Color.rgb(255, 255, 255));
        activity.paintWhiteSmall.setTextSize( (int)(8.0F * activity.unitScale) );
        activity.paintWhiteSmall.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintBlackSmall.setColor(Color.rgb(0, 0, 0));
        activity.paintBlackSmall.setTextSize( (int)(8.0F * activity.unitScale) );
        activity.paintBlackSmall.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintOrangeTitle.setColor(Color.rgb(255, 145, 38));
        activity.paintOrangeTitle.setTextSize( (int)(20.0F * activity.unitScale) );
        activity.paintOrangeTitle.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"Crysta.ttf"));
        activity.paintGreyCenter.setColor(Color.rgb(163, 156, 140));
        activity.paintGreyCenter.setTextAlign(Paint.Align.CENTER);
        activity.paintGreyCenter.setTextSize( (int)(20.0F * activity.unitScale) );
        activity.paintGreyCenter.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"obelixpro.ttf"));
        activity.paintGreenCenter.setTextAlign(Paint.Align.CENTER);
        activity.paintGreenCenter.setColor(Color.rgb(83, 189, 13));
        activity.paintGreenCenter.setTextSize( (int)(26.0F * activity.unitScale) );
        activity.paintGreenCenter.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"Crysta.ttf"));
        // paintDarkCenter keeps the default typeface.
        activity.paintDarkCenter.setTextAlign(Paint.Align.CENTER);
        activity.paintDarkCenter.setColor(Color.rgb(53, 53, 53));
        activity.paintDarkCenter.setTextSize( (int)(14.0F * activity.unitScale) );

        for(int i = 0; i < activity.popupSlots; i++) {
            // Only size and typeface are set here; onDraw sets each popup paint's color and alpha
            // every frame.
            activity.paintNumbers[i].setTextSize( (int) (16.0F * activity.unitScale) );
            activity.paintNumbers[i].setTypeface(Typeface.createFromAsset(
                    getContext().getAssets(),"bnmachine.ttf"));
        }

        activity.paintBrownTitle.setTextAlign(Paint.Align.CENTER);
        // The brown paints size the overlay text: 45 units for the pause message, 55 for the large
        // lines and 29 for the rest.
        activity.paintBrownTitle.setColor(Color.rgb(75, 48, 31));
        activity.paintBrownTitle.setTextSize( (int)(45.0F * activity.unitScale) );
        activity.paintBrownTitle.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"oldlondon.ttf"));

        activity.paintBrownLarge.setTextAlign(Paint.Align.CENTER);
        activity.paintBrownLarge.setColor(Color.rgb(75, 48, 31));
        activity.paintBrownLarge.setTextSize( (int)(55.0F * activity.unitScale) );
        activity.paintBrownLarge.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"oldlondon.ttf"));

        activity.paintBrownMedium.setTextAlign(Paint.Align.CENTER);
        activity.paintBrownMedium.setColor(Color.rgb(75, 48, 31));
        activity.paintBrownMedium.setTextSize( (int)(29.0F * activity.unitScale) );
        activity.paintBrownMedium.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),"oldlondon.ttf"));

        //set all physical bounds
        activity.bounds[0] = 0;//left-x
        // Worked for screenWidth 640 (unitScale 2): bounds[3] = 131840 / 967 = 136, bounds[5] =
        // 32, bounds[6] = 608, bounds[8] = 108, bounds[7] = 764 and bounds[4] = 960.
        activity.bounds[1] = activity.screenWidth;//right-x
        activity.bounds[2] = 0;//top-y
        activity.bounds[3] = (int) (activity.screenWidth * 206.0F) / 967;//top-bottom-y
        activity.bounds[5] = (int)(16.0F * activity.unitScale);//left-side-x
        activity.bounds[6] = (int)(activity.screenWidth - 16.0F * activity.unitScale);//right-side-x
        activity.bounds[8] = (int)(54.0F * activity.unitScale);//grid-top
        activity.bounds[4] = (int)(480.0F * activity.unitScale);//bottom-y
        activity.bounds[7] = (int)(382.0F * activity.unitScale);//bottom-board

        //set rest of bounds
        activity.cellRadius = (activity.bounds[6] - activity.bounds[5]) / (activity.gridCols * 2);

        //cell spacing
        activity.colSpacing = activity.cellRadius * 2;
        // cellRadius divides the gap between the side walls into gridCols bubbles, using integer
        // division. rowSpacing is √3/2 of a bubble width so that rows nest. Example: a 576 px gap
        // and gridCols 8 give cellRadius 36, colSpacing 72 and rowSpacing 62.
        activity.rowSpacing = (int) (Math.sqrt(3.0) / 2.0 * activity.colSpacing);

        //other measurements
        activity.smallRadius = (int) (activity.cellRadius * 0.77);
        // With cellRadius 36 these give 27 and 54.
        activity.largeRadius = (int) (activity.cellRadius * 1.5);

        // resetLauncher parks each new shot at launcherX and launcherY, and updateAim rotates
        // aimMatrix about the same point.
        activity.launcherX = (int)(160.0F * activity.unitScale);
        activity.launcherY = (int)(425.0F * activity.unitScale);

        //set up click areas
        startButtonRect.set(
            (int)(76.0F * activity.unitScale),
            (int)(210.0F * activity.unitScale),
            (int)(246.0F * activity.unitScale),
            (int)(265.0F * activity.unitScale)
        );
        // The three menu rects repeat the numbers in isStartHit, isOptionsHit and isExitHit, and
        // the music and fx rects repeat those in isMusicToggleHit and isFxToggleHit. Changing only
        // one side moves the lit image away from the touch area.
        optionsButtonRect.set(
            (int)(76.0F * activity.unitScale),
            (int)(277.0F * activity.unitScale),
            (int)(246.0F * activity.unitScale),
            (int)(330.0F * activity.unitScale)
        );
        exitButtonRect.set(
            (int)(76.0F * activity.unitScale),
            (int)(345.0F * activity.unitScale),
            (int)(246.0F * activity.unitScale),
            (int)(395.0F * activity.unitScale)
        );
        musicButtonRect.set(
            (int)(77.0F * activity.unitScale),
            (int)(148.0F * activity.unitScale),
            (int)(142.0F * activity.unitScale),
            (int)(214.0F * activity.unitScale)
        );
        fxButtonRect.set(
            (int)(182.0F * activity.unitScale),
            (int)(148.0F * activity.unitScale),
            (int)(247.0F * activity.unitScale),
            (int)(214.0F * activity.unitScale)
        );
        //set other region areas
        topRect.set(activity.bounds[0], activity.bounds[2], activity.bounds[1],
                    activity.bounds[3]);
        leftRect.set(activity.bounds[0], activity.bounds[3], activity.bounds[5],
                     activity.bounds[4]);
        rightRect.set(activity.bounds[6], activity.bounds[3], activity.bounds[1],
                      activity.bounds[4]);
        sideRect.set(activity.bounds[0], (int) (300.0F * activity.unitScale),
                     activity.bounds[1], activity.bounds[4]);
        hudRect.set(activity.bounds[0], activity.bounds[7], activity.bounds[1],
                    activity.bounds[4]);
        fullScreenRect.set(activity.bounds[0], activity.bounds[2], activity.bounds[1],
                           activity.bounds[4]);
        bottomRect.set(activity.bounds[5], activity.bounds[8], activity.bounds[6],
                       activity.bounds[4]);
        //message area
        messageRect.set(activity.bounds[0], (int) (240.0F * activity.unitScale - 240.0F * activity.unitScale),
                        activity.bounds[1], (int) (240.0F * activity.unitScale + 240.0F * activity.unitScale));
        //next bubble
        nextBubbleRect.set((int) (143.0F * activity.unitScale), (int) (408.0F * activity.unitScale),
                           (int) (176.0F * activity.unitScale), (int) (441.0F * activity.unitScale));
        //follow-up bubble
        queueRect.set((int) (101.0F * activity.unitScale), (int) (431.0F * activity.unitScale),
                      (int) (133.0F * activity.unitScale), (int) (462.0F * activity.unitScale));
        levelPreviewRect.set((int) (206.0F * activity.unitScale), (int) (424.0F * activity.unitScale),
                             (int) (244.0F * activity.unitScale), (int) (459.0F * activity.unitScale));

        //set density factors
        activity.densityDpi = screenDensity;
        // scaleFactor sizes the gnomon images as 320 / densityDpi times screenWidth / 1200.
        // Example: 320 dpi and 640 px give about 0.533, so halfScale is about 0.267.
        activity.scaleFactor = 320.0F / activity.densityDpi * (activity.screenWidth / 1200.0F);
        activity.halfScale = activity.scaleFactor / 2.0F;
        activity.layoutScaleX = activity.scaleFactor;
        activity.layoutScaleY = activity.scaleFactor;

        //scale the rotating gnomon image for the device and move it on screen
        activity.gnomonMatrix.postScale(activity.layoutScaleX, activity.layoutScaleX);
        // After scaling, the translation puts the image center on (160, 34) units. Both offsets
        // use the image width, so the image is placed as a square. The second matrix is placed the
        // same way at (158, 36).
        activity.gnomonMatrix.postTranslate(160.0F * activity.unitScale -
                                            gnomonImage.getWidth() * activity.halfScale,
                                            34.0F * activity.unitScale -
                                            gnomonImage.getWidth() * activity.halfScale);

        activity.gnomonMatrix2.postScale(activity.layoutScaleX, activity.layoutScaleX);
        activity.gnomonMatrix2.postTranslate(158.0F * activity.unitScale -
                                             gnomonImage.getWidth() * activity.halfScale,
                                             36.0F * activity.unitScale -
                                             gnomonImage.getWidth() * activity.halfScale);

        //set intro angle
        activity.aimAngle = -1.556F;
        //set up the full bubble grid
        for(int row = 0; row < activity.gridRows + 1; row++) {
            // Every cell, including the extra row and column, starts inactive with id 0 and all
            // six links on wallC. linkNeighbors later replaces the links of the cells it covers;
            // the rest keep wallC, whose id 50 matches no bubble color.
            for(int col = 0; col < activity.gridCols + 1; col++) {
                activity.bubbleGrid[col][row].setRadius(activity.cellRadius);
                activity.bubbleGrid[col][row].deactivate();
                activity.bubbleGrid[col][row].setColorId(0);
                activity.bubbleGrid[col][row].left = activity.wallC;
                activity.bubbleGrid[col][row].up = activity.wallC;
                activity.bubbleGrid[col][row].upLeft = activity.wallC;
                activity.bubbleGrid[col][row].right = activity.wallC;
                activity.bubbleGrid[col][row].down = activity.wallC;
                activity.bubbleGrid[col][row].upRight = activity.wallC;
            }
        }
        // Falling bubbles use the same radius as grid cells.
        for(int i = 0; i < activity.flyingMax; i++) {
            activity.flyingBubbles[i].setRadius(activity.cellRadius);
            activity.flyingBubbles[i].deactivate();
            activity.flyingBubbles[i].setColorId(0);
        }

        //setup enemies
        for(int i = 0; i < activity.enemyCount; i++) {
            // Enemies are drawn twice the grid radius on each side of their center.
            activity.enemies[i].setRadius(activity.cellRadius * 2);
            activity.enemies[i].setSizeSlot(activity.cellRadius * 2);
            activity.enemies[i].deactivate();
        }

        //init array of popped bubbles
        for(int i = 0; i < activity.poppedMax; i++) {
            // Each popped slot has a matching splash, which is killed here and given the scale and
            // gravity it needs for both axes.
            activity.poppedBubbles[i].setRadius(activity.cellRadius);
            activity.poppedBubbles[i].deactivate();
            activity.poppedBubbles[i].setColorId(0);
            activity.splashes[i].kill();
            activity.splashes[i].setScaleAndGravity(activity.unitScale, activity.unitScaleY);
        }

        //init array of score popups
        for(int i = 0; i < activity.popupSlots; i++) {
            activity.popups[i].deactivate();
        }

        // activity.matrices are created here, on each initLayout call, rather than in the
        // constructor.
        for(int i = 0; i < activity.matrixCount; i++) {
            activity.matrices[i] = new Matrix();
        }
        //init trail
        for(int i = 0; i < activity.sparkleCount; i++) {
            // The sparkles are created here, so launchBall and the trail code in updateLauncher
            // need initLayout to have run first. Each sparkle is drawn one cell radius out from
            // its center in each direction.
            activity.sparkles[i] = new Cell();
            trailRects[i] = new Rect(0, 0, 10, 10);
            activity.sparkles[i].setRadius(activity.cellRadius);
            activity.sparkles[i].setSizeSlot(activity.cellRadius);
        }
        resetPoppedBubbles();
        //walls link to themselves
        activity.wallA.left = activity.wallA;
        // Self-links keep any walk along the links on the wall. Ids 20 and 30, set below, never
        // equal a color from 1 to 8, so popCluster and hasMatchingNeighbors stop at walls.
        activity.wallA.up = activity.wallA;
        activity.wallA.upLeft = activity.wallA;
        activity.wallA.right = activity.wallA;
        activity.wallA.down = activity.wallA;
        activity.wallA.upRight = activity.wallA;
        activity.wallB.left = activity.wallB;
        activity.wallB.up = activity.wallB;
        activity.wallB.upLeft = activity.wallB;
        activity.wallB.right = activity.wallB;
        activity.wallB.down = activity.wallB;
        activity.wallB.upRight = activity.wallB;

        //positions
        activity.leftLimitX = activity.bounds[5] + activity.cellRadius;
        // The launched bubble's center bounces between leftLimitX and rightLimitX, one radius
        // inside the walls. Example: walls at 32 and 608 px with radius 36 give 68 and 572.
        activity.rightLimitX = activity.bounds[6] - activity.cellRadius;
        activity.rowBaseY = (int) (54.0F * activity.unitScale) + activity.cellRadius;
        // Game over comes once the lowest bubble's center passes 320 units, the same line that
        // isAboveLine uses for aiming touches.
        activity.dangerY = (int) (320.0F * activity.unitScale);
        activity.queueY = activity.rowBaseY - activity.cellRadius * 4;
        activity.queueBaseY = activity.rowBaseY;

        //wall type ids
        activity.wallA.setColorId(20);
        // wallA gets id 20, wallB 30 and wallC 50.
        activity.wallB.setColorId(30);
        activity.wallC.setColorId(50);
        //launcher
        activity.launcher.setRadius(activity.cellRadius);
        // The overlay box spans the rotator's radius on each side and two radii above its y. With
        // y at rowBaseY - cellRadius, which is 54 units, its bottom edge sits on the grid top, and
        // updateLauncher stops a bubble whose top edge reaches that line.
        activity.rotator.setRadius((activity.bounds[6] - activity.bounds[5]) / 2);
        activity.rotator.setSizeSlot((activity.bounds[6] - activity.bounds[5]) / 2 * 457 / 400);
        activity.rotator.setX(160.0F * activity.unitScale);
        activity.rotator.setY(activity.rowBaseY - activity.cellRadius);
        //explosion sprite
        activity.explosion.setRadius(activity.cellRadius * 6);
        // The explosion sprite is 12 cell radii across, drawn around the 5-radius clearing made by
        // popBallsNear.
        activity.traveler.setRadius( (int) (10.0F * activity.unitScale) );

        //movement velocities
        activity.launchSpeed = 7.0F * activity.unitScale;
        // launchSpeed is 7 units per frame; with unitScale 2 that is 14 px per frame, about 850 px
        // per second. flyingGravity adds 0.2 units per frame to a falling bubble's vy.
        activity.flyingGravity = 0.2 * activity.unitScale;
        activity.retryPending = false;
        activity.nextLevelPending = false;
        // The frame budget that waitForFrame waits out.
        activity.frameDelayNs = 16500000L;
        activity.dropIntervalNs = 500000000L;

        activity.hintShown = false;
        activity.resumeFlag = false;
        activity.gameOver = false;
        activity.levelClearing = false;
        activity.gameWon = false;
        activity.aimReady = true;
        activity.rotating = false;
        activity.scrolling = false;
        activity.bonusActive = false;
        // A new session resumes at the saved level, with the saved best score as the run's target.
        activity.playingLevel = MainActivity.level;
        activity.score = 0;
        activity.runHiscore = MainActivity.hiscore;

        // Endless mode plays level 0 against endlessHiscore and refills each special to 3 whenever
        // initLayout runs.
        if(MainActivity.mode == 1) {
            activity.playingLevel = 0;
            activity.runHiscore = MainActivity.endlessHiscore;
            MainActivity.special1 = 3;
            MainActivity.special2 = 3;
            MainActivity.special3 = 3;
        }

        // activity.languageIndex picks the table: 0 loads primaryMessages, 1 loads
        // secondaryMessages, and any other value leaves messages as it was.
        loadMessages(activity.languageIndex);
    }

    /**
     * Fires only while the launcher is not selected, so a second call during flight does nothing.
     * It loads nextBubbleType, sets speed and angle, and splits the speed into vx = cos(angle) ×
     * speed and vy = sin(angle) × speed. Example: 14 px at -π/2 gives vx of about 0 and vy of -14,
     * straight up.
     */
    public void launchBall(float angle) {
        //fire the next bubble along the aim angle
        if(!activity.launcher.isSelected()) {
            playSound(3);
            activity.launcher.setColorId(activity.nextBubbleType);
            activity.launcher.select();
            activity.launcher.setSpeed(activity.launchSpeed);
            activity.launcher.setAngle(angle);
            activity.launcher.setVx((float) projectX(activity.launcher.getSpeed(), activity.launcher.getAngle()));
            activity.launcher.setVy((float) projectY(activity.launcher.getSpeed(), activity.launcher.getAngle()));

            //trail starts at the launcher
            for(int i = 0; i < activity.sparkleCount; i++) {
                // All sparkles restart at the launcher, so the trail does not appear at the
                // previous shot's positions.
                activity.sparkles[i].setX(activity.launcher.getX());
                activity.sparkles[i].setY(activity.launcher.getY());
            }
        }
    }

    /**
     * Accepts a target only while aimReady is true. It then stays false until the shot lands or,
     * for type 12, until the bonus fires, so taps during a shot are ignored.
     */
    public void aimAt(float x, float y) {
        //only accept a new target once the previous aim has finished
        if(activity.aimReady) {
            activity.aimReady = false;
            // The target is measured from the launcher's current position, which resetLauncher
            // keeps at launcherX, launcherY between shots.
            activity.aimTarget = (float) angleBetween((float) activity.launcher.getX(), (float) activity.launcher.getY(), x, y);
            activity.rotating = true;
        }
    }

    public void storePoppedBubble(Cell cell) {
        //copy bubble from the grid into the next unused popped bubble
        activity.poppedBubbles[activity.poppedCount].setX(cell.getX());
        // Copies only position and color; the slot keeps the radius that initLayout gave it.
        activity.poppedBubbles[activity.poppedCount].setY(cell.getY());
        activity.poppedBubbles[activity.poppedCount].setColorId(cell.getColorId());
        activity.poppedBubbles[activity.poppedCount].activate();
        // No bounds check here: poppedCount must stay below poppedMax until resetPoppedBubbles
        // puts it back to 0.
        activity.poppedCount++;
    }

    /**
     * Returns a type from 1 to getBubbleTypeCount(level), because randomInt(n) + 1 gives 1 to n.
     * Example: endless level 0 gives types 1 to 3.
     */
    int pickNextBubble(int level) {
        //usually pick a color that still exists in the grid
        int type;
        // Unless this branch is skipped, types are redrawn until hasBubbleType finds one in the
        // grid. colorLeft is true only if some cell holds a type from 1 to getBubbleTypeCount, so
        // the loop ends. randomInt(30) != 7 skips the grid check for one draw in 30, about 3%. A
        // grid with no such type (empty, or only blocks, fruit and gems) or a running dropTimer
        // always skips it.
        boolean colorLeft = false;
        // hasBubbleType is called once per color, and each call scans the whole grid.
        for(int color = 1; color <= getBubbleTypeCount(activity.playingLevel); color++) {
            colorLeft = hasBubbleType(color) ? true : colorLeft;
        }
        if(colorLeft && activity.dropTimer <= 0 && randomInt(30) != 7) {
            do {
                type = randomInt(getBubbleTypeCount(activity.playingLevel)) + 1;
            } while(!hasBubbleType(type));
        } else {
            type = randomInt(getBubbleTypeCount(activity.playingLevel)) + 1;
        }
        return type;
    }

    /**
     * Same scan as findNearestEmptyCell but over active cells. updateLauncher uses it to color a
     * type 11 shot that reaches the top without a hit. With no active cell it returns
     * bubbleGrid[0][0].
     */
    Cell findNearestFilledCell(double x, double y) {
        //set initial distance
        double closest = 2000.0F * activity.unitScale;
        int closestCol = 0;
        int closestRow = 0;
        for(int row = 0; row < activity.gridRows; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                if(activity.bubbleGrid[col][row].isActive()) {
                    //check supplied position with cell position
                    double dist = distance(x, y, activity.bubbleGrid[col][row].getX(), activity.bubbleGrid[col][row].getY());
                    //set closest
                    if(dist < closest) {
                        closestRow = row;
                        closestCol = col;
                        closest = dist;
                    }
                }
            }
        }
        return activity.bubbleGrid[closestCol][closestRow];
    }

    /**
     * Fills cellCenterX and cellCenterY for every row and column; loadLevelLayout copies them into
     * the cells, so this must run first. Even rows sit at wall + r, 3r, 5r and so on; odd rows sit
     * at wall + 2r, 4r, shifted one radius right. Row y is grid top + r + row × rowSpacing.
     * Example: wall 32, r 36, rowSpacing 62 and grid top 108 put row 0 col 0 at (68, 144) and row
     * 1 col 0 at (104, 206).
     */
    public void layoutGrid() {
        //compute cell centers; odd rows are shifted by one radius
        int y = activity.bounds[8] + activity.cellRadius + activity.rowSpacing * 0;
        int rowIndex = 0;
        int rowCount = 0;
        for(int row = 0; row < activity.gridRows; row++) {
            int oddColumn = 1;
            int evenColumn = 1;
            for(int col = 0; col < activity.gridCols; col++) {
                int x;
                if(rowIndex % 2 == 0) {
                    x = activity.bounds[5] + activity.cellRadius * evenColumn;
                    evenColumn += 2;
                } else {
                    x = activity.bounds[5] + activity.colSpacing * oddColumn;
                    oddColumn++;
                }
                activity.cellCenterX[col][row] = x;
                activity.cellCenterY[col][row] = y;
            }
            rowIndex++;
            rowCount++;
            y = activity.bounds[8] + activity.cellRadius + activity.rowSpacing * rowCount;
        }
    }

    /**
     * Depth-first walk over the six links. The cell is emptied and set to 0 before its neighbors
     * are checked, so a popped cell never matches again and the recursion ends. Stack depth grows
     * with cluster size. Every popped cell goes through storePoppedBubble, so a whole cluster
     * must fit in poppedMax. Points are 5 per color number: type 1 gives 5, type 8 gives 40, and
     * other types give none.
     */
    public void popCluster(Cell cell) {
        //move to the popped bubbles and add points, then pop same-colored neighbors
        storePoppedBubble(cell);
        int type = cell.getColorId();
        activity.lastPopType = type;
        cell.deactivate();
        cell.setColorId(0);
        switch(type) {
        case 1:
            activity.score += 5;
            break;
        case 2:
            activity.score += 10;
            break;
        case 3:
            activity.score += 15;
            break;
        case 4:
            activity.score += 20;
            break;
        case 5:
            activity.score += 25;
            break;
        case 6:
            activity.score += 30;
            break;
        case 7:
            activity.score += 35;
            break;
        case 8:
            activity.score += 40;
            break;
        default:
            break;
        }
        // runHiscore follows score upward, so it holds the higher of the saved best and this run's
        // score.
        if(activity.score >= activity.runHiscore) {
            activity.runHiscore = activity.score;
        }
        if(cell.left.getColorId() == type) {
            popCluster(cell.left);
        }
        if(cell.right.getColorId() == type) {
            popCluster(cell.right);
        }
        if(cell.up.getColorId() == type) {
            popCluster(cell.up);
        }
        if(cell.down.getColorId() == type) {
            popCluster(cell.down);
        }
        if(cell.upLeft.getColorId() == type) {
            popCluster(cell.upLeft);
        }
        if(cell.upRight.getColorId() == type) {
            popCluster(cell.upRight);
        }
    }

    /**
     * Touches above 320 units aim. Lower ones fall on the launcher base and HUD, where the button
     * tests apply. dangerY uses the same line.
     */
    boolean isAboveLine(float y) {
        if(y < 320.0F * activity.unitScale) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Covers 100 to 180 units across and 375 to 470 down, around the next and follow-up bubbles.
     */
    boolean isSwapButtonHit(float x, float y) {
        return x > 100.0F * activity.unitScale && x < 180.0F * activity.unitScale && y > 375.0F * activity.unitScale && y < 470.0F * activity.unitScale;
    }

    /**
     * Rebuilds the board for playingLevel. layoutGrid must fill cellCenterX/Y before
     * loadLevelLayout copies them into cells. The grid is cleared before loading because loading
     * only activates cells.
     */
    public void resetLevel() {
        //reset for new level
        activity.paused = false;
        // rowBaseY and the rotator go back to the top, undoing scrolls and the level-clear rise.
        activity.rowBaseY = (int) (54.0F * activity.unitScale) + activity.cellRadius;
        activity.rotator.setY(activity.rowBaseY - activity.cellRadius);
        layoutGrid();
        resetBubbleGrid();
        loadLevelLayout(activity.playingLevel);
        linkNeighbors();
        // The flags are rebuilt after the links exist, in the same order as after every landing,
        // because the match tests in hasMatchingNeighbors and checkCollisions read them.
        // settleBubbles then marks the cells not held from the top.
        updateBoundsFlags();
        updateSameColorCounts();
        updateMatchedFlags();
        settleBubbles();

        if(MainActivity.mode == 0) {
            // Puzzle mode never plays level 0 here: 0 becomes 1. Level n reads speedTypes[n - 1],
            // so level 1 uses entry 0. In endless mode this method leaves rotationSpeed as it was.
            if(activity.playingLevel <= 0) {
                activity.playingLevel = 1;
            }
            setLauncherSpeed(activity.playingLevel - 1);
        }
        // playingLevel is overwritten with MainActivity.level only here, after the layout and speed
        // have used the value it had on entry.
        activity.playingLevel = MainActivity.level;
        // hitCount and dropTimer start at 0. A dropTimer above 0 blocks level clear and skips the
        // grid check in pickNextBubble.
        activity.hitCount = 0;
        activity.dropTimer = 0;

        // The held type is what a cancelled special restores. Next goes into the launcher below,
        // and the follow-up waits behind it.
        activity.heldBubbleType = pickNextBubble(activity.playingLevel);
        activity.nextBubbleType = pickNextBubble(activity.playingLevel);
        activity.followBubbleType = pickNextBubble(activity.playingLevel);

        activity.launcher.activate();
        activity.launcher.setColorId(activity.nextBubbleType);
        activity.launcher.setX(activity.launcherX);
        activity.launcher.setY(activity.launcherY);
        // Keeps rowLimitY in step with the reset rowBaseY.
        activity.rowLimitY = activity.rowBaseY + activity.bubbleGrid[0][0].getRadius();
        // Endless mode lifts rows 0 to gridRows - 2 by four radii. The top rows then start above
        // the grid top, under the overlay drawn after the grid, and come into view as rows scroll.
        if(MainActivity.mode == 1) {
            for(int row = 0; row < activity.gridRows - 1; row++) {
                for(int col = 0; col < activity.gridCols; col++) {
                    activity.bubbleGrid[col][row].setY(activity.bubbleGrid[col][row].getY() - activity.cellRadius * 4);
                }
            }
        }

        activity.activeSplashes = 0;
        activity.splashCount = 0;
        //music
        if(MainActivity.music == 1) {
            // Even levels start track 01 and odd levels track 02; playSound skips either start
            // while a track is playing.
            if(activity.playingLevel % 2 == 0) {
                playSound(101);
            } else {
                playSound(201);
            }
        }
        // Sound 10 pauses the looping sound left over from the previous level.
        playSound(10);
        // forceFallDown is cleared once loadLevelLayout has used it.
        activity.forceFallDown = false;
        // bottomBubbleY gets the largest active y, the lowest bubble, and topBubbleY the smallest
        // y of any cell.
        activity.bottomBubbleY = getBottomBubbleY();
        activity.topBubbleY = getTopBubbleY();
    }

    public void popBallsNear(double x, double y) {
        //pop all balls around the supplied position
        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                // Empties every cell whose center lies within 5 radii, which is 300 px with
                // cellRadius 60. Nothing is scored or stored as popped. Cells that
                // collectFallingBubbles then finds are dropped as usual.
                if(distance(
                            activity.bubbleGrid[col][row].getX(),
                            activity.bubbleGrid[col][row].getY(), x, y) <
                        activity.cellRadius * 5) {

                    activity.bubbleGrid[col][row].deactivate();
                    activity.bubbleGrid[col][row].setColorId(0);
                }
            }
        }
        // settleBubbles must run before collectFallingBubbles, which only drops active cells that
        // settleBubbles left invisible.
        settleBubbles();
        collectFallingBubbles();
        updateBoundsFlags();
        updateSameColorCounts();
        updateMatchedFlags();
        // Only puzzle mode ends a level here, and only with no active cells and dropTimer at 0.
        if(countBubbles() == 0 && activity.dropTimer == 0 && MainActivity.mode == 0) {
            activity.levelClearing = true;
        }
    }

    /**
     * Copies a level into rows 0 to gridRows - 3: even rows fill gridCols cells and odd rows
     * gridCols - 1. The table is chosen in blocks of 100: LevelSetA for 0 to 100, LevelSetB for
     * 101 to 200, and so on to LevelSetE for 401 to 500. It is indexed by level minus the block
     * start, so level 157 reads LevelSetB.layouts[57]. A nonzero id activates the cell, and every
     * cell gets its id and its center.
     */
    public void loadLevelLayout(int level) {
        //load grid from preset data
        int rowIndex = 0;
        int levelOffset = 0;
        for(int row = 0; row < activity.gridRows - 2; row++) {
            //odd rows hold one bubble less
            if(rowIndex % 2 == 0) {
                // levelOffset is set while filling even rows and reused by odd rows. Row 0 is
                // even, so it is set before any odd row reads it.
                for(int col = 0; col < activity.gridCols; col++) {
                    if(level <= 100) {
                        if(LevelSetA.layouts[level][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetA.layouts[level][row][col]);
                        levelOffset = 0;
                    }
                    if(level > 100 && level <= 200) {
                        if(LevelSetB.layouts[level - 100][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetB.layouts[level - 100][row][col]);
                        levelOffset = 100;
                    }
                    if(level > 200 && level <= 300) {
                        if(LevelSetC.layouts[level - 200][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetC.layouts[level - 200][row][col]);
                        levelOffset = 200;
                    }
                    if(level > 300 && level <= 400) {
                        if(LevelSetD.layouts[level - 300][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetD.layouts[level - 300][row][col]);
                        levelOffset = 300;
                    }
                    if(level > 400 && level <= 500) {
                        if(LevelSetE.layouts[level - 400][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetE.layouts[level - 400][row][col]);
                        levelOffset = 400;
                    }
                    activity.bubbleGrid[col][row].setX(activity.cellCenterX[col][row]);
                    activity.bubbleGrid[col][row].setY(activity.cellCenterY[col][row]);

                    // An id 20 cell becomes 13 on a level below maxLevel, or on a retry with
                    // forceFallDown. Otherwise it keeps id 20, which onDraw has no image for.
                    if(activity.bubbleGrid[col][row].getColorId() == 20 && level < MainActivity.maxLevel || activity.bubbleGrid[col][row].getColorId() == 20 && activity.forceFallDown) {
                        activity.bubbleGrid[col][row].setColorId(13);
                    }
                }
            } else {
                for(int col = 0; col < activity.gridCols - 1; col++) {
                    if(level <= 100) {
                        if(LevelSetA.layouts[level - levelOffset][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetA.layouts[level - levelOffset][row][col]);
                    }
                    if(level > 100 && level <= 200) {
                        if(LevelSetB.layouts[level - levelOffset][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetB.layouts[level - levelOffset][row][col]);
                    }
                    if(level > 200 && level <= 300) {
                        if(LevelSetC.layouts[level - levelOffset][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetC.layouts[level - levelOffset][row][col]);
                    }
                    if(level > 300 && level <= 400) {
                        if(LevelSetD.layouts[level - levelOffset][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetD.layouts[level - levelOffset][row][col]);
                    }
                    if(level > 400 && level <= 500) {
                        if(LevelSetE.layouts[level - levelOffset][row][col] != 0) {
                            activity.bubbleGrid[col][row].activate();
                        }
                        activity.bubbleGrid[col][row].setColorId(LevelSetE.layouts[level - levelOffset][row][col]);
                    }
                    activity.bubbleGrid[col][row].setX(activity.cellCenterX[col][row]);
                    activity.bubbleGrid[col][row].setY(activity.cellCenterY[col][row]);

                    if(activity.bubbleGrid[col][row].getColorId() == 20 && level < MainActivity.maxLevel || activity.bubbleGrid[col][row].getColorId() == 20 && activity.forceFallDown) {
                        activity.bubbleGrid[col][row].setColorId(13);
                    }
                }
            }
            rowIndex++;
        }
    }

    /**
     * The three special buttons sit side by side at 195 to 236, 236 to 274 and 274 to 314 units
     * over the 430 to 480 band. The bounds are strict, so a touch exactly on 236 or 274 hits
     * neither.
     */
    boolean isSpecial1ButtonHit(float x, float y) {
        return x > 195.0F * activity.unitScale && x < 236.0F * activity.unitScale && y > 430.0F * activity.unitScale && y < 480.0F * activity.unitScale;
    }

    /**
     * Decides whether a landed cell pops. It is matched when two or more of its six neighbors are
     * active with its id, or when any neighbor with its id has getSameColorCount above 0. The
     * counts come from the last updateSameColorCounts, which callers run only after this test, so
     * they describe the grid before this cell arrived. Example: a single matching neighbor whose
     * count is 0 gives no match.
     */
    boolean hasMatchingNeighbors(Cell cell) {
        //true with two or more matching active neighbors, or a matching neighbor that has matches itself
        boolean matched = false;
        int count = 0;
        if(cell.getColorId() == cell.left.getColorId() && cell.left.isActive()) {
            count++;
        }
        if(cell.getColorId() == cell.right.getColorId() && cell.right.isActive()) {
            count++;
        }
        if(cell.getColorId() == cell.up.getColorId() && cell.up.isActive()) {
            count++;
        }
        if(cell.getColorId() == cell.down.getColorId() && cell.down.isActive()) {
            count++;
        }
        if(cell.getColorId() == cell.upLeft.getColorId() && cell.upLeft.isActive()) {
            count++;
        }
        if(cell.getColorId() == cell.upRight.getColorId() && cell.upRight.isActive()) {
            count++;
        }
        if(count > 1) {
            matched = true;
        }
        //check neighbors of each neighbor
        if(cell.getColorId() == cell.left.getColorId() && cell.left.getSameColorCount() > 0) {
            matched = true;
        }
        if(cell.getColorId() == cell.right.getColorId() && cell.right.getSameColorCount() > 0) {
            matched = true;
        }
        if(cell.getColorId() == cell.up.getColorId() && cell.up.getSameColorCount() > 0) {
            matched = true;
        }
        if(cell.getColorId() == cell.down.getColorId() && cell.down.getSameColorCount() > 0) {
            matched = true;
        }
        if(cell.getColorId() == cell.upLeft.getColorId() && cell.upLeft.getSameColorCount() > 0) {
            matched = true;
        }
        if(cell.getColorId() == cell.upRight.getColorId() && cell.upRight.getSameColorCount() > 0) {
            matched = true;
        }
        return matched;
    }

    /**
     * x component of a vector of the given length at an angle in radians; projectY gives the y
     * component.
     */
    public double projectX(double length, double angle) {
        return Math.cos(angle) * length;
    }

    /**
     * Wires each cell's six links to adjacent cells or walls. The names do not follow screen
     * directions: up and down step to the previous and next column in the same row, left and right
     * reach row - 1, and upLeft and upRight reach row + 1. Even rows pair with columns col - 1 and
     * col of the next row, and odd rows with col and col + 1, because odd rows sit one radius to
     * the right.
     */
    public void linkNeighbors() {
        //assign neighboring cells to each bubble
        //corners
        activity.bubbleGrid[0][0].left = activity.wallB;
        // Row 0 has nothing above it, so its left and right links go to wallB. Where a column
        // would fall outside the grid, the ends of each row link to wallA.
        activity.bubbleGrid[0][0].up = activity.wallA;
        activity.bubbleGrid[0][0].upLeft = activity.wallA;
        activity.bubbleGrid[0][0].right = activity.wallB;
        activity.bubbleGrid[0][0].down = activity.bubbleGrid[1][0];
        activity.bubbleGrid[0][0].upRight = activity.bubbleGrid[0][1];

        activity.bubbleGrid[activity.gridCols - 1][0].left = activity.wallB;
        activity.bubbleGrid[activity.gridCols - 1][0].up = activity.bubbleGrid[activity.gridCols - 2][0];
        activity.bubbleGrid[activity.gridCols - 1][0].upLeft =
                activity.bubbleGrid[activity.gridCols - 2][1];
        activity.bubbleGrid[activity.gridCols - 1][0].right = activity.wallB;
        activity.bubbleGrid[activity.gridCols - 1][0].down = activity.wallA;
        activity.bubbleGrid[activity.gridCols - 1][0].upRight = activity.wallA;

        //first row
        for(int col = 1; col < activity.gridCols - 1; col++) {
            activity.bubbleGrid[col][0].left = activity.wallB;
            activity.bubbleGrid[col][0].right = activity.wallB;
            activity.bubbleGrid[col][0].up = activity.bubbleGrid[col - 1][0];
            activity.bubbleGrid[col][0].down = activity.bubbleGrid[col + 1][0];
            activity.bubbleGrid[col][0].upLeft = activity.bubbleGrid[col - 1][1];
            activity.bubbleGrid[col][0].upRight = activity.bubbleGrid[col][1];
        }
        //remaining rows
        for(int row = 1; row < activity.gridRows; row++) {
            // Columns 1 to gridCols - 2 of rows 1 to gridRows - 1. The upLeft and upRight links of
            // the last row point into the extra row gridRows, which stays inactive with id 0.
            for(int col = 1; col < activity.gridCols - 1; col++) {
                if(row % 2 == 0) {//even row
                    activity.bubbleGrid[col][row].left = activity.bubbleGrid[col - 1][row - 1];
                    activity.bubbleGrid[col][row].right = activity.bubbleGrid[col][row - 1];
                    activity.bubbleGrid[col][row].up = activity.bubbleGrid[col - 1][row];
                    activity.bubbleGrid[col][row].down = activity.bubbleGrid[col + 1][row];
                    activity.bubbleGrid[col][row].upLeft = activity.bubbleGrid[col - 1][row + 1];
                    activity.bubbleGrid[col][row].upRight = activity.bubbleGrid[col][row + 1];
                } else {//odd row
                    activity.bubbleGrid[col][row].left = activity.bubbleGrid[col][row - 1];
                    activity.bubbleGrid[col][row].right = activity.bubbleGrid[col + 1][row - 1];
                    activity.bubbleGrid[col][row].up = activity.bubbleGrid[col - 1][row];
                    activity.bubbleGrid[col][row].down = activity.bubbleGrid[col + 1][row];
                    activity.bubbleGrid[col][row].upLeft = activity.bubbleGrid[col][row + 1];
                    activity.bubbleGrid[col][row].upRight = activity.bubbleGrid[col + 1][row + 1];
                }
            }
        }
        //side columns
        for(int row = 1; row < activity.gridRows; row++) {
            if(row % 2 == 0) {//even row
                activity.bubbleGrid[0][row].left = activity.wallA;
                activity.bubbleGrid[0][row].right = activity.bubbleGrid[0][row - 1];
                activity.bubbleGrid[0][row].up = activity.wallA;
                activity.bubbleGrid[0][row].down = activity.bubbleGrid[1][row];
                activity.bubbleGrid[0][row].upLeft = activity.wallA;
                activity.bubbleGrid[0][row].upRight = activity.bubbleGrid[0][row + 1];

                activity.bubbleGrid[activity.gridCols - 1][row].right = activity.wallA;
                activity.bubbleGrid[activity.gridCols - 1][row].left = activity.bubbleGrid[activity.gridCols - 2][row - 1];
                activity.bubbleGrid[activity.gridCols - 1][row].down = activity.wallA;
                activity.bubbleGrid[activity.gridCols - 1][row].up =
                        activity.bubbleGrid[activity.gridCols - 2][row];
                activity.bubbleGrid[activity.gridCols - 1][row].upLeft =
                        activity.bubbleGrid[activity.gridCols - 2][row + 1];
                activity.bubbleGrid[activity.gridCols - 1][row].upRight = activity.wallA;
            } else {//odd row
                // Odd rows hold gridCols - 1 cells, so their right end is column gridCols - 2,
                // linked here. Cell gridCols - 1 of an odd row keeps the wallC links from
                // initLayout.
                activity.bubbleGrid[0][row].left = activity.bubbleGrid[0][row - 1];
                activity.bubbleGrid[0][row].right = activity.bubbleGrid[1][row - 1];
                activity.bubbleGrid[0][row].up = activity.wallA;
                activity.bubbleGrid[0][row].down = activity.bubbleGrid[1][row];
                activity.bubbleGrid[0][row].upLeft = activity.bubbleGrid[0][row + 1];
                activity.bubbleGrid[0][row].upRight = activity.bubbleGrid[1][row + 1];

                activity.bubbleGrid[activity.gridCols - 2][row].left =
                        activity.bubbleGrid[activity.gridCols - 2][row - 1];
                activity.bubbleGrid[activity.gridCols - 2][row].right =
                        activity.bubbleGrid[activity.gridCols - 1][row - 1];
                activity.bubbleGrid[activity.gridCols - 2][row].up =
                        activity.bubbleGrid[activity.gridCols - 3][row];
                activity.bubbleGrid[activity.gridCols - 2][row].down = activity.wallA;
                activity.bubbleGrid[activity.gridCols - 2][row].upLeft =
                        activity.bubbleGrid[activity.gridCols - 2][row + 1];
                activity.bubbleGrid[activity.gridCols - 2][row].upRight =
                        activity.bubbleGrid[activity.gridCols - 1][row + 1];
            }
        }
    }

    boolean isSpecial2ButtonHit(float x, float y) {
        return x > 236.0F * activity.unitScale && x < 274.0F * activity.unitScale && y > 430.0F * activity.unitScale && y < 480.0F * activity.unitScale;
    }

    /**
     * Tests ids only, not isActive, so it relies on emptied cells being set to id 0, as every
     * clearing path here does. It scans all cells without stopping early.
     */
    boolean hasBubbleType(int type) {
        //return true if bubble type exists in grid
        boolean found = false;
        for(int row = 0; row < activity.gridRows; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                found = activity.bubbleGrid[col][row].getColorId() == type ? true : found;
            }
        }
        return found;
    }

    public double projectY(double length, double angle) {
        return Math.sin(angle) * length;
    }

    /**
     * Refreshes gridCols cells in even rows and gridCols - 1 in odd rows, the cells that
     * loadLevelLayout fills; row gridRows - 1 is skipped.
     */
    public void updateBoundsFlags() {
        for(int row = 0; row < activity.gridRows - 1; row++) {
            if(row % 2 == 0 || row == 0) {//for even rows
                for(int col = 0; col < activity.gridCols; col++) {
                    activity.bubbleGrid[col][row].updateBoundsFlag();
                }
            } else {//for odd rows
                for(int col = 0; col < activity.gridCols - 1; col++) {
                    activity.bubbleGrid[col][row].updateBoundsFlag();
                }
            }
        }
    }

    /**
     * Maps speedTypes[level] values 0, 1 and 2 to the slow, medium and fast speeds; any other
     * value keeps the previous speed. rotationSpeed sets both the gnomon spin and how often the
     * grid scrolls.
     */
    public void setLauncherSpeed(int level) {
        //pick the rotation speed for the level
        switch(LevelData.speedTypes[level]) {
        case 0:
            activity.rotationSpeed = activity.slowRotationSpeed;
            break;
        case 1:
            activity.rotationSpeed = activity.mediumRotationSpeed;
            break;
        case 2:
            activity.rotationSpeed = activity.fastRotationSpeed;
            break;
        default:
            break;
        }
    }

    boolean isSpecial3ButtonHit(float x, float y) {
        return x > 274.0F * activity.unitScale && x < 314.0F * activity.unitScale && y > 430.0F * activity.unitScale && y < 480.0F * activity.unitScale;
    }

    /**
     * atan2 takes y first and returns radians from -π to π.
     */
    public double angleOf(double x, double y) {
        return Math.atan2(y, x);
    }

    /**
     * Refreshes the counts for rows 0 to gridRows - 2; hasMatchingNeighbors reads them at the next
     * landing.
     */
    public void updateSameColorCounts() {
        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                activity.bubbleGrid[col][row].updateSameColorCount();
            }
        }
    }

    /**
     * randomInt(20) % 2 picks the side. Even values start at -60 units moving right with id 1, and
     * odd values start at 380 moving left with id 2. y is 90 to 389 units of unitScaleY, about 240
     * to 1037 px with unitScaleY 2.67. Only x uses unitScale.
     */
    public void spawnFlyer(int index) {
        //start an enemy from a random side
        if(randomInt(20) % 2 == 0) {
            activity.enemies[index].setX(-60.0F * activity.unitScale);
            activity.enemies[index].setColorId(1);
            activity.enemies[index].setVx(0.2F * activity.unitScale);
        } else {
            activity.enemies[index].setX(380.0F * activity.unitScale);
            activity.enemies[index].setColorId(2);
            activity.enemies[index].setVx(-0.2F * activity.unitScale);
        }
        activity.enemies[index].setY(randomInt(300) * activity.unitScaleY + 90.0F * activity.unitScaleY);
        activity.enemies[index].activate();
    }

    /**
     * Resume, retry and next share the 340 to 430 band, at x 42 to 107, 122 to 189 and 208 to 273
     * units, and respond only while paused or clearing a level. isPlayHit and isContinueHit reuse
     * the retry and next areas for game over.
     */
    boolean isResumeHit(float x, float y) {
        return y > 340.0F * activity.unitScale && y < 430.0F * activity.unitScale && x > 42.0F * activity.unitScale && x < 107.0F * activity.unitScale && (activity.paused || activity.levelClearing);
    }

    /**
     * Returns 0 to bound - 1: nextInt() % bound lies between -(bound - 1) and bound - 1, and abs
     * folds the negatives. A new Random is made on each call, and a bound of 0 throws
     * ArithmeticException.
     */
    int randomInt(int bound) {
        return Math.abs(new Random().nextInt() % bound);
    }

    /**
     * Refreshes the isMatched flags that checkCollisions tests before a shot that is not type 10
     * can hit a cell.
     */
    public void updateMatchedFlags() {
        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                activity.bubbleGrid[col][row].updateMatched();
            }
        }
    }

    boolean isRetryHit(float x, float y) {
        return y > 340.0F * activity.unitScale && y < 430.0F * activity.unitScale && x > 122.0F * activity.unitScale && x < 189.0F * activity.unitScale && (activity.paused || activity.levelClearing);
    }

    /**
     * Runs clearStuckFlags, then marks active cells stuck when they hang from the ceiling or a
     * stuck neighbour, gridRows × 2 times, then hides the active cells that are not stuck, so
     * collectFallingBubbles drops them.
     */
    public void settleBubbles() {
        clearStuckFlags();

        // Only active cells get a new stuck value on each pass; inactive ones keep the value
        // clearStuckFlags gave them.
        for(int pass = 0; pass < activity.gridRows * 2; pass++) {
            for(int row = 0; row < activity.gridRows - 1; row++) {
                for(int col = 0; col < activity.gridCols; col++) {
                    if(activity.bubbleGrid[col][row].isActive()) {
                        activity.bubbleGrid[col][row].setStuck(activity.bubbleGrid[col][row].hasNeighborOfType());
                    }
                }
            }
        }

        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                if(activity.bubbleGrid[col][row].isActive()) {
                    activity.bubbleGrid[col][row].setVisible(activity.bubbleGrid[col][row].isStuckWithColor());
                }
            }
        }
    }

    /**
     * Copies messageCount entries. onDraw reads indexes 0 to 7, so the count and both tables
     * need at least 8.
     */
    public void loadMessages(int language) {
        //copy preset messages into the messages to display
        switch(language) {
        case 0:
            for(int i = 0; i < activity.messageCount; i++) {
                activity.messages[i] = LevelData.primaryMessages[i];
            }
            break;
        case 1:
            for(int i = 0; i < activity.messageCount; i++) {
                activity.messages[i] = LevelData.secondaryMessages[i];
            }
            break;
        default:
            break;
        }
    }

    boolean isNextHit(float x, float y) {
        return y > 340.0F * activity.unitScale && y < 430.0F * activity.unitScale && x > 208.0F * activity.unitScale && x < 273.0F * activity.unitScale && (activity.paused || activity.levelClearing);
    }

    /**
     * Resets the stuck flag in rows 0 to gridRows - 2, the same range that settleBubbles then
     * rebuilds.
     */
    public void clearStuckFlags() {
        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                activity.bubbleGrid[col][row].clearStuck();
            }
        }
    }

    /**
     * Effect ids 2 to 17 play only when fx is 1, and music ids 100 to 210 only when music is 1;
     * ids with no case do nothing. Effects seek to 0 before start, so a repeat restarts the sound
     * from the beginning.
     */
    void playSound(int id) {
        if(MainActivity.fx == 1) {
            switch(id) {
            case 2:
                activity.explosionSound.seekTo(0);
                activity.explosionSound.start();
                break;
            case 3:
                activity.flapSound.seekTo(0);
                activity.flapSound.start();
                break;
            case 4:
                activity.pressDownSound.seekTo(0);
                activity.pressDownSound.start();
                break;
            case 5:
                activity.wallBounceSound.seekTo(0);
                activity.wallBounceSound.start();
                break;
            case 6:
                activity.pressRiseSound.seekTo(0);
                activity.pressRiseSound.start();
                break;
            case 7:
                activity.crashSound.seekTo(0);
                activity.crashSound.start();
                break;
            case 8:
                activity.plopSound.seekTo(0);
                activity.plopSound.start();
                break;
            case 9:
                // 9 starts the looping sound only when it is not already playing, so repeated
                // calls do not restart it. 10 pauses it, and a later 9 resumes from that point.
                if(!activity.pressUpSound.isPlaying()) {
                    activity.pressUpSound.start();
                    activity.pressUpSound.setLooping(true);
                }
                break;
            case 10:
                if(activity.pressUpSound.isPlaying()) {
                    activity.pressUpSound.pause();
                }
                break;

            case 13:
                activity.bigExplosionSound.seekTo(0);
                activity.bigExplosionSound.start();
                break;
            case 14:
                activity.eggCrashSound.seekTo(0);
                activity.eggCrashSound.start();
                break;
            case 15:
                activity.clickSound.seekTo(0);
                activity.clickSound.start();
                break;
            case 16:
                activity.chirpSound.seekTo(0);
                activity.chirpSound.start();
                break;

            case 17:
                // 17 plays one of three bubbling sounds, chosen by randomInt(3).
                switch(randomInt(3)) {
                case 0:
                    activity.bubblingSound.seekTo(0);
                    activity.bubblingSound.start();
                    break;
                case 1:
                    activity.bubblingSound2.seekTo(0);
                    activity.bubblingSound2.start();
                    break;
                case 2:
                    activity.bubblingSound3.seekTo(0);
                    activity.bubblingSound3.start();
                    break;
                default:
                    break;
                }
                break;

            default:
                break;

            }
        }
        //music players
        if(MainActivity.music == 1) {
            switch(id) {
            // After stop(), a MediaPlayer must be prepared again before start() works, so 100 and
            // 200 stop the track and re-prepare it to restart from the top.
            case 100:
                activity.musicTrack01.stop();
                try {
                    activity.musicTrack01.prepare();
                } catch(IOException e) {
                    // Left stopped: a later start() fails and the track stays silent.
                }
                break;
            // A track starts from 0 only when neither track is playing, so these cases never start
            // one track over the other.
            case 101:
                if(!activity.musicTrack01.isPlaying() && !activity.musicTrack02.isPlaying()) {
                    activity.musicTrack01.seekTo(0);
                    activity.musicTrack01.start();
                    activity.musicTrack01.setLooping(true);
                }
                break;
            case 110:
                if(activity.musicTrack01.isPlaying()) {
                    activity.musicTrack01.pause();
                }
                break;
            case 200:
                activity.musicTrack02.stop();
                try {
                    activity.musicTrack02.prepare();
                } catch(IOException e) {
                    // Left stopped: a later start() fails and the track stays silent.
                }
                break;
            case 201:
                if(!activity.musicTrack02.isPlaying() && !activity.musicTrack01.isPlaying()) {
                    activity.musicTrack02.seekTo(0);
                    activity.musicTrack02.start();
                    activity.musicTrack02.setLooping(true);
                }
                break;
            case 210:
                if(activity.musicTrack02.isPlaying()) {
                    activity.musicTrack02.pause();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Same area as isRetryHit, active only during game over.
     */
    boolean isPlayHit(float x, float y) {
        return y > 340.0F * activity.unitScale && y < 430.0F * activity.unitScale && x > 122.0F * activity.unitScale && x < 189.0F * activity.unitScale && activity.gameOver;
    }

    /**
     * Sets every active cell in rows 0 to gridRows - 2 to id 13, which the landing code in
     * checkCollisions never pops. The board is then drawn with bubble13Image under the game-over
     * overlay.
     */
    public void turnToBlockers() {
        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                if(activity.bubbleGrid[col][row].isActive()) {
                    activity.bubbleGrid[col][row].setColorId(13);
                }
            }
        }
    }

    boolean isContinueHit(float x, float y) {
        return y > 340.0F * activity.unitScale && y < 430.0F * activity.unitScale && x > 208.0F * activity.unitScale && x < 273.0F * activity.unitScale && activity.gameOver;
    }

    /**
     * Moves every active but invisible cell into flyingBubbles from slot 0 with vy 0, then empties
     * the cell. The number dropped in one call must fit in flyingMax. flyingCount counts bubbles
     * still falling, and flyingTotal counts the slots onDraw visits.
     */
    public void collectFallingBubbles() {
        int count = 0;
        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                //detached active cells start to drop
                if(activity.bubbleGrid[col][row].isNotVisible() && activity.bubbleGrid[col][row].isActive()) {
                    activity.flyingBubbles[count].setColorId(activity.bubbleGrid[col][row].getColorId());
                    activity.flyingBubbles[count].setX(activity.bubbleGrid[col][row].getX());
                    activity.flyingBubbles[count].setY(activity.bubbleGrid[col][row].getY());
                    activity.flyingBubbles[count].setVy(0.0);
                    activity.flyingBubbles[count].activate();
                    count++;
                    activity.bubbleGrid[col][row].deactivate();
                    activity.bubbleGrid[col][row].setColorId(0);
                    // The cleared cell's same-color count is refreshed at once, before the callers
                    // run the full refresh.
                    activity.bubbleGrid[col][row].updateSameColorCount();
                }
            }
        }
        activity.flyingCount = count;
        activity.flyingTotal = count;
    }

    boolean isStartHit(float x, float y) {
        return y > 210.0F * activity.unitScale && y < 265.0F * activity.unitScale && x > 76.0F * activity.unitScale && x < 246.0F * activity.unitScale && activity.screen == 0;
    }

    /**
     * Counts the live splashes among the first splashCount.
     */
    int countActiveSplashes() {
        int count = 0;
        for(int i = 0; i < activity.splashCount; i++) {
            if(activity.splashes[i].isAlive()) {
                count++;
            }
        }
        return count;
    }

    boolean isOptionsHit(float x, float y) {
        return y > 277.0F * activity.unitScale && y < 330.0F * activity.unitScale && x > 76.0F * activity.unitScale && x < 246.0F * activity.unitScale && activity.screen == 0;
    }

    /**
     * Swaps the shown next type with the follow-up. The caller allows this only for types below
     * 10, so a loaded special stays put.
     */
    public void swapNextBubbles() {
        //swap next with follow-up
        int next = activity.nextBubbleType;
        activity.nextBubbleType = activity.followBubbleType;
        activity.followBubbleType = next;
    }

    boolean isExitHit(float x, float y) {
        return y > 345.0F * activity.unitScale && y < 395.0F * activity.unitScale && x > 76.0F * activity.unitScale && x < 246.0F * activity.unitScale && activity.screen == 0;
    }

    /**
     * Moves the follow-up into next and draws a new follow-up. checkCollisions calls it on a hit
     * and updateLauncher calls it at the top; resetLauncher afterward loads the new next type into
     * the launcher.
     */
    public void advanceQueue() {
        activity.nextBubbleType = activity.followBubbleType;
        activity.followBubbleType = pickNextBubble(activity.playingLevel);
    }

    boolean isMusicToggleHit(float x, float y) {
        return x > 77.0F * activity.unitScale && x < 142.0F * activity.unitScale && y > 148.0F * activity.unitScale && y < 214.0F * activity.unitScale && activity.screen == 2;
    }

    /**
     * Clears rows 0 to gridRows - 1. loadLevelLayout only activates cells, so this must run first
     * to remove the previous level.
     */
    public void resetBubbleGrid() {
        //disable all bubbles
        for(int row = 0; row < activity.gridRows; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                activity.bubbleGrid[col][row].deactivate();
                activity.bubbleGrid[col][row].setColorId(0);
            }
        }
    }

    boolean isFxToggleHit(float x, float y) {
        return x > 182.0F * activity.unitScale && x < 247.0F * activity.unitScale && y > 148.0F * activity.unitScale && y < 214.0F * activity.unitScale && activity.screen == 2;
    }

    /**
     * Paints from the current state and changes only its Rects, the popup paints and
     * levelTextSize. On the play screen the draw order is the layer order: background, grid,
     * splash particles, falling and popped bubbles, launcher base and bubble, overlay, popups,
     * enemies and the pressTypes layer. Score and level text, the HUD, the next and follow-up
     * bubbles, the explosion, the path and the message overlays follow.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        // Black goes first because the play area ends at 480 units, and a taller view keeps this
        // color below it.
        canvas.drawColor(Color.BLACK);
        switch(activity.screen) {
        case 0:
            //main menu
            canvas.drawBitmap(mainMenuImage, null, fullScreenRect, null);
            // Each button stays lit while its pressed flag is set, between touch down and release.
            if(activity.playPressed) {
                canvas.drawBitmap(lightButtonImage, null, startButtonRect, null);
            }
            if(activity.optionsPressed) {
                canvas.drawBitmap(lightButtonImage, null, optionsButtonRect, null);
            }
            if(activity.exitPressed) {
                canvas.drawBitmap(lightButtonImage, null, exitButtonRect, null);
            }
            break;
        case 1:
            //background
            switch(LevelData.backgroundTypes[activity.playingLevel]) {
            // Types outside 1 to 7 draw no background and leave the black.
            case 1:
                canvas.drawBitmap(ffase1aImage, null, fullScreenRect, null);
                break;
            case 2:
                canvas.drawBitmap(ffase1bImage, null, fullScreenRect, null);
                break;
            case 3:
                canvas.drawBitmap(ffase1cImage, null, fullScreenRect, null);
                break;
            case 4:
                canvas.drawBitmap(ffase2a5Image, null, fullScreenRect, null);
                break;
            case 5:
                canvas.drawBitmap(ffase2bImage, null, fullScreenRect, null);
                break;
            case 6:
                canvas.drawBitmap(ffase3bImage, null, fullScreenRect, null);
                break;
            case 7:
                canvas.drawBitmap(ffase3aImage, null, fullScreenRect, null);
                break;
            default:
                break;
            }
            //grid bubbles
            for(int row = 0; row < activity.gridRows - 1; row++) {
                // Only active cells in rows 0 to gridRows - 2 are drawn; ids with no case, such as
                // 20, draw nothing.
                for(int col = 0; col < activity.gridCols; col++) {
                    if(activity.bubbleGrid[col][row].isActive()) {
                        cellRects[col][row].set((int) (activity.bubbleGrid[col][row].getX() - activity.bubbleGrid[col][row].getRadius()),
                                (int) activity.bubbleGrid[col][row].getY() - activity.bubbleGrid[col][row].getRadius(),
                                (int) (activity.bubbleGrid[col][row].getX() + activity.bubbleGrid[col][row].getRadius()),
                                (int) activity.bubbleGrid[col][row].getY() + activity.bubbleGrid[col][row].getRadius());
                        switch(activity.bubbleGrid[col][row].getColorId()) {
                        case 1:
                            canvas.drawBitmap(bubble01Image, null, cellRects[col][row], null);
                            break;
                        case 2:
                            canvas.drawBitmap(bubble02Image, null, cellRects[col][row], null);
                            break;
                        case 3:
                            canvas.drawBitmap(bubble03Image, null, cellRects[col][row], null);
                            break;
                        case 4:
                            canvas.drawBitmap(bubble04Image, null, cellRects[col][row], null);
                            break;
                        case 5:
                            canvas.drawBitmap(bubble05Image, null, cellRects[col][row], null);
                            break;
                        case 6:
                            canvas.drawBitmap(bubble06Image, null, cellRects[col][row], null);
                            break;
                        case 7:
                            canvas.drawBitmap(bubble07Image, null, cellRects[col][row], null);
                            break;
                        case 8:
                            canvas.drawBitmap(bubble08Image, null, cellRects[col][row], null);
                            break;
                        case 11:
                            canvas.drawBitmap(bubble11Image, null, cellRects[col][row], null);
                            break;
                        case 12:
                            switch(activity.animFrame) {
                            case 0:
                                canvas.drawBitmap(bubble12aImage, null, cellRects[col][row], null);
                                break;
                            case 1:
                                canvas.drawBitmap(bubble12bImage, null, cellRects[col][row], null);
                                break;
                            case 2:
                                canvas.drawBitmap(bubble12cImage, null, cellRects[col][row], null);
                                break;
                            default:
                                break;
                            }
                            break;
                        case 13:
                            canvas.drawBitmap(bubble13Image, null, cellRects[col][row], null);
                            break;
                        case 21:
                            canvas.drawBitmap(bubbleFruit01Image, null, cellRects[col][row], null);
                            break;
                        case 22:
                            canvas.drawBitmap(bubbleFruit02Image, null, cellRects[col][row], null);
                            break;
                        case 23:
                            canvas.drawBitmap(bubbleFruit03Image, null, cellRects[col][row], null);
                            break;
                        case 24:
                            canvas.drawBitmap(bubbleFruit04Image, null, cellRects[col][row], null);
                            break;
                        case 25:
                            canvas.drawBitmap(bubbleFruit05Image, null, cellRects[col][row], null);
                            break;
                        case 26:
                            canvas.drawBitmap(bubbleFruit06Image, null, cellRects[col][row], null);
                            break;
                        case 27:
                            canvas.drawBitmap(bubbleFruit07Image, null, cellRects[col][row], null);
                            break;
                        case 28:
                            canvas.drawBitmap(bubbleFruit08Image, null, cellRects[col][row], null);
                            break;
                        case 31:
                            canvas.drawBitmap(bubbleFly01Image, null, cellRects[col][row], null);
                            break;
                        case 41:
                            canvas.drawBitmap(gema01Image, null, cellRects[col][row], null);
                            break;
                        case 42:
                            canvas.drawBitmap(gema02Image, null, cellRects[col][row], null);
                            break;
                        case 43:
                            canvas.drawBitmap(gema03Image, null, cellRects[col][row], null);
                            break;
                        case 44:
                            canvas.drawBitmap(gema04Image, null, cellRects[col][row], null);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            //splash particles
            if(activity.activeSplashes > 0) {
                // Each live splash draws 20 particles as squares 2 units wide, in the splash's own
                // paint.
                for(int i = 0; i <= activity.splashCount; i++) {
                    for(int particle = 0; particle <= 19; particle++) {
                        if(activity.splashes[i].isAlive()) {
                            float left = (float) activity.splashes[i].getParticleX(particle);
                            float top = (float) activity.splashes[i].getParticleY(particle);
                            canvas.drawRect(left, top, 2.0F * activity.unitScale + left, 2.0F * activity.unitScale + top, activity.splashes[i].paint);
                        }
                    }
                }
            }
            //dropping bubbles
            for(int i = 0; i < activity.flyingTotal; i++) {
                // Falling ids 21 to 28 and 41 to 44 use the fruit and joya images rather than the
                // grid's bubbleFruit and gema images.
                if(activity.flyingBubbles[i].isActive()) {
                    shotRects[i].set((int) (activity.flyingBubbles[i].getX() - activity.flyingBubbles[i].getRadius()), (int) activity.flyingBubbles[i].getY() - activity.flyingBubbles[i].getRadius(),
                            (int) (activity.flyingBubbles[i].getX() + activity.flyingBubbles[i].getRadius()), (int) activity.flyingBubbles[i].getY() + activity.flyingBubbles[i].getRadius());
                    switch(activity.flyingBubbles[i].getColorId()) {
                    case 1:
                        canvas.drawBitmap(bubble01Image, null, shotRects[i], null);
                        break;
                    case 2:
                        canvas.drawBitmap(bubble02Image, null, shotRects[i], null);
                        break;
                    case 3:
                        canvas.drawBitmap(bubble03Image, null, shotRects[i], null);
                        break;
                    case 4:
                        canvas.drawBitmap(bubble04Image, null, shotRects[i], null);
                        break;
                    case 5:
                        canvas.drawBitmap(bubble05Image, null, shotRects[i], null);
                        break;
                    case 6:
                        canvas.drawBitmap(bubble06Image, null, shotRects[i], null);
                        break;
                    case 7:
                        canvas.drawBitmap(bubble07Image, null, shotRects[i], null);
                        break;
                    case 8:
                        canvas.drawBitmap(bubble08Image, null, shotRects[i], null);
                        break;
                    case 13:
                        canvas.drawBitmap(bubble13Image, null, shotRects[i], null);
                        break;
                    case 21:
                        canvas.drawBitmap(fruit01Image, null, shotRects[i], null);
                        break;
                    case 22:
                        canvas.drawBitmap(fruit02Image, null, shotRects[i], null);
                        break;
                    case 23:
                        canvas.drawBitmap(fruit03Image, null, shotRects[i], null);
                        break;
                    case 24:
                        canvas.drawBitmap(fruit04Image, null, shotRects[i], null);
                        break;
                    case 25:
                        canvas.drawBitmap(fruit05Image, null, shotRects[i], null);
                        break;
                    case 26:
                        canvas.drawBitmap(fruit06Image, null, shotRects[i], null);
                        break;
                    case 27:
                        canvas.drawBitmap(fruit07Image, null, shotRects[i], null);
                        break;
                    case 28:
                        canvas.drawBitmap(fruit08Image, null, shotRects[i], null);
                        break;
                    case 41:
                        canvas.drawBitmap(joya01Image, null, shotRects[i], null);
                        break;
                    case 42:
                        canvas.drawBitmap(joya02Image, null, shotRects[i], null);
                        break;
                    case 43:
                        canvas.drawBitmap(joya03Image, null, shotRects[i], null);
                        break;
                    case 44:
                        canvas.drawBitmap(joya04Image, null, shotRects[i], null);
                        break;
                    default:
                        break;
                    }
                }
            }
            //popped bubbles waiting to burst
            for(int i = 0; i < activity.poppedCount; i++) {
                // Popped bubbles wait here until the chain turns each into a splash; only ids 1 to
                // 8 have images.
                if(activity.poppedBubbles[i].isActive()) {
                    poppedRects[i].set((int) (activity.poppedBubbles[i].getX() - activity.poppedBubbles[i].getRadius()), (int) activity.poppedBubbles[i].getY() - activity.poppedBubbles[i].getRadius(),
                            (int) (activity.poppedBubbles[i].getX() + activity.poppedBubbles[i].getRadius()), (int) activity.poppedBubbles[i].getY() + activity.poppedBubbles[i].getRadius());
                    switch(activity.poppedBubbles[i].getColorId()) {
                    case 1:
                        canvas.drawBitmap(bubble01Image, null, poppedRects[i], null);
                        break;
                    case 2:
                        canvas.drawBitmap(bubble02Image, null, poppedRects[i], null);
                        break;
                    case 3:
                        canvas.drawBitmap(bubble03Image, null, poppedRects[i], null);
                        break;
                    case 4:
                        canvas.drawBitmap(bubble04Image, null, poppedRects[i], null);
                        break;
                    case 5:
                        canvas.drawBitmap(bubble05Image, null, poppedRects[i], null);
                        break;
                    case 6:
                        canvas.drawBitmap(bubble06Image, null, poppedRects[i], null);
                        break;
                    case 7:
                        canvas.drawBitmap(bubble07Image, null, poppedRects[i], null);
                        break;
                    case 8:
                        canvas.drawBitmap(bubble08Image, null, poppedRects[i], null);
                        break;
                    default:
                        break;
                    }
                }
            }
            //launcher base
            if(LevelData.backgroundTypes[activity.playingLevel] == 7) {
                // The base image changes while the launcher is selected, from launchBall until
                // stopLauncher.
                if(!activity.launcher.isSelected()) {
                    canvas.drawBitmap(base2AguaImage, null, sideRect, null);
                } else {
                    canvas.drawBitmap(base3AguaImage, null, sideRect, null);
                }
            } else if(!activity.launcher.isSelected()) {
                canvas.drawBitmap(base2Image, null, sideRect, null);
            } else {
                canvas.drawBitmap(base3Image, null, sideRect, null);
            }
            //launched bubble
            if(activity.launcher.isActive()) {
                // The launcher is inactive between stopLauncher and resetLauncher and is not drawn
                // then.
                launcherRect.set((int) (activity.launcher.getX() - activity.launcher.getRadius()), (int) activity.launcher.getY() - activity.launcher.getRadius(), (int) (activity.launcher.getX() + activity.launcher.getRadius()),
                        (int) activity.launcher.getY() + activity.launcher.getRadius());
                switch(activity.launcher.getColorId()) {
                case 1:
                    canvas.drawBitmap(bubble01Image, null, launcherRect, null);
                    break;
                case 2:
                    canvas.drawBitmap(bubble02Image, null, launcherRect, null);
                    break;
                case 3:
                    canvas.drawBitmap(bubble03Image, null, launcherRect, null);
                    break;
                case 4:
                    canvas.drawBitmap(bubble04Image, null, launcherRect, null);
                    break;
                case 5:
                    canvas.drawBitmap(bubble05Image, null, launcherRect, null);
                    break;
                case 6:
                    canvas.drawBitmap(bubble06Image, null, launcherRect, null);
                    break;
                case 7:
                    canvas.drawBitmap(bubble07Image, null, launcherRect, null);
                    break;
                case 8:
                    canvas.drawBitmap(bubble08Image, null, launcherRect, null);
                    break;
                case 10:
                    for(int i = 0; i < activity.sparkleCount; i++) {
                        trailRects[i].set((int) (activity.sparkles[i].getX() - activity.sparkles[i].getRadius()), (int) activity.sparkles[i].getY() - activity.sparkles[i].getSizeSlot(),
                                (int) (activity.sparkles[i].getX() + activity.sparkles[i].getRadius()), (int) activity.sparkles[i].getY() + activity.sparkles[i].getSizeSlot());
                        // Each sparkle's box extends its radius sideways and its sizeSlot up and
                        // down from its center, and its age picks the frame. The trail is drawn
                        // before bubble10Image so that the bubble covers it.
                        switch(activity.sparkles[i].getAge()) {
                        case 1:
                            canvas.drawBitmap(st1Image, null, trailRects[i], null);
                            break;
                        case 2:
                            canvas.drawBitmap(st2Image, null, trailRects[i], null);
                            break;
                        case 3:
                            canvas.drawBitmap(st3Image, null, trailRects[i], null);
                            break;
                        case 4:
                            canvas.drawBitmap(st4Image, null, trailRects[i], null);
                            break;
                        case 5:
                            canvas.drawBitmap(st5Image, null, trailRects[i], null);
                            break;
                        case 6:
                            canvas.drawBitmap(st6Image, null, trailRects[i], null);
                            break;
                        case 7:
                            canvas.drawBitmap(st7Image, null, trailRects[i], null);
                            break;
                        case 8:
                            canvas.drawBitmap(st8Image, null, trailRects[i], null);
                            break;
                        case 9:
                            canvas.drawBitmap(st9Image, null, trailRects[i], null);
                            break;
                        default:
                            break;
                        }
                    }
                    canvas.drawBitmap(bubble10Image, null, launcherRect, null);
                    break;
                case 11:
                    canvas.drawBitmap(bubble11Image, null, launcherRect, null);
                    break;
                case 12:
                    switch(activity.animFrame) {
                    case 0:
                        canvas.drawBitmap(bubble12aImage, null, launcherRect, null);
                        break;
                    case 1:
                        canvas.drawBitmap(bubble12bImage, null, launcherRect, null);
                        break;
                    case 2:
                        canvas.drawBitmap(bubble12cImage, null, launcherRect, null);
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            //press above the grid
            overlayRect.set((int) (activity.rotator.getX() - activity.rotator.getRadius()), (int) activity.rotator.getY() - activity.rotator.getRadius() * 2, (int) (activity.rotator.getX() + activity.rotator.getRadius()),
                    (int) activity.rotator.getY());
            // overlayRect spans the rotator's radius on each side and two radii above its y. The
            // overlay therefore follows the rotator down during scrolls and up during a level
            // clear.
            switch(LevelData.pressTypes[activity.playingLevel]) {
            case 1:
                canvas.drawBitmap(prensa01Image, null, overlayRect, null);
                break;
            case 2:
                canvas.drawBitmap(prensa02Image, null, overlayRect, null);
                break;
            case 3:
                canvas.drawBitmap(prensa03Image, null, overlayRect, null);
                break;
            case 4:
                canvas.drawBitmap(prensa03Image, null, overlayRect, null);
                break;
            case 5:
                canvas.drawBitmap(prensa04Image, null, overlayRect, null);
                break;
            case 6:
                canvas.drawBitmap(prensa05Image, null, overlayRect, null);
                break;
            default:
                break;
            }
            //score popups
            for(int i = 0; i < activity.popupSlots; i++) {
                if(activity.popups[i].isActive()) {
                    // The paint takes the popup's current ARGB, so the fade from updateScorePopups
                    // shows here. Only type 1 draws, as a plus sign followed by the value.
                    activity.paintNumbers[i].setARGB(activity.popups[i].getAlpha(), activity.popups[i].getRed(), activity.popups[i].getGreen(), activity.popups[i].getBlue());
                    switch(activity.popups[i].getType()) {
                    case 1:
                        canvas.drawText("+" + activity.popups[i].getValue(), (float) activity.popups[i].getX(), (float) activity.popups[i].getY(),
                                activity.paintNumbers[i]);
                        break;
                    default:
                        break;
                    }
                }
            }
            //water level with fish
            if(LevelData.backgroundTypes[activity.playingLevel] == 7) {
                canvas.drawBitmap(transAguaImage, null, fullScreenRect, null);
                for(int i = 0; i < activity.enemyCount; i++) {
                    flyingRects[i].set((int) (activity.enemies[i].getX() - activity.enemies[i].getRadius()), (int) activity.enemies[i].getY() - activity.enemies[i].getRadius(),
                            (int) (activity.enemies[i].getX() + activity.enemies[i].getRadius()), (int) activity.enemies[i].getY() + activity.enemies[i].getRadius());
                    if(activity.enemies[i].getColorId() == 1) {
                        canvas.drawBitmap(pezd1Image, null, flyingRects[i], null);
                    } else {
                        canvas.drawBitmap(pezi1Image, null, flyingRects[i], null);
                    }
                }
            }
            switch(LevelData.pressTypes[activity.playingLevel]) {
            case 1:
                canvas.drawBitmap(trans01Image, null, fullScreenRect, null);
                break;
            case 2:
                canvas.drawBitmap(trans02Image, null, fullScreenRect, null);
                break;
            case 3:
                canvas.drawBitmap(trans03Image, null, fullScreenRect, null);
                break;
            case 4:
                canvas.drawBitmap(trans04Image, null, fullScreenRect, null);
                break;
            case 5:
                canvas.drawBitmap(trans05Image, null, fullScreenRect, null);
                break;
            case 6:
                canvas.drawBitmap(trans06Image, null, fullScreenRect, null);
                break;
            default:
                break;
            }
            //score and level labels with shadow
            canvas.drawText("SCORE", (int) (23.0F * activity.unitScale), (int) (22.0F * activity.unitScale), activity.paintBlackLabel);
            // Each label is drawn twice: a black copy 2 units left and 3 units down as a shadow,
            // then the colored text.
            canvas.drawText("SCORE", (int) (25.0F * activity.unitScale), (int) (19.0F * activity.unitScale), activity.paintOrangeSmall);
            canvas.drawText("LEVEL", (int) (295.0F * activity.unitScale), (int) (22.0F * activity.unitScale), activity.paintBlackSmallRight);
            canvas.drawText("LEVEL", (int) (297.0F * activity.unitScale), (int) (19.0F * activity.unitScale), activity.paintPinkSmallRight);
            //score padded to 7 digits
            if(activity.score < 10000000 && activity.score >= 1000000) {
                // Scores from 0 to 9,999,999 are padded to seven digits, so 4321 shows as 0004321;
                // a score outside that range draws no number. The black shadow copy is drawn
                // first, then the orange copy.
                canvas.drawText("" + activity.score, (int) (23.0F * activity.unitScale), (int) (40.0F * activity.unitScale), activity.paintBlackScore);
            }
            if(activity.score < 1000000 && activity.score >= 100000) {
                canvas.drawText("0" + activity.score, (int) (23.0F * activity.unitScale), (int) (40.0F * activity.unitScale), activity.paintBlackScore);
            }
            if(activity.score < 100000 && activity.score >= 10000) {
                canvas.drawText("00" + activity.score, (int) (23.0F * activity.unitScale), (int) (40.0F * activity.unitScale), activity.paintBlackScore);
            }
            if(activity.score < 10000 && activity.score >= 1000) {
                canvas.drawText("000" + activity.score, (int) (23.0F * activity.unitScale), (int) (40.0F * activity.unitScale), activity.paintBlackScore);
            }
            if(activity.score < 1000 && activity.score >= 100) {
                canvas.drawText("0000" + activity.score, (int) (23.0F * activity.unitScale), (int) (40.0F * activity.unitScale), activity.paintBlackScore);
            }
            if(activity.score < 100 && activity.score >= 10) {
                canvas.drawText("00000" + activity.score, (int) (23.0F * activity.unitScale), (int) (40.0F * activity.unitScale), activity.paintBlackScore);
            }
            if(activity.score < 10 && activity.score >= 0) {
                canvas.drawText("000000" + activity.score, (int) (23.0F * activity.unitScale), (int) (40.0F * activity.unitScale), activity.paintBlackScore);
            }
            if(activity.score < 10000000 && activity.score >= 1000000) {
                canvas.drawText("" + activity.score, (int) (25.0F * activity.unitScale), (int) (37.0F * activity.unitScale), activity.paintOrangeScore);
            }
            if(activity.score < 1000000 && activity.score >= 100000) {
                canvas.drawText("0" + activity.score, (int) (25.0F * activity.unitScale), (int) (37.0F * activity.unitScale), activity.paintOrangeScore);
            }
            if(activity.score < 100000 && activity.score >= 10000) {
                canvas.drawText("00" + activity.score, (int) (25.0F * activity.unitScale), (int) (37.0F * activity.unitScale), activity.paintOrangeScore);
            }
            if(activity.score < 10000 && activity.score >= 1000) {
                canvas.drawText("000" + activity.score, (int) (25.0F * activity.unitScale), (int) (37.0F * activity.unitScale), activity.paintOrangeScore);
            }
            if(activity.score < 1000 && activity.score >= 100) {
                canvas.drawText("0000" + activity.score, (int) (25.0F * activity.unitScale), (int) (37.0F * activity.unitScale), activity.paintOrangeScore);
            }
            if(activity.score < 100 && activity.score >= 10) {
                canvas.drawText("00000" + activity.score, (int) (25.0F * activity.unitScale), (int) (37.0F * activity.unitScale), activity.paintOrangeScore);
            }
            if(activity.score < 10 && activity.score >= 0) {
                canvas.drawText("000000" + activity.score, (int) (25.0F * activity.unitScale), (int) (37.0F * activity.unitScale), activity.paintOrangeScore);
            }
            // The HUD image is drawn after the score text, which sits near the top and does not
            // overlap it.
            canvas.drawBitmap(baseImage, null, hudRect, null);
            //special counters
            canvas.drawText("" + MainActivity.special1, (int) (214.0F * activity.unitScale), (int) (472.0F * activity.unitScale), activity.paintBlackSmall);
            // The black shadow copies come first, 2 units left and 2 units down, then the white
            // counts.
            canvas.drawText("" + MainActivity.special2, (int) (254.0F * activity.unitScale), (int) (472.0F * activity.unitScale), activity.paintBlackSmall);
            canvas.drawText("" + MainActivity.special3, (int) (294.0F * activity.unitScale), (int) (472.0F * activity.unitScale), activity.paintBlackSmall);
            canvas.drawText("" + MainActivity.special1, (int) (216.0F * activity.unitScale), (int) (470.0F * activity.unitScale), activity.paintWhiteSmall);
            canvas.drawText("" + MainActivity.special2, (int) (256.0F * activity.unitScale), (int) (470.0F * activity.unitScale), activity.paintWhiteSmall);
            canvas.drawText("" + MainActivity.special3, (int) (296.0F * activity.unitScale), (int) (470.0F * activity.unitScale), activity.paintWhiteSmall);
            // The level shown is MainActivity.level, not playingLevel.
            canvas.drawText("" + MainActivity.level, (int) (292.0F * activity.unitScale), (int) (40.0F * activity.unitScale), activity.paintBlackRightScore);
            canvas.drawText("" + MainActivity.level, (int) (295.0F * activity.unitScale), (int) (37.0F * activity.unitScale), activity.paintPinkRightScore);
            //next bubble
            if(!activity.launcher.isSelected()) {
                // Hidden while the launcher is selected, since the shot in flight already shows
                // that type.
                switch(activity.nextBubbleType) {
                case 1:
                    canvas.drawBitmap(bubble01Image, null, nextBubbleRect, null);
                    break;
                case 2:
                    canvas.drawBitmap(bubble02Image, null, nextBubbleRect, null);
                    break;
                case 3:
                    canvas.drawBitmap(bubble03Image, null, nextBubbleRect, null);
                    break;
                case 4:
                    canvas.drawBitmap(bubble04Image, null, nextBubbleRect, null);
                    break;
                case 5:
                    canvas.drawBitmap(bubble05Image, null, nextBubbleRect, null);
                    break;
                case 6:
                    canvas.drawBitmap(bubble06Image, null, nextBubbleRect, null);
                    break;
                case 7:
                    canvas.drawBitmap(bubble07Image, null, nextBubbleRect, null);
                    break;
                case 8:
                    canvas.drawBitmap(bubble08Image, null, nextBubbleRect, null);
                    break;
                case 10:
                    canvas.drawBitmap(bubble10Image, null, nextBubbleRect, null);
                    break;
                case 11:
                    canvas.drawBitmap(bubble11Image, null, nextBubbleRect, null);
                    break;
                case 12:
                    switch(activity.animFrame) {
                    case 0:
                        canvas.drawBitmap(bubble12aImage, null, nextBubbleRect, null);
                        break;
                    case 1:
                        canvas.drawBitmap(bubble12bImage, null, nextBubbleRect, null);
                        break;
                    case 2:
                        canvas.drawBitmap(bubble12cImage, null, nextBubbleRect, null);
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            //follow-up bubble
            switch(activity.followBubbleType) {
            // Only types 1 to 8 appear here, because specials only ever enter the next slot.
            case 1:
                canvas.drawBitmap(bubble01Image, null, queueRect, null);
                break;
            case 2:
                canvas.drawBitmap(bubble02Image, null, queueRect, null);
                break;
            case 3:
                canvas.drawBitmap(bubble03Image, null, queueRect, null);
                break;
            case 4:
                canvas.drawBitmap(bubble04Image, null, queueRect, null);
                break;
            case 5:
                canvas.drawBitmap(bubble05Image, null, queueRect, null);
                break;
            case 6:
                canvas.drawBitmap(bubble06Image, null, queueRect, null);
                break;
            case 7:
                canvas.drawBitmap(bubble07Image, null, queueRect, null);
                break;
            case 8:
                canvas.drawBitmap(bubble08Image, null, queueRect, null);
                break;
            default:
                break;
            }
            //bonus explosion
            if(activity.explosion.isActive()) {
                // The rect is 12 cell radii across, centered on the impact point.
                explosionRect.set((int) (activity.explosion.getX() - activity.explosion.getRadius()), (int) activity.explosion.getY() - activity.explosion.getRadius(), (int) (activity.explosion.getX() + activity.explosion.getRadius()),
                        (int) activity.explosion.getY() + activity.explosion.getRadius());
                // The frame drawn is the explosion's age. Ages 1 to 7 have images; age 0 draws
                // nothing.
                switch(activity.explosion.getAge()) {
                case 1:
                    canvas.drawBitmap(explospider1Image, null, explosionRect, null);
                    break;
                case 2:
                    canvas.drawBitmap(explospider2Image, null, explosionRect, null);
                    break;
                case 3:
                    canvas.drawBitmap(explospider3Image, null, explosionRect, null);
                    break;
                case 4:
                    canvas.drawBitmap(explospider4Image, null, explosionRect, null);
                    break;
                case 5:
                    canvas.drawBitmap(explospider5Image, null, explosionRect, null);
                    break;
                case 6:
                    canvas.drawBitmap(explospider6Image, null, explosionRect, null);
                    break;
                case 7:
                    canvas.drawBitmap(explospider7Image, null, explosionRect, null);
                    break;
                default:
                    break;
                }
            }
            // On type 7 backgrounds the water layer is drawn again, over the explosion.
            if(LevelData.backgroundTypes[activity.playingLevel] == 7) {
                canvas.drawBitmap(transAguaImage, null, fullScreenRect, null);
            }
            //path between levels
            if(activity.traveling) {
                // The path is drawn over the board for the three level ranges; a level outside
                // them shows only the bunny image.
                if(activity.playingLevel >= 1 && activity.playingLevel <= 40) {
                    canvas.drawBitmap(sendero01Image, null, fullScreenRect, null);
                }
                if(activity.playingLevel >= 41 && activity.playingLevel <= 80) {
                    canvas.drawBitmap(sendero02Image, null, fullScreenRect, null);
                }
                if(activity.playingLevel >= 81 && activity.playingLevel <= 120) {
                    canvas.drawBitmap(sendero03Image, null, fullScreenRect, null);
                }
                travelerRect.set((int) (activity.traveler.getX() - activity.traveler.getRadius()), (int) activity.traveler.getY() - activity.traveler.getRadius(), (int) (activity.traveler.getX() + activity.traveler.getRadius()),
                        (int) activity.traveler.getY() + activity.traveler.getRadius());
                canvas.drawBitmap(bunnyImage, null, travelerRect, null);
            }
            //message overlays
            if(activity.gameWon) {
                // Message indexes: 5 to 7 for the win, 1 and 2 for a cleared level, 3 and 4 for
                // game over, and 0 for pause.
                canvas.drawBitmap(levelCompleteImage, null, messageRect, null);
                canvas.drawText("" + activity.messages[5], (int) (160.0F * activity.unitScale), (int) (180.0F * activity.unitScale), activity.paintBrownMedium);
                canvas.drawText("" + activity.messages[6], (int) (160.0F * activity.unitScale), (int) (220.0F * activity.unitScale), activity.paintBrownMedium);
                canvas.drawText("" + activity.messages[7], (int) (160.0F * activity.unitScale), (int) (260.0F * activity.unitScale), activity.paintBrownMedium);
            }
            // The level-clear overlay waits until flyingCount reaches 0, so falling bubbles finish
            // first.
            if(activity.levelClearing && activity.flyingCount == 0) {
                canvas.drawBitmap(levelCompleteImage, null, messageRect, null);
                canvas.drawText("" + activity.messages[1], (int) (160.0F * activity.unitScale), (int) (180.0F * activity.unitScale), activity.paintBrownLarge);
                canvas.drawText("" + activity.messages[2], (int) (160.0F * activity.unitScale), (int) (220.0F * activity.unitScale), activity.paintBrownMedium);
            }
            if(activity.gameOver) {
                canvas.drawBitmap(gameOverImage, null, messageRect, null);
                canvas.drawText("" + activity.messages[3], (int) (160.0F * activity.unitScale), (int) (190.0F * activity.unitScale), activity.paintBrownLarge);
                canvas.drawText("" + activity.messages[4], (int) (160.0F * activity.unitScale), (int) (250.0F * activity.unitScale), activity.paintBrownLarge);
            }
            if(activity.paused) {
                canvas.drawBitmap(levelCompleteImage, null, messageRect, null);
                canvas.drawText("" + activity.messages[0], (int) (160.0F * activity.unitScale), (int) (210.0F * activity.unitScale), activity.paintBrownTitle);
            }
            break;
        case 2:
            //options menu
            canvas.drawBitmap(optionsMenuImage, null, fullScreenRect, null);
            // The off icons appear only when the matching setting is 0.
            if(MainActivity.music == 0) {
                canvas.drawBitmap(musicOffImage, null, musicButtonRect, null);
            }
            if(MainActivity.fx == 0) {
                canvas.drawBitmap(fxOffImage, null, fxButtonRect, null);
            }
            // The level text shrinks as it gains digits: 22, 18 and 15 units for one, two, and
            // three or more digits. Example: level 57 draws at 18 × unitScale.
            if(MainActivity.level < 10) {
                activity.levelTextSize = 22;
            }
            if(MainActivity.level >= 10 && MainActivity.level < 100) {
                activity.levelTextSize = 18;
            }
            if(MainActivity.level >= 100) {
                activity.levelTextSize = 15;
            }
            activity.paintGreyCenter.setTextSize((int) (activity.levelTextSize * activity.unitScale));
            canvas.drawText("" + MainActivity.level, (int) (160.0F * activity.unitScale), (int) (311.0F * activity.unitScale), activity.paintGreyCenter);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Stores the view size in pixels; initLayout's wait loop ends once the width stored here
        // reaches 200.
        activity.screenWidth = width;
        activity.screenHeight = height;
    }

    /**
     * Handles down, up and move for the current screen. Most play-screen taps set flags that
     * runGameTick or updatePauseTimer act on, while specials, swaps, options and level select
     * change state directly. On the main menu a button acts only on a release inside it after a
     * press; on the play screen, a release above the 320-unit line aims. It returns true, so the
     * view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        //press
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            switch(activity.screen) {
            case 0:
                if(isStartHit(x, y)) {
                    activity.playPressed = true;
                }
                if(isOptionsHit(x, y)) {
                    activity.optionsPressed = true;
                }
                if(isExitHit(x, y)) {
                    activity.exitPressed = true;
                }
                break;
            case 1:
                // The paused, levelClearing and gameOver blocks are tested in turn, so a tap is
                // handled by every block whose flag is set.
                if(activity.paused) {
                    if(isResumeHit(x, y)) {
                        activity.aimReady = true;
                        activity.resumePending = true;
                    }
                    if(isRetryHit(x, y)) {
                        // forceFallDown makes the next layout load turn id 20 cells into 13.
                        activity.forceFallDown = true;
                        activity.aimReady = true;
                        activity.restartPending = true;
                    }
                    // Next while paused leaves for the menu. In puzzle mode it saves progress
                    // first; in endless mode only the screen changes.
                    if(isNextHit(x, y)) {
                        if(MainActivity.music == 1) {
                            playSound(100);
                            playSound(200);
                            playSound(10);
                        }
                        if(MainActivity.mode == 0) {
                            if(activity.score >= activity.runHiscore) {
                                MainActivity.hiscore = activity.score;
                            }
                            if(activity.playingLevel >= MainActivity.maxLevel) {
                                MainActivity.maxLevel = activity.playingLevel;
                            }
                            MainActivity.level = activity.playingLevel;
                            MainActivity.aux01 = 1;
                            saveProgress();
                        }
                        activity.screen = 0;
                    }
                }
                if(activity.levelClearing) {
                    if(isResumeHit(x, y)) {
                        activity.aimReady = true;
                        activity.resumePending = true;
                        // startTravel runs before runGameTick advances playingLevel, so the
                        // traveler goes from the cleared level's point toward the next one.
                        activity.showAdIfDue();
                        startTravel();
                    }
                    if(isRetryHit(x, y)) {
                        activity.forceFallDown = true;
                        activity.aimReady = true;
                        activity.restartPending = true;
                    }
                    if(isNextHit(x, y)) {
                        if(MainActivity.music == 1) {
                            playSound(100);
                            playSound(200);
                            playSound(10);
                        }
                        if(MainActivity.mode == 0) {
                            if(activity.score >= activity.runHiscore) {
                                MainActivity.hiscore = activity.score;
                            }
                            if(activity.playingLevel >= MainActivity.maxLevel) {
                                MainActivity.maxLevel = activity.playingLevel;
                            }
                            MainActivity.level = activity.playingLevel;
                            MainActivity.aux01 = 1;
                            saveProgress();
                            activity.screen = 0;
                        }
                    }
                }
                if(activity.gameOver) {
                    if(isPlayHit(x, y)) {
                        // The game-over block in runGameTick acts on retryPending and
                        // nextLevelPending.
                        activity.retryPending = true;
                    }
                    if(isContinueHit(x, y)) {
                        activity.nextLevelPending = true;
                    }
                }
                //special bubbles: a second tap returns the special
                if(isSpecial1ButtonHit(x, y)) {
                    // Example: next is 4 and special1 is 2. A tap stores 4 in heldBubbleType,
                    // shows 10 and leaves special1 at 1; a second tap restores 4 and gives the
                    // special back. Only a plain type below 10 can be exchanged, so two specials
                    // never stack, and all three buttons share the one heldBubbleType.
                    if(activity.nextBubbleType == 10) {
                        MainActivity.special1++;
                        activity.nextBubbleType = activity.heldBubbleType;
                    } else if(MainActivity.special1 > 0 && activity.nextBubbleType < 10) {
                        activity.heldBubbleType = activity.nextBubbleType;
                        activity.nextBubbleType = 10;
                        MainActivity.special1--;
                        playSound(15);
                    }
                }
                if(isSpecial2ButtonHit(x, y)) {
                    if(activity.nextBubbleType == 11) {
                        MainActivity.special2++;
                        activity.nextBubbleType = activity.heldBubbleType;
                    } else if(MainActivity.special2 > 0 && activity.nextBubbleType < 10) {
                        activity.heldBubbleType = activity.nextBubbleType;
                        activity.nextBubbleType = 11;
                        MainActivity.special2--;
                        playSound(15);
                    }
                }
                if(isSpecial3ButtonHit(x, y)) {
                    if(activity.nextBubbleType == 12) {
                        MainActivity.special3++;
                        activity.nextBubbleType = activity.heldBubbleType;
                    } else if(MainActivity.special3 > 0 && activity.nextBubbleType < 10) {
                        activity.heldBubbleType = activity.nextBubbleType;
                        activity.nextBubbleType = 12;
                        MainActivity.special3--;
                        playSound(15);
                    }
                }
                // A special in the next slot cannot be swapped into the follow-up slot.
                if(isSwapButtonHit(x, y) && activity.nextBubbleType < 10) {
                    swapNextBubbles();
                    playSound(15);
                }
                break;
            case 2:
                // Turning music off pauses both tracks at once; turning it on starts no track
                // here.
                if(isMusicToggleHit(x, y)) {
                    switch(MainActivity.music) {
                    case 0:
                        MainActivity.music = 1;
                        break;
                    case 1:
                        playSound(110);
                        playSound(210);
                        MainActivity.music = 0;
                        break;
                    default:
                        break;
                    }
                }
                if(isFxToggleHit(x, y)) {
                    switch(MainActivity.fx) {
                    case 0:
                        MainActivity.fx = 1;
                        break;
                    case 1:
                        MainActivity.fx = 0;
                        break;
                    default:
                        break;
                    }
                }
                // Level steps stay between 1 and maxLevel - 1. Example with maxLevel 25: from 12,
                // +10 gives 22, but from 16 it is refused, since 26 is not below 25.
                if(isLevelMinus10Hit(x, y) && MainActivity.level > 10) {
                    MainActivity.level -= 10;
                }
                if(isLevelMinus1Hit(x, y) && MainActivity.level > 1) {
                    MainActivity.level--;
                }
                if(isLevelPlus1Hit(x, y) && MainActivity.level + 1 < MainActivity.maxLevel) {
                    MainActivity.level++;
                }
                if(isLevelPlus10Hit(x, y) && MainActivity.level + 10 < MainActivity.maxLevel) {
                    MainActivity.level += 10;
                }
                if(isPromoHit(x, y)) {
                    // promo.show runs at most once until runGameTick clears promoShown, which
                    // happens when a cleared level is resumed.
                    if(activity.promo.isReady() && !activity.promoShown) {
                        activity.promo.show();
                        activity.promoShown = true;
                    }
                    // loadRewardedVideoAd runs on every touch in the area, whether the promo was
                    // shown or not.
                    activity.loadRewardedVideoAd();
                }
                if(isLevelSelectHit(x, y)) {
                    // playingLevel is set before resetLevel, which loads the layout for it.
                    activity.playingLevel = MainActivity.level;
                    // resetLevel loads the layout for this playingLevel and then sets it from
                    // MainActivity.level again, the same value here.
                    resetLevel();
                    activity.screen = 1;
                }
                break;
            default:
                break;
            }
        }
        //release
        if(event.getAction() == MotionEvent.ACTION_UP) {
            switch(activity.screen) {
            case 0:
                // A button triggers only on a release inside it while its pressed flag is set;
                // sliding off clears the flag in the move handler.
                if(isStartHit(x, y) && activity.playPressed) {
                    activity.playPressed = false;
                    resetLevel();
                    activity.screen = 1;
                }
                if(isOptionsHit(x, y) && activity.optionsPressed) {
                    activity.optionsPressed = false;
                    activity.screen = 2;
                }
                if(isExitHit(x, y) && activity.exitPressed) {
                    activity.exitPressed = false;
                    // Ends the whole process at once, without finishing the activity.
                    System.exit(0);
                }
                break;
            case 1:
                // aimAt ignores the tap unless aimReady is true, so taps during a shot do nothing.
                if(isAboveLine(y) && !activity.gameOver && !activity.paused) {
                    aimAt(x, y);
                }
                break;
            default:
                break;
            }
        }
        //move
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // While the finger moves, each button's flag follows whether the finger is over that
            // button.
            switch(activity.screen) {
            case 0:
                if(isStartHit(x, y)) {
                    activity.playPressed = true;
                } else {
                    activity.playPressed = false;
                }
                if(isOptionsHit(x, y)) {
                    activity.optionsPressed = true;
                } else {
                    activity.optionsPressed = false;
                }
                if(isExitHit(x, y)) {
                    activity.exitPressed = true;
                    break;
                }
                activity.exitPressed = false;
                break;
            case 2:
                if(isMusicToggleHit(x, y)) {
                    activity.musicPressed = true;
                } else {
                    activity.musicPressed = false;
                }
                if(isFxToggleHit(x, y)) {
                    activity.fxPressed = true;
                    break;
                }
                activity.fxPressed = false;
                break;
            default:
                break;
            }
        }
        return true;
    }

    /**
     * Counts active cells in rows 0 to gridRows - 1; invisible cells still count until
     * collectFallingBubbles removes them.
     */
    int countBubbles() {
        int count = 0;
        for(int row = 0; row < activity.gridRows; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                count = activity.bubbleGrid[col][row].isActive() ? count + 1 : count;
            }
        }
        return count;
    }

    /**
     * The four level-step buttons share the 291 to 336 band: -10 at 25 to 69 units, -1 at 75 to
     * 106, +1 at 217 to 245, and +10 from 258.
     */
    boolean isLevelMinus10Hit(float x, float y) {
        return x > 25.0F * activity.unitScale && x < 69.0F * activity.unitScale && y > 291.0F * activity.unitScale && y < 336.0F * activity.unitScale && activity.screen == 2;
    }

    /**
     * Turns aimAngle toward aimTarget by aimSpeed radians per frame and rotates aimMatrix about
     * the launcher point by the same amount in degrees. On overshoot the matrix is turned back by
     * the excess, the angle snaps to the target and the ball fires. Example: from -1.556 to -1.0
     * with aimSpeed 0.1, the sixth step reaches -0.956, the 0.044 excess is undone and launchBall
     * fires at -1.0.
     */
    public void updateAim() {
        //turn the aim towards the target angle and fire when reached
        if(activity.aimTarget > activity.aimAngle) {
            activity.aimMatrix.postRotate((float) Math.toDegrees(activity.aimSpeed), activity.launcherX, activity.launcherY);
            activity.aimAngle += activity.aimSpeed;
            if(activity.aimAngle > activity.aimTarget) {
                activity.aimMatrix.postRotate((float) Math.toDegrees(-(activity.aimAngle - activity.aimTarget)), activity.launcherX, activity.launcherY);
                activity.aimAngle = activity.aimTarget;
                activity.rotating = false;
                launchBall(activity.aimAngle);
            }
        }
        if(activity.aimTarget < activity.aimAngle) {
            activity.aimMatrix.postRotate((float) Math.toDegrees(-activity.aimSpeed), activity.launcherX, activity.launcherY);
            activity.aimAngle -= activity.aimSpeed;
            if(activity.aimAngle < activity.aimTarget) {
                activity.aimMatrix.postRotate((float) Math.toDegrees(activity.aimTarget - activity.aimAngle), activity.launcherX, activity.launcherY);
                activity.aimAngle = activity.aimTarget;
                activity.rotating = false;
                launchBall(activity.aimAngle);
            }
        }
        // After a snap the two angles are equal, so this block also runs; its launchBall does
        // nothing because the launcher is already selected. When no turn is needed at all, it
        // fires at once.
        if(activity.aimTarget == activity.aimAngle) {
            activity.rotating = false;
            launchBall(activity.aimAngle);
        }
    }

    boolean isLevelMinus1Hit(float x, float y) {
        return x > 75.0F * activity.unitScale && x < 106.0F * activity.unitScale && y > 291.0F * activity.unitScale && y < 336.0F * activity.unitScale && activity.screen == 2;
    }

    /**
     * Scans every popup slot, since popupCount only tracks how many are alive, not where they are.
     */
    public void updateScorePopups() {
        //numbers rise and fade
        for(int i = 0; i < activity.popupSlots; i++) {
            if(activity.popups[i].isActive()) {
                activity.popups[i].tick();
                // Rises 3 units per frame. After 22 ticks, its opacity drops by 2 every frame, and
                // once getAlpha() is 2 or less the popup is freed and popupCount drops.
                activity.popups[i].setY(activity.popups[i].getY() - 3.0F * activity.unitScale);
                if(activity.popups[i].getTicks() > 22) {
                    activity.popups[i].setAlpha(activity.popups[i].getAlpha() - 2);//rate of fade
                }
                if(activity.popups[i].getAlpha() <= 2) {
                    activity.popups[i].deactivate();
                    activity.popupCount--;
                }
            }
        }
    }

    boolean isLevelPlus1Hit(float x, float y) {
        return x > 217.0F * activity.unitScale && x < 245.0F * activity.unitScale && y > 291.0F * activity.unitScale && y < 336.0F * activity.unitScale && activity.screen == 2;
    }

    /**
     * Runnable body; does nothing unless activity.running is set when it starts. Otherwise it lays
     * out once and loops without end. Off the play screen it only posts redraws; on it, each pass
     * runs one frame of updates, a redraw and the frame wait, then the pause loop while paused.
     * postInvalidate schedules onDraw on the UI thread, so drawing runs alongside these updates
     * rather than between them.
     */
    @Override
    public void run() {
        //main loop
        if(activity.running) {
            initLayout();
            while(true) {
                while(activity.screen != 1) {
                    postInvalidate();
                }
                //game updates
                updateLauncher();
                // updateLauncher runs before checkCollisions, so a shot that reaches the top this
                // frame is attached and reloaded before any cell test.
                updateFlyingBubbles();
                checkCollisions();
                updateSplashes();
                runGameTick();
                postInvalidate();
                waitForFrame();
                // The paused loop has no frame wait either, so its sound calls and
                // updatePauseTimer run once per pass, as fast as the thread spins.
                while(activity.paused) {
                    // Sound 10 pauses the looping sound on every pass while paused.
                    playSound(10);//pause sfx loop
                    if(MainActivity.music == 1) {
                        playSound(110);
                        playSound(210);
                        playSound(10);
                    }

                    updatePauseTimer();
                    postInvalidate();

                    //if no longer paused
                    if(!activity.paused) {
                        // On resume, a dropTimer above 0 restarts the looping sound that the pause
                        // stopped.
                        if(activity.dropTimer > 0) {
                            playSound(9);//start sfx loop
                        }
                        if(MainActivity.music == 1) {
                            // Music resumes by level parity: even levels use track 01 and odd
                            // levels track 02. start() after pause continues from where the track
                            // stopped.
                            if(!activity.musicTrack01.isPlaying() && activity.playingLevel % 2 == 0) {
                                activity.musicTrack01.start();
                                activity.musicTrack01.setLooping(true);
                            }
                            if(!activity.musicTrack01.isPlaying() && activity.playingLevel % 2 != 0) {
                                activity.musicTrack02.start();
                                activity.musicTrack02.setLooping(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the shot by its velocity, reflects it off the side limits, and handles a shot that
     * reaches the top without hitting a cell. A type 10 shot vanishes there after the cells it cut
     * loose drop; other types attach to the nearest empty cell. It also feeds the type 10 trail.
     * stopLauncher zeroes the velocity, so calling this every frame leaves a parked launcher in
     * place.
     */
    public void updateLauncher() {
        //move the ball by its velocity each frame
        activity.launcher.setX(activity.launcher.getX() + activity.launcher.getVx());
        activity.launcher.setY(activity.launcher.getY() + activity.launcher.getVy());

        //bounce off the side walls
        if(activity.launcher.getX() <= activity.leftLimitX) {
            // Reflection negates vx only; speed and angle are not read again during flight.
            if(MainActivity.fx == 1) {
                playSound(5);
            }
            activity.launcher.setX(activity.leftLimitX);
            activity.launcher.setVx(activity.launcher.getVx() * -1.0);
        }
        if(activity.launcher.getX() >= activity.rightLimitX) {
            if(MainActivity.fx == 1) {
                playSound(5);
            }
            activity.launcher.setX(activity.rightLimitX);
            activity.launcher.setVx(activity.launcher.getVx() * -1.0);
        }
        //reached the top of the grid
        if(activity.launcher.getY() - activity.cellRadius <= activity.rotator.getY()) {
            // The shot's top edge has reached the overlay bottom at the rotator's y, which moves
            // down with the grid as rows scroll.
            stopLauncher();
            // checkCollisions has already cleared every cell a type 10 shot touched. Here the shot
            // becomes id 0, and settling drops whatever it cut loose.
            if(activity.launcher.getColorId() == 10) {
                activity.launcher.setColorId(0);
                settleBubbles();
                collectFallingBubbles();
                activity.aimReady = true;
            } else {
                if(activity.launcher.getColorId() == 11) {
                    // A type 11 shot takes the id of the nearest filled cell before attaching.
                    activity.launcher.setColorId(findNearestFilledCell(activity.launcher.getX(), activity.launcher.getY()).getColorId());
                }
                //attach ball to closest cell
                Cell target = findNearestEmptyCell(activity.launcher.getX(), activity.launcher.getY());
                target.setColorId(activity.launcher.getColorId());
                target.activate();
                if(hasMatchingNeighbors(target)) {
                    activity.chainActive = true;
                    popCluster(target);
                    settleBubbles();
                    collectFallingBubbles();
                }
                // A type 12 shot leaves aimReady false until the bonus fires 81 frames later.
                if(activity.launcher.getColorId() == 12) {
                    activity.bonusTimer = 0;
                    activity.bonusActive = true;
                    activity.impactX = target.getX();
                    activity.impactY = target.getY();
                } else {
                    activity.aimReady = true;
                }
            }
            updateBoundsFlags();
            updateSameColorCounts();
            updateMatchedFlags();
            if(countBubbles() == 0 && activity.dropTimer == 0 && MainActivity.mode == 0) {
                activity.levelClearing = true;
            }
            activity.bottomBubbleY = getBottomBubbleY();
            if(activity.bottomBubbleY > activity.dangerY) {
                activity.gameOver = true;
            }
            // advanceQueue must come before resetLauncher, which loads the new nextBubbleType into
            // the launcher.
            advanceQueue();
            resetLauncher();
        }
        //trail behind the special bubble
        if(activity.launcher.getColorId() == 10) {
            updateTrail();
            // trailIndex cycles from 1 to sparkleCount. Each frame the sparkle at trailIndex - 1
            // is placed at the bubble with age 1, while updateTrail ages the rest. Example with
            // sparkleCount 9: index 9 wraps to 1, so each slot is restamped every 9 frames.
            if(activity.launcher.getTrailIndex() > activity.sparkleCount - 1) {
                activity.launcher.setTrailIndex(1);
            } else {
                activity.launcher.setTrailIndex(activity.launcher.getTrailIndex() + 1);
            }
            activity.sparkles[activity.launcher.getTrailIndex() - 1].setX(activity.launcher.getX());
            activity.sparkles[activity.launcher.getTrailIndex() - 1].setY(activity.launcher.getY());
            activity.sparkles[activity.launcher.getTrailIndex() - 1].setAge(1);
            activity.sparkles[activity.launcher.getTrailIndex() - 1].activate();
        }
    }

    boolean isLevelPlus10Hit(float x, float y) {
        return x > 258.0F * activity.unitScale && x < 900.0F * activity.unitScale && y > 291.0F * activity.unitScale && y < 336.0F * activity.unitScale && activity.screen == 2;
    }

    /**
     * Each frame adds vy to y and then gravity to vy. An active bubble that passes 420 units of
     * unitScaleY scores by its id, is moved to y -300 and freed. Example with unitScale 2, so
     * gravity 0.4 px: from rest the steps are 0, 0.4, 0.8 px and so on, so a 300 px fall takes
     * about 40 frames.
     */
    public void updateFlyingBubbles() {
        //detached bubbles fall and score when they leave the board
        if(activity.flyingCount > 0) {
            for(int i = 0; i <= 50; i++) {
                activity.flyingBubbles[i].setY(activity.flyingBubbles[i].getY() + activity.flyingBubbles[i].getVy());
                activity.flyingBubbles[i].setVy(activity.flyingBubbles[i].getVy() + activity.flyingGravity);
                if(activity.flyingBubbles[i].getY() > 420.0F * activity.unitScaleY && activity.flyingBubbles[i].isActive()) {

                    // Ids 1 to 8 score 5 per color number, as in popCluster; ids 21 to 28 score
                    // 200 to 400, and ids 41 to 44 score 2000 to 5000.
                    switch(activity.flyingBubbles[i].getColorId()) {
                    case 1:
                        activity.scoreGain = 5;
                        break;
                    case 2:
                        activity.scoreGain = 10;
                        break;
                    case 3:
                        activity.scoreGain = 15;
                        break;
                    case 4:
                        activity.scoreGain = 20;
                        break;
                    case 5:
                        activity.scoreGain = 25;
                        break;
                    case 6:
                        activity.scoreGain = 30;
                        break;
                    case 7:
                        activity.scoreGain = 35;
                        break;
                    case 8:
                        activity.scoreGain = 40;
                        break;
                    case 21:
                        activity.scoreGain = 200;
                        break;
                    case 22:
                        activity.scoreGain = 200;
                        break;
                    case 23:
                        activity.scoreGain = 250;
                        break;
                    case 24:
                        activity.scoreGain = 250;
                        break;
                    case 25:
                        activity.scoreGain = 300;
                        break;
                    case 26:
                        activity.scoreGain = 300;
                        break;
                    case 27:
                        activity.scoreGain = 350;
                        break;
                    case 28:
                        activity.scoreGain = 400;
                        break;
                    case 41:
                        activity.scoreGain = 2000;
                        break;
                    case 42:
                        activity.scoreGain = 3000;
                        break;
                    case 43:
                        activity.scoreGain = 4000;
                        break;
                    case 44:
                        activity.scoreGain = 5000;
                        break;
                    default:
                        break;
                    }
                    activity.score += activity.scoreGain;
                    if(activity.score >= activity.runHiscore) {
                        activity.runHiscore = activity.score;
                    }

                    //popups
                    if(activity.flyingBubbles[i].getColorId() > 20) {
                        // popups[i] shares the falling bubble's index, and only ids above 20 raise
                        // a popup.
                        activity.popups[i].setX(activity.flyingBubbles[i].getX());
                        activity.popups[i].setY(activity.flyingBubbles[i].getY());
                        activity.popups[i].setType(1, activity.scoreGain);
                        activity.popupCount++;
                    }

                    activity.flyingBubbles[i].setY(-300.0);
                    activity.flyingBubbles[i].setColorId(0);
                    activity.flyingBubbles[i].deactivate();
                    playSound(16);
                    // When flyingCount reaches 0, the level-clear overlay can appear and this
                    // method stops looping over the slots.
                    activity.flyingCount--;
                }
            }
        }
    }

    boolean isLevelSelectHit(float x, float y) {
        return x > 199.0F * activity.unitScale && x < 287.0F * activity.unitScale && y > 389.0F * activity.unitScale && y < 451.0F * activity.unitScale && activity.screen == 2;
    }

    /**
     * Tests the shot against every cell in rows 0 to gridRows - 1. A type 10 shot collides with
     * any cell it touches and clears it, cutting a path until it reaches the top. Any other type
     * collides only with active cells whose isMatched() is true, and such a hit lands the shot.
     * The queue advances, the shot attaches to the nearest empty cell, a matching cluster pops and
     * drops, the flags refresh, and the launcher is parked and reloaded.
     */
    public void checkCollisions() {
        for(int row = 0; row < activity.gridRows; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                if((activity.bubbleGrid[col][row].isMatched() && activity.bubbleGrid[col][row].isActive() || activity.launcher.getColorId() == 10)
                        && activity.bubbleGrid[col][row].touches(activity.launcher)) {
                    if(activity.launcher.getColorId() == 10) {//the special bubble wipes what it touches
                        if(activity.bubbleGrid[col][row].getColorId() > 0) {
                            // Sound 17 plays only for cells that held an id.
                            playSound(17);
                        }
                        activity.bubbleGrid[col][row].deactivate();
                        activity.bubbleGrid[col][row].setColorId(0);
                    } else {
                        // The queue advances once a shot lands; special 10 advances it at the
                        // ceiling in updateLauncher.
                        advanceQueue();
                        // A type 11 shot takes a plain color from the hit cell; any id of 10 or
                        // more becomes 13, which is not popped below.
                        if(activity.launcher.getColorId() == 11) {//takes the color of the bubble it hits
                            activity.launcher.setColorId(activity.bubbleGrid[col][row].getColorId());
                            if(activity.bubbleGrid[col][row].getColorId() < 10) {
                                activity.launcher.setColorId(activity.bubbleGrid[col][row].getColorId());
                            } else {
                                activity.launcher.setColorId(13);
                            }
                        }

                        //attach ball to closest empty cell
                        Cell target = findNearestEmptyCell(activity.launcher.getX(), activity.launcher.getY());
                        // The landing cell is the empty cell nearest the shot's position on the
                        // frame of contact.
                        target.setColorId(activity.launcher.getColorId());
                        target.setVisible(true);
                        playSound(7);
                        target.activate();

                        // An id 13 cell never starts a pop, even when its neighbors share that id.
                        if(hasMatchingNeighbors(target) && target.getColorId() != 13) {
                            activity.chainActive = true;
                            popCluster(target);
                            settleBubbles();
                            collectFallingBubbles();
                        }
                        // The flags are rebuilt after popping and dropping, so the next shot's
                        // collision and match tests see the new grid.
                        updateBoundsFlags();
                        updateSameColorCounts();
                        updateMatchedFlags();
                        if(activity.launcher.getColorId() == 12) {
                            activity.bonusTimer = 0;
                            activity.bonusActive = true;
                            activity.impactX = target.getX();
                            activity.impactY = target.getY();
                        } else {
                            activity.aimReady = true;
                        }
                        // stopLauncher zeroes the velocity and deselects before resetLauncher
                        // parks the launcher with the new next type.
                        stopLauncher();
                        resetLauncher();
                        activity.bottomBubbleY = getBottomBubbleY();
                        activity.topBubbleY = getTopBubbleY();
                        if(countBubbles() == 0 && activity.dropTimer == 0 && MainActivity.mode == 0) {
                            activity.levelClearing = true;
                        }
                        if(activity.bottomBubbleY > activity.dangerY) {
                            activity.gameOver = true;
                        }
                    }
                }
            }
        }
    }

    boolean isPromoHit(float x, float y) {
        return x > 46.0F * activity.unitScale && x < 161.0F * activity.unitScale && y > 105.0F * activity.unitScale && y < 440.0F * activity.unitScale && activity.screen == 2;
    }

    /**
     * Places the launcher, active, at the launcher point with nextBubbleType. Velocity and
     * selection are left unchanged, so callers run stopLauncher first.
     */
    public void resetLauncher() {
        activity.launcher.activate();
        activity.launcher.setColorId(activity.nextBubbleType);
        activity.launcher.setX(activity.launcherX);
        activity.launcher.setY(activity.launcherY);
    }

    /**
     * Deactivating hides the launcher in onDraw. Deselecting lets launchBall fire again and brings
     * the next bubble back into its slot.
     */
    public void stopLauncher() {
        activity.launcher.deactivate();
        activity.launcher.deselect();
        activity.launcher.setSpeed(0.0F);
        activity.launcher.setVx(0.0);
        activity.launcher.setVy(0.0);
    }

    /**
     * Sets poppedCount and burstIndex back to 0. runGameTick calls this when the chain release
     * reaches the first inactive slot.
     */
    public void resetPoppedBubbles() {
        for(int i = 0; i < activity.poppedMax; i++) {
            activity.poppedBubbles[i].setColorId(0);
            activity.poppedBubbles[i].deactivate();
        }
        activity.poppedCount = 0;
        activity.burstIndex = 0;
    }

    float getBottomBubbleY() {
        //largest y of the active cells, at least 70 units
        float bottom = 0.0F;
        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                bottom = activity.bubbleGrid[col][row].getY() > bottom && activity.bubbleGrid[col][row].isActive() ? (float) activity.bubbleGrid[col][row].getY() : bottom;
            }
        }
        // Example with unitScale 2: an empty grid, or one whose lowest center is at 100 px,
        // returns 140. With dangerY at 640 px, game over needs a center lower than 640.
        return bottom < activity.unitScale * 70.0F ? 70.0F * activity.unitScale : bottom;
    }

    /**
     * Looks at every cell in rows 0 to gridRows - 2, active or not. Inactive cells keep their
     * laid-out centers, so the result tracks the top row's position. The search starts from 480
     * units of unitScaleY.
     */
    float getTopBubbleY() {
        //smallest y of all cells
        float top = 480.0F * activity.unitScaleY;
        for(int row = 0; row < activity.gridRows - 1; row++) {
            for(int col = 0; col < activity.gridCols; col++) {
                top = activity.bubbleGrid[col][row].getY() < top ? (float) activity.bubbleGrid[col][row].getY() : top;
            }
        }
        return top;
    }

}
