/*
 * Keeps one process-wide copy of the game settings, cached in fields and backed by the default
 * SharedPreferences. get() builds the instance on first use, and the constructor loads every field
 * through refreshPreferences(). Each setter updates its field and then writes the same value, so
 * getters never read storage. The prefix-suffix seed and offset belong together: the offset
 * indexes the word order that the seed produces, so a missing seed also resets the offset.
 */
package net.garravex.vazhehparsi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
public class PrefLab {

    // Defaults used when a key is absent: level 1, 5 rows, 4 columns, 12 prefix-suffix rows, music
    // on, no last game, not initialized and no trash column.
    private int mDifLevel;

    private int mRows;

    private int mCols;

    private int mPSRows;

    private long mPSRandomSeed;

    private boolean mNoMusic;

    private String mLastGame;

    private boolean mInitialized;

    private boolean mTrashColumn;

    private int mPSLastOffset;

    private static final String PREF_TRASH_COLUMN = "prefTrashColumn";

    private static final String PREF_LAST_GAME = "prefLastGame";

    // Single shared instance; null until the first call to get().
    private static PrefLab sPrefLab;

    private static final String PREF_DIF_LEVEL = "prefDifLevel";

    private static final String PREF_ROWS = "prefRows";

    private static final String PREF_COLS = "prefCols";

    private static final String PREF_PS_ROWS = "prefPSRows";

    private static final String PREF_PS_RANDOM_SEED = "prefPSRandomSeed";

    private static final String PREF_NO_MUSIC = "prefNoMusic";

    private final SharedPreferences mPreferences;

    private static final String PREF_INITIALIZED = "prefInitialized";

    private static final String PREF_PS_LAST_OFFSET = "prefPSLastOffset";

    // Builds from the application context, so the instance, which lives as long as the process, is
    // not tied to the activity that first asks for it.
    static PrefLab get(Context context) {

        if (sPrefLab == null) {
            sPrefLab = new PrefLab(context.getApplicationContext());
        }
        return sPrefLab;
    }

    private PrefLab(Context context) {

        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        refreshPreferences();
    }

    // Reads each key, falling back to the defaults above, and can be called again to reload every
    // cached field.
    public void refreshPreferences() {

        mDifLevel = mPreferences.getInt(PREF_DIF_LEVEL, 1);

        mRows = mPreferences.getInt(PREF_ROWS, 5);

        mCols = mPreferences.getInt(PREF_COLS, 4);

        mNoMusic = mPreferences.getBoolean(PREF_NO_MUSIC, false);

        mLastGame = mPreferences.getString(PREF_LAST_GAME, null);

        mInitialized = mPreferences.getBoolean(PREF_INITIALIZED, false);

        mTrashColumn = mPreferences.getBoolean(PREF_TRASH_COLUMN, false);

        mPSRows = mPreferences.getInt(PREF_PS_ROWS, 12);

        // -1 marks a missing seed. A clock-based seed is then chosen but not stored here;
        // PrefixSuffixActivity stores it through setPSRandomSeed. Any stored offset is ignored in
        // that case, because it indexed an order produced by a different seed.
        mPSRandomSeed = mPreferences.getLong(PREF_PS_RANDOM_SEED, -1L);

        if (mPSRandomSeed == -1L) {
            mPSRandomSeed = System.currentTimeMillis();
            mPSLastOffset = 0;
        } else
            mPSLastOffset = mPreferences.getInt(PREF_PS_LAST_OFFSET, 0);
    }

    public int getDifLevel() {

        return mDifLevel;
    }

    public void setDifLevel(int difLevel) {

        this.mDifLevel = difLevel;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later refresh already sees the value.
        mPreferences.edit().putInt(PREF_DIF_LEVEL, mDifLevel).apply();
    }

    public int getRows() {

        return mRows;
    }

    public void setRows(int rows) {

        this.mRows = rows;
        mPreferences.edit().putInt(PREF_ROWS, mRows).apply();
    }

    public int getCols() {

        return mCols;
    }

    public void setCols(int cols) {

        this.mCols = cols;
        mPreferences.edit().putInt(PREF_COLS, mCols).apply();
    }

    public boolean isNoMusic() {

        return mNoMusic;
    }

    public int getPSRows() {
        return mPSRows;
    }

    public long getPSRandomSeed() {
        return mPSRandomSeed;
    }

    public int getPSLastOffset() {
        return mPSLastOffset;
    }

    public void setNoMusic(boolean noMusic) {

        this.mNoMusic = noMusic;
        mPreferences.edit().putBoolean(PREF_NO_MUSIC, mNoMusic).apply();
    }

    public boolean isInitialized() {

        return mInitialized;
    }

    // Only ever sets the flag to true; nothing here clears it.
    public void setInitialized() {

        this.mInitialized = true;
        mPreferences.edit().putBoolean(PREF_INITIALIZED, true).apply();
    }

    public String getLastGame() {

        return mLastGame;
    }

    public void setLastGame(String lastGame) {

        this.mLastGame = lastGame;
        // Passing null removes the key, so a later refresh reads null again.
        mPreferences.edit().putString(PREF_LAST_GAME, mLastGame).apply();
    }

    public boolean isTrashColumn() {

        return mTrashColumn;
    }

    public void setTrashColumn(boolean trashColumn) {

        this.mTrashColumn = trashColumn;
        mPreferences.edit().putBoolean(PREF_TRASH_COLUMN, mTrashColumn).apply();
    }

    public void setPSRows(int PSRows) {

        this.mPSRows = PSRows;
        mPreferences.edit().putInt(PREF_PS_ROWS, mPSRows).apply();
    }

    // Storing the seed lets the next launch shuffle the word list into the same order.
    public void setPSRandomSeed(long psRandomSeed) {
        this.mPSRandomSeed = psRandomSeed;
        mPreferences.edit().putLong(PREF_PS_RANDOM_SEED, mPSRandomSeed).apply();
    }

    // Offset of the first word of the current prefix-suffix game.
    public void setPSLastOffset(int psLastOffset) {
        this.mPSLastOffset = psLastOffset;
        mPreferences.edit().putInt(PREF_PS_LAST_OFFSET, mPSLastOffset).apply();
    }
}
