/*
 * Concrete AbstractViewHolder whose two callbacks only log a debug line under the tag Anim and
 * change no state.
 */
package com.ralbelio.cloudoa.data;

import android.util.Log;

public class StubViewHolder extends AbstractViewHolder {
    @Override
    protected void onAnimate(float time) {
        Log.d("Anim", "onAnim");
    }

    @Override
    public void onFinish(boolean done) {
        Log.d("Anim", "onFin");
    }
}
