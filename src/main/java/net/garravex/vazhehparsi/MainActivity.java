/*
 * Runs a word-sorting puzzle: a grid whose first row holds group headers, some of them masked, and
 * whose other rows hold shuffled words the player drags between boxes until each column holds only
 * words of its own group. onCreate waits for the first layout pass, then setupUI builds the cell
 * views and either restoreLastGame or newGame fills the parallel [row][col] arrays mUserWords
 * (current board), mUserCopyWords (starting board) and mSolveWords (solution), plus mWords, one
 * valid-word set per column. onTouch starts a drag, onDrag swaps the two cells' views, tags and
 * mUserWords entries, then checkGame tests every column. Each new game is saved to preferences as
 * "rows&hiddenHeaders&trash" so it can be rebuilt later.
 */
package net.garravex.vazhehparsi;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnDragListener, View.OnClickListener {

    private GifImageView mEmoticonImageView;
    /**
     * Number of headers to mask; randomColumns takes this many indices, so it must not exceed the
     * non-trash column count.
     */
    private int mDifLevel;
    private int mMaxRow, mMaxCol;
    /**
     * Row 0 holds headers and rows 1..mMaxRow-1 hold words; onDrag swaps entries here in step with
     * the views.
     */
    private String[][] mUserWords;
    private String[][] mUserCopyWords;
    private String[][] mSolveWords;
    private Random mRandom;
    /**
     * Drawable ids for a word box under a drag and for an idle one.
     */
    private int mEnterShape, mNormalShape;
    private static final String LTR = "ltr";
    /**
     * Read from the main layout's tag; any value other than "ltr" places boxes by right margin and
     * mirrors the "?..." hints.
     */
    private String mLayoutDirection = LTR;
    private RelativeLayout mMainLayout;
    private boolean mDoubleBackToExitPressedOnce = false;
    private SoundPool mSoundPool;
    private int mSuccessSound;
    /**
     * One set per column in column order, with the trash column's set last when present; checkGame
     * tests membership only, so word order inside a column never matters.
     */
    private List<Set<String>> mWords = new ArrayList<>();
    /**
     * Columns whose header drawBoard masks unless it is asked to show all.
     */
    private List<Integer> mHeaderIndices;
    /**
     * Code point shown as the trash column's header.
     */
    private int mTrashChar = 0x1F6AE;

    /**
     * Character.toChars yields a surrogate pair for code points above U+FFFF, so the result can be
     * two chars long.
     */
    private String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Plays a sound on both channels, once, without looping; a zero stream id triggers the reload
     * path below.
     */
    @SuppressWarnings("all")
    private int playShortResource(int soundId, float pVolume, int priority) {
        // Rate 2 plays at double speed. Returns 0 if playback failed; the retry below then plays
        // the sound once it has loaded again.
        int streamId = mSoundPool.play(soundId, pVolume, pVolume, priority, 0, 2f);

        // sound may fail to play. In this case
        // try to reload it completely from its raw resource, and play it when the load completes
        if (streamId == 0) {
            // Setting a load listener replaces any earlier one, so only the newest retry plays.
            mSoundPool.unload(soundId);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0 && sampleId == mSuccessSound)
                        soundPool.play(sampleId, pVolume, pVolume, priority, 0, 2f);
                }
            });
            // The reloaded sample gets a new id, stored so later wins play this sample.
            mSuccessSound = mSoundPool.load(this, R.raw.cheerfull, 1);
        }
        return streamId;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no saved settings the settings screen opens and this activity is finished.
        if (!PrefLab.get(this).isInitialized()) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
            MainActivity.this.finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Difficulty and grid size come from preferences; the arrays include the trash column when
        // that option is on.
        mDifLevel = PrefLab.get(this).getDifLevel();
        mMaxRow = PrefLab.get(this).getRows();
        mMaxCol = PrefLab.get(this).getCols();
        mUserWords = new String[mMaxRow][mMaxCol];
        mUserCopyWords = new String[mMaxRow][mMaxCol];
        mSolveWords = new String[mMaxRow][mMaxCol];
        mNormalShape = R.drawable.layout_box;
        mEnterShape = R.drawable.enter_layout_box;
        mMainLayout = findViewById(R.id.mainLayout);
        mLayoutDirection = mMainLayout.getTag().toString();
        mRandom = new Random();

        // setupUI needs the layout's measured width and height, which are 0 before the first
        // layout pass.
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setupUI();
                        if (PrefLab.get(MainActivity.this).getLastGame() != null) {
                            restoreLastGame();
                        } else {
                            newGame();
                        }
                        // The listener is removed after its first run so later layout passes don't
                        // rebuild the grid; API levels below 16 only offer the older method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            mMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

    }

    /**
     * Rebuilds a saved game from its string, for example "12,40,7&1,2&88;3,5;1": groups from word
     * entries 12, 40 and 7, headers 1 and 2 masked, trash words part 3 of entry 88 and part 1 of
     * entry 5. Only groups, masked headers and trash words are stored, so the words are shuffled
     * into a new arrangement.
     */
    private void restoreLastGame() {
        String strLastGame = PrefLab.get(this).getLastGame();

        // String.split drops trailing empty strings, so a save with an empty trash part yields
        // only two parts and trashIds stays null, and one that also hides no header only one.
        String[] strIds = strLastGame.split("&");

        // Indices into R.array.words, one per non-trash column in column order.
        String[] rowIds = strIds[0].split(",");
        String[] headerIds = strIds.length > 1 ? strIds[1].split(",") : new String[0];
        String[] trashIds = null;

        if (strIds.length > 2) {
            trashIds = strIds[2].split(",");
        }

        List<Integer> rowIndices = new ArrayList<>();
        mHeaderIndices = new ArrayList<>();

        for (int i = 0; i < rowIds.length; i++) {
            try{
                rowIndices.add(Integer.valueOf(rowIds[i]));
            }
            catch (NumberFormatException ignored){

            }
        }

        for (int i = 0; i < headerIds.length; i++) {
            try{
                mHeaderIndices.add(Integer.valueOf(headerIds[i]));
            }
            catch (NumberFormatException ignored){

            }
        }

        String[] sourceWords = getResources().getStringArray(R.array.words);
        List<String> randomWords = new ArrayList<>();

        // When the trash column is on it is the last column, so groups fill only mMaxCol-1
        // columns.
        int cols = mMaxCol;
        if(PrefLab.get(this).isTrashColumn()){
            cols -= 1;
        }

        for (int i = 0; i < cols; i++) {

            // Each entry is "header::word1::word2..."; only the first mMaxRow-1 words are used, so
            // the entry needs at least mMaxRow parts.
            String[] columns = sourceWords[rowIndices.get(i)].split("::");
            mUserWords[0][i] = columns[0];
            mUserCopyWords[0][i] = columns[0];
            mSolveWords[0][i] = columns[0];
            Set<String> words = new HashSet<>();

            for (int j = 1; j < mMaxRow; j++) {
                randomWords.add(columns[j]);
                words.add(columns[j]);
                mSolveWords[j][i] = columns[j];
            }
            mWords.add(words);
        }

        // The trash column is rebuilt from whether the save holds trash ids, not from the current
        // preference.
        if((trashIds != null) && (trashIds.length > 0)){
            mUserWords[0][cols] = getEmojiByUnicode(mTrashChar);
            mUserCopyWords[0][cols] = getEmojiByUnicode(mTrashChar);
            mSolveWords[0][cols] = getEmojiByUnicode(mTrashChar);

            Set<String> words = new HashSet<>();
            for (int i=1; i < mMaxRow; i++) {
                // Row i uses the (i-1)th trash id, "row;part", e.g. "88;3" takes split part 3 of
                // entry 88.
                String[] tmpSel = trashIds[i-1].split(";");
                int selRow;
                try{
                    selRow = Integer.valueOf(tmpSel[0]);
                }
                catch(NumberFormatException ignored){
                    // A non-numeric row skips this cell, adding no word and leaving
                    // mSolveWords[i][cols] null.
                    continue;
                }

                int selCol = Integer.valueOf(tmpSel[1]);
                String tmpRow = sourceWords[selRow];
                String[] tmpRnd = tmpRow.split("::");
                String tStr = tmpRnd[selCol];
                randomWords.add(tStr);
                mSolveWords[i][cols] = tStr;
                words.add(tStr);
            }
            mWords.add(words);
        }

        // Fills rows 1.. left to right, taking mMaxCol*(mMaxRow-1) shuffled words.
        Collections.shuffle(randomWords);
        int nEl = 0;
        for (int i = 1; i < mMaxRow; i++) {
            for (int j = 0; j < mMaxCol; j++) {
                mUserWords[i][j] = randomWords.get(nEl);
                mUserCopyWords[i][j] = mUserWords[i][j];
                nEl++;
            }
        }
        // false keeps the headers listed in mHeaderIndices masked.
        drawBoard(false);
        // Solving hides this button, so each fresh board shows it again.
        findViewById(R.id.solveImageView).setVisibility(View.VISIBLE);
        Toast.makeText(this, "Last game restored!", Toast.LENGTH_LONG).show();
    }


    /**
     * Builds one box (LinearLayout) per cell holding one text view, tagged "l_row_col" and
     * "t_row_col" so other methods find cells by tag. E.g. layout width 1010 and 4 columns: width
     * 1000, wStep = 10 + (1000-50)/4 = 247, boxes 237 wide at margins 10, 257, 504, 751.
     */
    private void setupUI() {
        mMainLayout.setPadding(5, 5, 5, 5);
        int width = mMainLayout.getWidth() - 10;
        int height = mMainLayout.getHeight() - 10;

        int wStep = (10 + (width - (10 * (mMaxCol + 1))) / mMaxCol);
        // Height is split into mMaxRow+1 slots, so the grid fills mMaxRow of them and one slot's
        // height stays free below it.
        int hStep = (10 + (height - (10 * (mMaxRow + 2))) / (mMaxRow + 1));

        for (int i = 0; i < mMaxRow; i++) {
            for (int j = 0; j < mMaxCol; j++) {

                LinearLayout ln = new LinearLayout(this);
                ln.setTag("l_" + i + "_" + j);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        wStep - 10,
                        hStep - 10
                );
                if (mLayoutDirection.equals(LTR)) {
                    layoutParams.leftMargin = 10 + (j * (wStep));
                } else {
                    layoutParams.rightMargin = 10 + (j * (wStep));
                }
                layoutParams.topMargin = 10 + (i * (hStep));
                mMainLayout.addView(ln, layoutParams);
                MyTextView tv = new MyTextView(this);
                tv.setTextColor(Color.BLACK);
                // Only word rows are draggable and accept drops; header cells take neither.
                if (i > 0) {
                    ln.setBackgroundResource(R.drawable.layout_box);
                    tv.setOnTouchListener(this);
                    ln.setOnDragListener(this);
                } else {
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                tv.setTag("t_" + i + "_" + j);
                // Placeholder text until drawBoard writes the real words.
                tv.setText("T");
                tv.setGravity(Gravity.CENTER);
                // The trash header in the last column gets larger text.
                if (PrefLab.get(this).isTrashColumn() && i == 0 && j == mMaxCol-1){
                    tv.setTextSize(40f);
                }
                ln.addView(tv, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));
            }
        }

        // Centered animation kept invisible until checkGame shows it after a win.
        mEmoticonImageView = new GifImageView(this);
        mEmoticonImageView.setImageResource(R.drawable.clap);
        mEmoticonImageView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMainLayout.addView(mEmoticonImageView, layoutParams);
    }


    /**
     * Reveals every header after a win; the long-press listeners set by drawBoard stay attached.
     */
    private void showHeaders() {
        for (int i = 0; i < mMaxCol; i++) {
            View lnView = mMainLayout.findViewWithTag("l_" + 0 + "_" + i);
            TextView tView = lnView.findViewWithTag("t_" + 0 + "_" + i);
            tView.setText(mUserWords[0][i]);
        }
    }

    /**
     * E.g. 3 group columns, level 2, shuffle [2,0,1] gives masked headers 2 and 0; a level above
     * the column count throws IndexOutOfBoundsException.
     */
    private void randomColumns() {
        List<Integer> columnIndices = new ArrayList<>();
        int cols = mMaxCol;
        if(PrefLab.get(this).isTrashColumn()){
            cols -= 1;
        }
        for (int i = 0; i < cols; i++) {
            columnIndices.add(i);
        }
        Collections.shuffle(columnIndices);
        mHeaderIndices = new ArrayList<>();
        for (int i=0; i < mDifLevel; i++){
            mHeaderIndices.add(columnIndices.get(i));
        }
    }

    /**
     * Picks random word groups and trash words, fills the three arrays and mWords, masks headers,
     * then saves the game.
     */
    private void newGame() {
        String[] sourceWords = getResources().getStringArray(R.array.words);
        List<String> randomWords = new ArrayList<>();
        List<Integer> selectedRows = new ArrayList<>();
        // Reset so checkGame's column index lines up with this game's sets alone.
        mWords = new ArrayList<>();
        int cols = mMaxCol;
        if(PrefLab.get(this).isTrashColumn()){
            cols -= 1;
        }

        for (int i = 0; i < cols; i++) {
            int tRnd = mRandom.nextInt(sourceWords.length);
            String tStr = sourceWords[tRnd];
            String[] tmpRnd = tStr.split("::");
            // Redraws until the entry is unused and has at least mMaxRow parts; the array needs at
            // least cols such entries or this keeps drawing.
            while (selectedRows.contains(tRnd) || (tmpRnd.length < mMaxRow)) {
                tRnd = mRandom.nextInt(sourceWords.length);
                tStr = sourceWords[tRnd];
                tmpRnd = tStr.split("::");
            }
            selectedRows.add(tRnd);
            mUserWords[0][i] = tmpRnd[0];
            mUserCopyWords[0][i] = tmpRnd[0];
            mSolveWords[0][i] = tmpRnd[0];

            Set<String> words = new HashSet<>();

            for (int j = 1; j < mMaxRow; j++) {
                randomWords.add(tmpRnd[j]);
                words.add(tmpRnd[j]);
                mSolveWords[j][i] = tmpRnd[j];
            }
            mWords.add(words);
        }

        String strIdTrash = "";
        if(PrefLab.get(this).isTrashColumn()){
            mUserWords[0][cols] = getEmojiByUnicode(mTrashChar);
            mUserCopyWords[0][cols] = getEmojiByUnicode(mTrashChar);
            mSolveWords[0][cols] = getEmojiByUnicode(mTrashChar);

            Set<String> words = new HashSet<>();
            List<String> selectedTrash = new ArrayList<>();
            // Each trash word comes from a random entry and part, so it may repeat or match a word
            // in a group column; matches let that word pass in either column.
            for (int i=1; i < mMaxRow; i++) {
                int tRnd = mRandom.nextInt(sourceWords.length);
                String tStr = sourceWords[tRnd];
                String[] tmpRnd = tStr.split("::");
                // Picks a word index from 1 to length-1. An entry with fewer than 2 parts makes
                // nextInt throw.
                int innerRnd = mRandom.nextInt((tmpRnd.length - 1)) + 1;
                String tmpStr = tmpRnd[innerRnd];
                randomWords.add(tmpStr);
                mSolveWords[i][cols] = tmpStr;
                words.add(tmpStr);
                // Stored as "row;part" for restoreLastGame to parse.
                selectedTrash.add(tRnd + ";" + innerRnd);
            }
            strIdTrash = TextUtils.join(",", selectedTrash);
            mWords.add(words);
        }

        Collections.shuffle(randomWords);
        int nEl = 0;
        for (int i = 1; i < mMaxRow; i++) {
            for (int j = 0; j < mMaxCol; j++) {
                mUserWords[i][j] = randomWords.get(nEl);
                mUserCopyWords[i][j] = mUserWords[i][j];
                nEl++;
            }
        }
        // Must run before lastGame is built, since the masked header indices go into the save.
        randomColumns();

        String lastGame = selectedRows.toString() + "&" + mHeaderIndices.toString() + "&" + strIdTrash;
        // List.toString gives "[12, 40, 7]"; stripping brackets and whitespace gives "12,40,7".
        // With no trash the string ends in "&", and split then yields two parts.
        lastGame = lastGame.replaceAll("[\\[\\]\\s]", "");

        PrefLab.get(this).setLastGame(lastGame);
        drawBoard(false);
        findViewById(R.id.solveImageView).setVisibility(View.VISIBLE);
    }

    /**
     * Writes every cell's text from mUserWords. With showAll every header shows; otherwise masked
     * headers show "?" and reveal on long press.
     */
    private void drawBoard(boolean showAll) {
        for (int i = 0; i < mMaxRow; i++) {
            for (int j = 0; j < mMaxCol; j++) {
                View lnView = mMainLayout.findViewWithTag("l_" + i + "_" + j);
                MyTextView tView = lnView.findViewWithTag("t_" + i + "_" + j);
                tView.setText(mUserWords[i][j]);
            }
        }
        for (int i = 0; i < mMaxCol; i++) {
            View lnView = mMainLayout.findViewWithTag("l_" + 0 + "_" + i);
            final TextView tView = lnView.findViewWithTag("t_" + 0 + "_" + i);
            if (showAll) {
                tView.setOnLongClickListener(null);
                tView.setText(mUserWords[0][i]);
            } else if (mHeaderIndices.contains(i)) {
                String tmpStr = "?";
                // E.g. header "...word" in ltr shows "?...", keeping the ellipsis hint but hiding
                // the text.
                if (mUserWords[0][i].startsWith("...")) {
                    tmpStr = mLayoutDirection.equals(LTR) ? "?..." : "...?";
                } else if (mUserWords[0][i].endsWith("...")) {
                    tmpStr = mLayoutDirection.equals(LTR) ? "...?" : "?...";
                }
                tView.setText(tmpStr);
                final int c = i;
                tView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only the text changes; the next drawBoard masks it again.
                        tView.setText(mUserWords[0][c]);
                        return false;
                    }
                });
            } else {
                tView.setOnLongClickListener(null);
                tView.setText(mUserWords[0][i]);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStop releases the pool, so it is built again whenever the game comes back into view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();
        else
            //noinspection deprecation
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so a play right after this may return 0 and take the reload
        // path.
        mSuccessSound = mSoundPool.load(this, R.raw.cheerfull, 1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the pool while hidden; onStart builds a new one.
        cleanAudioStat();
    }

    @Override
    public void onBackPressed() {
        // A second back press within 5000 ms exits; the Handler clears the flag after that.
        if (mDoubleBackToExitPressedOnce) {
            cleanAudioStat();
            super.onBackPressed();
            return;
        }
        this.mDoubleBackToExitPressedOnce = true;
        new SweetAlertDialog(this).setContentText(getString(R.string.press_back_again_to_exit)).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoubleBackToExitPressedOnce = false;
            }
        }, 5000);
    }

    /**
     * Nulling the field lets onBackPressed and the later onStop both call this without releasing
     * twice.
     */
    private void cleanAudioStat() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Each word cell must be in its column's set; the loops stop at the first miss, and a fully
     * matching board is a win.
     */
    private void checkGame() {
        boolean isCorrect = true;
        for (int i = 0; i < mMaxCol; i++) {
            for (int j = 1; j < mMaxRow; j++) {
                if (!mWords.get(i).contains(mUserWords[j][i])) {
                    isCorrect = false;
                    break;
                }
            }
            if (!isCorrect) {
                break;
            }
        }
        if (isCorrect) {
            showHeaders();
            mEmoticonImageView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEmoticonImageView.setVisibility(View.INVISIBLE);
                }
            }, 3000);
            // With music off the win animation still shows, only the sound is skipped.
            if(PrefLab.get(this).isNoMusic()){
                return;
            }
            playShortResource(mSuccessSound, 0.5F, 1);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Starts the drag on touch down; the local state is the touched text view so onDrag can
        // find the source, and the shadow shows its whole box.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder((View) view.getParent());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.startDragAndDrop(data, shadowBuilder, view, 0);
            } else {
                //noinspection deprecation
                view.startDrag(data, shadowBuilder, view, 0);
            }
            // Hidden while dragged; drop and drag-end make it visible again.
            view.setVisibility(View.INVISIBLE);
            view.playSoundEffect(SoundEffectConstants.CLICK);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drop listener on each word box: highlights the box under the drag and swaps the dragged text
     * view with the box's own on drop.
     */
    @Override
    public boolean onDrag(View lView, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        View tView = (View) dragEvent.getLocalState();
        // Drags without local state did not start in onTouch and are declined.
        if (tView == null) {
            return false;
        }
        // Listeners are only set on the LinearLayout boxes, so the cast holds.
        LinearLayout ln = (LinearLayout) lView;
        switch (action) {
            case DragEvent.ACTION_DRAG_ENTERED:
                lView.setBackgroundResource(mEnterShape);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                lView.setBackgroundResource(mNormalShape);
                break;
            case DragEvent.ACTION_DROP:
                tView.setVisibility(View.VISIBLE);
                ViewGroup owner = (ViewGroup) tView.getParent();
                View root = ln.getChildAt(0);
                String tTag = tView.getTag().toString();
                String rTag = root.getTag().toString();
                String[] tNum = tTag.split("_");
                String[] rNum = rTag.split("_");
                int tRow, tCol, rRow, rCol;
                try{
                    tRow = Integer.valueOf(tNum[1]);
                    tCol = Integer.valueOf(tNum[2]);
                    rRow = Integer.valueOf(rNum[1]);
                    rCol = Integer.valueOf(rNum[2]);
                }
                catch (NumberFormatException ignored){
                    return true;
                }
                // Dropping a view back on its own box changes nothing.
                if ((rRow == tRow) && (rCol == tCol)) {
                    return true;
                }
                // Both views leave their parents before either is added, since a view that still
                // has a parent can't be added elsewhere.
                ln.removeView(root);
                owner.removeView(tView);
                owner.addView(root);
                ln.addView(tView);
                // Keeps mUserWords in step with the views.
                String original = mUserWords[rRow][rCol];
                mUserWords[rRow][rCol] = mUserWords[tRow][tCol];
                mUserWords[tRow][tCol] = original;
                // Tags follow positions so later drags and drawBoard read the right cell.
                tView.setTag(rTag);
                root.setTag(tTag);
                tView.playSoundEffect(SoundEffectConstants.CLICK);
                // Checked after every swap, so the win fires on the move that completes the board.
                checkGame();
                break;
            // Every listener gets drag-end, even after a drop outside any box, so the source view
            // is shown and highlights are cleared.
            case DragEvent.ACTION_DRAG_ENDED:
                tView.setVisibility(View.VISIBLE);
                lView.setBackgroundResource(mNormalShape);
                break;
        }
        return true;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.newGameImageView:
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.warning))
                        .setContentText(getString(R.string.confirm_new_game))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Replaces the saved game with the new one.
                                newGame();
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .showCancelButton(true)
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .show();
                break;
            // Restores the starting arrangement; view tags already match positions, so drawBoard
            // just rewrites the text.
            case R.id.restartGameImageView:
                for (int i = 0; i < mMaxRow; i++) {
                    for (int j = 0; j < mMaxCol; j++) {
                        mUserWords[i][j] = mUserCopyWords[i][j];
                    }
                }
                drawBoard(false);
                findViewById(R.id.solveImageView).setVisibility(View.VISIBLE);
                break;
            case R.id.solveImageView:
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.warning))
                        .setContentText(getString(R.string.confirm_solve))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Copies the solution and reveals all headers; checkGame is not
                                // called, and the solve button stays hidden until a new game or
                                // restart.
                                for (int i = 0; i < mMaxRow; i++) {
                                    for (int j = 0; j < mMaxCol; j++) {
                                        mUserWords[i][j] = mSolveWords[i][j];
                                    }
                                }
                                drawBoard(true);
                                sDialog.dismissWithAnimation();
                                view.setVisibility(View.INVISIBLE);
                            }
                        })
                        .showCancelButton(true)
                        .setConfirmText(getString(R.string.want_to_see))
                        .setCancelText(getString(R.string.want_to_think))
                        .show();
                break;
            case R.id.aboutImageView:
                String aboutText = getString(R.string.app_name) + "\n" + getString(R.string.version_str) + "\n" + getString(R.string.copyright);
                new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                        .setContentText(aboutText)
                        .setTitleText(getString(R.string.about))
                        .show();
                break;
            // Opens the selection screen while this activity stays open.
            case R.id.homeImageView:
                Intent intent = new Intent(MainActivity.this, SelectActivity.class);
                startActivity(intent);
                break;
            case R.id.helpImageView:
                ScrollView scroll = new ScrollView(this);
                TextView text = new TextView(this);
                text.setTextSize(20f);
                text.setTextColor(Color.BLACK);
                text.setText(R.string.help_text);
                text.setLineSpacing(1.5f, 1.2f);
                text.setPadding(50, 100, 50, 50);
                text.setTextColor(Color.parseColor("#a52a2a"));
                text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                scroll.addView(text);
                new AlertDialog.Builder(this)
                        .setView(scroll)
                        .setTitle(R.string.help_title)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            // This activity is finished, so a return rebuilds the board from the updated
            // preferences.
            case R.id.settingImageView:
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
