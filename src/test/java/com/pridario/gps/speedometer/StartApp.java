/*
 * Runs the app under Robolectric as a command-line tool. main passes its arguments, as GPS fixes,
 * through a system property to the single test. The test launches the app, grants its permissions,
 * starts its location service, feeds it the fixes and prints the four main-screen readings.
 * Failures print their stack traces to stderr, and the exit status is 0 only when the run
 * succeeded.
 */
package com.pridario.gps.speedometer;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, with Robolectric as the device: starts the launcher activity, grants the
 * location permission it asks for, starts the service it asked for, hands that service the GPS
 * fixes given as "lat,lon,speed" words and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // JUnit creates the test instance itself, so the fixes travel in the "fixes" system
        // property; joining them with spaces matches the whitespace split in run.
        System.setProperty("fixes", String.join(" ", args));
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers MAIN/LAUNCHER for this package, so the launcher is
        // found from the manifest rather than named in code.
        String launcherName = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Class<? extends Activity> launcher = Class.forName(launcherName).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request is null when the activity asked for nothing; otherwise every requested
        // permission is granted and the activity gets the same result callback it would on a
        // device.
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }

        // The ads library starts services of its own; the screen's is the one with a component.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        while (serviceIntent.getComponent() == null)
            serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(serviceIntent.getComponent().getClassName()).asSubclass(Service.class), serviceIntent)
                .create().startCommand(0, 1);

        for (String word : System.getProperty("fixes", "").trim().split("\\s+")) {
            // Splitting a blank property yields one empty word, which is skipped so that giving no
            // fixes sends none.
            if (word.isEmpty())
                continue;
            String[] parts = word.split(",");
            // Each word is "lat,lon,speed"; for example, "52.0,13.0,10" sends a fix at 52.0, 13.0
            // with speed 10, and a word with fewer than three parts throws.
            Fixes.send(app, Fixes.fix(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Float.parseFloat(parts[2])));
        }

        System.out.println("Speed:    " + text(activity, R.id.txtSpeed));
        System.out.println("Average:  " + text(activity, R.id.txtAvgSpeed));
        System.out.println("Maximum:  " + text(activity, R.id.txtMaxSpeed));
        System.out.println("Distance: " + text(activity, R.id.txtDistance));
    }

    private static String text(Activity activity, int id) {
        // Reads the current text of a TextView on the launched activity by its main-screen id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
