/*
 * Each timer tick advances a WheelView fling by one step. On the first run the velocity is capped
 * at ±2000, and each run moves totalScrollY by velocity/100 pixels, so 2000 moves 20 px. The speed
 * then drops by 20 toward zero. When the wheel does not loop, scrolling is clamped to the first
 * and last items. Once the speed is within ±20, the task cancels the future and asks the view to
 * smooth-scroll into place.
 */
package com.ralbelio.cloudoa.widget.wheelview;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask{
    // Integer.MAX_VALUE marks a velocity that is not yet initialized
    float currentVelocityY = Integer.MAX_VALUE;
    /**
     * The raw fling velocity. It is read only on the first run.
     */
    final float velocityY;
    final WheelView wheelView;


    InertiaTimerTask(WheelView wheelView,float velocityY){
        super();
        this.wheelView = wheelView;
        this.velocityY=velocityY;
    }

    @Override
    public final void run() {
        if(currentVelocityY==Integer.MAX_VALUE){
            if(Math.abs(velocityY) > 2000F){
                if(velocityY>0.0F){
                    currentVelocityY = 2000F;
                }else{
                    currentVelocityY = -2000F;
                }
            }else{
                currentVelocityY = velocityY;
            }
        }
        // Within ±20 the task calls cancelFuture and posts MSG_SMOOTH_SCROLL instead of scrolling.
        if(Math.abs(currentVelocityY)>=0.0F && Math.abs(currentVelocityY)<=20F){
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(WheelView.MSG_SMOOTH_SCROLL);
            return;
        }
        // For example, a velocity of 1500 gives (1500*10)/1000 = 15 px this tick.
        int i = (int)((currentVelocityY*10F)/1000F);
        wheelView.totalScrollY -= i;
        if(!wheelView.isLoop){
            float itemHeight = wheelView.itemHeightOuter;
            // Bounds are measured relative to initPosition. With initPosition 2, item height 50
            // and 10 items, top is -100 and bottom is 350.
            float top = (-wheelView.initPosition) * itemHeight;
            float bottom = (wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight;
            // clamp at the ends and bounce back
            if(wheelView.totalScrollY <= (int)top){
                currentVelocityY = 40F;
                wheelView.totalScrollY = (int)top;
            }else if(wheelView.totalScrollY >= (int)bottom){
                wheelView.totalScrollY = (int)bottom;
                currentVelocityY = -40F;
            }
        }
        // Starting from 2000, the speed reaches 20 after 99 ticks. After a clamp, 40 drops to 20
        // in the same run, so the next run ends the fling.
        if(currentVelocityY<0.0F){
            currentVelocityY +=20F;
        }else{
            currentVelocityY -=20F;
        }
        // Asks the view's handler to redraw.
        wheelView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
    }
}
