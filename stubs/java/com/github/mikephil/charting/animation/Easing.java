/*
 * Stand-in for the charting library, a renderer: it keeps what it is given and draws a plain view.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseOutQuad }
}
