package com.bridedor.bubblesweet;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds MainActivity from the manifest and drives its GameView as a player and the game thread
 * would: touches in the 320 x 480 unit design (the view is 640 x 960, so one unit is 2 px) and
 * frames that call what GameView.run calls. The game thread itself is held back so that each frame
 * runs on the test's thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    static final int WIDTH = 640;
    static final int HEIGHT = 960;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    GameView view;

    @Before
    public void registerMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().gameThread = new Thread();
        activity = controller.start().resume().get();
        view = activity.gameView;
        view.layout(0, 0, WIDTH, HEIGHT);
        view.initLayout();
    }

    /** Launches, sets the level and taps START on the main menu. */
    void play(int level) {
        launch();
        MainActivity.level = level;
        tap(160, 237);
    }

    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x * 2, y * 2, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            view.updateLauncher();
            view.updateFlyingBubbles();
            view.checkCollisions();
            view.updateSplashes();
            view.runGameTick();
        }
    }

    /** Runs frames until the launcher has turned, fired and its shot has landed. */
    void flyShot() {
        for (int i = 0; i < 300; i++) {
            frames(1);
            if (!activity.rotating && !activity.launcher.isSelected()) {
                return;
            }
        }
    }

    Cell cell(int col, int row) {
        return activity.bubbleGrid[col][row];
    }

    /** Empties the grid, then fills {col, row, colour} cells and updates the grid state as a level load does. */
    void board(int[]... cells) {
        view.resetBubbleGrid();
        for (int[] c : cells) {
            cell(c[0], c[1]).setColorId(c[2]);
            cell(c[0], c[1]).activate();
        }
        view.updateBoundsFlags();
        view.updateSameColorCounts();
        view.updateMatchedFlags();
        view.settleBubbles();
    }

    /** What onDraw writes as text this frame. */
    List<String> drawnTexts() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }
}
