/*
 * Builds the content URIs that address this app's data and reads values back out of them. Every
 * nested class makes its CONTENT_URI by adding one path segment to the shared base. Builder
 * methods then add ids or literal segments, and getters read a value by its position in
 * getPathSegments(). Builders and getters work in pairs, so the index a getter reads must match
 * the order in which its builder adds segments. The base has no path, so the class prefix is
 * segment 0. The two MIME helpers put the Android cursor item or dir form in front of a type name.
 */
package io.seldatra.android.database;

import android.net.Uri;

public class DatabaseContract {

    /**
     * Base for every nested CONTENT_URI. It holds only the scheme and authority, so in any URI
     * built from it the class prefix becomes path segment 0.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://io.seldatra.sociology.database.DatabaseProvider");

    /**
     * Gives the single-row MIME type: "lesson" becomes "vnd.android.cursor.item/vnd.seldatra.lesson".
     * A null type gives null.
     */
    public static String getItemType(String type) {
        if (type != null) return "vnd.android.cursor.item/vnd.seldatra." + type;
        return null;
    }

    /**
     * Follows the same rule as getItemType but for whole collections: "lesson" becomes
     * "vnd.android.cursor.dir/vnd.seldatra.lesson", and null stays null.
     */
    public static String getDirType(String type) {
        if (type != null) return "vnd.android.cursor.dir/vnd.seldatra." + type;
        return null;
    }

    public static class Answer {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("answer").build();
        /**
         * Gives answer/<id>. appendPath percent-encodes the id, so whatever characters it holds
         * stay inside one segment.
         */
        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }
    }

    public static class Config {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("config").build();

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }
        /**
         * Reads index 2, which pairs with getNameUri's config/name/<name>. A plain config/<id> URI
         * has only two segments, so get(2) throws IndexOutOfBoundsException on it.
         */
        public static String getConfigName(Uri uri) {
            return uri.getPathSegments().get(2);
        }
        public static Uri getNameUri(String name) {
            return CONTENT_URI.buildUpon()
                    .appendPath("name").appendPath(name).build();
        }
    }

    public static class Figure {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("figure").build();

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Index 1 pairs with getIdUri's figure/<id>. On a figure/name/<name> URI it returns the
         * literal "name".
         */
        public static String getFigureId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri getNameUri(String name) {
            return CONTENT_URI.buildUpon()
                    .appendPath("name").appendPath(name).build();
        }

        /**
         * Index 2 pairs with getNameUri, so figure/name/axis gives "axis".
         */
        public static String getFigureName(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    public static class Question {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("question").build();

        /**
         * Expects question/<questionId>/answer/<unitId> from getAnswerUri, which gives segments
         * 0 to 3.
         */
        public static String getAnswerUnitId(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * The segment order here must stay in step with getQuestionId (index 1) and getAnswerUnitId
         * (index 3).
         */
        public static Uri getAnswerUri(String questionId, String unitId) {
            return CONTENT_URI.buildUpon().appendPath(questionId).appendPath("answer").appendPath(unitId).build();
        }

        /**
         * Index 1 holds the question id in getAnswerUri's layout and the plain id in getIdUri's
         * question/<id>. In the two review layouts the same index holds the unit id.
         */
        public static String getQuestionId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * The unit id goes before the literal segment, at index 1.
         */
        public static Uri getReviewIncludeSubcategoryUri(String unitId) {
            return CONTENT_URI.buildUpon().appendPath(unitId).appendPath("question_review_include_subcategory").build();
        }

        public static Uri getReviewUri(String unitId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(unitId).appendPath("question_review").build();
        }

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * For question/<unitId>/question_review from getReviewUri.
         */
        public static String getReviewUnitId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri getCorrectUri() {
            return CONTENT_URI.buildUpon().appendPath("question_correct").build();
        }

        public static Uri getIncorrectUri() {
            return CONTENT_URI.buildUpon()
                    .appendPath("question_incorrect").build();
        }

        public static Uri getAutogeneratedReviewUri() {
            return CONTENT_URI.buildUpon()
                    .appendPath("question_review_autogenerated").build();
        }

        public static Uri getTotalTimeUri() {
            return CONTENT_URI.buildUpon()
                    .appendPath("question_state_total_time").build();
        }

        /**
         * Reads the third path segment. A two-segment URI, such as one from getIdUri, makes get(2)
         * throw IndexOutOfBoundsException.
         */
        public static String getUnitId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

    }

    public static class Unit {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("unit").build();

        /**
         * Here the id comes after the literal (unit/unit_assessments_completed/<id>), so
         * getAssessmentsUnitId reads it at index 2. getLessonCompletedUri puts the id first
         * instead.
         */
        public static Uri getAssessmentsCompletedUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath("unit_assessments_completed").appendPath(id).build();
        }

        /**
         * Gives unit/<id>/unit_lesson_state_completed. getUnitId reads the id at index 1, both
         * from this URI and from getIdUri.
         */
        public static Uri getLessonCompletedUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id)
                    .appendPath("unit_lesson_state_completed").build();
        }

        public static Uri getSubunitsTotalUri() {
            return CONTENT_URI.buildUpon().appendPath("subunits_total").build();
        }

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        public static String getAssessmentsUnitId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getUnitId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Lesson {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("lesson").build();

        /**
         * Gives lesson/<id>/lesson_state_completed, which getCompletedLessonId reads at index 1.
         * getLessonId reads the same index from getIdUri's lesson/<id>.
         */
        public static Uri getCompletedUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).appendPath("lesson_state_completed").build();
        }

        public static Uri getTotalTimeUri() {
            return CONTENT_URI.buildUpon()
                    .appendPath("lesson_state_total_time").build();
        }

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        public static String getLessonId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getCompletedLessonId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class Glossary {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("glossary").build();

        /**
         * getUnitUri and getSearchUri both put a literal at index 1 and the argument at index 2.
         * That is why getUnitId and getSearchQuery read the same position.
         */
        public static Uri getUnitUri(String unitId) {
            return CONTENT_URI.buildUpon()
                    .appendPath("unit").appendPath(unitId).build();
        }

        /**
         * appendPath encodes the search text, so spaces or a slash stay inside one segment.
         * getPathSegments returns it decoded, so "social norms" comes back as "social norms".
         */
        public static Uri getSearchUri(String text) {
            return CONTENT_URI.buildUpon()
                    .appendPath("search").appendPath(text).build();
        }

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }

        public static String getUnitId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getSearchQuery(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    public static class Flashcard {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("flashcard").build();

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }

        /**
         * Gives flashcard/unit/<unitId>, which getUnitId reads at index 2. getFlashcardId reads
         * index 1 of getIdUri's flashcard/<id>.
         */
        public static Uri getUnitUri(String unitId) {
            return CONTENT_URI.buildUpon()
                    .appendPath("unit").appendPath(unitId).build();
        }

        public static String getFlashcardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getUnitId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    public static class LessonState {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("lesson_state").build();

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }

        /**
         * Reads index 1, the id added by getIdUri, and treats it as a lesson id.
         */
        public static String getLessonId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class FlashcardState {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("flashcard_state").build();

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }
    }

    public static class QuestionState {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("question_state").build();

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }
        /**
         * Puts two ids in a row: question_state/<questionId>/<unitId>. getQuestionId reads index 1
         * and getUnitId reads index 2, so swapping the arguments swaps what both getters return.
         */
        public static Uri getQuestionUnitUri(String questionId, String unitId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(questionId).appendPath(unitId).build();
        }

        public static String getQuestionId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getUnitId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    public static class AnswerState {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("answer_state").build();

        /**
         * Gives answer_state/unit/<id>, whose id getUnitId reads at index 2. getAnswerId reads
         * index 1, which matches getIdUri's answer_state/<id>.
         */
        public static Uri getUnitUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath("unit").appendPath(id).build();
        }

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }

        public static String getAnswerId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getUnitId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    public static class HighlightState {
        public static final Uri CONTENT_URI = DatabaseContract.CONTENT_URI.buildUpon()
                .appendPath("highlight_state").build();

        public static Uri getIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id).build();
        }

        /**
         * Gives highlight_state/lesson/<lessonId>, and getLessonId reads index 2. A getIdUri URI
         * has only two segments, so it has no index 2.
         */
        public static Uri getLessonUri(String lessonId) {
            return CONTENT_URI.buildUpon().appendPath("lesson")
                            .appendPath(lessonId).build();
        }

        public static String getLessonId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }
}
