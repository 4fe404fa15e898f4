/*
 * Ties a view animation to a frame-by-frame spinner icon. On start it resets the icon's rotation,
 * starts its AnimationDrawable and hides the label. On end it dismisses the dialog, tilts the icon
 * to -45 degrees and stops the frames.
 */
package com.bravoria.assistive.touch.animation;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class SpinnerAnimationListener implements Animation.AnimationListener {
    ImageView icon;
    TextView label;
    Dialog dialog;

    /**
     * Must be called before the animation starts, because both callbacks use these fields. The
     * icon's drawable must be an AnimationDrawable, or the casts fail.
     */
    public void setup(ImageView icon, TextView label, Dialog dialog) {
        this.icon = icon;
        this.label = label;
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.dismiss();
        icon.setRotation(-45);
        AnimationDrawable anim = (AnimationDrawable) icon.getDrawable();
        anim.stop();

    }
    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {
        icon.setRotation(0);
        AnimationDrawable anim = (AnimationDrawable) icon.getDrawable();
        anim.start();
        label.setVisibility(View.GONE);
    }
}
