package com.ralbelio.cloudoa.data;

/**
 * Base of the holders that an animation drives: onAnimate gets each step of it and onFinish its
 * end, with done false when it was cut short.
 */
public abstract class AbstractViewHolder {

    protected abstract void onAnimate(float time);

    public abstract void onFinish(boolean done);
}
