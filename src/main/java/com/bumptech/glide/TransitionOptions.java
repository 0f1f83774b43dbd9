/*
 * Base for transition settings: holds a transition factory, defaulting to no transition, and
 * defines copying, equality and hashing by that factory alone.
 */
package com.bumptech.glide;

import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.TransitionFactory;
import com.bumptech.glide.util.Util;

/**
 * CHILD is the concrete subclass, so clone returns that type directly.
 */
public abstract class TransitionOptions<
        CHILD extends TransitionOptions<CHILD, TranscodeType>, TranscodeType>
        implements Cloneable {
    private TransitionFactory<? super TranscodeType> transitionFactory =
            NoTransition.getFactory();

    @Override
    @SuppressWarnings("unchecked")
    public final CHILD clone() {
        // Cannot fail because the class is Cloneable; the exception is wrapped only because
        // Object.clone declares it.
        try {
            return (CHILD) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TransitionOptions) {
            TransitionOptions<?, ?> that = (TransitionOptions<?, ?>) other;
            return Util.bothNullOrEqual(transitionFactory, that.transitionFactory);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null factory hashes to 0, and equal factories give equal
        // hashes.
        return transitionFactory != null ? transitionFactory.hashCode() : 0;
    }

    final TransitionFactory<? super TranscodeType> getTransitionFactory() {
        return transitionFactory;
    }
}
