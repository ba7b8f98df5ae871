/*
 * Runs the prefix/suffix matching game in Robolectric and checks the board against the stored word
 * list. Each test reaches the game through the launcher, Home and the select screen, as a user
 * would. The helpers read the board by view tags. A box tagged "row,part" holds one half of a
 * word: part 0 is the prefix and part 1 the suffix. A view tagged "m" plus the row shows the two
 * halves joined. block rebuilds the expected twelve words from the stored shuffle seed and offset,
 * so the tests can compare the screen with what storage says was dealt, even after the app is
 * opened again.
 */
package net.garravex.vazhehparsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefixSuffixTest {

    /**
     * Number of board rows the tests read; block and the new-game loop also use it as the size of
     * one dealt block of words.
     */
    private static final int ROWS = 12;

    /** Reaches the game as a user does: the launcher, Home, then the prefix/suffix tile. */
    private static ActivityController<PrefixSuffixActivity> open() throws Exception {
        // Drops the cached PrefLab so settings come from storage, and marks the app initialized so
        // the launcher shows a board rather than first-run settings.
        App.newProcess().setInitialized();
        MainActivity main = App.launch().get();
        main.findViewById(R.id.homeImageView).performClick();
        SelectActivity select = App.follow(main, SelectActivity.class).get();
        select.findViewById(R.id.prefixSuffixImageView).performClick();
        return App.follow(select, PrefixSuffixActivity.class);
    }

    private static View box(PrefixSuffixActivity game, int row, int part) {
        // Boxes are found by tag, such as "3,0" for the prefix box of row 3; the half itself is
        // the box's first child, which entry reads.
        return game.findViewById(R.id.mainLayout).findViewWithTag(row + "," + part);
    }

    private static View entry(PrefixSuffixActivity game, int row, int part) {
        return ((android.view.ViewGroup) box(game, row, part)).getChildAt(0);
    }

    /** Each row as "prefix/suffix", after checking that its joined text shows the two together. */
    private static List<String> rows(PrefixSuffixActivity game) {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < ROWS; row++) {
            String prefix = App.text(entry(game, row, 0));
            String suffix = App.text(entry(game, row, 1));
            // Each row's joined view must read prefix + suffix, so a swap that moves a half
            // without updating the joined text fails here.
            assertEquals(prefix + suffix, App.text(game.findViewById(R.id.mainLayout).findViewWithTag("m" + row)));
            rows.add(prefix + "/" + suffix);
        }
        return rows;
    }

    /** The block of words at the stored offset of the list shuffled by the stored seed. */
    private static List<String> block(PrefixSuffixActivity game) {
        List<String> words = Arrays.asList(game.getResources().getStringArray(R.array.pswords));
        // Arrays.asList is backed by the array, so shuffle reorders it in place; a Random built
        // from the stored seed gives a repeatable order, which the tests expect to match the deal.
        Collections.shuffle(words, new Random(PrefLab.get(game).getPSRandomSeed()));
        int offset = PrefLab.get(game).getPSLastOffset();
        // Example: with offset 24 the block is words 24 to 35. The copy lets callers remove words
        // without touching the shuffled list.
        return new ArrayList<>(words.subList(offset, offset + ROWS));
    }

    private static List<String> halves(List<String> words, int part) {
        List<String> halves = new ArrayList<>();
        for (String word : words) {
            // Words are stored as "prefix/suffix", so part 0 or 1 picks one half.
            halves.add(word.split("/")[part]);
        }
        // Sorting makes the comparison ignore row order and pairing.
        Collections.sort(halves);
        return halves;
    }

    /** The board holds the halves of exactly this block. */
    private static void assertDealt(List<String> block, PrefixSuffixActivity game) {
        // Prefixes and suffixes are compared as separate sorted lists, so the deal may pair halves
        // differently from the words.
        assertEquals(halves(block, 0), halves(rows(game), 0));
        assertEquals(halves(block, 1), halves(rows(game), 1));
    }

    @Test
    public void boardDealsOneShuffledBlockAndTheStoredSeedDealsItAgain() throws Exception {
        ActivityController<PrefixSuffixActivity> controller = open();
        PrefixSuffixActivity game = controller.get();
        List<String> block = block(game);
        assertDealt(block, game);
        // The board must not show the block as whole words in block order.
        assertNotEquals(block, rows(game));
        // Prefix boxes lie to the right of suffix boxes, as in right-to-left text.
        assertTrue(box(game, 0, 0).getLeft() > box(game, 0, 1).getLeft());
        List<String> dealt = rows(game);
        controller.pause().stop().destroy();

        // open() starts a new process, so equal rows show that the deal is rebuilt from storage
        // and not kept in memory.
        assertEquals(dealt, rows(open().get()));
    }

    @Test
    public void dropsSwapWithinAColumnAndASolvedBoardSaysFinishedOnce() throws Exception {
        PrefixSuffixActivity game = open().get();
        List<String> before = rows(game);
        // A prefix dropped on a suffix box is refused, so swaps stay within one column.
        assertFalse(App.drag(entry(game, 0, 0), box(game, 1, 1)));
        // Dropping a half on its own box leaves every row unchanged.
        App.drag(entry(game, 2, 0), box(game, 2, 0));
        assertEquals(before, rows(game));
        // A prefix dropped on another prefix box swaps the two prefixes and leaves rows 2 to 11 as
        // they were.
        assertTrue(App.drag(entry(game, 0, 0), box(game, 1, 0)));
        List<String> after = rows(game);
        assertEquals(before.get(0).split("/")[0], after.get(1).split("/")[0]);
        assertEquals(before.get(1).split("/")[0], after.get(0).split("/")[0]);
        assertEquals(before.subList(2, ROWS), after.subList(2, ROWS));

        // Solves the board by hand: for each row, find the block word that starts with the row's
        // prefix, then bring its suffix up from a lower row.
        List<String> block = block(game);
        for (int row = 0; row < ROWS; row++) {
            String prefix = App.text(entry(game, row, 0));
            String word = null;
            for (String candidate : block) {
                // Matching on the prefix plus "/" keeps a prefix that only begins a longer one
                // from matching.
                if (candidate.startsWith(prefix + "/")) {
                    word = candidate;
                }
            }
            // Removing the used word keeps a repeated prefix from claiming the same word twice.
            block.remove(word);
            String suffix = word.split("/")[1];
            // Rows above are already solved, so only lower rows are searched; the loop stops once
            // this row shows the needed suffix.
            for (int other = row + 1; !App.text(entry(game, row, 1)).equals(suffix); other++) {
                if (App.text(entry(game, other, 1)).equals(suffix)) {
                    // No dialog may appear before the last swap, so the board must not report
                    // finished early.
                    assertTrue(ShadowDialog.getShownDialogs().isEmpty());
                    App.drag(entry(game, other, 1), box(game, row, 1));
                }
            }
        }
        // Once every row is a word, the finished dialog is the latest one shown.
        SweetAlertDialog finished = App.sweetDialog();
        assertEquals(game.getString(R.string.finished), finished.getTitleText());
        // Swapping away and back solves the board a second time, yet only one dialog is ever
        // shown.
        App.drag(entry(game, 0, 0), box(game, 1, 0));
        App.drag(entry(game, 0, 0), box(game, 1, 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuHelpHomeRestartAndSolve() throws Exception {
        PrefixSuffixActivity game = open().get();
        // The options menu holds five items; help, home, restart, solve and new game are the ones
        // these tests click.
        assertEquals(5, shadowOf(game).getOptionsMenu().size());
        shadowOf(game).clickMenuItem(R.id.menu_help);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(App.shows(help.getWindow().getDecorView(), game.getString(R.string.ps_help)));
        assertEquals(game.getString(R.string.close), help.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        shadowOf(game).clickMenuItem(R.id.menu_home);
        // Home must start the select screen.
        App.follow(game, SelectActivity.class);

        List<String> dealt = rows(game);
        // A suffix swap and a prefix swap make the board differ from the deal; restart must then
        // bring back the exact dealt rows.
        App.drag(entry(game, 0, 1), box(game, 5, 1));
        App.drag(entry(game, 3, 0), box(game, 7, 0));
        assertNotEquals(dealt, rows(game));
        shadowOf(game).clickMenuItem(R.id.menu_restart);
        assertEquals(dealt, rows(game));

        List<String> words = Arrays.asList(game.getResources().getStringArray(R.array.pswords));
        // First solve, then restart; after each, every row must be a whole word from the list and
        // the board must still hold the same block.
        for (int i = 0; i < 2; i++) {
            shadowOf(game).clickMenuItem(i == 0 ? R.id.menu_solve : R.id.menu_restart);
            assertTrue(words.containsAll(rows(game)));
            assertDealt(block(game), game);
        }
    }

    @Test
    public void newGameDealsTheNextBlockPastTheEndAndReopeningResumes() throws Exception {
        ActivityController<PrefixSuffixActivity> controller = open();
        PrefixSuffixActivity game = controller.get();
        // The loop runs size / ROWS + 2 times, which is more than the list has full blocks, so the
        // offset has to pass the list's end.
        int size = game.getResources().getStringArray(R.array.pswords).length;
        List<String> shown = block(game);
        for (int i = 0; i < size / ROWS + 2; i++) {
            shadowOf(game).clickMenuItem(R.id.menu_new_game);
            List<String> block = block(game);
            assertDealt(block, game);
            // A block must share no word with the one before, except when the offset has reached
            // size - ROWS, where the check is skipped.
            if (PrefLab.get(game).getPSLastOffset() < size - ROWS) {
                assertTrue(Collections.disjoint(shown, block));
            }
            shown = block;
        }
        List<String> dealt = rows(game);
        int offset = PrefLab.get(game).getPSLastOffset();
        controller.pause().stop().destroy();

        // A new process keeps the offset and shows the same block, and one more new game then
        // deals different rows.
        PrefixSuffixActivity again = open().get();
        assertEquals(offset, PrefLab.get(again).getPSLastOffset());
        assertDealt(shown, again);
        shadowOf(again).clickMenuItem(R.id.menu_new_game);
        assertNotEquals(dealt, rows(again));
    }

    @Test
    public void newGameThatWouldLeaveOnlyTheLastWordStartsTheListOver() throws Exception {
        // Stores 13 through setPSRows before the game opens; after three new games the offset must
        // be back at 0.
        App.newProcess().setPSRows(13);
        PrefixSuffixActivity game = open().get();
        for (int i = 0; i < 3; i++) {
            shadowOf(game).clickMenuItem(R.id.menu_new_game);
        }
        assertEquals(0, PrefLab.get(game).getPSLastOffset());
    }
}
