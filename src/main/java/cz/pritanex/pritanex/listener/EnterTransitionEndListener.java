package cz.pritanex.pritanex.listener;

import android.transition.Transition;

/**
 * Transition listener for code that only cares about the end of an enter transition: the other
 * callbacks do nothing, and onTransitionEnd is left to the subclass.
 */
public abstract class EnterTransitionEndListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public abstract void onTransitionEnd(Transition transition);

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
