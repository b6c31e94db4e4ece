/*
 * start() runs one fixed sequence in which each capture depends on the step before it. The widget
 * is saved after the queued services have run. Setup is reached by clicking the launcher's first
 * list row, and the colour panel is saved only after its click has been processed. open() and
 * runStartedServices() turn intents recorded by Robolectric into running components, and save()
 * turns any view into a PNG.
 */
package pl.meltatix.hudclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;
import java.io.IOException;

import pl.meltatix.hudclock.widget.HUDclockService;

/**
 * Starts the app in its host here, Robolectric, and saves what it shows under target/: places two
 * widgets on the stand-in home screen, runs the services their update starts, opens the launcher
 * activity, the setup screen of the first widget and its time colour panel. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager homeScreen = shadowOf(AppWidgetManager.getInstance(app));
        // Two widgets are created, but only ids[0] is ever captured.
        int[] ids = homeScreen.createWidgets(HUDclockWidget.class, R.layout.hud_clock_widget_layout, 2);
        // Services started by the widget update wait in Robolectric's queue until drained here, so
        // skipping this saves the widget before any service has run.
        runStartedServices(app);
        // A widget view has no window to size it, so it gets a fixed 600x250 layout; with 0 it
        // would keep a zero size, which a bitmap cannot have.
        save(homeScreen.getViewFor(ids[0]), 600, 250, "widget");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity manager = open(launch);
        save(manager.getWindow().getDecorView(), 0, 0, "manager");

        ViewGroup rows = manager.findViewById(R.id.widgets_list);
        // If the list has no rows, getChildAt returns null and this throws.
        rows.getChildAt(0).performClick();
        Activity setup = open(shadowOf(manager).getNextStartedActivity());
        save(setup.getWindow().getDecorView(), 0, 0, "setup");
        setup.findViewById(R.id.b_time_theme).performClick();
        // The click's effects are posted to the main looper, and idling runs them before the
        // capture.
        shadowOf(Looper.getMainLooper()).idle();
        save(setup.getWindow().getDecorView(), 0, 0, "colour");
    }

    private void runStartedServices(Application app) {
        Intent intent;
        // Each call removes one queued intent and gives null once the queue is empty, so services
        // queued during a startCommand are run as well.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(HUDclockService.class, intent).create().startCommand(0, 1);
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume so that it has a visible,
        // laid-out window.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lays the view out at the given size (0: as it stands) and saves a PNG of it. */
    private void save(View view, int width, int height, String name) throws IOException {
        if (width > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The grey fill makes transparent areas visible in the PNG.
        bitmap.eraseColor(0xFFEEEEEE);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes this
        // throw.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }
}
