/*
 * Shows one flashcard as a front face and a back face inside a card and flips between them with a
 * two-stage Y-axis rotation when the card or either of its web views is tapped. onCreate looks the
 * card up again by id and takes the hosting context as the PlaybackController, and onCreateView
 * loads the card's name and content HTML into the two web views. flipCard turns the holder
 * edge-on, swaps which face is visible at that midpoint, then turns it back into view. After that
 * it toggles showingBack and makes the card clickable again.
 */
package io.seldatra.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.cardview.widget.CardView;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.PlaybackController;
import io.seldatra.android.model.Flashcard;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.sociology.R;

/**
 * A fragment representing a single flashcard.
 *
 */
public class FlashcardFragment extends BaseFragment {

    /**
     * The copy returned by queryFlashcard in onCreate, not the object passed to newInstance; its
     * name and content feed the two web views.
     */
    private Flashcard flashcard;

    /**
     * Taken from the context in onCreate; the cast throws ClassCastException if the hosting
     * context is not a PlaybackController.
     */
    private PlaybackController host;

    private CardView cardView;
    /**
     * The view that is actually rotated and given the camera distance and pivot, while cardView
     * only receives the clicks.
     */
    private View cardHolder;
    private CustomWebView nameWebView;
    private CustomWebView contentWebView;
    /**
     * Despite its name, true means the next flip reveals the back face: it starts true with the
     * front visible, and the midpoint listener shows the back whenever it is true.
     */
    private boolean showingBack;
    private View frontView;
    private View backView;

    /**
     * The card and index go into the arguments Bundle rather than fields, so Android can restore
     * them when it recreates the fragment.
     */
    public static FlashcardFragment newInstance(Flashcard flashcard, int index) {
        DebugLog.logFormat("index: %d, flashcard: %s", index, flashcard);
        FlashcardFragment fragment = new FlashcardFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_asset_1", flashcard);
        args.putInt("args_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logCall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logCall();
        // Looks the card up again by the id of primaryAsset, so this screen works from the result
        // of queryFlashcard rather than from the parcelled argument.
        flashcard = ContentProviderQueries.queryFlashcard(context, ((Flashcard) primaryAsset).id);
        DebugLog.logFormat("flashcard: %b", flashcard.state_saved);
        host = (PlaybackController) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        DebugLog.logCall();
        // Each time the options menu is created, the host is switched to auto-advance and locked.
        host.setAutoAdvance(true);
        host.setLocked(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();
        rootView = inflater.inflate(R.layout.fragment_flashcard, container, false);

        // Set the distance that you have to move the shape before it is
        // considered to be "far away" for use in animations.
        float distance = 3000.0f * context.getResources().getDisplayMetrics().density;

        // Set a "distance" property used in animations.
        cardHolder = rootView.findViewById(R.id.card_holder);
        // Scaling by density keeps the perspective the same across screens; at density 2.0 the
        // camera sits 6000 px away, which keeps the near edge from looming large during the flip.
        cardHolder.setCameraDistance(distance);

        cardView = rootView.findViewById(R.id.card_view);
        // Taps on the card reach this fragment's onClick, which starts flipCard.
        cardView.setOnClickListener(this);

        frontView = rootView.findViewById(R.id.front_view);
        frontView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the back face laid out, so it has its size ready when
        // the flip reveals it.
        backView = rootView.findViewById(R.id.back_view);
        backView.setVisibility(View.INVISIBLE);

        nameWebView = rootView.findViewById(R.id.web_name);
        // The asset base URL lets relative references in the HTML resolve to bundled asset files;
        // the null MIME type falls back to text/html.
        nameWebView.loadDataWithBaseURL("file:///android_asset/", flashcard.name, null, null, null);
        // The web view consumes its own touches, so forwarding them through performClick lets a
        // tap on the text flip the card too.
        nameWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logCall();
                cardView.performClick();
            }
        });
        contentWebView = rootView.findViewById(R.id.web_content);
        contentWebView.loadDataWithBaseURL("file:///android_asset/", flashcard.content, null, null, null);
        contentWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logCall();
                cardView.performClick();
            }
        });

        // Set here together with the front-visible state above, so the first flip shows the back.
        showingBack = true;
        return rootView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        DebugLog.logCall();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_view:
                flipCard();
                break;
            default:
                // Ids other than the card are passed on to BaseFragment.
                super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logCall();
        // The null checks cover the case where the view was never created, so the web views were
        // never assigned.
        if (nameWebView != null)
            nameWebView.destroy();
        if (contentWebView != null)
            contentWebView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logCall();
    }

    private void flipCard() {
        DebugLog.logCall();
        // Clicks on the card view stay off until the AnimatorSet's end listener turns them back
        // on, so a tap cannot start a second flip on the card view itself mid-animation.
        cardView.setClickable(false);
        // Centring the pivot makes the card spin about its vertical centre line; integer division
        // means a width of 301 gives a pivot of 150.
        cardHolder.setPivotX(cardHolder.getWidth() / 2);
        cardHolder.setPivotY(cardHolder.getHeight() / 2);
        // The first half turns the holder from face-on to edge-on, where neither face can be seen.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(cardHolder, "rotationY", 0f, 90f);
        oa1.setDuration(getResources().getInteger(R.integer.card_flip_time_half));
        oa1.setInterpolator(new AccelerateInterpolator());
        oa1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The faces are swapped while the holder is edge-on, so the change itself is never
                // visible.
                if (showingBack) {
                    frontView.setVisibility(View.INVISIBLE);
                    backView.setVisibility(View.VISIBLE);
                } else {
                    frontView.setVisibility(View.VISIBLE);
                    backView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The second half starts at -90 rather than 90, so the newly shown face turns in from the
        // opposite edge and keeps spinning the same way instead of appearing mirrored.
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(cardHolder, "rotationY", -90f, 0f);
        oa2.setDuration(getResources().getInteger(R.integer.card_flip_time_half));
        oa2.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        // The two halves run one after the other, so a full flip takes twice card_flip_time_half.
        animatorSet.playSequentially(oa1, oa2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This runs only after both halves finish, so the flag and clickability change
                // once per full flip.
                DebugLog.logCall();
                // Card has been flipped;
                showingBack = !showingBack;
                cardView.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
