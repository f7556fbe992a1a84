/*
 * Holds string constants used as the name of a preferences store and as its keys for saved level,
 * score, car health and gravity. Each value repeats its constant's name.
 */
package net.prisavel.dragcar2d;

public class SharedPreferencesApp {
    public static final String PREFERENCES_DRAGCAR2D = "PREFERENCES_DRAGCAR2D";
    public static final String CURRENT_LEVEL_DRAGCAR2D = "CURRENT_LEVEL_DRAGCAR2D";
    public static final String MAIN_SCORE_DRAGCAR2D = "MAIN_SCORE_DRAGCAR2D";
    public static final String CAR_HEALTH_DRAGCAR2D = "CAR_HEALTH_DRAGCAR2D";
    public static final String CURRENT_GRAVITY_DRAGCAR2D = "CURRENT_GRAVITY_DRAGCAR2D";
}
