/*
 * Turns a Destination value into either a fragment placed in R.id.container or a started activity.
 * createFragment chooses the fragment factory and casts the generic assets to the model type each
 * destination needs, and showFragment commits that fragment into the container. launchActivity
 * chooses ViewActivity or ViewPagerActivity and attaches one Bundle under "args_intent_extra",
 * filled by buildArguments under fixed keys. Two further launchers build fixed intents, one for
 * the assessment builder and one for the upgrade screen.
 */
package io.seldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import io.seldatra.android.activity.UpgradeActivity;
import io.seldatra.android.activity.ViewActivity;
import io.seldatra.android.activity.ViewPagerActivity;
import io.seldatra.android.fragments.AssessmentSummaryFragment;
import io.seldatra.android.fragments.BaseFragment;
import io.seldatra.android.fragments.FlashcardFragment;
import io.seldatra.android.fragments.FlashcardListFragment;
import io.seldatra.android.fragments.GlossaryFragment;
import io.seldatra.android.fragments.GlossarySearchFragment;
import io.seldatra.android.fragments.LessonFragment;
import io.seldatra.android.fragments.QuestionFragment;
import io.seldatra.android.model.Flashcard;
import io.seldatra.android.model.Model;
import io.seldatra.android.model.Question;
import io.seldatra.android.model.Resource;
import io.seldatra.android.model.Section;
import io.seldatra.android.model.Unit;
import io.seldatra.android.screens.AssessmentListFragment;
import io.seldatra.sociology.R;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Navigator
{
    /**
     * A value's prefix does not fix how it is handled. createFragment builds fragments for the
     * three ACTIVITY_VIEW_ values, launchActivity also maps FRAGMENT_LESSON to ViewActivity, and
     * createFragment returns null for the ACTIVITY_VIEWPAGER_ values.
     */
    public enum Destination
    {
        ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS,
        ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY,
        ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS,
        ACTIVITY_VIEWPAGER_QUESTIONS,
        ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW,

        ACTIVITY_VIEW_GLOSSARY_LIST,
        ACTIVITY_VIEW_ASSESSMENT_SUMMARY,
        ACTIVITY_VIEW_FLASHCARD_LIST,

        FRAGMENT_GLOSSARY,
        FRAGMENT_FLASHCARD,
        FRAGMENT_QUESTION,
        FRAGMENT_QUESTION_REVIEW,
        FRAGMENT_LESSON,

        FRAGMENT_ASSESSMENT_BUILDER
    }


    /**
     * Writes every key, even when its value is null, so a reader always finds all seven keys. The
     * filter argument is stored under "args_index". Model must be Parcelable for putParcelable and
     * putParcelableArrayList to compile.
     */
    private static <T extends Model> Bundle buildArguments(Destination destination, Model asset1, ArrayList<T> assets, String query, boolean wasCompleted, int filter, String title)
    {
        Bundle args = new Bundle();
        // An enum is Serializable, so the destination travels with the bundle and the receiver can
        // tell which screen was asked for.
        args.putSerializable("args_destination", destination);
        args.putBoolean("args_boolean", wasCompleted);
        args.putInt("args_index", filter);
        args.putString("args_title", title);
        args.putParcelable("args_asset_1", asset1);
        args.putParcelableArrayList("args_assets", assets);
        args.putString("args_query", query);
        return args;
    }


    /**
     * Creates the fragment for a destination; returns null for destinations that are not fragments
     *
     * @param destination           one of the enum items
     * @param asset1                asset required to display data
     */
    public static <T extends Model> Fragment createFragment(Destination destination, T asset1, T asset2, boolean wasCompleted, int filter, String title)
    {
        // Stays null for the five ACTIVITY_VIEWPAGER_ values because no case below matches them. A
        // null destination makes the switch throw NullPointerException.
        BaseFragment fragment = null;

        DebugLog.logFormat("destination: %s, asset1: %s, asset2: %s", destination, asset1, asset2);


        switch (destination) {
            case ACTIVITY_VIEW_GLOSSARY_LIST:
                fragment = GlossarySearchFragment.newInstance();
                break;

            case ACTIVITY_VIEW_ASSESSMENT_SUMMARY:
                // Each cast throws ClassCastException when asset1 is of another model type. A null
                // asset passes the cast unchanged.
                fragment = AssessmentSummaryFragment.newInstance((Unit) asset1, wasCompleted, title);
                break;

            case ACTIVITY_VIEW_FLASHCARD_LIST:
                fragment = FlashcardListFragment.newInstance();
                break;

            case FRAGMENT_LESSON:
                fragment = LessonFragment.newInstance((Resource) asset1, filter, title);
                break;

            case FRAGMENT_GLOSSARY:
                fragment = GlossaryFragment.newInstance((Section) asset1, filter);
                break;

            case FRAGMENT_FLASHCARD:
                fragment = FlashcardFragment.newInstance((Flashcard) asset1, filter);
                break;

            // Both question destinations share one factory. The destination itself is passed on,
            // so the fragment can tell review from normal mode, and asset2 must be a Unit.
            case FRAGMENT_QUESTION:
            case FRAGMENT_QUESTION_REVIEW:
                fragment = QuestionFragment.newInstance((Question) asset1, (Unit) asset2, destination, filter);
                break;

            case FRAGMENT_ASSESSMENT_BUILDER:
                fragment = AssessmentListFragment.newInstance();
                break;
        }

        return fragment;
    }

    /**
     * Use this method to programmatically launch a fragment from within an Activity
     *
     * @param destination           one of the enum items
     * @param asset1                asset required to display data
     */
    public static <T extends Model> void showFragment(androidx.fragment.app.FragmentManager fragmentManager, Destination destination, T asset1, T asset2, boolean wasCompleted, int filter, String title)
    {
        DebugLog.logFormat("asset1: %s, asset2: %s", asset1, asset2);

        Fragment fragment = Navigator.createFragment(destination, asset1, asset2, wasCompleted, filter, title);
        // A null result, for example from ACTIVITY_VIEWPAGER_QUESTIONS, is ignored and no
        // transaction starts.
        if (fragment != null) {
            androidx.fragment.app.FragmentTransaction tx = fragmentManager.beginTransaction();
            // replace removes any fragment already in the container. commit runs asynchronously
            // and throws IllegalStateException if the activity state has already been saved.
            tx.replace(R.id.container, fragment);
            tx.commit();
        }
    }

    /**
     * Use this method to launch an activity
     *
     * @param destination           one of the value of Destination enum items
     * @param asset                 asset required to display data
     */
    public static <T extends Model> void launchActivity(Context context, Destination destination, Model asset, ArrayList<T> assets, String query, boolean wasCompleted, int filter, String title)
    {
        // Only the size of assets is logged, not its elements.
        DebugLog.logFormat("destination: %s, asset: %s, assets: %s, query: %s, title: %s", destination, asset, assets == null ? null : assets.size(), query, title);


        Class<?> activityClass = null;

        // Nine destinations pick an activity: four single-view values go to ViewActivity and five
        // pager values go to ViewPagerActivity.
        switch (destination) {
            case ACTIVITY_VIEW_GLOSSARY_LIST:
            case ACTIVITY_VIEW_FLASHCARD_LIST:
            case FRAGMENT_LESSON:
            case ACTIVITY_VIEW_ASSESSMENT_SUMMARY:
                activityClass = ViewActivity.class;
                break;

            case ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS:
            case ACTIVITY_VIEWPAGER_QUESTIONS:
            case ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW:
            case ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS:
            case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
                activityClass = ViewPagerActivity.class;
                break;
        }


        final Intent intent = new Intent(context, activityClass);

        // All arguments are nested in one Bundle extra rather than set as separate intent extras.
        intent.putExtra("args_intent_extra", buildArguments(destination, asset, assets, query, wasCompleted, filter, title));

        context.startActivity(intent);
    }

    public static void launchAssessmentBuilder(Activity activity)
    {
        DebugLog.logCall();

        final Intent intent = new Intent(activity, ViewActivity.class);

        // Uses the same extra layout as launchActivity, with no assets, no query, false, filter 0
        // and no title.
        intent.putExtra("args_intent_extra", buildArguments(Destination.FRAGMENT_ASSESSMENT_BUILDER, null, null, null, false, 0, null));

        // The caller's onActivityResult receives request code 50.
        activity.startActivityForResult(intent, 50);
    }

    public static void launchUpgrade(Context context)
    {
        DebugLog.logCall();

        final Intent intent = new Intent(context, UpgradeActivity.class);

        // An empty bundle keeps the "args_intent_extra" key present, as it is for the other
        // launches.
        intent.putExtra("args_intent_extra", new Bundle());

        context.startActivity(intent);
    }

}
