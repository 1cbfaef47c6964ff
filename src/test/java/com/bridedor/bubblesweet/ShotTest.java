/*
 * Plays shots from tap to landing, through shootUp or a tap above the line followed by flyShot, on
 * boards built with board(). It checks the aim, the wall bounce and sticking, pops and falls with
 * their scores, burst particles, the fruit bonus popup, the swap and special slots, and specials
 * 10, 11 and 12. Several boards add a cell at (0,0), away from the shot, which stays on the board
 * after the pops.
 */
package com.bridedor.bubblesweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Aiming, shooting, matching, bursting, falling, the fruit bonus, the swap and the specials. */
public class ShotTest extends GameTestBase {

    // Row 0 lies at y 136 px, its col 4 at x 284 and col 5 at x 340; a shot straight up runs at x 320.
    static final int[] LEFT_PAIR = {4, 0, 1};
    static final int[] RIGHT_PAIR = {5, 0, 1};

    /**
     * tap(160, 100) is 320, 200 px, straight above the launcher, so the shot rises between the
     * pair.
     */
    void shootUp(int type) {
        activity.nextBubbleType = type;
        tap(160, 100);
        flyShot();
    }

    @Test
    public void aTapAboveTheLineTurnsTheLauncherFiresBouncesOffTheWallAndSticksToTheNearestEmptyCell() {
        play(1);
        int[][] row0 = new int[10][];
        for (int col = 0; col < 10; col++) {
            row0[col] = new int[] {col, 0, 1 + col % 2};
        }
        board(row0);
        activity.nextBubbleType = 3;
        activity.followBubbleType = 4;
        // At 200, 660 px this tap lies below the 640 px line.
        tap(100, 330);
        assertFalse("a tap below the 320-unit line does not aim", activity.rotating);

        tap(20, 250);
        frames(1);
        assertTrue(activity.rotating);
        frames(20);
        // The expected angle runs from the launcher at 320, 850 px to the tap at 40, 500 px, which
        // is 20, 250 units doubled.
        assertEquals(Math.atan2(500 - 850, 40 - 320), activity.aimAngle, 1e-5);
        assertTrue(activity.launcher.isSelected());
        boolean bounced = false;
        while (activity.launcher.isSelected()) {
            frames(1);
            bounced |= activity.launcher.getVx() > 0;
        }
        assertTrue(bounced);
        // Ten cells in row 0 plus the shot make 11, so nothing popped: row 0 alternates 1 and 2,
        // and the shot is 3.
        assertEquals(11, view.countBubbles());
        Cell landed = null;
        for (int col = 0; col < 9; col++) {
            if (cell(col, 1).isActive()) {
                landed = cell(col, 1);
            }
        }
        assertEquals(3, landed.getColorId());
        // Landing moves followBubbleType into nextBubbleType and returns the launcher to
        // launcherY.
        assertEquals(4, activity.nextBubbleType);
        assertEquals(4, activity.launcher.getColorId());
        assertEquals(activity.launcherY, activity.launcher.getY(), 0.0);
        assertTrue(activity.aimReady);
    }

    @Test
    public void threeOfAColourPopAndWhatHungOnlyFromThemFallsAndScores() {
        play(1);
        // [3][1] hangs only from [4][0]; [0][0] hangs from the ceiling.
        board(LEFT_PAIR, RIGHT_PAIR, new int[] {3, 1, 2}, new int[] {0, 0, 3});
        activity.score = 0;
        shootUp(1);

        assertFalse(cell(4, 0).isActive());
        assertFalse(cell(5, 0).isActive());
        assertFalse(cell(4, 1).isActive());
        // Each of the three popped bubbles scores 5, for 15. The fallen (3,1) adds 10 more once
        // its fall ends, for 25.
        assertEquals(15, activity.score);
        assertFalse(cell(3, 1).isActive());
        assertTrue(cell(0, 0).isActive());
        assertEquals(1, activity.flyingCount);
        assertEquals(2, activity.flyingBubbles[0].getColorId());
        frames(80);
        assertEquals(0, activity.flyingCount);
        assertEquals(25, activity.score);
    }

    @Test
    public void poppedBubblesBurstOneByOneIntoMovingParticles() {
        play(1);
        board(LEFT_PAIR, RIGHT_PAIR, new int[] {0, 0, 3});
        shootUp(1);
        assertTrue(activity.chainActive);
        while (activity.poppedBubbles[0].isActive()) {
            frames(1);
        }
        // Bubbles burst one at a time: when the first is gone, the second is still active,
        // splashes[0] is alive and splashes[1] is not yet.
        assertTrue(activity.poppedBubbles[1].isActive());
        assertTrue(activity.splashes[0].isAlive());
        assertFalse(activity.splashes[1].isAlive());
        double x = activity.splashes[0].getParticleX(19);
        double y = activity.splashes[0].getParticleY(19);
        assertEquals(activity.poppedBubbles[0].getX(), x, 0.0);
        frames(3);
        assertNotEquals(x, activity.splashes[0].getParticleX(19), 0.0);
        assertTrue(activity.splashes[0].getParticleY(19) != y);
        frames(12);
        assertFalse(activity.chainActive);
        assertEquals(0, activity.poppedCount);
        // By now all three have burst and splashes[2] is alive; 120 frames later every splash has
        // ended.
        assertTrue(activity.splashes[2].isAlive());
        frames(120);
        assertEquals(0, activity.activeSplashes);
    }

    @Test
    public void aFruitThatFallsOffTheBoardScoresItsBonusWithARisingFadingPopup() {
        play(3);
        board(LEFT_PAIR, RIGHT_PAIR, new int[] {3, 1, 21}, new int[] {0, 0, 3});
        activity.score = 0;
        shootUp(1);
        while (activity.flyingCount > 0) {
            frames(1);
        }
        // 15 comes from the three pops, and the fallen fruit (id 21) gives 200 where a plain
        // colour gives 10.
        assertEquals(215, activity.score);
        assertEquals(1, activity.popupCount);
        assertTrue(drawnTexts().contains("+200"));
        double y = activity.popups[0].getY();
        frames(30);
        // Within 30 frames the popup has risen and faded below full alpha; by 180 frames it is
        // gone and its text is no longer drawn.
        assertTrue(activity.popups[0].getY() < y);
        assertTrue(activity.popups[0].getAlpha() < 255);
        frames(150);
        assertFalse(activity.popups[0].isActive());
        assertEquals(0, activity.popupCount);
        assertFalse(drawnTexts().contains("+200"));
    }

    @Test
    public void theSwapButtonExchangesNextAndFollowUpButNotASpecial() {
        play(1);
        activity.nextBubbleType = 2;
        activity.followBubbleType = 5;
        // tap(140, 420) is the swap button; id 10 in the next slot is a special and stays put.
        tap(140, 420);
        assertEquals(5, activity.nextBubbleType);
        assertEquals(2, activity.followBubbleType);
        activity.nextBubbleType = 10;
        tap(140, 420);
        assertEquals(10, activity.nextBubbleType);
    }

    @Test
    public void aSpecialSlotSwapsInItsSpecialAndASecondTapRefundsIt() {
        play(1);
        MainActivity.special3 = 2;
        activity.nextBubbleType = 6;
        // The slots at x 215, 255 and 295 units spend special1, special2 and special3; slot 3 puts
        // id 12 in next and takes one from its count.
        tap(295, 455);
        assertEquals(12, activity.nextBubbleType);
        assertEquals(1, MainActivity.special3);
        tap(215, 455);
        assertEquals("one special cannot replace another", 12, activity.nextBubbleType);
        // The same slot again brings back the colour set aside, 6, and returns the special to its
        // count.
        tap(295, 455);
        assertEquals(6, activity.nextBubbleType);
        assertEquals(2, MainActivity.special3);
        MainActivity.special2 = 0;
        tap(255, 455);
        assertEquals(6, activity.nextBubbleType);
    }

    @Test
    public void specialTenWipesWhatItTouchesAndLeavesNothingBehind() {
        play(1);
        board(LEFT_PAIR, new int[] {5, 0, 2}, new int[] {4, 1, 3}, new int[] {4, 2, 4}, new int[] {0, 0, 3});
        activity.nextBubbleType = 4;
        activity.followBubbleType = 5;
        MainActivity.special1 = 1;
        tap(215, 455);
        assertEquals(0, MainActivity.special1);
        shootUp(10);
        assertEquals("the queue advances once for the whole flight", 5, activity.nextBubbleType);
        // Id 10 clears (4,2), (4,1) and both row-0 cells whatever their colours, leaving only
        // (0,0).
        assertFalse(cell(4, 2).isActive());
        assertFalse(cell(4, 1).isActive());
        assertFalse(cell(5, 0).isActive());
        assertFalse(cell(4, 0).isActive());
        assertEquals(1, view.countBubbles());
        assertTrue("the trail followed the shot", activity.sparkles[0].getY() < activity.launcherY - 100);
    }

    @Test
    public void aShotAtABoardOfOnlyBlockersAndFruitStillDrawsTheNextBubble() throws InterruptedException {
        play(1);
        // The board holds no plain colour, only an id 13 and a fruit id 21, yet the next bubble
        // must still be picked from 1 to 8.
        board(new int[] {4, 0, 13}, new int[] {5, 0, 21});
        activity.nextBubbleType = 2;
        tap(160, 100);
        // Flown on a thread of its own, so that a hang fails the test instead of stopping the run.
        Thread flight = new Thread(this::flyShot);
        flight.setDaemon(true);
        flight.start();
        // Waits up to 10 seconds; the daemon flag lets the run end even if flyShot never returns.
        flight.join(10000);
        assertFalse("the shot lands and the next bubble is drawn", flight.isAlive());
        assertTrue(cell(4, 1).isActive());
        assertTrue(activity.followBubbleType >= 1 && activity.followBubbleType <= 8);
    }

    @Test
    public void specialElevenTakesTheColourOfTheBubbleItHits() {
        play(1);
        board(new int[] {4, 0, 2}, new int[] {5, 0, 2}, new int[] {0, 0, 3});
        activity.score = 0;
        shootUp(11);
        // Id 11 takes colour 2 from the pair and makes three with them, and the test expects 30
        // points for that.
        assertFalse(cell(4, 0).isActive());
        assertFalse(cell(5, 0).isActive());
        assertEquals(30, activity.score);

        board(new int[] {4, 0, 21}, new int[] {5, 0, 21}, new int[] {0, 0, 3});
        shootUp(11);
        // Hitting fruit id 21 turns the shot into an id 13 block that stays at (4,1).
        assertEquals("ids of 10 and more become a grey block", 13, cell(4, 1).getColorId());
    }

    @Test
    public void specialTwelveExplodesAfterEightyFramesAndClearsFiveRadiiAround() {
        play(1);
        int[][] rows = new int[20][];
        for (int col = 0; col < 10; col++) {
            rows[col] = new int[] {col, 0, 1 + col % 2};
            // Index 19 is overwritten below by the row-2 cell, so row 1 ends up with cols 0 to 8
            // filled.
            rows[10 + col] = new int[] {Math.min(col, 8), 1, 3 + col % 2};
        }
        rows[19] = new int[] {0, 2, 5};
        board(rows);
        shootUp(12);
        assertTrue(activity.bonusActive);
        Cell bomb = view.findNearestFilledCell(activity.impactX, activity.impactY);
        assertEquals(12, bomb.getColorId());
        // After 79 frames the bomb is still in place; the 80th frame sets off the explosion.
        frames(79);
        assertFalse(activity.explosion.isActive());
        assertTrue(bomb.isActive());
        frames(1);
        assertTrue(activity.explosion.isActive());
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 10; col++) {
                double distance = view.distance(cell(col, row).getX(), cell(col, row).getY(), activity.impactX, activity.impactY);
                // Every cell within 5 radii of the impact must be cleared, while (0,0) lies
                // outside and stays.
                if (distance < activity.cellRadius * 5) {
                    assertFalse(cell(col, row).isActive());
                }
            }
        }
        assertTrue(cell(0, 0).isActive());
        int seenFrames = 0;
        for (int i = 0; i < 60 && activity.explosion.isActive(); i++) {
            frames(1);
            seenFrames = Math.max(seenFrames, activity.explosion.getAge());
        }
        // The explosion's age peaks at 7 before it ends, and bonusActive is cleared with it.
        assertEquals(7, seenFrames);
        assertFalse(activity.bonusActive);
    }

    @Test
    public void aWallBouncePlaysItsEffectOnlyWithFxOn() {
        play(1);
        board(LEFT_PAIR, RIGHT_PAIR);
        MainActivity.fx = 0;
        tap(20, 250);
        flyShot();
        // With fx 0 the bounce makes no sound; with fx 1 the sound is playing when the shot lands.
        assertFalse(activity.wallBounceSound.isPlaying());
        MainActivity.fx = 1;
        tap(20, 250);
        flyShot();
        assertTrue(activity.wallBounceSound.isPlaying());
    }
}
