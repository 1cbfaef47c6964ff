/*
 * Drives whole rounds through frames() and taps on the boxes. It covers the press that lowers the
 * grid and ends the game at the danger line, the game-over and pause boxes, a cleared level's walk
 * along the path and its save, the win after level 120, and the fish of the water level. Saved
 * values are read back from the "datos" preferences that the activity writes.
 */
package com.bridedor.bubblesweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The press, game over, level clear, the win, pause and the water level. */
public class RoundTest extends GameTestBase {

    SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("datos", 0);
    }

    /** A column hanging from the ceiling down to the given row, colours alternating. */
    int[][] column(int lastRow) {
        // Rows 0 to lastRow of col 0 get ids 1 and 2 in turn, so no two neighbours in the column
        // share a colour.
        int[][] cells = new int[lastRow + 1][];
        for (int row = 0; row <= lastRow; row++) {
            cells[row] = new int[] {0, row, 1 + row % 2};
        }
        return cells;
    }

    boolean allGrey() {
        for (int row = 0; row < 13; row++) {
            for (int col = 0; col < 10; col++) {
                // Game over turns the bubbles to id 13, so any other active id means the board was
                // not greyed.
                if (cell(col, row).isActive() && cell(col, row).getColorId() != 13) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void aFullTurnOfThePressScrollsTheGridARowAndPastTheDangerLineTheGameIsOver() {
        play(1);
        board(column(8));
        double y = cell(0, 0).getY();
        activity.launcherAngle = 0.0005F;
        frames(1);
        // After 100 more frames and a fresh non-zero launcherAngle, one frame starts the scroll.
        // Twenty frames later it has finished, with row 0 lowered by one cellRadius.
        assertFalse("no scroll in the first 100 frames", activity.scrolling);
        frames(100);
        activity.launcherAngle = 0.0005F;
        frames(1);
        assertTrue(activity.scrolling);
        frames(20);
        assertFalse(activity.scrolling);
        assertEquals(y + activity.cellRadius, cell(0, 0).getY(), 0.0);
        assertFalse(activity.gameOver);

        // With rows 0 to 10 filled, the same 21 frames end in game over.
        board(column(10));
        activity.launcherAngle = 0.0005F;
        frames(21);
        assertTrue(activity.gameOver);
        assertTrue(allGrey());
    }

    @Test
    public void gameOverRetryReplaysTheLevelWithScoreZero() {
        play(4);
        activity.score = 120;
        // Setting gameOver directly lets one frame run the game-over step without playing the
        // board down.
        activity.gameOver = true;
        frames(1);
        assertTrue(allGrey());
        // On this box, tap(155, 385) is RETRY, tap(240, 385) is MENU and tap(75, 385) is the first
        // button; the pause box uses the same spots.
        tap(155, 385);
        frames(1);
        assertFalse(activity.gameOver);
        assertEquals(0, activity.score);
        assertEquals(LevelSetA.layouts[4][0][0], cell(0, 0).getColorId());
        activity.gameOver = true;
        frames(1);
        assertTrue("a second game over greys the board again", allGrey());
    }

    @Test
    public void gameOverContinueSavesReturnsToTheMenuAndTheNextStartPlaysAFreshLevel() {
        play(4);
        activity.gameOver = true;
        frames(1);
        tap(240, 385);
        frames(1);
        assertEquals(0, activity.screen);
        // Continue writes both level and maxlevel to the preferences before the menu shows.
        assertEquals(4, saved().getInt("level", 0));
        assertEquals(4, saved().getInt("maxlevel", 0));

        tap(160, 237);
        frames(1);
        assertEquals(1, activity.screen);
        assertFalse(activity.gameOver);
        assertEquals(LevelSetA.layouts[4][0][0], cell(0, 0).getColorId());
        activity.gameOver = true;
        frames(1);
        assertTrue("a second game over greys the board again", allGrey());
    }

    @Test
    public void aClearedLevelWalksThePathToTheNextLevelAndSavesIt() {
        play(5);
        board(ShotTest.LEFT_PAIR, ShotTest.RIGHT_PAIR);
        activity.nextBubbleType = 1;
        tap(160, 100);
        flyShot();
        assertTrue(activity.levelClearing);
        assertTrue(drawnTexts().contains(activity.messages[2]));
        // The first button of the clear box starts the walk, with the traveller placed at level
        // 5's path point scaled by 2 from units to px.
        tap(75, 385);
        assertTrue(activity.traveling);
        assertEquals(LevelData.pathPointsLevels1to40[5][0] * 2, activity.traveler.getX(), 0.01);
        // After 131 frames the next level is loaded and saved while the walk goes on. Another 400
        // frames bring the traveller within 3 px of level 6's path point.
        frames(131);
        assertEquals(6, activity.playingLevel);
        assertEquals(6, MainActivity.level);
        assertEquals(6, MainActivity.maxLevel);
        assertEquals(6, saved().getInt("maxlevel", 0));
        assertFalse(activity.levelClearing);
        assertEquals(LevelSetA.layouts[6][0][0], cell(0, 0).getColorId());
        assertTrue(activity.traveling);
        frames(400);
        assertFalse(activity.traveling);
        assertEquals(LevelData.pathPointsLevels1to40[6][0] * 2, activity.traveler.getX(), 3);
        assertEquals(LevelData.pathPointsLevels1to40[6][1] * 2, activity.traveler.getY(), 3);
    }

    @Test
    public void clearingLevel120ShowsTheWinScreenThenLevelOne() {
        play(120);
        activity.levelClearing = true;
        // Starting mid-clear with roundTimer at 131 makes a single frame show the win.
        activity.roundTimer = 131;
        activity.resumePending = true;
        frames(1);
        assertTrue(activity.gameWon);
        assertTrue(drawnTexts().contains(activity.messages[7]));
        frames(201);
        assertFalse(activity.gameWon);
        // The win leaves maxLevel at 121, one past the 120 levels, and restarts at level 1 from
        // LevelSetA.
        assertEquals(121, MainActivity.maxLevel);
        assertEquals(121, saved().getInt("maxlevel", 0));
        assertEquals(LevelSetA.layouts[1][0][0], cell(0, 0).getColorId());
        assertEquals(LevelSetA.layouts[1][1][0], cell(0, 1).getColorId());
        assertEquals(1, activity.playingLevel);
        assertEquals(1, MainActivity.level);
        assertEquals(1, saved().getInt("level", 0));
    }

    /**
     * Runs the pause timer 401 times, which the tests expect to be enough for a resume, retry or
     * menu choice to take effect.
     */
    void waitOutPause() {
        for (int i = 0; i <= 400; i++) {
            view.updatePauseTimer();
        }
    }

    @Test
    public void backPausesAndTheBoxResumesRetriesOrGoesToTheMenu() {
        launch();
        activity.onBackPressed();
        MainActivity.level = 2;
        tap(160, 237);
        assertFalse("back on the menu does not pause the level START opens", activity.paused);
        tap(160, 100);
        assertTrue("a tap above the line aims", activity.rotating);
        flyShot();

        activity.onBackPressed();
        assertTrue(activity.paused);
        assertTrue(drawnTexts().contains(activity.messages[0]));
        tap(75, 385);
        waitOutPause();
        assertFalse(activity.paused);

        activity.score = 40;
        // Score 40 and an emptied cell(0, 0) show whether RETRY reloads the level.
        cell(0, 0).deactivate();
        activity.onBackPressed();
        tap(155, 385);
        waitOutPause();
        assertFalse(activity.paused);
        assertEquals(0, activity.score);
        assertTrue(cell(0, 0).isActive());

        activity.onBackPressed();
        // A call that a device refuses in the player's state errs, as on a device.
        shadowOf(activity.musicTrack01).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(240, 385);
        assertEquals(0, activity.screen);
        assertEquals(2, saved().getInt("level", 0));
        tap(160, 237);
        assertFalse("START after MENU on the pause box plays unpaused", activity.paused);
        assertTrue("the track MENU stopped plays again", activity.musicTrack01.isPlaying());
        tap(160, 100);
        assertTrue(activity.rotating);
    }

    @Test
    public void onTheWaterLevelFishEnterFromASideAndLeaveAtTheFarEdge() {
        play(7);
        assertEquals(7, LevelData.backgroundTypes[7]);
        // The fish appears on its own schedule, so frames run until enemies[0] becomes active.
        while (!activity.enemies[0].isActive()) {
            frames(1);
        }
        Cell fish = activity.enemies[0];
        boolean fromLeft = fish.getColorId() == 1;
        // A fish with id 1 starts at x -120, 120 px left of the screen; any other starts at 760,
        // 120 px past the 640 px width.
        assertEquals(fromLeft ? -120 : 760, fish.getX(), 1);
        // Up to 2300 frames let it cross; it must leave past the far edge, not the one it came in
        // by.
        for (int i = 0; i < 2300 && fish.isActive(); i++) {
            frames(1);
        }
        assertFalse(fish.isActive());
        assertTrue(fromLeft ? fish.getX() > 760 : fish.getX() < -120);
    }
}
