/*
 * Runs a word puzzle: a block of entries from the pswords array, each written as prefix and suffix
 * split by "/", is dealt into rows with prefixes and suffixes shuffled separately. The player
 * drags parts within a column to swap rows until every row joins into a listed entry. onCreate
 * reads the seed and row count from PrefLab and shuffles the whole list; once the layout is
 * measured, setupUI builds the boxes and newGame fills them. mUserEntries mirrors the boxes and is
 * what onTouch, onDrag and checkTable read; mInitialEntries is the dealt board that restartGame
 * restores.
 */
package net.garravex.vazhehparsi;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PrefixSuffixActivity extends AppCompatActivity implements View.OnTouchListener, View.OnDragListener{

    private static final String LTR = "ltr";
    private static final String TAG = "Debug0";
    private String mLayoutDirection = LTR;

    /**
     * Fixed for the activity's life; the three entry arrays and the grid are all sized from it.
     */
    private int mRows;
    /**
     * Pixel margin around the grid and gap between rows, used by setupUI, createPart and
     * createTextView to place each row.
     */
    private int mOffset = 20;
    private int mVSpacing = 10;
    private int mBoxWidth;
    private int mBoxHeight;
    /**
     * Drawable shown on a box while a drag hovers over it.
     */
    private int mEnterShape;

    private String[][] mSolvedEntries;
    private String[][] mUserEntries;
    private String[][] mInitialEntries;

    private List<String> mAllWords;

    private Random mRandom;
    /**
     * Index in mAllWords of the first word of the current block; row i is dealt from word
     * mWordOffset + i.
     */
    private int mWordOffset;

    private RelativeLayout mMainLayout;
    /**
     * Set once a solved board has shown the success dialog, so later drops do not show it again;
     * newGame and restartGame clear it.
     */
    private boolean mGameFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefix_suffix);

        mMainLayout = findViewById(R.id.mainLayout);
        mLayoutDirection = mMainLayout.getTag().toString();

        // A missing seed comes back from PrefLab as a fresh clock value; storing it here makes the
        // next launch shuffle the list into the same order, so the saved offset still points at
        // the same words.
        long randomSeed = PrefLab.get(this).getPSRandomSeed();
        mRandom = new Random(randomSeed);
        PrefLab.get(this).setPSRandomSeed(randomSeed);

        mRows = PrefLab.get(this).getPSRows();
        mSolvedEntries = new String[mRows][2];
        mUserEntries = new String[mRows][2];
        mInitialEntries = new String[mRows][2];

        // Arrays.asList gives a fixed-size list backed by the array, which shuffle can reorder in
        // place; the seeded Random makes that order repeat for the same seed.
        mAllWords = Arrays.asList(getResources().getStringArray(R.array.pswords));
        Collections.shuffle(mAllWords, mRandom);

        mEnterShape = R.drawable.enter_layout_box;

        //do not run before layout is completely drawn
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // do your initialisation here
                setupUI();
                // Box sizes depend on the measured layout, so nothing can be built before this
                // callback. The stored block is reloaded without advancing.
                newGame(true);

                // Removing the listener builds the grid once; each later layout pass would
                // otherwise add another full set of views. The older remove method is the only one
                // available below API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    mMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ps_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch(id) {

            case R.id.menu_help: {

                // The help text sits in a ScrollView so long text can scroll inside the dialog.
                ScrollView helpScroll = new ScrollView(this);

                TextView help = new TextView(this);

                help.setTextSize(20);
                help.setTextColor(Color.BLACK);
                help.setText(R.string.ps_help);

                help.setLineSpacing(1.5f, 1.2f);
                help.setPadding(50, 100, 50, 50);
                help.setTextColor(Color.parseColor("#a52a2a"));
                help.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                helpScroll.addView(help);

                new AlertDialog.Builder(this)
                        .setView(helpScroll)
                        .setTitle(R.string.ps_help_title)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .show();

                break;
            }

            case R.id.menu_home:

                // Starts SelectActivity on top of this one without finishing this activity.
                startActivity(new Intent(PrefixSuffixActivity.this, SelectActivity.class));
                break;

            case R.id.menu_new_game:

                // Moves to the next block of words and deals it.
                newGame(false);
                break;

            case R.id.menu_restart:

                restartGame();
                break;

            case R.id.menu_solve:

                // Overwrites the dealt board with the answer and redraws through restartGame, so
                // later restarts also show the solution until a new game. No success dialog
                // appears, since that check runs only on a drop.
                for (int i = 0; i < mRows; i++) {
                    mInitialEntries[i][0] = mSolvedEntries[i][0];
                    mInitialEntries[i][1] = mSolvedEntries[i][1];
                }
                restartGame();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupUI(){

        // Get height and width of screen
        int screenWidth = mMainLayout.getWidth();
        int screenHeight = mMainLayout.getHeight();
        int i;

        // Set the height and width of the cells
        mBoxWidth = (screenWidth - mOffset*2) / (2);
        // Example: a 1080 by 1600 layout with 12 rows gives boxes (1080-40)/2 = 520 wide and
        // (1600-40-110)/12 = 120 high, integer division dropping the remainder.
        mBoxHeight = (screenHeight - mOffset*2 - (mRows - 1)*mVSpacing) / mRows;

        // Each row's middle text is added after its two boxes, so it is drawn above them.
        for (i = 0; i < mRows; i ++){

            createPart(i, 0);
            createPart(i, 1);
            createTextView(i);
        }
    }

    /**
     * Middle text tagged "m"+row; it shows the two parts joined or, during a drag, only the part
     * that stays.
     */
    private void createTextView(int row) {

        int top = mOffset + (mVSpacing + mBoxHeight)*(row);
        MyTextView text = new MyTextView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mBoxHeight);

        text.setTag("m" + row);
        text.setTextSize(26);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);

        params.topMargin = top;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mMainLayout.addView(text, params);
    }

    /**
     * Builds one box tagged "row,part", the key newGame, restartGame and onDrag use to find it.
     * Part 0, the prefix, is pinned to the right edge and part 1 to the left.
     */
    private void createPart(int row, int part) {

        int top = mOffset;
        top += (mVSpacing + mBoxHeight)*(row);
        LinearLayout box = new LinearLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBoxWidth, mBoxHeight);

        box.setTag(row + "," + part);
        params.topMargin = top;

        if (part == 0) {

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = mOffset;
        } else {

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = mOffset;
        }

        box.setBackgroundResource(R.drawable.layout_box);

        mMainLayout.addView(box, params);

        // The entry carries its column as "t0" or "t1", which becomes the drag label that onDrag
        // compares; the A and B texts are replaced when newGame deals.
        MyTextView entry = new MyTextView(this);

        if (part == 1)
            entry.setText("B");
        else
            entry.setText("A");

        entry.setTextSize(26);
        entry.setGravity(Gravity.CENTER);
        entry.setTextColor(Color.parseColor("#b5b2b5"));
        entry.setTag("t" + part);

        box.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The entry starts the drag and the box receives the drop, so boxes stay in place while
        // entry views move between them.
        entry.setOnTouchListener(this);
        box.setOnDragListener(this);
    }

    /**
     * Refills each box's current child and middle text from mInitialEntries; drags may have moved
     * entry views between boxes, but each box still holds one child at index 0.
     */
    private void restartGame() {

        mGameFinished = false;
        for (int i = 0; i < mRows; i++) {

            mUserEntries[i][0] = mInitialEntries[i][0];
            mUserEntries[i][1] = mInitialEntries[i][1];

            TextView v0 = (TextView) ((LinearLayout)mMainLayout.findViewWithTag(i+","+0)).getChildAt(0);
            v0.setText(mUserEntries[i][0]);
            TextView v1 = (TextView) ((LinearLayout)mMainLayout.findViewWithTag(i+","+1)).getChildAt(0);
            v1.setText(mUserEntries[i][1]);
            ((MyTextView)mMainLayout.findViewWithTag("m" + i)).setText(mUserEntries[i][0] + mUserEntries[i][1]);
        }
    }

    /**
     * The current game always uses the stored offset. A new game first moves it on by one block;
     * resuming leaves it unchanged.
     */
    private void newGame(boolean resume) {

        mGameFinished = false;
        mWordOffset = PrefLab.get(this).getPSLastOffset();
        if (!resume) {
            // Advances by one block. If that block would run past the end, it moves back so a full
            // block fits. For example, with 100 words and 12 rows, 84 gives 96, and 96+12 >= 100
            // gives 88. If only the last word would be left, it starts the list over at 0.
            int offset = mWordOffset + mRows;
            if (offset == mAllWords.size() - 1)
                offset = 0;
            else if (offset + mRows >= mAllWords.size())
                offset = mAllWords.size() - mRows;
            PrefLab.get(this).setPSLastOffset(offset);
            mWordOffset = offset;
        }

        // Each entry is split on "/" into prefix and suffix, and the two lists are shuffled
        // separately so the parts no longer line up by row.
        List<String> prefixList = new ArrayList<>();
        List<String> suffixList = new ArrayList<>();

        for (int i = 0; i < mRows; i++) {

            String word = mAllWords.get(mWordOffset + i);
            mSolvedEntries[i] = word.split("/");
            prefixList.add(mSolvedEntries[i][0]);
            suffixList.add(mSolvedEntries[i][1]);
        }

        Collections.shuffle(prefixList, mRandom);
        Collections.shuffle(suffixList, mRandom);

        for (int i = 0; i < mRows; i++) {
            mUserEntries[i][0] = prefixList.get(i);
            TextView v0 = (TextView) ((LinearLayout)mMainLayout.findViewWithTag(i+","+0)).getChildAt(0);
            v0.setText(prefixList.get(i));

            mUserEntries[i][1] = suffixList.get(i);
            TextView v1 = (TextView) ((LinearLayout)mMainLayout.findViewWithTag(i+","+1)).getChildAt(0);
            v1.setText(suffixList.get(i));

            ((MyTextView)mMainLayout.findViewWithTag("m" + i)).setText(prefixList.get(i) + suffixList.get(i));
        }

        // Copied value by value rather than sharing row arrays, so later swaps in mUserEntries
        // leave the restart board unchanged.
        for (int i = 0; i < mRows; i++) {

            mInitialEntries[i][0] = mUserEntries[i][0];
            mInitialEntries[i][1] = mUserEntries[i][1];
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {


        switch (event.getAction()) {

            // A box's only child always belongs to that box's column, because drops only swap
            // within a column, so the child's tag names the column.
            case DragEvent.ACTION_DRAG_STARTED:

                // only boxes of the dragged entry's column accept it
                if (((LinearLayout)v).getChildAt(0).getTag().toString().equals(event.getClipDescription().getLabel().toString()))
                    return true;
                else
                    return false;

            case DragEvent.ACTION_DRAG_ENTERED:

                v.setBackgroundResource(mEnterShape);
                break;

            case DragEvent.ACTION_DRAG_EXITED:

                v.setBackgroundResource(R.drawable.layout_box);
                break;

            // Sent to every box that accepted the drag, whether or not a drop happened. It undoes
            // what onTouch changed (the hidden entry, its colour, its row's joined text) and
            // clears any highlight.
            case DragEvent.ACTION_DRAG_ENDED:

                // The local state is the entry view passed by onTouch. Its current parent gives
                // the row; after a successful drop that is the target row.
                View draggedEntry = (View)event.getLocalState();
                draggedEntry.setVisibility(View.VISIBLE);
                ((MyTextView)draggedEntry).setTextColor(Color.parseColor("#b5b2b5"));
                int row = Integer.valueOf(((View) draggedEntry.getParent()).getTag().toString().split(",")[0]);
                ((MyTextView)mMainLayout.findViewWithTag("m" + row)).setText(mUserEntries[row][0] + mUserEntries[row][1]);
                v.setBackgroundResource(R.drawable.layout_box);
                break;

            case DragEvent.ACTION_DROP:

                View entry = (View)event.getLocalState();
                // Example: entry tag "t1" gives column 1.
                int col = Integer.valueOf(entry.getTag().toString().replace("t", ""));
                entry.setVisibility(View.VISIBLE);
                ((MyTextView)entry).setTextColor(Color.parseColor("#b5b2b5"));

                ViewGroup source = (ViewGroup) entry.getParent();
                LinearLayout targetBox = (LinearLayout) v;
                View targetView = targetBox.getChildAt(0);

                String targetTag = targetBox.getTag().toString();
                String sourceTag = source.getTag().toString();

                String[] targetFields = targetTag.split(",");
                String[] sourceFields = sourceTag.split(",");

                int rowSource = Integer.valueOf(sourceFields[0]);
                int rowTarget = Integer.valueOf(targetFields[0]);

                // if a box is dropped in the same row do nothing
                if (rowSource == rowTarget) {

                    // Only the entry's own box can match its row, so this is a drop back in place;
                    // it restores the joined text that onTouch replaced and reports the drop as
                    // not handled.
                    MyTextView mt = mMainLayout.findViewWithTag("m" + rowSource);
                    mt.setText(mUserEntries[rowSource][0] + mUserEntries[rowSource][1]);
                    return false;
                }

                // swap the entries of the two rows in this column
                String temp = mUserEntries[rowSource][col];
                mUserEntries[rowSource][col] = mUserEntries[rowTarget][col];
                mUserEntries[rowTarget][col] = temp;

                MyTextView myText1 = mMainLayout.findViewWithTag("m" + rowSource);
                MyTextView myText2 = mMainLayout.findViewWithTag("m" + rowTarget);

                // remove both and move content
                targetBox.removeView(targetView);
                // Both views are detached before either is added again, since a view that still
                // has a parent cannot be added to another group.
                source.removeView(entry);
                source.addView(targetView);
                targetBox.addView(entry);

                myText1.setText(mUserEntries[rowSource][0] +
                        mUserEntries[rowSource][1]);

                myText2.setText(mUserEntries[rowTarget][0] +
                        mUserEntries[rowTarget][1]);

                // check if the table is solved
                if (checkTable()) {

                    // A board already reported as solved does not show the dialog a second time.
                    if (mGameFinished)
                        return true;

                    mGameFinished = true;
                    new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.finished))
                            .setContentText(getString(R.string.you_succeed))
                            .show();
                }

                break;

            default:

                return false;
        }

        return true;
    }

    /**
     * Rejoins each row's parts with "/" and looks them up in the whole word list, not only the
     * current block, so any listed pairing counts even if it differs from mSolvedEntries. Example:
     * prefix "x" and suffix "y" pass only if "x/y" is listed.
     */
    private boolean checkTable() {

        for (int i = 0; i < mRows; i++) {

            String exp = mUserEntries[i][0] + "/" + mUserEntries[i][1];
            if (!mAllWords.contains(exp))
                return false;
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction ();

        // Only a press starts a drag; any other action goes to performClick and returns false.
        if (action == MotionEvent.ACTION_DOWN) {

            ((MyTextView)v).setTextColor(Color.BLACK);
            ViewGroup parentGroup = ((ViewGroup) v.getParent());
            String boxTag = parentGroup.getTag().toString().replace("t", "");
            String[] fields = boxTag.split(",");
            int row = Integer.valueOf(fields[0]);
            // The middle text shows only the part that stays. Example: pressing the prefix in box
            // "3,0" gives col 1, so row 3's text shows its suffix alone.
            int col = 1 - Integer.valueOf(fields[1]);
            MyTextView myText = mMainLayout.findViewWithTag("m" + row);
            myText.setText(mUserEntries[row][col]);

            // The entry tag is both label and text of the clip, which onDrag compares with each
            // box's child tag; the whole box is the drag shadow and the entry view is the local
            // state.
            ClipData data = ClipData.newPlainText(v.getTag().toString(), v.getTag().toString());
            View.DragShadowBuilder builder = new View.DragShadowBuilder((View) v.getParent());

            // startDragAndDrop exists from API 24; older devices use startDrag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                v.startDragAndDrop(data, builder, v, 0);
            else
                v.startDrag(data, builder, v, 0);
            // Hidden while dragged; ACTION_DRAG_ENDED shows it again and resets its colour.
            v.setVisibility(View.INVISIBLE);

            return true;

        } else {

            v.performClick ();
        }

        return false;
    }
}
