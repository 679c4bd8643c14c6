/*
 * Looks a screen's runtime class name up in its own activity class list. For example, classes
 * {a.B, a.C} with the activity a.C give 1.
 */
package com.zalrolia.sempaknaga;

import java.util.Arrays;

/**
 * Finds a screen's place among its activity classes.
 */
public final class IdResolver {

    private IdResolver() {
    }

    /**
     * The index of the activity's class name in its getActivityClasses(), or -1 where it is not
     * there.
     */
    public static int resolve(AndromoActivity activity) {
        return Arrays.asList(activity.getActivityClasses()).indexOf(activity.getClass().getName());
    }
}
