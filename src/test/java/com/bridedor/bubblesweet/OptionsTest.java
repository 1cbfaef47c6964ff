/*
 * Reaches the options screen through the menu and checks its sound toggles, the level stepper,
 * PLAY, the rewarded-video promo and which music track onResume plays. Each test starts from
 * launch(), and openOptions taps the menu button at 160, 300 units to reach screen 2.
 */
package com.bridedor.bubblesweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The options screen, the rewarded video and the music. */
public class OptionsTest extends GameTestBase {

    void openOptions() {
        launch();
        tap(160, 300);
        assertEquals(2, activity.screen);
    }

    @Test
    public void musicAndFxToggle() {
        openOptions();
        assertTrue(activity.musicTrack01.isPlaying());
        tap(110, 180);
        assertEquals(0, MainActivity.music);
        assertFalse("MUSIC off stops the track", activity.musicTrack01.isPlaying());
        tap(215, 180);
        assertEquals(0, MainActivity.fx);
        tap(215, 180);
        assertEquals(1, MainActivity.fx);
        tap(110, 180);
        assertEquals(1, MainActivity.music);
    }

    @Test
    public void theLevelButtonsStayBetweenOneAndBelowMaxLevel() {
        openOptions();
        MainActivity.maxLevel = 30;
        // Read from these taps, 47 and 90 units step the level down by 1 and by 10, and 231 and
        // 280 step it up by 1 and by 10. So 1 + 10 + 1 = 12, then 12 - 1 - 10 = 1, and the first
        // two downward taps stop at 1.
        tap(90, 313);
        tap(47, 313);
        assertEquals(1, MainActivity.level);
        tap(280, 313);
        tap(231, 313);
        assertEquals(12, MainActivity.level);
        tap(47, 313);
        tap(90, 313);
        assertEquals(1, MainActivity.level);
        MainActivity.level = 25;
        // 25 + 10 = 35 is not below maxLevel 30, so this step is refused. From 28, +1 gives 29,
        // and a second +1 would reach 30, which is refused too.
        tap(280, 313);
        assertEquals(25, MainActivity.level);
        MainActivity.level = 28;
        tap(231, 313);
        tap(231, 313);
        assertEquals(29, MainActivity.level);
    }

    @Test
    public void playStartsTheChosenLevelFromItsTable() {
        openOptions();
        MainActivity.maxLevel = 121;
        MainActivity.level = 105;
        tap(243, 420);
        assertEquals(1, activity.screen);
        assertEquals(105, activity.playingLevel);
        for (int col = 0; col < 10; col++) {
            // Levels past 100 come from LevelSetB, so level 105 loads its row 0 from layouts[5].
            assertEquals(LevelSetB.layouts[5][0][col], cell(col, 0).getColorId());
        }
    }

    @Test
    public void thePromoShowsTheRewardedVideoOnceAndItsRewardRefillsTheSpecials() {
        openOptions();
        MainActivity.special1 = 0;
        MainActivity.special2 = 1;
        MainActivity.special3 = 2;
        tap(100, 400);
        assertEquals(7, MainActivity.special1);
        assertEquals(7, MainActivity.special2);
        assertEquals(7, MainActivity.special3);
        assertTrue("loaded again", activity.promo.isReady());
        MainActivity.special1 = 0;
        // The video is ready again, yet a second tap must not refill the specials.
        tap(100, 400);
        assertEquals(0, MainActivity.special1);
    }

    @Test
    public void onResumePlaysTheTrackOfTheLevelsParityWhenMusicIsOn() {
        launch();
        MediaPlayer replaced = activity.musicTrack01;
        // Odd level 3 picks musicTrack02 and even level 4 picks musicTrack01.
        activity.playingLevel = 3;
        controller.pause().resume();
        assertTrue(activity.musicTrack02.isPlaying());
        assertFalse(activity.musicTrack01.isPlaying());
        activity.playingLevel = 4;
        controller.pause().resume();
        assertEquals("a replaced player is released at the resume after", ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
        assertTrue(activity.musicTrack01.isPlaying());
        assertFalse(activity.musicTrack02.isPlaying());
        MainActivity.music = 0;
        controller.pause().resume();
        assertFalse(activity.musicTrack01.isPlaying());
        assertFalse(activity.musicTrack02.isPlaying());
    }
}
