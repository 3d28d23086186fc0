/*
 * Runs one shell the way the launcher would and prints its view tree to standard output. Each test
 * method picks a shell class. start looks that class up among the manifest's launcher activities,
 * so a shell missing from the manifest fails. print then walks the window's views depth first, one
 * indent step per level.
 */
package com.sellenex.poker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.cpp.NativeCalls;
import org.cocos2dx.cpp.SellenexAppActivity;
import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command of each shell (see README): launches the shell's launcher activity from the
 * manifest, as a user starts it, and prints what its window shows. Not a test: surefire runs it
 * only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartShell {
    /**
     * The native shell's package is instrumented and its native methods are shadowed, so calls
     * into them are recorded by NativeCalls rather than reaching native code.
     */
    @Test
    @Config(instrumentedPackages = "org.cocos2dx.cpp", shadows = {NativeCalls.Activity.class})
    public void nativeShell() {
        start(SellenexAppActivity.class);
    }

    @Test
    public void scriptShell() {
        start(AppActivity.class);
    }

    private static void start(Class<? extends Activity> shell) {
        Context context = RuntimeEnvironment.getApplication();
        // Matches only activities in this app's own package that answer MAIN with LAUNCHER.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(shell.getName())) {
                // setClassName makes the launcher intent explicit for the matched activity. setup
                // drives it through create, start and resume and makes it visible before its
                // window is printed.
                Activity activity = Robolectric.buildActivity(shell, launcher.setClassName(context, info.activityInfo.name)).setup().get();
                System.out.println("Started " + info.activityInfo.name + ", its window shows:");
                print(activity.getWindow().getDecorView(), "  ");
                return;
            }
        }
        throw new IllegalStateException(shell.getName() + " is no launcher activity in the manifest");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print no id; the others resolve to their resource entry name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
