/*
 * Settings screen that loads saved preferences from PrefLab into a difficulty, rows and columns
 * SeekBar and two CheckBoxes, keeps the difficulty range tied to the column count and trash-column
 * choice while the user edits, and writes everything back on save. The difficulty maximum is set
 * in three places: at startup, by the columns listener and by the trash-column listener. Each of
 * these also clamps the shown difficulty. Saving or cancelling returns to MainActivity.
 */
package net.garravex.vazhehparsi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private CheckBox mTrashColumnCheckBox, mNoMusicCheckBox;
    private SeekBar mDifSeekBar, mRowsSeekBar, mColsSeekBar;
    private TextView mDifTextView, mRowsTextView, mColsTextView;

    /**
     * Offsets from SeekBar progress to real values: rows progress 0..3 gives stored rows 4..7,
     * columns progress 0..4 gives 3..7 columns.
     */
    private int mMinRow = 4;
    private int mMinCol = 3;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_setting);

        // Before the first save there is nothing to cancel back to, so the user must save to
        // continue.
        if (!PrefLab.get(this).isInitialized()) {
            findViewById(R.id.cancelButton).setVisibility(View.INVISIBLE);
        }

        mTrashColumnCheckBox = findViewById(R.id.trashColumnCheckBox);
        mNoMusicCheckBox = findViewById(R.id.noMusicCheckBox);
        mNoMusicCheckBox.setChecked(PrefLab.get(this).isNoMusic());
        mDifSeekBar = findViewById(R.id.difLevelSeekBar);
        mRowsSeekBar = findViewById(R.id.rowsSeekBar);
        mColsSeekBar = findViewById(R.id.colsSeekBar);
        mDifTextView = findViewById(R.id.difLevelValueTextView);
        mRowsTextView = findViewById(R.id.rowsValueTextView);
        mColsTextView = findViewById(R.id.colsValueTextView);

        mRowsSeekBar.setMax(3);
        mRowsSeekBar.setProgress(PrefLab.get(this).getRows() - mMinRow);
        // The label shows one less than the stored row count; for example, stored rows 6 gives
        // progress 2 and label 5, and saving adds the 1 back.
        mRowsTextView.setText(String.valueOf(mRowsSeekBar.getProgress() + mMinRow - 1));
        mColsSeekBar.setMax(4);
        mColsSeekBar.setProgress(PrefLab.get(this).getCols() - mMinCol);
        mColsTextView.setText(String.valueOf(mColsSeekBar.getProgress() + mMinCol));
        // Starts at the column count with no trash-column reduction; the setChecked call at the
        // end of onCreate applies that reduction.
        mDifSeekBar.setMax(mColsSeekBar.getProgress() + mMinCol);
        mDifSeekBar.setProgress(PrefLab.get(this).getDifLevel());
        mDifTextView.setText(String.valueOf(mDifSeekBar.getProgress()));

        mDifSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label changes only on user drags, so code that sets progress directly must
                // also set the label.
                if (!b) {
                    return;
                }
                mDifTextView.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mRowsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (!b) {
                    return;
                }
                mRowsTextView.setText(String.valueOf(i + mMinRow - 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mColsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (!b) {
                    return;
                }
                mColsTextView.setText(String.valueOf(mMinCol + progress));
                int factorLevel = 1;
                if (mTrashColumnCheckBox.isChecked()) {
                    factorLevel = 2;
                }
                // With the trash column checked the maximum is one below the column count; for
                // example, progress 1 means 4 columns and a maximum of 3.
                mDifSeekBar.setMax(mMinCol + progress - (factorLevel - 1));

                // Clamps the difficulty when the new maximum is lower; with a shown level of 5 and
                // a new maximum of 3, both progress and label become 3.
                if (Integer.valueOf(mDifTextView.getText().toString()) > mMinCol + progress - (factorLevel - 1)) {
                    mDifSeekBar.setProgress(progress + mMinCol - (factorLevel - 1));
                    mDifTextView.setText(String.valueOf(mDifSeekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mTrashColumnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Adjusts the current maximum by one rather than recomputing it from the columns,
                // so each toggle must be matched by a toggle back.
                int newMax = mDifSeekBar.getMax();
                if (b) {
                    newMax -= 1;
                }
                else {
                    newMax += 1;
                }
                mDifSeekBar.setMax(newMax);
                if (Integer.valueOf(mDifTextView.getText().toString()) > newMax) {
                    mDifSeekBar.setProgress(newMax);
                    mDifTextView.setText(String.valueOf(newMax));
                }
            }
        });
        // Runs after the listener is attached so that a saved true value fires it and lowers the
        // difficulty maximum; a saved false leaves the box unchanged and fires nothing.
        mTrashColumnCheckBox.setChecked(PrefLab.get(this).isTrashColumn());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel saves nothing and only falls through to the navigation below.
            case R.id.cancelButton:

                break;
            case R.id.saveButton:
                PrefLab.get(this).setTrashColumn(mTrashColumnCheckBox.isChecked());
                PrefLab.get(this).setNoMusic(mNoMusicCheckBox.isChecked());
                PrefLab.get(this).setDifLevel(mDifSeekBar.getProgress());
                // Reverses the minus one used for the rows label.
                PrefLab.get(this).setRows(Integer.valueOf(mRowsTextView.getText().toString()) + 1);
                PrefLab.get(this).setCols(Integer.valueOf(mColsTextView.getText().toString()));
                if (!PrefLab.get(this).isInitialized()) {
                    PrefLab.get(this).setInitialized();
                }
                // New settings discard any stored game.
                PrefLab.get(this).setLastGame(null);
                break;
            default:
                // Clicks from any other view return here without leaving the screen.
                return;
        }
        startActivity(new Intent(SettingActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Each activity have the BackPress Button to end it self.
     * */
    @Override
    public void onBackPressed() {
        // Navigate to the main Menu
        if (PrefLab.get(this).isInitialized()) {
            // Opens the main menu, then lets the default handling close this screen.
            startActivity(new Intent(SettingActivity.this, MainActivity.class));
            super.onBackPressed();
        }
        // End the application
        else {
            super.onBackPressed();
        }
    }
}
