/*
 * Checks the first-run flow, the start screen and the settings screen in Robolectric. Each test
 * starts from a fresh PrefLab instance and reaches each screen by following the intent the
 * previous activity started. Seek bars are moved with key presses, so the settings screen reacts
 * as it would to a user. Saved values are read back through a new process, so the assertions see
 * what reached storage rather than what the screen holds in memory.
 */
package net.garravex.vazhehparsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

    @Before
    public void freshInstall() throws Exception {
        // Clears the static PrefLab instance so no earlier test's settings are held in memory.
        App.newProcess();
    }

    /** The first run's settings screen, reached from the launcher. */
    private SettingActivity firstRun() {
        MainActivity main = App.launch().get();
        // Before setup is done, the launcher finishes itself and starts the settings screen
        // instead of a board.
        assertTrue(main.isFinishing());
        return App.follow(main, SettingActivity.class).get();
    }

    /** Moves a seek bar with the arrow keys, as a user does, so its listener sees a user change. */
    private static void slide(SeekBar bar, int to) {
        // The key goes through the bar's own key handling, so its listener sees a change made by
        // the user, which setProgress would not give.
        while (bar.getProgress() != to) {
            int key = bar.getProgress() < to ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            assertTrue(bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
    }

    private static String shown(SettingActivity settings, int id) {
        return App.text(settings.findViewById(id));
    }

    @Test
    public void firstRunOpensSettingsWithoutCancelAndBackEndsTheApp() {
        SettingActivity settings = firstRun();
        // On first run Cancel is hidden, and Back finishes without starting anything, which leaves
        // the app.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.cancelButton).getVisibility());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void startScreenOpensBothGamesAndAbout() {
        SettingActivity settings = firstRun();
        settings.findViewById(R.id.saveButton).performClick();
        MainActivity main = App.follow(settings, MainActivity.class).get();
        // Saving opens the table board; the tag t_1_0 is the cell in row 1, column 0.
        assertNotNull(main.findViewById(R.id.mainLayout).findViewWithTag("t_1_0"));
        main.findViewById(R.id.homeImageView).performClick();
        SelectActivity select = App.follow(main, SelectActivity.class).get();

        select.findViewById(R.id.tableImageView).performClick();
        // follow does not finish the select screen, so its tiles can be clicked again.
        App.follow(select, MainActivity.class);
        select.findViewById(R.id.prefixSuffixImageView).performClick();
        PrefixSuffixActivity game = App.follow(select, PrefixSuffixActivity.class).get();
        assertNotNull(game.findViewById(R.id.mainLayout).findViewWithTag("m0"));

        select.findViewById(R.id.aboutImageView).performClick();
        SweetAlertDialog about = App.sweetDialog();
        assertTrue(about.isShowing());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, about.getAlerType());
        assertEquals(select.getString(R.string.about), about.getTitleText());
        assertEquals(select.getString(R.string.app_name) + "\n" + select.getString(R.string.version_str) + "\n"
                + select.getString(R.string.copyright), about.getContentText());
    }

    @Test
    public void saveStoresWhatTheScreenShowsAndOpensThatBoard() throws Exception {
        SettingActivity settings = firstRun();
        // Bar positions map to shown values: rows at 3 shows 6, and columns at 4 shows 7.
        slide(settings.findViewById(R.id.rowsSeekBar), 3);
        slide(settings.findViewById(R.id.colsSeekBar), 4);
        settings.findViewById(R.id.trashColumnCheckBox).performClick();
        // Columns are set first because, with the trash column on and 7 columns, the difficulty
        // can reach 5.
        slide(settings.findViewById(R.id.difLevelSeekBar), 5);
        settings.findViewById(R.id.noMusicCheckBox).performClick();
        assertEquals("6", shown(settings, R.id.rowsValueTextView));
        assertEquals("7", shown(settings, R.id.colsValueTextView));
        assertEquals("5", shown(settings, R.id.difLevelValueTextView));
        // Saving must drop this stored game, so the new sizes deal a fresh board.
        PrefLab.get(settings).setLastGame("0,1,2&0&");
        settings.findViewById(R.id.saveButton).performClick();

        PrefLab prefs = App.newProcess();
        // Rows are stored as the shown value + 1, so 6 becomes 7; columns are stored as shown.
        assertEquals(7, prefs.getRows());
        assertEquals(7, prefs.getCols());
        assertEquals(5, prefs.getDifLevel());
        assertTrue(prefs.isTrashColumn());
        assertTrue(prefs.isNoMusic());
        assertTrue(prefs.isInitialized());
        assertNull(prefs.getLastGame());

        MainActivity main = App.follow(settings, MainActivity.class).get();
        View board = main.findViewById(R.id.mainLayout);
        // The board is 7 by 7, with indexes 0 to 6; the trash column counts among the seven
        // columns.
        assertNotNull(board.findViewWithTag("t_6_6"));
        assertNull(board.findViewWithTag("t_7_0"));
        assertNull(board.findViewWithTag("t_0_7"));
    }

    @Test
    public void difficultyMaximumFollowsColumnsAndTrashColumn() {
        SettingActivity settings = firstRun();
        SeekBar cols = settings.findViewById(R.id.colsSeekBar);
        SeekBar dif = settings.findViewById(R.id.difLevelSeekBar);
        View trash = settings.findViewById(R.id.trashColumnCheckBox);
        // With the default columns and no trash column, the difficulty can reach 4.
        assertEquals(4, dif.getMax());
        slide(dif, 4);

        // Turning the trash column on lowers the maximum by one and pulls the value down from 4 to
        // 3.
        trash.performClick();
        assertEquals(3, dif.getMax());
        assertEquals("3", shown(settings, R.id.difLevelValueTextView));
        // Columns at 4 (shown 7) with trash give a maximum of 6; columns at 1 give 3 again and
        // clamp the value from 6 to 3.
        slide(cols, 4);
        assertEquals(6, dif.getMax());
        slide(dif, 6);
        slide(cols, 1);
        assertEquals(3, dif.getMax());
        assertEquals("3", shown(settings, R.id.difLevelValueTextView));

        // Turning trash off raises the maximum, but the value stays at 3; columns at 0 then bring
        // the maximum back to 3 without changing the value.
        trash.performClick();
        assertEquals(4, dif.getMax());
        assertEquals("3", shown(settings, R.id.difLevelValueTextView));
        slide(cols, 0);
        assertEquals(3, dif.getMax());
        assertEquals(3, dif.getProgress());
    }

    @Test
    public void cancelAndBackOpenTheGameWithoutSaving() throws Exception {
        // Saves settings with 5 columns; the loop tries Cancel first, then Back.
        App.settings(6, 5, 2, false, false);
        for (boolean cancel : new boolean[] {true, false}) {
            MainActivity main = App.launch().get();
            // The settings icon finishes the board and opens settings, this time with Cancel
            // shown.
            main.findViewById(R.id.settingImageView).performClick();
            assertTrue(main.isFinishing());
            SettingActivity settings = App.follow(main, SettingActivity.class).get();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.cancelButton).getVisibility());
            // Moves columns away from the saved value so that any save would show in storage.
            slide(settings.findViewById(R.id.colsSeekBar), 0);
            if (cancel) {
                settings.findViewById(R.id.cancelButton).performClick();
            } else {
                settings.onBackPressed();
            }
            assertTrue(settings.isFinishing());
            App.follow(settings, MainActivity.class);
            // Storage must still hold 5 columns and the board dealt at launch, so nothing was
            // saved or cleared.
            PrefLab prefs = App.newProcess();
            assertEquals(5, prefs.getCols());
            assertNotNull(prefs.getLastGame());
        }
    }
}
