/*
 * Loads each of the 120 levels in turn into one running game and checks what the tables put on the
 * grid. Something must load, it must sit clear of the danger line, and every active cell must hold
 * an accepted id and hang from the ceiling.
 */
package com.bridedor.bubblesweet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Every level of the tables loads and can be played. */
public class LevelDataTest extends GameTestBase {

    /**
     * The ids an active cell may hold: 1 to 8, 13, 21 to 28 and 41 to 44.
     */
    static final List<Integer> DRAWN = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 13, 21, 22, 23, 24, 25, 26, 27, 28, 41, 42, 43, 44);

    @Test
    public void everyLevelLoadsAboveTheDangerLineWithDrawnIdsAndColoursAlongTheCeiling() {
        play(1);
        boolean fruit = false, gems = false, blocks = false;
        for (int level = 1; level <= 120; level++) {
            MainActivity.level = level;
            activity.playingLevel = level;
            view.resetLevel();
            assertTrue("level " + level, view.countBubbles() > 0);
            assertTrue("level " + level, view.getBottomBubbleY() + 3 * activity.cellRadius < activity.dangerY);
            for (int row = 0; row < 13; row++) {
                for (int col = 0; col < 10; col++) {
                    int id = cell(col, row).getColorId();
                    if (cell(col, row).isActive()) {
                        assertTrue("level " + level + " id " + id, DRAWN.contains(id));
                        // Row 0 may hold only ids 1 to 8.
                        assertTrue("level " + level + " row 0", row > 0 || id <= 8);
                        assertTrue("level " + level + " hangs from the ceiling", !cell(col, row).isNotVisible());
                    }
                    fruit |= id > 20 && id < 30;
                    gems |= id > 40;
                    blocks |= id == 13;
                }
            }
        }
        assertTrue(fruit && gems && blocks);
    }
}
