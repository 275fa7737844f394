/*
 * Exposes the app's SQLite tables through Android's ContentProvider interface by turning each
 * incoming URI into a UriType with DatabaseUriMatcher, then either running hand-written SQL or
 * handing table and selection to a QueryBuilder. Reads go through query, which runs the aggregate
 * and recursive unit-tree statements itself and sends everything else to buildQueryByCode. Update
 * and most deletes go through buildQueryByUri, while insert maps each type to one table with
 * replace-on-conflict. Both fields are set in onCreate and must exist before any other call, and
 * writes notify observers of the URI unless the URI marks the caller as a sync adapter.
 */
package io.seldatra.android.database;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import io.seldatra.android.DebugLog;
import io.seldatra.android.database.DatabaseContract.Answer;
import io.seldatra.android.database.DatabaseContract.AnswerState;
import io.seldatra.android.database.DatabaseContract.Config;
import io.seldatra.android.database.DatabaseContract.Figure;
import io.seldatra.android.database.DatabaseContract.Flashcard;
import io.seldatra.android.database.DatabaseContract.FlashcardState;
import io.seldatra.android.database.DatabaseContract.Glossary;
import io.seldatra.android.database.DatabaseContract.HighlightState;
import io.seldatra.android.database.DatabaseContract.Lesson;
import io.seldatra.android.database.DatabaseContract.LessonState;
import io.seldatra.android.database.DatabaseContract.Question;
import io.seldatra.android.database.DatabaseContract.QuestionState;
import io.seldatra.android.database.DatabaseContract.Unit;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Provider for the entire database.
 */
public class DatabaseProvider extends ContentProvider
{
    /**
     * Owns the database connection. recreateDatabase replaces it, so every method asks it for a
     * database on each call instead of keeping one.
     */
    private DatabaseHelper dbHelper;
    /**
     * Resolves both URIs and integer match codes to UriType values. It is built once in onCreate.
     */
    private DatabaseUriMatcher uriMatcher;

    /**
     * Build a query based on a URI matcher output int.
     * <p/>
     * The code is resolved to its {@link UriType} first; unknown codes are rejected.
     */
    private QueryBuilder buildQueryByCode(Uri uri, int code)
    {
        // Collects the table and row filter. Callers pass their own selection to setSelection
        // after this method returns.
        final QueryBuilder builder = new QueryBuilder();
        // The matcher can return null for a code it does not map, which is rejected just below
        // rather than reaching the switch.
        final UriType type = uriMatcher.getUriTypeByCode(code);

        if (type == null)
            throw new UnsupportedOperationException("Unknown uri: " + uri);

        switch (type)
        {
            // Collection types read the whole table named on the enum constant, with no row filter
            // taken from the URI.
            case QUESTION:
            case UNIT:
            case GLOSSARY:
            case LESSON:
            case ANSWER:
            case FIGURE:
                builder.setTable(type.tableName);
                break;
            // The LEFT OUTER JOIN keeps flashcards that have no flashcard_state row; their state
            // columns come back null.
            case FLASHCARD:
                builder.setTable("flashcard LEFT OUTER JOIN " +
                        "flashcard_state ON flashcard.id=flashcard_state.flashcard_id");
                break;
            // Each single-row case pulls its key out of the URI through the contract helper and
            // binds it as an argument, so the value is never spliced into the SQL text.
            case FIGURE_ID:
            {
                final String id = Figure.getFigureId(uri);
                builder.setTable("figure");
                builder.setSelection("id=?", id);
                break;
            }
            case UNIT_ID:
            {
                final String id = Unit.getUnitId(uri);
                builder.setTable("unit");
                builder.setSelection("id=?", id);
                break;
            }
            case LESSON_ID:
            {
                final String id = Lesson.getLessonId(uri);
                builder.setTable("lesson");
                builder.setSelection("id=?", id);
                break;
            }
            case LESSON_STATE_ID:
            {
                // State tables are looked up by the id of the row they describe, here lesson_id,
                // not by an id of their own.
                final String lesson_id = LessonState.getLessonId(uri);
                builder.setTable("lesson_state");
                builder.setSelection("lesson_id=?", lesson_id);
                break;
            }
            // A question's state is keyed by both question and unit, so one question can hold
            // separate state per unit. The two values are bound in the same order as the
            // placeholders.
            case QUESTION_STATE_QUESTION_ID_UNIT_ID:
            {
                final String question_id = QuestionState.getQuestionId(uri);
                final String unit_id = QuestionState.getUnitId(uri);
                builder.setTable("question_state");
                builder.setSelection("question_id=? AND unit_id=?", question_id, unit_id);
                break;
            }
            case CONFIG_NAME:
            {
                final String name = Config.getConfigName(uri);
                builder.setTable("config");
                builder.setSelection("name=?", name);
                break;
            }
            case FIGURE_NAME:
            {
                // A figure can be found by its name column as well as by id, on the same table.
                final String name = Figure.getFigureName(uri);
                builder.setTable("figure");
                builder.setSelection("name=?", name);
                break;
            }
            case FLASHCARD_ID:
            {
                final String id = Flashcard.getFlashcardId(uri);
                builder.setTable("flashcard LEFT OUTER JOIN " +
                        "flashcard_state ON flashcard.id=flashcard_state.flashcard_id");
                // The id is qualified with the table name so it refers to the flashcard table
                // within the join.
                builder.setSelection("flashcard.id=?", id);
                break;
            }
            case ANSWER_STATE_ID:
            {
                final String answer_id = AnswerState.getAnswerId(uri);
                builder.setTable("answer_state");
                builder.setSelection("answer_id=?", answer_id);
                break;
            }
            case HIGHLIGHT_STATE_LESSON_ID:
            {
                final String lesson_id = HighlightState.getLessonId(uri);
                builder.setTable("highlight_state");
                builder.setSelection("lesson_id=?", lesson_id);
                break;
            }
            // Types the matcher knows but this method cannot read, such as CONFIG without a name,
            // fail here.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return builder;
    }

    /**
     * Build a query based on a URI type.
     * <p/>
     * Used for deletes and updates; handles a smaller set of types than
     * {@link #buildQueryByCode(Uri, int)}.
     */
    private QueryBuilder buildQueryByUri(Uri uri)
    {
        // Serves update and non-special deletes. It supports whole-table writes on four tables
        // plus a few single-row targets, and any other type throws.
        final QueryBuilder builder = new QueryBuilder();
        final UriType type = uriMatcher.getUriType(uri);

        switch (type)
        {
            case UNIT:
            case LESSON:
            case FIGURE:
            // The question_state collection can be updated or deleted as a whole here, though
            // buildQueryByCode does not read it.
            case QUESTION_STATE:
                builder.setTable(type.tableName);
                break;
            case FIGURE_ID:
            {
                final String id = Figure.getFigureId(uri);
                builder.setTable("figure");
                builder.setSelection("id=?", id);
                break;
            }
            case UNIT_ID:
            {
                final String id = Unit.getUnitId(uri);
                builder.setTable("unit");
                builder.setSelection("id=?", id);
                break;
            }
            case LESSON_ID:
            {
                final String id = Lesson.getLessonId(uri);
                builder.setTable("lesson");
                builder.setSelection("id=?", id);
                break;
            }
            case LESSON_STATE_ID:
            {
                final String lesson_id = LessonState.getLessonId(uri);
                builder.setTable("lesson_state");
                builder.setSelection("lesson_id=?", lesson_id);
                break;
            }
            case QUESTION_STATE_QUESTION_ID_UNIT_ID:
            {
                final String question_id = QuestionState.getQuestionId(uri);
                final String unit_id = QuestionState.getUnitId(uri);
                builder.setTable("question_state");
                builder.setSelection("question_id=? AND unit_id=?", question_id, unit_id);
                break;
            }
            // Tables such as question, answer, glossary and config accept inserts but cannot be
            // updated or deleted through this path.
            default:
                throw new UnsupportedOperationException("Unknown uri for " + uri);
        }
        return builder;
    }

    /**
     * Delete and recreate the database.
     */
    private void recreateDatabase()
    {
        // The steps run in order: close the current helper, delete the database, then build a
        // fresh helper that later calls open. Without a Context nothing happens and the old helper
        // stays in place.
        DebugLog.logValue("Deleting and recreating database.");
        final Context context = getContext();
        if (context != null)
        {
            final ContentResolver resolver = context.getContentResolver();
            if (resolver != null)
            {
                // The client is acquired and released at once, and no call is made through it.
                final ContentProviderClient client = resolver.acquireContentProviderClient("io.seldatra.sociology.database.DatabaseProvider");
                if (client != null)
                    client.release();
            }

            // Closing before deletion means no open connection to the old database is left in the
            // helper that is being discarded.
            dbHelper.close();
            DatabaseHelper.deleteDatabase(context);
            // The new helper is stored in the shared field, so every later call uses the new
            // database.
            dbHelper = new DatabaseHelper(context);
        }
    }

    /**
     * Notify the {@link ContentResolver} that the URI has changed, unless
     * the caller is a sync adapter.
     */
    private void notifyUriChanged(Uri uri)
    {
        // UriQueries reads the sync-adapter flag from the URI itself. When the flag is set,
        // observers of the URI get no change callback for this write.
        final boolean isCallerSyncAdapter = UriQueries.isCallerSyncAdapter(uri);
        if (!isCallerSyncAdapter)
        {
            final Context context = getContext();
            // Passing a null observer means no registered observer is left out of the
            // notification.
            if (context != null)
                context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        // Each operation calls back into this provider's insert, update or delete, and those fetch
        // their database from the same helper as the transaction begun here.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            final int amount = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[amount];
            for (int i = 0; i < amount; i++)
                results[i] = operations.get(i).apply(this, results, i);

            // This runs only after every operation has returned. An exception skips it, and
            // endTransaction then rolls back the whole batch.
            db.setTransactionSuccessful();
            return results;
        }
        finally
        {
            // The finally block makes sure the transaction is always ended, whether it is
            // committed or rolled back.
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // This is the count reported when the whole database is recreated. It is 1 no matter how
        // many rows existed.
        final int deletionCode = 1;

        // Deleting the content URI recreates the whole database
        if (uri.equals(DatabaseContract.CONTENT_URI))
        {
            // The URI is compared in full with equals, so only the root content URI triggers a
            // rebuild and paths below it do not.
            recreateDatabase();
            notifyUriChanged(uri);
            return deletionCode;
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final UriType type = uriMatcher.getUriType(uri);
        final int rows;
        switch (type)
        {
            // Removes every answer state for one unit with raw SQL and a bound unit id. The
            // caller's selection and arguments are ignored, and 0 is returned whatever number of
            // rows went away.
            case ANSWER_STATE_UNIT_ID:
            {
                final String unit_id = AnswerState.getUnitId(uri);
                db.execSQL("DELETE FROM answer_state WHERE unit_id=?", new Object[]{unit_id});
                notifyUriChanged(uri);
                return 0;
            }

            default:
                // The caller's selection is added to whatever filter the URI produced.
                // buildQueryByUri throws UnsupportedOperationException for types it does not
                // handle.
                final QueryBuilder builder = buildQueryByUri(uri);
                builder.setSelection(selection, selectionArgs);
                rows = builder.delete(db);
                notifyUriChanged(uri);
                break;
        }
        return rows;
    }

    @Override
    public String getType(Uri uri)
    {
        // The MIME type is taken straight from the matched enum constant.
        return uriMatcher.getUriType(uri).mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Every case inserts into one table with CONFLICT_REPLACE. A row that clashes on a unique
        // or primary key removes the old row and inserts the new one, so repeated inserts act as
        // upserts. The returned row id is turned into an item URI: a rowid of 42 from question
        // gives Question.getIdUri("42").
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final UriType type = uriMatcher.getUriType(uri);
        final long id;
        switch (type)
        {
            case QUESTION:
                id = db.insertWithOnConflict("question", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return Question.getIdUri(String.valueOf(id));
            case ANSWER:
                id = db.insertWithOnConflict("answer", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return Answer.getIdUri(String.valueOf(id));
            case GLOSSARY:
                id = db.insertWithOnConflict("glossary", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return Glossary.getIdUri(String.valueOf(id));
            case FLASHCARD:
                id = db.insertWithOnConflict("flashcard", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return Flashcard.getIdUri(String.valueOf(id));
            case UNIT:
                id = db.insertWithOnConflict("unit", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return Unit.getIdUri(String.valueOf(id));
            case LESSON:
                id = db.insertWithOnConflict("lesson", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return Lesson.getIdUri(String.valueOf(id));
            case CONFIG:
                id = db.insertWithOnConflict("config", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return Config.getIdUri(String.valueOf(id));
            case FIGURE:
                id = db.insertWithOnConflict("figure", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return Figure.getIdUri(String.valueOf(id));
            case LESSON_STATE:
                id = db.insertWithOnConflict("lesson_state", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return LessonState.getIdUri(String.valueOf(id));
            case QUESTION_STATE:
                id = db.insertWithOnConflict("question_state", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return QuestionState.getIdUri(String.valueOf(id));
            case ANSWER_STATE:
                id = db.insertWithOnConflict("answer_state", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return AnswerState.getIdUri(String.valueOf(id));
            case FLASHCARD_STATE:
                id = db.insertWithOnConflict("flashcard_state", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return FlashcardState.getIdUri(String.valueOf(id));
            case HIGHLIGHT_STATE:
                id = db.insertWithOnConflict("highlight_state", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                notifyUriChanged(uri);
                return HighlightState.getIdUri(String.valueOf(id));
            // Item, search and aggregate URIs cannot be inserted into.
            default:
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
    }

    @Override
    public boolean onCreate()
    {
        DebugLog.logCall();
        // The helper and the matcher are created here. Every other method depends on both fields
        // being set.
        dbHelper = new DatabaseHelper(getContext());
        uriMatcher = new DatabaseUriMatcher();
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        // Only the default branch sets a notification URI. Cursors from the raw-SQL branches do
        // not requery by themselves when notifyUriChanged fires.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor;
        final UriType type = uriMatcher.getUriType(uri);
        switch (type)
        {
            case LESSON_STATE_COMPLETED:
            {
                // Returns the completed column for one lesson. If the lesson has no state row, the
                // cursor is empty.
                final String lesson_id = Lesson.getCompletedLessonId(uri);
                cursor = db.rawQuery("SELECT completed " +
                        "FROM lesson_state WHERE lesson_id=?;", new String[]{lesson_id});
                break;
            }
            case UNIT_LESSON_STATE_COMPLETED:
            {
                // The recursive CTE seeds with the starting units, then keeps adding units whose
                // parent_id is already in the set, giving the whole subtree. A lesson with no
                // state counts as 0 through IFNULL, and the final WHERE drops units that have no
                // lessons. For example, completed values 1, missing, 1, 0 average to (1+0+1+0)/4 =
                // 0.5.
                final String unit_id = Unit.getUnitId(uri);
                final StringBuilder raw = new StringBuilder();

                // If computing average for all units; account for a '0' value
                final String id = unit_id.equals("0") ? "unit.parent_id" : "unit.id";

                raw.append("WITH RECURSIVE unitCTE(id) AS ( ");
                raw.append("SELECT unit.id FROM unit WHERE ").append(id);
                // IS behaves like = but also matches NULL against NULL. The unit id string is
                // bound here.
                raw.append(" IS ? ");
                raw.append("UNION ALL ");
                raw.append("SELECT unit.id FROM unit, unitCTE WHERE unit.parent_id=unitCTE.id ");
                raw.append(") ");
                raw.append("SELECT AVG(IFNULL(lesson_state.completed, 0)) ");
                raw.append("FROM unitCTE LEFT OUTER JOIN lesson ON unitCTE.id=lesson.unit_id ");
                raw.append("LEFT OUTER JOIN lesson_state ON lesson.id=lesson_state.lesson_id ");
                raw.append("WHERE lesson.id IS NOT NULL;");
                cursor = db.rawQuery(raw.toString(), new String[]{unit_id});
                break;
            }
            case LESSON_STATE_TOTAL_TIME:
            {
                // Returns one row holding the sum and the average over every lesson_state. Both
                // are NULL when the table is empty.
                cursor = db.rawQuery("SELECT SUM(lesson_state.time), AVG(lesson_state.time) " +
                        "FROM lesson_state;", null);
                break;
            }
            case QUESTION_STATE_TOTAL_TIME:
            {
                // Only states with answer_id above 0 count, so unanswered rows with 0 or NULL are
                // left out of both time figures.
                cursor = db.rawQuery("SELECT SUM(question_state.time), AVG(question_state.time) " +
                        "FROM question_state WHERE question_state.answer_id > 0;", null);
                break;
            }
            case QUESTION_CORRECT:
            {
                // Counts questions whose chosen answer has answer_state.state 5. The WHERE on the
                // outer-joined table also drops questions that have no state.
                cursor = db.rawQuery("SELECT COUNT(question.id) FROM question " +
                        "LEFT OUTER JOIN question_state ON question.id=question_state.question_id " +
                        "LEFT OUTER JOIN answer_state ON question_state.answer_id=answer_state.answer_id " +
                        "WHERE answer_state.state=5;", null);
                break;
            }
            case QUESTION_INCORRECT:
            {
                // Same join as the count above, filtered on answer_state.state 6 instead.
                cursor = db.rawQuery("SELECT COUNT(question.id) FROM question " +
                        "LEFT OUTER JOIN question_state ON question.id=question_state.question_id " +
                        "LEFT OUTER JOIN answer_state ON question_state.answer_id=answer_state.answer_id " +
                        "WHERE answer_state.state=6;", null);
                break;
            }
            case QUESTION_ID_UNIT_ID:
            {
                final StringBuilder raw = new StringBuilder();
                // Question, state and answer-state columns come back in one row. The state columns
                // get state_ and answer_state_ aliases so they do not clash with question columns
                // in the cursor.
                raw.append("SELECT question.id, question.unit_id, question.content, ");
                raw.append("question_state.answer_id AS state_answer_id, ");
                raw.append("question_state.time AS state_time, ");
                raw.append("question_state.sort_order AS state_sort_order, ");
                raw.append("answer_state.state AS answer_state_state ");
                raw.append("FROM question LEFT OUTER JOIN question_state ON question.id=question_state.question_id ");
                raw.append("LEFT OUTER JOIN answer ON question_state.answer_id=answer.id ");
                raw.append("LEFT OUTER JOIN answer_state ON question_state.answer_id=answer_state.answer_id ");
                raw.append("WHERE question.id=? AND question.unit_id=?");
                final String question_id = Question.getQuestionId(uri);
                final String unit_id = Question.getUnitId(uri);
                // The arguments follow placeholder order: question id first, then unit id.
                cursor = db.rawQuery(raw.toString(), new String[]{question_id, unit_id});
                break;
            }
            case QUESTION_ID_ANSWERS_UNIT_ID:
            {
                final String question_id = Question.getQuestionId(uri);
                final String unit_id = Question.getAnswerUnitId(uri);
                final StringBuilder raw = new StringBuilder();
                raw.append("SELECT answer.id, answer.content, answer.question_id, answer.correct ");
                raw.append("FROM answer LEFT OUTER JOIN answer_state ");
                // The unit filter sits in the join condition, not in WHERE, so answers with no
                // state for that unit still appear. The bound arguments are therefore unit first,
                // then question.
                raw.append("ON answer.id=answer_state.answer_id AND answer_state.unit_id=? ");
                raw.append("WHERE answer.question_id=? ");
                // Answers are ordered by stored sort_order, and ties are shuffled by RANDOM(). In
                // SQLite ascending order NULLs come first, so answers with no stored order lead,
                // in random order.
                raw.append("ORDER BY answer_state.sort_order ASC, RANDOM()");
                cursor = db.rawQuery(raw.toString(), new String[]{unit_id, question_id});
                break;
            }
            case QUESTION_REVIEW:
            {
                final String unit_id = Question.getReviewUnitId(uri);
                final StringBuilder raw = new StringBuilder();
                raw.append("SELECT question.id, question.unit_id, question.content, ");
                raw.append("question_state.answer_id AS state_answer_id, ");
                raw.append("question_state.time AS state_time, ");
                raw.append("question_state.sort_order AS state_sort_order, ");
                raw.append("answer_state.state AS answer_state_state ");
                raw.append("FROM question LEFT OUTER JOIN unit ON question.unit_id=unit.id ");
                raw.append("LEFT OUTER JOIN question_state ON question.id=question_state.question_id ");
                raw.append("LEFT OUTER JOIN answer ON question_state.answer_id=answer.id ");
                raw.append("LEFT OUTER JOIN answer_state ");
                raw.append("ON question_state.answer_id=answer_state.answer_id ");
                raw.append("AND answer_state.unit_id=? ");
                raw.append("WHERE unit.id IS ? ");
                raw.append("ORDER BY question_state.sort_order ASC, RANDOM()");
                // The same unit id fills both the answer_state join and the WHERE, so only
                // questions of that exact unit are returned, without its subunits.
                cursor = db.rawQuery(raw.toString(), new String[]{unit_id, unit_id});
                break;
            }
            case QUESTION_REVIEW_AUTOGENERATED:
            {
                final StringBuilder raw = new StringBuilder();
                raw.append("SELECT question.id, question.unit_id, question.content, ");
                raw.append("question_state.answer_id AS state_answer_id, ");
                raw.append("question_state.time AS state_time, ");
                raw.append("question_state.sort_order AS state_sort_order, ");
                raw.append("answer_state.state AS answer_state_state ");
                raw.append("FROM question LEFT OUTER JOIN question_state ON question.id=question_state.question_id ");
                raw.append("LEFT OUTER JOIN answer ON question_state.answer_id=answer.id ");
                raw.append("LEFT OUTER JOIN answer_state ");
                raw.append("ON question_state.answer_id=answer_state.answer_id ");
                // Answer states and question states are both restricted to unit id 0. Only
                // questions with a state row under that unit appear, and there is no RANDOM()
                // term, so the stored sort order alone decides the sequence.
                raw.append("AND answer_state.unit_id=0 ");
                raw.append("WHERE question_state.unit_id=0 ");
                raw.append("ORDER BY question_state.sort_order ASC");
                cursor = db.rawQuery(raw.toString(), null);
                break;
            }
            case QUESTION_REVIEW_INCLUDE_SUBCATEGORY:
            {
                final String unit_id = Question.getReviewUnitId(uri);
                final StringBuilder raw = new StringBuilder();

                raw.append("WITH RECURSIVE unitCTE(id) AS ( ");
                // Starts the subtree from one unit, so the review covers that unit and all of its
                // descendants.
                raw.append("SELECT unit.id FROM unit WHERE unit.id IS ? ");
                raw.append("UNION ALL ");
                raw.append("SELECT unit.id FROM unit, unitCTE WHERE unit.parent_id=unitCTE.id ");
                raw.append(") ");
                raw.append("SELECT question.id, question.unit_id, question.content, ");
                raw.append("question_state.answer_id AS state_answer_id, ");
                raw.append("question_state.time AS state_time, ");
                raw.append("question_state.sort_order AS state_sort_order, ");
                raw.append("answer_state.state AS answer_state_state ");
                raw.append("FROM unitCTE LEFT OUTER JOIN question ON unitCTE.id=question.unit_id ");
                raw.append("LEFT OUTER JOIN question_state ON question.id=question_state.question_id AND question_state.unit_id IS ? ");
                raw.append("LEFT OUTER JOIN answer ON question_state.answer_id=answer.id ");
                raw.append("LEFT OUTER JOIN answer_state ON question_state.answer_id=answer_state.answer_id AND answer_state.unit_id IS ? ");
                // Units with no questions would leave all-null rows from the outer join with
                // unitCTE, and this filter removes them.
                raw.append("WHERE question.id IS NOT NULL ");
                raw.append("ORDER BY question_state.sort_order ASC, RANDOM()");
                // Three copies of the unit id are bound: the CTE seed, the question_state join and
                // the answer_state join.
                cursor = db.rawQuery(raw.toString(), new String[]{unit_id, unit_id, unit_id});
                break;
            }
            case GLOSSARY_SEARCH:
            {
                final String query = Glossary.getSearchQuery(uri);
                final StringBuilder builder = new StringBuilder();
                builder.append("SELECT * FROM glossary WHERE id IN ");
                // Matching glossary rows are found through fts_glossary docids. The id of each
                // glossary row must equal the docid of its full-text row.
                builder.append("(SELECT docid FROM fts_glossary WHERE ");
                // sortOrder is added as SQL text, so it must be a valid ORDER BY term.
                builder.append("name LIKE ?) ORDER BY ").append(sortOrder);
                // The search text is wrapped in wildcards, so a query of cell becomes %cell% and
                // matches the text anywhere in the name.
                cursor = db.rawQuery(builder.toString(), new String[]{"%"+query+"%"});
                break;
            }
            case FLASHCARDS_UNIT_ID:
            {
                // The caller's selection is wrapped in parentheses and joined with AND, so known=1
                // becomes "(flashcard.id IS NOT NULL)  AND (known=1)". Only the unit id is bound,
                // so the caller's selection must not contain placeholders.
                selection = (selection != null ? " AND (" + selection + ")" : "");
                selection = "(flashcard.id IS NOT NULL) " + selection;
                final StringBuilder raw = new StringBuilder();
                final String unit_id = Flashcard.getUnitId(uri);

                raw.append("WITH RECURSIVE unitCTE(id) AS ( ");
                raw.append("SELECT unit.id FROM unit WHERE unit.id IS ? ");
                raw.append("UNION ALL ");
                raw.append("SELECT unit.id FROM unit, unitCTE WHERE unit.parent_id=unitCTE.id ");
                raw.append(") ");
                raw.append("SELECT ");
                // Arrays.toString gives "[a, b]", and removing the brackets leaves "a, b" as the
                // column list.
                raw.append(Arrays.toString(projection).replaceAll("\\[", "").replaceAll("\\]", ""));
                raw.append(" FROM unitCTE LEFT OUTER JOIN flashcard ON unitCTE.id=flashcard.unit_id ");
                raw.append("LEFT OUTER JOIN flashcard_state ON flashcard.id=flashcard_state.flashcard_id ");
                raw.append("WHERE ").append(selection).append(";");
                cursor = db.rawQuery(raw.toString(), new String[]{unit_id});
                break;
            }
            case GLOSSARY_UNIT_ID:
            {
                // Returns the glossary entries of the unit and all its descendants. The WHERE
                // drops subtree units that have no entries.
                final String unit_id = Glossary.getUnitId(uri);
                final StringBuilder raw = new StringBuilder();
                raw.append("WITH RECURSIVE unitCTE(id) AS ( ");
                raw.append("SELECT unit.id FROM unit WHERE unit.id IS ? ");
                raw.append("UNION ALL ");
                raw.append("SELECT unit.id FROM unit, unitCTE WHERE unit.parent_id=unitCTE.id ");
                raw.append(") ");
                raw.append("SELECT glossary.id, glossary.unit_id, glossary.name, glossary.content ");
                raw.append("FROM unitCTE LEFT OUTER JOIN glossary ON unitCTE.id=glossary.unit_id ");
                raw.append("WHERE glossary.id IS NOT NULL;");
                cursor = db.rawQuery(raw.toString(), new String[]{unit_id});
                break;
            }
            case UNITS_SUBUNITS_TOTAL:
            {
                final StringBuilder raw = new StringBuilder();
                // Takes the top-level units (parent_id 0) and left-joins their children. COUNT
                // adds one per child, or one for a top-level unit with none. Two top-level units,
                // the first with three children and the second with none, give 3 + 1 = 4.
                raw.append("WITH unitCTE AS (SELECT * FROM unit WHERE unit.parent_id=0) ");
                raw.append("SELECT COUNT(unitCTE.id) FROM unitCTE ");
                raw.append("LEFT OUTER JOIN unit ON unitCTE.id=unit.parent_id;");
                cursor = db.rawQuery(raw.toString(), null);
                break;
            }
            case UNIT_ASSESSMENTS_COMPLETED:
            {
                final String unit_id = Unit.getAssessmentsUnitId(uri);
                final StringBuilder raw = new StringBuilder();

                // The unit id only chooses the join column: for "3" the join runs through child
                // units, otherwise through the top-level units themselves. The value is never
                // bound into the statement.
                final String id = unit_id.equals("3") ? "unit.parent_id" : "unit.id";

                raw.append("WITH unitCTE AS (SELECT id FROM unit WHERE unit.parent_id=0) ");
                // Counts distinct joined units that have at least one question_state whose
                // answer_id is not 0.
                raw.append("SELECT COUNT(DISTINCT unit.id) FROM unitCTE ");
                raw.append("LEFT OUTER JOIN unit ON unitCTE.id=").append(id).append(" ");
                raw.append("LEFT OUTER JOIN question_state ON unit.id=question_state.unit_id ");
                raw.append("WHERE question_state.unit_id IS NOT NULL ");
                raw.append("AND question_state.answer_id IS NOT 0;");
                cursor = db.rawQuery(raw.toString(), null);
                break;
            }
            default:
            {
                // The type's code is sent back through buildQueryByCode, which resolves it to the
                // type again, and the distinct flag is read from the URI.
                final QueryBuilder builder = buildQueryByCode(uri, type.code);
                final boolean distinct = UriQueries.isDistinct(uri);
                builder.setSelection(selection, selectionArgs);
                cursor = builder.query(db, distinct, projection, sortOrder, null);
                final Context context = getContext();
                // Ties the cursor to this URI, so a later notifyUriChanged for the same URI tells
                // its observers that the data changed.
                if (context != null)
                    cursor.setNotificationUri(context.getContentResolver(), uri);
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Targets are limited to the types buildQueryByUri accepts, and any other type throws
        // before the database is touched.
        final QueryBuilder builder = buildQueryByUri(uri);
        builder.setSelection(selection, selectionArgs);
        final int rows = builder.update(db, values);
        // Observers are notified even when no row matched.
        notifyUriChanged(uri);
        return rows;
    }
}
