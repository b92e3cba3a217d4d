/*
 * Starts a screen either from a ready Intent or from a class name resolved against the caller's
 * package name. Activity classes go into a CLEAR_TOP intent and pass through
 * LifecycleHelper.prepare and then start. Any other class is built with its no-argument
 * constructor, and each declared method named runIntent is called with the source activity. A
 * missing or non-instantiable class ends the call with nothing launched.
 */
package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launch(Activity sourceActivity, Intent nextIntent) {
        LifecycleHelper.prepare();
        LaunchRequest launchRequest = new LaunchRequest(sourceActivity, nextIntent);
        LifecycleHelper.start(sourceActivity, launchRequest);
    }

    public static void launchByName(Activity sourceActivity, String targetClassName, String lookupName) {
        // Class names are relative to the package name, so package "a.b" and target "Main" give
        // "a.b.Main".
        String fullClassName = sourceActivity.getPackageName() + "." + targetClassName;
        try {
            Class<?> type = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(type)) {
                Intent targetIntent = new Intent(sourceActivity, type);
                // With CLEAR_TOP, activities above an existing instance of the target in the task
                // are closed rather than another copy being stacked on top.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.prepare();

                LifecycleHelper.start(sourceActivity, new LaunchRequest(sourceActivity, targetIntent));
            } else {
                // Non-activity targets are run through their "runIntent" method.
                Object runner = type.newInstance();
                Method[] methods = type.getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent arrives wrapped in
                            // InvocationTargetException and is dropped, so the loop moves on to
                            // any further method of the same name.
                            method.invoke(runner, sourceActivity);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            new StringBuilder().append("Unknown class '").append(fullClassName).append("' for '").append(lookupName).append("' activity.").toString();
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
