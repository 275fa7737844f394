/*
 * Handles a tap on a lesson card. A locked lesson opens the upgrade screen. An unlocked one goes
 * through AdManager.runOnActivity with a callback that later opens the lesson.
 */
package io.seldatra.android.adapter;

import android.view.View;

import io.seldatra.android.AdManager;
import io.seldatra.android.Navigator;
import io.seldatra.android.model.Resource;

class LessonClickListener implements View.OnClickListener {
    final UnitListAdapter2 adapter;
    final boolean locked;
    final Resource lesson;

    LessonClickListener(UnitListAdapter2 _adapter, boolean _locked, Resource _lesson) {
        adapter = _adapter;
        locked = _locked;
        lesson = _lesson;
    }
    @Override
    public void onClick(View v) {
        if (locked) {
            Navigator.launchUpgrade(adapter.context);
        } else {
            AdManager.runOnActivity(adapter.context, new LessonPickedCallback(this));
        }
    }
}
