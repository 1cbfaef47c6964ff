/*
 * Checks what a launch reads and lays out, how the main menu's buttons answer touches, that saved
 * progress outlives the activity, and that the default locale picks the message table. Most tests
 * go through launch(), which holds the game thread back. The first test builds the activity itself
 * so that the real thread runs and lays out the menu.
 */
package com.bridedor.bubblesweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Launch, the main menu, saved progress and the language. */
public class LaunchTest extends GameTestBase {

    /**
     * Kept so that restoreLocale can undo a test's change to the JVM-wide default locale before
     * later tests run.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void launchReadsTheSavedSettingsShowsGameViewAndItsThreadLaysOutTheMenu() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", 0).edit()
                .putInt("level", 7).putInt("music", 0).commit();
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        assertEquals(7, MainActivity.level);
        assertEquals(0, MainActivity.music);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.gameView, content.getChildAt(0));
        activity.gameView.layout(0, 0, WIDTH, HEIGHT);
        // Layout alone leaves unitScale at 0; the game thread that resume starts is what sets it.
        assertEquals(0, activity.unitScale, 0.0F);

        controller.resume();
        // Polls up to 500 times at 10 ms until the last message slot fills, which the test takes
        // as the sign that the thread has laid out the menu.
        for (int i = 0; i < 500 && activity.messages[activity.messageCount - 1] == null; i++) {
            Thread.sleep(10);
        }
        activity.gameThread.stop();
        assertEquals(0, activity.screen);
        assertEquals(2.0F, activity.unitScale, 0.0F);
        assertEquals(7, activity.playingLevel);
        // With unitScale 2 (640 px over 320 units), START spans 152 to 492 px across and 420 to
        // 530 px down, so the menu's tap(160, 237) at 320, 474 px lands inside it.
        assertEquals(new Rect(152, 420, 492, 530), activity.gameView.startButtonRect);
    }

    @Test
    public void theMenuLightsAPressedButtonActsOnReleaseAndAMoveOffCancels() {
        launch();
        MainActivity.level = 3;
        activity.playingLevel = 3;
        touch(MotionEvent.ACTION_DOWN, 160, 237);
        assertTrue(activity.playPressed);
        touch(MotionEvent.ACTION_MOVE, 160, 450);
        assertFalse(activity.playPressed);
        touch(MotionEvent.ACTION_UP, 160, 450);
        assertEquals(0, activity.screen);

        touch(MotionEvent.ACTION_DOWN, 160, 370);
        assertTrue("EXIT lights", activity.exitPressed);
        touch(MotionEvent.ACTION_MOVE, 160, 450);
        assertFalse(activity.exitPressed);

        tap(160, 237);
        assertEquals(1, activity.screen);
        for (int row = 0; row < 12; row++) {
            // Odd rows hold 9 cells and even rows 10; each cell must carry the id from
            // LevelSetA.layouts[3] and be active exactly when that id is non-zero.
            for (int col = 0; col < (row % 2 == 0 ? 10 : 9); col++) {
                assertEquals(LevelSetA.layouts[3][row][col], cell(col, row).getColorId());
                assertEquals(LevelSetA.layouts[3][row][col] != 0, cell(col, row).isActive());
            }
        }
        assertTrue(activity.launcher.isActive());
        assertEquals(activity.nextBubbleType, activity.launcher.getColorId());
        assertTrue(view.hasBubbleType(activity.nextBubbleType));
    }

    @Test
    public void progressSavedByOneActivityIsReadByTheNext() {
        play(9);
        // Back pauses the level, and tap(240, 385) picks MENU on the pause box, which saves level
        // 9.
        activity.onBackPressed();
        tap(240, 385);
        // Reset to 1 so that the 9 seen after the next launch can only come from the saved file.
        MainActivity.level = 1;
        MainActivity.maxLevel = 1;
        launch();
        assertEquals(9, MainActivity.level);
        assertEquals(9, MainActivity.maxLevel);
        assertEquals(9, activity.playingLevel);
    }

    @Test
    public void spanishLocalesGetTheSpanishMessagesAndOthersTheEnglishOnes() {
        Locale.setDefault(new Locale("es", "ES"));
        play(1);
        activity.paused = true;
        assertTrue(drawnTexts().contains(LevelData.primaryMessages[0]));

        Locale.setDefault(Locale.UK);
        play(1);
        activity.paused = true;
        assertTrue(drawnTexts().contains(LevelData.secondaryMessages[0]));
    }
}
