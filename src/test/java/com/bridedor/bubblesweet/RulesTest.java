/*
 * Checks the grid's building blocks directly through GameView calls on boards set with board():
 * neighbour links, the match rule, hit areas, settling, the nearest empty cell and the next-bubble
 * pick. It also covers the seven-digit score text, the screen hit tests and the interstitial
 * cooldown.
 */
package com.bridedor.bubblesweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** The grid rules, the score display, hit areas and the ad cooldown that the jobs rest on. */
public class RulesTest extends GameTestBase {

    @Test
    public void linksEndAtTheCeilingAndTheSideWalls() {
        play(1);
        // Going by these links, left and right point to the two cells in the row above, and upLeft
        // and upRight to the two below. Row 0's upper links end at wallB, and links that run off a
        // side end at wallA.
        assertSame(activity.wallB, cell(0, 0).left);
        assertSame(activity.wallB, cell(5, 0).right);
        assertSame(activity.wallA, cell(9, 0).down);
        assertSame(activity.wallA, cell(0, 2).left);
        assertSame(cell(0, 1), cell(0, 2).right);
        assertSame(activity.wallA, cell(9, 2).upRight);
        // Row 1's col 0 sits under row 0's cols 0 and 1, so odd rows are shifted half a cell right
        // and hold 9 cells.
        assertSame(cell(0, 0), cell(0, 1).left);
        assertSame(cell(1, 0), cell(0, 1).right);
        assertSame(activity.wallA, cell(8, 1).down);
        assertSame(cell(9, 2), cell(8, 1).upRight);
        assertSame(cell(3, 1), cell(4, 2).left);
        assertSame(cell(4, 1), cell(4, 2).right);
        assertSame(cell(4, 1), cell(4, 0).upRight);
        assertSame(cell(3, 1), cell(4, 0).upLeft);
    }

    @Test
    public void aMatchNeedsTwoLikeNeighboursOrOneThatHasALikeNeighbour() {
        play(1);
        board(new int[] {4, 0, 1}, new int[] {5, 0, 1}, new int[] {0, 0, 2}, new int[] {1, 0, 3});
        Cell landing = cell(4, 1);
        landing.setColorId(1);
        assertTrue(view.hasMatchingNeighbors(landing));
        landing.setColorId(2);
        assertFalse(view.hasMatchingNeighbors(landing));
        Cell besideThePair = cell(6, 0);
        besideThePair.setColorId(1);
        // (6,0) touches only one cell of colour 1, (5,0), but (5,0) has a like neighbour in (4,0),
        // and that is enough.
        assertTrue("[5][0] has a like neighbour", view.hasMatchingNeighbors(besideThePair));
        Cell besideOne = cell(0, 1);
        besideOne.setColorId(2);
        // (0,0) shares colour 2, but its only filled neighbour, (1,0), holds 3, so there is no
        // match.
        assertFalse("[0][0] has no like neighbour", view.hasMatchingNeighbors(besideOne));
    }

    @Test
    public void onlyCellsWithAFreeSideCanBeHit() {
        play(1);
        board(new int[] {3, 1, 1}, new int[] {4, 1, 2}, new int[] {3, 2, 3}, new int[] {4, 2, 4},
                new int[] {5, 2, 5}, new int[] {3, 3, 6}, new int[] {4, 3, 7});
        // (4,2) is ringed by (3,1), (4,1), (3,2), (5,2), (3,3) and (4,3), so it has no free side;
        // (3,2) has the empty (2,2) beside it.
        assertFalse(cell(4, 2).isMatched());
        assertTrue(cell(3, 2).isMatched());
        assertFalse("an empty cell is never hit", cell(6, 6).isMatched());
    }

    @Test
    public void settlingKeepsWhatHangsFromTheCeilingAndDropsTheRest() {
        play(1);
        // A chain from the ceiling down col 0, and an island in rows 3 and 4 that touches nothing above.
        board(new int[] {0, 0, 1}, new int[] {0, 1, 2}, new int[] {0, 2, 3},
                new int[] {5, 3, 4}, new int[] {5, 4, 5}, new int[] {6, 4, 6});
        assertFalse(cell(0, 2).isNotVisible());
        assertTrue(cell(5, 3).isNotVisible());
        assertTrue(cell(6, 4).isNotVisible());
        // Only the island's three cells go into flyingBubbles; the chain's three stay on the grid.
        view.collectFallingBubbles();
        assertEquals(3, activity.flyingCount);
        assertEquals(3, view.countBubbles());
        assertTrue(cell(0, 2).isActive());
        assertFalse(cell(5, 3).isActive());
    }

    @Test
    public void theNearestEmptyCellSkipsFilledOnesAndTiesGoToTheFirstInRowOrder() {
        play(1);
        board(new int[] {4, 0, 1});
        // From [4][0]'s centre, [3][0] and [5][0] lie 56 px away, [3][1] and [4][1] 55.6 px.
        assertSame(cell(3, 1), view.findNearestEmptyCell(cell(4, 0).getX(), cell(4, 0).getY()));
        // (70, 140) px lies about 11 px from (0,0), which sits at 60, 136 with columns 56 px
        // apart.
        assertSame(cell(0, 0), view.findNearestEmptyCell(70, 140));
    }

    @Test
    public void theNextBubbleIsMostlyAColourThatTheGridHolds() {
        play(1);
        board(new int[] {0, 0, 4});
        int fours = 0;
        for (int i = 0; i < 300; i++) {
            int type = view.pickNextBubble(1);
            assertTrue(type >= 1 && type <= 8);
            fours += type == 4 ? 1 : 0;
        }
        // Over 300 picks, at least 241 must be 4, the only colour on the board.
        assertTrue(fours > 240);
        board();
        int type = view.pickNextBubble(1);
        assertTrue("an empty grid still gives a colour", type >= 1 && type <= 8);
    }

    @Test
    public void theScoreIsPaddedToSevenDigits() {
        play(1);
        activity.score = 42;
        assertTrue(drawnTexts().contains("0000042"));
        activity.score = 1234;
        assertTrue(drawnTexts().contains("0001234"));
        activity.score = 1234567;
        assertTrue(drawnTexts().contains("1234567"));
        // 10000000 has eight digits, so the text shows it neither as it is nor padded to nine.
        activity.score = 10000000;
        List<String> texts = drawnTexts();
        assertFalse(texts.contains("10000000"));
        assertFalse(texts.contains("010000000"));
    }

    @Test
    public void hitAreasExcludeTheirEdgesAndBelongToTheirScreen() {
        launch();
        // START's rect runs 152 to 492 by 420 to 530 px with its edges left out: x 152 misses, x
        // 153 hits, and y 420 misses.
        assertFalse(view.isStartHit(152, 474));
        assertTrue(view.isStartHit(153, 474));
        assertFalse(view.isStartHit(300, 420));
        assertFalse(view.isMusicToggleHit(220, 360));
        assertFalse(view.isResumeHit(150, 770));
        activity.paused = true;
        assertTrue(view.isResumeHit(150, 770));
        assertFalse(view.isPlayHit(300, 770));
        activity.gameOver = true;
        assertTrue(view.isPlayHit(300, 770));
        // The aiming line lies at 640 px (320 units): 639 is above it and 640 is not.
        assertTrue(view.isAboveLine(639));
        assertFalse(view.isAboveLine(640));
        activity.screen = 1;
        assertFalse(view.isStartHit(300, 474));
        activity.screen = 2;
        assertTrue(view.isMusicToggleHit(220, 360));
    }

    @Test
    public void anInterstitialComesAfterTheFirstGameOnceTheSecondsCountedPassSixty() {
        play(1);
        // With fpsStart two seconds back, one frame leaves adCooldown at 61, past the sixty that
        // the ad waits for.
        activity.fpsStart = System.nanoTime() - 2000000000L;
        frames(1);
        assertEquals(61, activity.adCooldown);
        activity.showAdIfDue();
        assertEquals("not after the first game", 61, activity.adCooldown);
        // Of two calls in a row, only the second shows an ad; it resets the cooldown to 0 and
        // moves adIndex to 1.
        activity.showAdIfDue();
        assertEquals(0, activity.adCooldown);
        assertEquals(1, activity.adIndex);
        activity.gamesPlayed = 3;
        // With the cooldown back at 0, three games played still bring no second ad.
        activity.showAdIfDue();
        assertEquals("not before the cooldown has passed", 1, activity.adIndex);
    }
}
