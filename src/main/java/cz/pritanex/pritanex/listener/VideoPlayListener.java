/*
 * No-argument callback that signals play to its implementer.
 */
package cz.pritanex.pritanex.listener;

public interface VideoPlayListener {
    void onPlay();
}
