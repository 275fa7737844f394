package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import io.seldatra.android.database.DatabaseContract;
import io.seldatra.android.database.DatabaseHelper;
import io.seldatra.android.database.DatabaseUriMatcher;
import io.seldatra.android.database.UriType;
import io.seldatra.android.fragments.FlashcardListFragment.SavedFilter;
import io.seldatra.android.state.ProgressState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseTest extends RobolectricBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesTheCourseUpgradesItAndImportsFiguresOnce() {
        assertEquals(2, ContentProviderQueries.countTopLevelNodes(context));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("seldatra_content.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(7, db.getVersion());
        db.close();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_db_upgrade_figures_required", true));
        assertEquals("figure_1", ContentProviderQueries.queryByKey(context, "figure_1").name);

        new DatabaseHelper(context).close();

        assertEquals(2, count(DatabaseContract.Figure.CONTENT_URI.toString()));
        // The tables that the upgrade steps add answer through the provider.
        assertEquals(0, ContentProviderQueries.countFlashcardsFiltered(context, SavedFilter.SAVED_ONLY));
        assertNull(ContentProviderQueries.queryProgressById(context, 2));
    }

    @Test
    public void aFlaggedFigureImportIsRetriedAndThenCleared() {
        context.getContentResolver().delete(DatabaseContract.Figure.CONTENT_URI, null, null);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefs_db_upgrade_figures_required", true).commit();

        new DatabaseHelper(context).close();

        assertEquals(2, count(DatabaseContract.Figure.CONTENT_URI.toString()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_db_upgrade_figures_required", true));
    }

    @Test
    public void everyQueryOfTheAppReadsTheSampleCourse() {
        assertEquals("1.1 The sociological imagination", ContentProviderQueries.queryChildById(context, 3).name);
        assertEquals(2, ContentProviderQueries.queryChildren(context, 1).size());
        assertEquals(2, ContentProviderQueries.queryItemsById(context, 3).size());
        assertEquals(4, ContentProviderQueries.queryItemsInGroup(context, 2).size());
        assertEquals(4, ContentProviderQueries.countItemsInGroup(context, 1));
        assertEquals(0, ContentProviderQueries.queryAllItems(context).size());
        assertEquals(8, ContentProviderQueries.countUnits(context));
        assertEquals(5, ContentProviderQueries.countLessons(context));
        assertEquals(1, ContentProviderQueries.queryLessonsByUnit(context, 0).size());
        assertEquals("file:///android_asset/study/lesson_2.html", ContentProviderQueries.queryLessonById(context, 2).url);
        assertEquals(3, ContentProviderQueries.queryItemsInRange(context, 1, 3).size());
        assertEquals(3, ContentProviderQueries.queryGlossaryTerms(context, 1).size());
        assertEquals(6, ContentProviderQueries.countGlossaryTerms(context));
        assertEquals(3, ContentProviderQueries.queryFlashcards(context, 2, SavedFilter.EVERYTHING).size());
        assertEquals(5, ContentProviderQueries.queryFlashcards(context, 0, SavedFilter.UNSAVED_ONLY).size());
        assertEquals(3, ContentProviderQueries.countFlashcardsInGroup(context, 2, SavedFilter.EVERYTHING));
        assertEquals("Sociology", ContentProviderQueries.queryFlashcard(context, 1).name);
        assertEquals("3", ContentProviderQueries.queryByName(context, "unit_levels").content);
        assertEquals(4, ContentProviderQueries.queryTotalScore(context));
        assertEquals(0, ContentProviderQueries.queryValueForId(context, 3));
        assertNull(ContentProviderQueries.queryRecord(context, 1, 3));
        assertNull(ContentProviderQueries.queryProgressRecord(context, 2));
        assertEquals(2, count(DatabaseContract.Glossary.getSearchUri("ur").toString()));
    }

    @Test
    public void savingStateTwiceKeepsOneRowPerKey() {
        ProgressState state = new ProgressState();
        state.lessonId = 3;
        state.percent = 20;
        ContentProviderQueries.saveState2(context, state);
        state.percent = 80;
        ContentProviderQueries.saveState2(context, state);

        assertEquals(1, count(DatabaseContract.LessonState.getIdUri("3").toString()));
        assertEquals(80f, ContentProviderQueries.queryProgressRecord(context, 3).percent, 0.01f);
        assertEquals(80f, ContentProviderQueries.queryScore(context, 3), 0.01f);
    }

    @Test
    public void literalRoutesWinOverTheWildcardsDeclaredAfterThem() {
        DatabaseUriMatcher matcher = new DatabaseUriMatcher();
        assertEquals(UriType.UNITS_SUBUNITS_TOTAL, matcher.getUriType(DatabaseContract.Unit.getSubunitsTotalUri()));
        assertEquals(UriType.UNIT_ID, matcher.getUriType(DatabaseContract.Unit.getIdUri("3")));
        assertEquals(UriType.QUESTION_ID_ANSWERS_UNIT_ID, matcher.getUriType(DatabaseContract.Question.getAnswerUri("1", "3")));
        assertEquals(UriType.QUESTION_REVIEW, matcher.getUriType(DatabaseContract.Question.getReviewUri("3")));
        assertEquals(UriType.GLOSSARY_SEARCH, matcher.getUriType(DatabaseContract.Glossary.getSearchUri("norm")));
        assertEquals(UriType.ANSWER_STATE_UNIT_ID, matcher.getUriType(DatabaseContract.AnswerState.getUnitUri("3")));
        assertNull(matcher.getUriType(DatabaseContract.CONTENT_URI.buildUpon().appendPath("nothing").build()));
    }

    private int count(String uri) {
        try (Cursor cursor = context.getContentResolver().query(android.net.Uri.parse(uri), null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
