/*
 * Plays the table game in Robolectric. Row 0 of the board holds the column headers, some of them
 * masked, and the lower rows hold words that drags sort into their columns. Each entry of the
 * words array reads header::word::word, and the stored last game names the chosen entries and the
 * trash words. From these, columns rebuilds what every column must hold. sortByDrags solves the
 * board through the same drag helper a user's touch would drive. The tests then check the success
 * picture, the sound, the saved game and the new-game, restart, solve, help and back controls.
 */
package net.garravex.vazhehparsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class TableGameTest {

    /**
     * The header the trash column shows, built from its code point.
     */
    private static final String TRASH = new String(Character.toChars(0x1F6AE));

    private static String[] entry(MainActivity game, int index) {
        // Splits one entry on "::": index 0 is the header, and index 1 onward are the column's
        // words.
        return game.getResources().getStringArray(R.array.words)[index].split("::");
    }

    private static View board(MainActivity game) {
        return game.findViewById(R.id.mainLayout);
    }

    private static View word(MainActivity game, int row, int col) {
        // Cells are tagged t_row_col, and their drop targets l_row_col.
        return board(game).findViewWithTag("t_" + row + "_" + col);
    }

    private static String cell(MainActivity game, int row, int col) {
        return App.text(word(game, row, col));
    }

    private static List<String> cells(MainActivity game, int fromRow, int rows, int cols) {
        List<String> cells = new ArrayList<>();
        for (int row = fromRow; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                cells.add(cell(game, row, col));
            }
        }
        return cells;
    }

    private static List<String> sorted(List<String> words) {
        List<String> copy = new ArrayList<>(words);
        Collections.sort(copy);
        return copy;
    }

    /** What each column must hold, read from the saved game: the chosen entries, then the trash words. */
    private static List<List<String>> columns(MainActivity game, int rows) {
        // The saved game has three '&'-separated fields. The -1 limit keeps trailing empty fields,
        // so "5,7,0&0,1,2&" still yields an empty third field instead of a two-element array.
        String[] parts = PrefLab.get(game).getLastGame().split("&", -1);
        List<List<String>> columns = new ArrayList<>();
        for (String id : parts[0].split(",")) {
            // rows counts the header row, so with rows 5 a column needs words 1 to 4 of its entry.
            columns.add(Arrays.asList(entry(game, Integer.parseInt(id))).subList(1, rows));
        }
        // The third field lists trash picks as id;index pairs, so 3;1 is word 1 of entry 3; the
        // field is empty when there is no trash column.
        if (!parts[2].isEmpty()) {
            List<String> trash = new ArrayList<>();
            for (String pick : parts[2].split(",")) {
                String[] at = pick.split(";");
                trash.add(entry(game, Integer.parseInt(at[0]))[Integer.parseInt(at[1])]);
            }
            columns.add(trash);
        }
        return columns;
    }

    private static View clap(MainActivity game) {
        ViewGroup layout = (ViewGroup) board(game);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The success picture is the board's first GifImageView child.
            if (layout.getChildAt(i) instanceof GifImageView) {
                return layout.getChildAt(i);
            }
        }
        throw new AssertionError("no success picture");
    }

    /**
     * Drags words until every column holds its own; with {@code solvedOnlyAtEnd} the board must not
     * count as solved before the last drag.
     */
    private static void sortByDrags(MainActivity game, List<List<String>> columns, int rows, boolean solvedOnlyAtEnd) {
        // Columns are settled left to right, and each column row by row from row 1.
        for (int col = 0; col < columns.size(); col++) {
            // The list is copied because matched words are removed from it; remove takes out one
            // copy of a repeated word.
            List<String> need = new ArrayList<>(columns.get(col));
            for (int row = 1; row < rows; row++) {
                // A cell that already holds a needed word stays where it is.
                if (need.remove(cell(game, row, col))) {
                    continue;
                }
                // Finished columns are never searched: the source is a lower row of this column or
                // any row of a later one.
                search:
                for (int c = col; c < columns.size(); c++) {
                    for (int r = c == col ? row + 1 : 1; r < rows; r++) {
                        if (need.contains(cell(game, r, c))) {
                            // With solvedOnlyAtEnd set, the picture must still be hidden before
                            // each drag, the last one included.
                            assertTrue(!solvedOnlyAtEnd || clap(game).getVisibility() == View.INVISIBLE);
                            // After the drop on the cell's l_ target, that cell must hold one of
                            // the needed words.
                            assertTrue(App.drag(word(game, r, c), board(game).findViewWithTag("l_" + row + "_" + col)));
                            assertTrue(need.remove(cell(game, row, col)));
                            break search;
                        }
                    }
                }
            }
        }
    }

    private static SoundPool soundPool(MainActivity game) throws Exception {
        // Reads the activity's private SoundPool so Robolectric's shadow can tell which sounds
        // were played.
        Field field = MainActivity.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(game);
    }

    @Test
    public void newBoardDealsTheChosenColumnsWithMaskedHeaders() throws Exception {
        // Five stored rows give four word rows under the headers; with trash on, column 3 is the
        // trash column beside the three chosen ones.
        App.settings(5, 4, 2, true, false);
        MainActivity game = App.launch().get();
        List<List<String>> columns = columns(game, 5);
        assertEquals(4, columns.size());
        assertEquals(TRASH, cell(game, 0, 3));

        String[] ids = PrefLab.get(game).getLastGame().split("&")[0].split(",");
        List<String> headers = new ArrayList<>();
        int masked = 0;
        // The chosen columns' headers must differ; a masked header contains "?", and a long click
        // shows the real one.
        for (int col = 0; col < 3; col++) {
            String header = entry(game, Integer.parseInt(ids[col]))[0];
            assertFalse(headers.contains(header));
            headers.add(header);
            if (!cell(game, 0, col).equals(header)) {
                masked++;
                assertTrue(cell(game, 0, col).contains("?"));
                word(game, 0, col).performLongClick();
                assertEquals(header, cell(game, 0, col));
            }
        }
        // With difficulty 2, two of the three headers are masked.
        assertEquals(2, masked);
        List<String> words = new ArrayList<>();
        List<String> unshuffled = new ArrayList<>();
        // On a 4 by 4 grid this pair of loops gathers all sixteen words and, with the indexes
        // swapped, the order an unshuffled board would show row by row.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                words.add(columns.get(row).get(col));
                unshuffled.add(columns.get(col).get(row));
            }
        }
        List<String> board = cells(game, 1, 5, 4);
        assertEquals(sorted(words), sorted(board));
        // The board holds the same words but not in column order, so the deal was shuffled.
        assertNotEquals(unshuffled, board);
    }

    @Test
    public void sortingEveryColumnByDragsShowsHeadersClapAndPlaysTheSound() throws Exception {
        for (boolean noMusic : new boolean[] {false, true}) {
            App.settings(5, 4, 2, true, noMusic);
            // A fixed game: entries 0, 1 and 2, a second field of "0,1", and all four words of
            // entry 3 as trash.
            PrefLab.get(App.context()).setLastGame("0,1,2&0,1&3;1,3;2,3;3,3;4");
            ActivityController<MainActivity> controller = App.launch();
            MainActivity game = controller.get();
            // The start screen covers the game, then Back shows it again.
            controller.pause().stop().restart().resume();
            sortByDrags(game, columns(game, 5), 5, true);

            // Solving reveals every masked header.
            for (int col = 0; col < 3; col++) {
                assertEquals(entry(game, col)[0], cell(game, 0, col));
            }
            assertEquals(View.VISIBLE, clap(game).getVisibility());
            // The cheer sound plays only when music is on.
            assertEquals(!noMusic, shadowOf(soundPool(game)).wasResourcePlayed(R.raw.cheerfull));
            // Three seconds later the picture is hidden again.
            App.idle(3);
            assertEquals(View.INVISIBLE, clap(game).getVisibility());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void reopeningRebuildsTheSavedBoard() throws Exception {
        for (boolean trash : new boolean[] {true, false}) {
            // Runs with difficulty 2 and trash, then with difficulty 0 and no trash.
            App.settings(5, 4, trash ? 2 : 0, trash, false);
            ActivityController<MainActivity> first = App.launch();
            MainActivity game = first.get();
            String saved = PrefLab.get(game).getLastGame();
            List<String> headers = cells(game, 0, 1, 4);
            List<String> words = sorted(cells(game, 1, 5, 4));
            first.pause().stop().destroy();

            // The new process must rebuild the board from storage and say so in a toast, keeping
            // the same saved string, headers and words; word positions are not compared.
            App.newProcess();
            MainActivity again = App.launch().get();
            assertEquals("Last game restored!", ShadowToast.getTextOfLatestToast());
            assertEquals(saved, PrefLab.get(again).getLastGame());
            assertEquals(headers, cells(again, 0, 1, 4));
            assertEquals(words, sorted(cells(again, 1, 5, 4)));
        }
    }

    @Test
    public void newGameAsksFirstAndDealsAnotherBoard() throws Exception {
        App.settings(5, 4, 1, false, false);
        MainActivity game = App.launch().get();
        String saved = PrefLab.get(game).getLastGame();
        List<String> board = cells(game, 0, 5, 4);

        // New game first asks for confirmation, and cancelling keeps the board.
        game.findViewById(R.id.newGameImageView).performClick();
        assertEquals(game.getString(R.string.confirm_new_game), App.sweetDialog().getContentText());
        App.sweetDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(board, cells(game, 0, 5, 4));

        game.findViewById(R.id.newGameImageView).performClick();
        App.sweetDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming stores a different game, and the board holds exactly that game's words.
        assertNotEquals(saved, PrefLab.get(game).getLastGame());
        List<String> words = new ArrayList<>();
        for (List<String> column : columns(game, 5)) {
            words.addAll(column);
        }
        assertEquals(sorted(words), sorted(cells(game, 1, 5, 4)));
    }

    @Test
    public void restartAndSolve() throws Exception {
        App.settings(5, 4, 2, false, false);
        MainActivity game = App.launch().get();
        List<String> dealt = cells(game, 0, 5, 4);
        // Drags may cross columns: the word at 1,0 goes to row 2 of column 1.
        App.drag(word(game, 1, 0), board(game).findViewWithTag("l_2_1"));
        App.drag(word(game, 3, 3), board(game).findViewWithTag("l_1_2"));
        assertNotEquals(dealt, cells(game, 0, 5, 4));
        // Restart returns the board, headers included, to the deal.
        game.findViewById(R.id.restartGameImageView).performClick();
        assertEquals(dealt, cells(game, 0, 5, 4));

        View solve = game.findViewById(R.id.solveImageView);
        solve.performClick();
        assertEquals(game.getString(R.string.confirm_solve), App.sweetDialog().getContentText());
        App.sweetDialog().findViewById(R.id.confirm_button).performClick();
        String[] ids = PrefLab.get(game).getLastGame().split("&")[0].split(",");
        // Once solved, each column shows its header and then its words in the entry's own order.
        for (int col = 0; col < 4; col++) {
            String[] entry = entry(game, Integer.parseInt(ids[col]));
            for (int row = 0; row < 5; row++) {
                assertEquals(entry[row], cell(game, row, col));
            }
        }
        // Solve hides its button; restart shows it again and brings back the deal.
        assertEquals(View.INVISIBLE, solve.getVisibility());
        game.findViewById(R.id.restartGameImageView).performClick();
        assertEquals(View.VISIBLE, solve.getVisibility());
        assertEquals(dealt, cells(game, 0, 5, 4));
    }

    @Test
    public void helpAboutAndHome() throws Exception {
        App.settings(5, 4, 1, false, false);
        MainActivity game = App.launch().get();
        game.findViewById(R.id.helpImageView).performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(App.shows(help.getWindow().getDecorView(), game.getString(R.string.help_text)));
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's dismissal is posted to the main looper, so it takes effect only after the
        // looper is idled.
        App.idle(0);
        assertFalse(help.isShowing());

        game.findViewById(R.id.aboutImageView).performClick();
        assertEquals(game.getString(R.string.about), App.sweetDialog().getTitleText());
        game.findViewById(R.id.homeImageView).performClick();
        App.follow(game, SelectActivity.class);
        // Home starts the select screen without finishing the board.
        assertFalse(game.isFinishing());
    }

    @Test
    public void backTwiceWithinFiveSecondsLeaves() throws Exception {
        App.settings(5, 4, 1, false, false);
        MainActivity game = App.launch().get();
        game.onBackPressed();
        assertEquals(game.getString(R.string.press_back_again_to_exit), App.sweetDialog().getContentText());
        assertFalse(game.isFinishing());
        // After five seconds the first press no longer counts, so the next Back only shows the
        // prompt again, and the one right after it leaves.
        App.idle(5);
        game.onBackPressed();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void maskedHeadersKeepTheAffixSide() throws Exception {
        // Three rows, three columns and difficulty 3 with no trash, for entries 5, 7 and 0.
        App.settings(3, 3, 3, false, false);
        PrefLab.get(App.context()).setLastGame("5,7,0&0,1,2&");
        MainActivity game = App.launch().get();
        // The masks differ by entry: dots after the "?", dots before it, or "?" alone.
        assertEquals(Arrays.asList("?...", "...?", "?"), cells(game, 0, 1, 3));
        word(game, 0, 1).performLongClick();
        assertEquals(entry(game, 7)[0], cell(game, 0, 1));
    }

    @Test
    public void aWordOfTwoColumnsCountsInEither() throws Exception {
        App.settings(3, 3, 0, true, false);
        // Entries 0 and 1 with an empty second field, and a trash column of words 1 and 2 of entry
        // 0, so those two words belong to both column 0 and the trash column.
        PrefLab.get(App.context()).setLastGame("0,1&&0;1,0;2");
        MainActivity game = App.launch().get();
        String[] fruit = entry(game, 0);
        List<String> twice = Arrays.asList(fruit[1], fruit[1]);
        List<String> other = Arrays.asList(fruit[2], fruit[2]);
        // Expects word 1 of entry 0 twice in column 0 and word 2 twice in the trash column; the
        // picture still shows, so a shared word counts in either column.
        sortByDrags(game, Arrays.asList(twice, columns(game, 3).get(1), other), 3, false);
        assertEquals(View.VISIBLE, clap(game).getVisibility());
    }
}
