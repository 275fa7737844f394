/*
 * Opens the app's content database. When no file exists at the database path, it first copies a
 * prebuilt file from assets, then brings the schema up to version 7. The constructor copies the
 * file, opens it with getWritableDatabase (which runs onUpgrade on an older file), and then calls
 * upgradeFigures again. Figures are imported from a JSON asset under a SharedPreferences flag: an
 * upgrade from below version 5 sets the flag and a successful import clears it, so a failed import
 * is retried on every later construction. Every open also makes sure a full-text table exists over
 * the glossary.
 */
package io.seldatra.android.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import io.seldatra.android.DebugLog;
import io.seldatra.android.model.Figure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "seldatra_content.db";

    /**
     * Set while a figure import is still owed and cleared once one completes. It is stored in
     * preferences, so it lasts beyond a single run, and that lets the constructor retry.
     */
    private static final String PREFS_KEY_DB_UPGRADE_FIGURES_REQUIRED = "prefs_db_upgrade_figures_required";
    private static final String UPGRADE_FILE_NAME_FIGURE = "upgrade/figure.json";

    private Context context;

    public DatabaseHelper(Context context) {
        // 7 is the schema version. SQLiteOpenHelper compares it with the version stored in the
        // file and calls onUpgrade when the file is older.
        super(context, DATABASE_NAME, null, 7);
        DebugLog.logCall();
        this.context = context;

        String dbPath = context.getDatabasePath(DATABASE_NAME).getPath();

        DebugLog.logFormat("Database path: %s", dbPath);

        File dbFile = new File(dbPath);
        boolean exists = dbFile.exists();

        DebugLog.logFormat("Database exists: %b", exists);

        // The copy happens only when the file is missing, so an existing database and its saved
        // state rows are not replaced by the asset.
        if (!exists) {
            DebugLog.logValue("Setting up database from file.");
            InputStream assetDatabase = null;
            OutputStream internalDatabase = null;
            try {
                // Removing the file name from the path leaves its directory. mkdirs returns false
                // if that directory already exists, and the result is only logged.
                boolean directoryCreated = new File(dbPath.replace(DATABASE_NAME, "")).mkdirs();
                DebugLog.logFormat("Directory created: %b", directoryCreated);
                boolean fileCreated = dbFile.createNewFile();
                DebugLog.logFormat("File created: %b", fileCreated);
                assetDatabase = context.getAssets().open("content/" + DATABASE_NAME);
                internalDatabase = new FileOutputStream(dbPath);
                byte[] buffer = new byte[1024];
                int length;
                // Copies the asset in 1024-byte chunks until read signals the end with -1. A
                // 3000-byte asset takes reads of 1024, 1024 and 952 bytes.
                while ((length = assetDatabase.read(buffer)) > 0) {
                    internalDatabase.write(buffer, 0, length);
                }
                internalDatabase.flush();
                internalDatabase.close();
                assetDatabase.close();
                DebugLog.logValue("Database has been copied from assets.");
            }
            catch (Exception e) {
                // A failed copy closes its streams, drops the partial file and fails the start, so
                // no empty database is opened and the next start copies again.
                DebugLog.logObject("Database copy error: " + e);
                try {
                    if (assetDatabase != null) assetDatabase.close();
                    if (internalDatabase != null) internalDatabase.close();
                }
                catch (IOException ignored) {
                }
                dbFile.delete();
                throw new IllegalStateException("Database copy error", e);
            }
        }

        // Opening the database here, after the copy, triggers onUpgrade for a file older than 7.
        // Afterwards getVersion returns 7, so the next call imports figures only if the flag is
        // still set from an earlier failed attempt.
        SQLiteDatabase db = getWritableDatabase();
        upgradeFigures(db, db.getVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing is created here; the tables are expected to come from the copied asset file.
        DebugLog.logCall();
    }

    /**
     * Runs on every open, after any upgrade. IF NOT EXISTS makes the repeated CREATE harmless.
     * content='glossary' makes the FTS4 table read its text from glossary instead of storing a
     * copy, and only name is indexed for search.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        DebugLog.logCall();
        //Ftsify glossary table
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS fts_glossary USING fts4 (content='glossary', name)");
    }

    /**
     * Deleting the file means the next DatabaseHelper construction finds no database and copies a
     * fresh one from assets.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For a file at version 4, the switch enters at case 4 and runs cases 4, 5 and 6 in turn,
        // creating figure, flashcard_state and highlight_state. Version 7, or any other value
        // without a case, goes to default and changes nothing.
        DebugLog.logFormat("oldVersion: %d, newVersion: %d", oldVersion, newVersion);

        // each case falls through so that every later upgrade step is applied as well
        switch (oldVersion) {
            // A version 1 file loses all rows in question_state and answer_state. Both tables are
            // dropped and rebuilt with unique (question_id, unit_id) and (answer_id, unit_id)
            // indexes.
            case 1:
                db.execSQL("DROP TABLE question_state");
                db.execSQL("CREATE TABLE question_state " +
                        "(" +
                        "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "  question_id integer NOT NULL," +
                        "  unit_id integer NOT NULL," +
                        "  answer_id integer NOT NULL," +
                        "  time integer NOT NULL," +
                        "  sort_order integer NOT NULL," +
                        "  FOREIGN KEY (question_id) REFERENCES question (id)," +
                        "  FOREIGN KEY (answer_id) REFERENCES answer (id)," +
                        "  FOREIGN KEY (unit_id) REFERENCES unit (id)" +
                        ");");
                db.execSQL("CREATE UNIQUE INDEX index_question_id_unit_id ON question_state (question_id, unit_id);");
                db.execSQL("DROP TABLE answer_state");
                db.execSQL("CREATE TABLE answer_state " +
                        "(" +
                        "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "  answer_id integer NOT NULL," +
                        "  unit_id integer NOT NULL," +
                        "  sort_order integer NOT NULL," +
                        "  state text," +
                        "  FOREIGN KEY (answer_id) REFERENCES answer (id)," +
                        "  FOREIGN KEY (unit_id) REFERENCES unit (id)" +
                        ");");
                db.execSQL("CREATE UNIQUE INDEX index_answer_id_unit_id ON answer_state (answer_id, unit_id);");
            case 2:
                // DEFAULT 0 lets a NOT NULL column be added to a table that already has rows;
                // every existing lesson gets sort_order 0.
                db.execSQL("ALTER TABLE lesson ADD COLUMN sort_order integer NOT NULL DEFAULT 0;");
            case 3:
                db.execSQL("CREATE TABLE config " +
                        "(" +
                        "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "  name text NOT NULL," +
                        "  content text NOT NULL" +
                        ");");
                db.execSQL("CREATE UNIQUE INDEX index_config_name ON config (name);");
            case 4:
                db.execSQL("CREATE TABLE figure " +
                        "(" +
                        "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "  name text NOT NULL," +
                        "  content text NOT NULL" +
                        ");");
                db.execSQL("CREATE UNIQUE INDEX index_figure_name ON figure (name);");
                // Only versions 1 to 4 reach this line, so upgradeFigures sets the flag and fills
                // the table just created, inside the transaction that SQLiteOpenHelper wraps
                // around onUpgrade.
                upgradeFigures(db, oldVersion);
            case 5:
                db.execSQL("CREATE TABLE flashcard_state " +
                        "(" +
                        "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "  flashcard_id integer NOT NULL," +
                        "  saved integer NOT NULL,"+
                        "  FOREIGN KEY (flashcard_id) REFERENCES flashcard (id)" +
                        ");");
                db.execSQL("CREATE UNIQUE INDEX index_flaschard_id ON flashcard_state (flashcard_id);");
            case 6:
                db.execSQL("CREATE TABLE highlight_state " +
                        "(" +
                        "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "  lesson_id integer NOT NULL," +
                        "  state text," +
                        "  FOREIGN KEY (lesson_id) REFERENCES lesson (id)" +
                        ");");
                db.execSQL("CREATE UNIQUE INDEX index_hightlight_state_lesson_id ON highlight_state (lesson_id);");
                break;
            default:
                break;
        }
    }

    /**
     * An oldVersion below 5 sets the flag before the check. commit writes synchronously, so the
     * flag is stored before the import starts.
     */
    @SuppressLint("ApplySharedPref")
    private void upgradeFigures(SQLiteDatabase db, int oldVersion) {
        DebugLog.logFormat("version: %d", oldVersion);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (oldVersion < 5) {
            DebugLog.logValue("Upgrade is required. Saving prefs.");
            prefs.edit().putBoolean(PREFS_KEY_DB_UPGRADE_FIGURES_REQUIRED, true).commit();
        }
        boolean upgradeRequired = prefs.getBoolean(PREFS_KEY_DB_UPGRADE_FIGURES_REQUIRED, false);
        DebugLog.logFormat("upgradeRequired: %b", upgradeRequired);
        if (!upgradeRequired) return;
        try {
            StringBuilder figureJson = new StringBuilder();
            InputStream assetJson = context.getAssets().open(UPGRADE_FILE_NAME_FIGURE);
            BufferedReader in = new BufferedReader(new InputStreamReader(assetJson));
            String line;
            while ((line = in.readLine()) != null) {
                figureJson.append(line).append("\n");
            }
            in.close();
            assetJson.close();
            // Gson maps each array element onto Figure's id, name and content. Empty input gives
            // null; reading length on null then throws, the catch takes over, and the flag stays
            // set.
            Figure[] figures = new Gson().fromJson(figureJson.toString(), Figure[].class);
            DebugLog.logFormat("figures: %d", figures.length);
            for (Figure figure : figures) {
                ContentValues cv = new ContentValues();
                cv.put("id", figure.id);
                cv.put("name", figure.name);
                cv.put("content", figure.content);
                // CONFLICT_REPLACE overwrites a row that clashes on id or on the unique name
                // index, so a rerun after a partial import does not fail on rows already inserted.
                db.insertWithOnConflict("figure", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Reached only after every row is inserted. Any exception before this line skips it,
            // so the flag stays set for the next construction to retry.
            prefs.edit().putBoolean(PREFS_KEY_DB_UPGRADE_FIGURES_REQUIRED, false).commit();
            DebugLog.logValue("Upgrading figures is completed.");
        } catch (Exception e) {
            DebugLog.logFormat("ERROR Upgrading figures: %s", e);
        }
    }
}
