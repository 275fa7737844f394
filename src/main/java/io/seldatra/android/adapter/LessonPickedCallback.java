/*
 * Opens the chosen lesson once AdManager calls onFinished, taking the context, lesson and lesson
 * name from the LessonClickListener it was built with.
 */
package io.seldatra.android.adapter;

import io.seldatra.android.AdManager;
import io.seldatra.android.Navigator;

class LessonPickedCallback implements AdManager.AdCallback {
    final LessonClickListener listener;
    LessonPickedCallback(LessonClickListener _listener) {
        listener = _listener;
    }
    @Override
    public void onFinished() {
        Navigator.launchActivity(listener.adapter.context, Navigator.Destination.FRAGMENT_LESSON, listener.lesson, null, null, false, 0, listener.lesson.name);
    }
}
