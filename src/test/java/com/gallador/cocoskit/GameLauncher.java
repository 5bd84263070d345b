/*
 * Resolves the launcher activity from the package manager's launch intent instead of naming a
 * class, so it follows whatever the manifest declares. It then drives that activity through
 * create, start and resume and settles the engine's queued work. It prints the application and
 * activity classes, the splash, theme and orientation, which of six services ServicesManager
 * holds, and the contacts ContactsService read from DeviceContacts. It asserts nothing; the output
 * is for reading.
 */
package com.gallador.cocoskit;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.contacts.ContactsService;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.social.facebook.FacebookService;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the game under Robolectric as a device would: the manifest's application, then its
 * launcher activity through create, start and resume, with two contacts on the device. Prints
 * what the screen holds. Run with: mvn -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void start() throws Exception {
        // Each array is a name followed by its addresses. Bob Ray becomes contact 1 and Ann Lee
        // contact 2, each with one e-mail row.
        DeviceContacts.install(new String[] {"Bob Ray", "bob@example.com"}, new String[] {"Ann Lee", "ann@example.com"});
        // Contacts load in the activity's start-up task; run it at once so the list is complete.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Application application = RuntimeEnvironment.getApplication();
        // The activity gets the same intent a device launcher would send for this package.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // asSubclass throws ClassCastException when the manifest's launcher activity is not an
        // OutplayActivity.
        Class<? extends OutplayActivity> launcher =
            Class.forName(launch.getComponent().getClassName()).asSubclass(OutplayActivity.class);
        OutplayActivity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().get();
        // Lets GL-thread and main-looper work from start-up run before any state is read.
        Engine.settle();

        System.out.println("Application:  " + application.getClass().getName());
        System.out.println("Activity:     " + activity.getClass().getName() + " \"" + activity.getAppDisplayName() + "\"");
        // A non-null splash view means the splash is still up after start-up.
        System.out.println("Splash shown: " + (activity.splashView != null)
            + " (" + activity.getResources().getResourceEntryName(activity.getResourceForSplashScreen()) + ")");
        System.out.println("Theme:        " + activity.getResources().getResourceEntryName(activity.getThemeResId()));
        // Every orientation other than user portrait prints as landscape.
        System.out.println("Orientation:  " + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            ? "portrait" : "landscape"));
        System.out.print("Services:    ");
        List<Class<? extends Service>> services = Arrays.asList(FacebookService.class, S3InterfaceService.class,
            ContactsService.class, AdjustTrackingService.class, GooglePlayGamesService.class, GooglePlayBillingService.class);
        for (Class<? extends Service> service : services) {
            // getService matches by isInstance, so a service counts when any registered instance
            // is of that class or a subclass.
            if (ServicesManager.getInstance().getService(service) != null) {
                System.out.print(" " + service.getSimpleName());
            }
        }
        System.out.println();
        System.out.println("Contacts:     " + ContactsService.getContactListSize());
        // Prints one line per contact: the first and last names as ContactsService split them,
        // then the e-mail.
        for (int i = 0; i < ContactsService.getContactListSize(); i++) {
            System.out.println("  " + ContactsService.getContactFirstNameByIndex(i) + " " + ContactsService.getContactLastNameByIndex(i)
                + " <" + ContactsService.getContactEmailbyIndex(i) + ">");
        }
    }
}
