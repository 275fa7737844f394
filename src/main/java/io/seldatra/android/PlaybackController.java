/*
 * Interface for toggling auto-advance and locking, and for stepping to the next item.
 */
package io.seldatra.android;

public interface PlaybackController
{

    void setAutoAdvance(boolean autoAdvance);

    void setLocked(final boolean locked);

    void next();

}
