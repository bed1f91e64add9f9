/*
 * Animates a map marker's position by running a 0-to-1 ValueAnimator and asking a
 * LatLngInterpolator for the point at each animated fraction. Both public entry points build the
 * animator and hand it to animate. animate captures the start position, attaches the per-frame and
 * end listeners, then starts the animator.
 */
package app.map.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Slides a marker from where it is to a new position. The last step sets the position to exactly
 * the target.
 */
public class MarkerAnimator {

    private static final int DURATION_MS = 1000;

    /** Eases in and out over DURATION_MS. */
    public static void animateMarkerTo(Marker marker, LatLng to, LatLngInterpolator interpolator) {
        // No interpolator is set here, so ValueAnimator's default accelerate-decelerate timing
        // produces the easing.
        animate(marker, to, interpolator, ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_MS));
    }

    /** Moves at a steady pace over durationMs. */
    public static void animateMarkerToLinear(Marker marker, LatLng to, LatLngInterpolator interpolator, int durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animate(marker, to, interpolator, animator);
    }

    private static void animate(final Marker marker, final LatLng to, final LatLngInterpolator interpolator,
                                ValueAnimator animator) {
        // Read once before starting, so every frame interpolates from the same origin even though
        // the marker itself keeps moving.
        final LatLng from = marker.getPosition();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                marker.setPosition(interpolator.interpolate((float) animation.getAnimatedValue(), from, to));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the marker still lands on
                // the target when the animation is cut short.
                marker.setPosition(to);
            }
        });
        animator.start();
    }
}
