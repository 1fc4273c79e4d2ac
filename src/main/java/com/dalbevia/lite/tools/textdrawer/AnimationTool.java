/*
 * Animates a float progress value on any AnimationToolInterface through an ObjectAnimator, with a
 * duration and an interpolator fixed when the tool is built. The ANIMATION_PROGRESS property links
 * the animator to the interface's getter and setter, so each frame calls setAnimationProgress on
 * the target. Implementers store and read the mode constants to choose how they draw.
 */
package com.dalbevia.lite.tools.textdrawer;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;

public class AnimationTool {
    public static final int MODE_EDIT = 0;
    public static final int MODE_ANIMATION = 1;
    public static final int MODE_ANIMATION_REPEAT = 2;

    /**
     * Property adapter that lets ObjectAnimator read and write progress through the interface
     * methods, with no setter looked up by name.
     */
    public static final Property<AnimationToolInterface, Float> ANIMATION_PROGRESS =
            new Property<AnimationToolInterface, Float>(Float.class, "animationProgress") {

                 public Float get(AnimationToolInterface object) {
                    return object.getAnimationProgress();
                }

                 public void set(AnimationToolInterface object, Float value) {
                    object.setAnimationProgress(value);
                }
            };
    protected  ObjectAnimator objectAnimator;
    private   int duration;
    private   TimeInterpolator interpolator;

    public AnimationTool(int duration,TimeInterpolator interpolator){
        this.duration = duration;
        this.interpolator = interpolator;
    }

    /**
     * The values are keyframes the progress passes through in order; for example, 0, 1.2, -0.1
     * rises past 1 and then ends just below zero. Each call replaces objectAnimator with a new
     * animator.
     */
    public void startAnimation(AnimationToolInterface animationToolInterface, float ... values){
        objectAnimator = ObjectAnimator.ofFloat(animationToolInterface, ANIMATION_PROGRESS, values);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);

        objectAnimator.start();

    }

    public interface AnimationToolInterface{
        public void startAnimation();

        public void setAnimationProgress(float animationProgress);

        public float getAnimationProgress();

        public void setMode(int mode);

        public  int getMode();



    }
}
