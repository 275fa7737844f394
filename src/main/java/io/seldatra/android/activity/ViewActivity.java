/*
 * Host for single-fragment screens. onCreate reads the Navigator bundle, sets the title and asks
 * Navigator to place the named fragment. onActivityResult turns the builder's reply into a started
 * custom assessment that reuses the same title.
 */
package io.seldatra.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.seldatra.android.Navigator;
import io.seldatra.android.fragments.AssessmentSummaryFragment;
import io.seldatra.android.model.Model;
import io.seldatra.android.model.Question;
import io.seldatra.android.model.Unit;
import io.seldatra.sociology.R;

import java.util.ArrayList;

/**
 * Shows one screen that Navigator names in the "args_intent_extra" bundle, titled with its
 * args_title. The assessment builder's questions come back here (request code 50) and start as
 * the custom assessment.
 */
public class ViewActivity extends AppCompatActivity
{
    /**
     * Kept after onCreate so onActivityResult can hand the same title to the assessment.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Bundle args = getIntent().getBundleExtra("args_intent_extra");
        title = args.getString("args_title");
        if (title != null)
            setTitle(title);

        // The fragment manager brings the fragment back after a recreation, so the fragment is
        // placed only on first creation.
        if (savedInstanceState == null) {
            Model asset = args.getParcelable("args_asset_1");
            Navigator.showFragment(getSupportFragmentManager(), (Navigator.Destination) args.getSerializable("args_destination"),
                    asset, null, args.getBoolean("args_boolean"), args.getInt("args_index"), title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request, a cancel or an empty reply is ignored. The reply bundle uses the same
        // keys as the outgoing extras: the unit is under args_asset_1 and the questions are under
        // args_assets.
        if (requestCode == 50 && resultCode == RESULT_OK && data != null) {
            Bundle result = data.getBundleExtra("args_intent_extra");
            Unit assessment = result.getParcelable("args_asset_1");
            ArrayList<Question> questions = result.getParcelableArrayList("args_assets");
            AssessmentSummaryFragment.startAssessment(this, questions, assessment, false, 0, title);
        }
    }
}
