package com.torreren.volunteer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torreren.volunteer.activity.BaseActivity;
import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import server.volunteer.VolunteerServer;

/**
 * Drives the app the way a user does under Robolectric: starts the backend stand-in once per JVM
 * (API.BASE_URL reads the system property "volunteer.server"), starts activities from their
 * real intents, lets the main looper and the network settle, and reads what a screen shows.
 */
public final class Screens {
    /** The seeded volunteer (stubs/server/volunteer/seed.json). */
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "abc123";

    private static VolunteerServer server = startServer(0);

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private Screens() {
    }

    /** Comes back to a screen started here after the one above it closed (stop, restart, resume), and lets it settle. */
    public static void resume(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().resume();
        settle(1000);
    }

    private static VolunteerServer startServer(int port) {
        VolunteerServer started = VolunteerServer.start(port);
        System.setProperty("volunteer.server", started.baseUrl());
        return started;
    }

    /** The backend stand-in the app talks to. */
    public static VolunteerServer server() {
        return server;
    }

    /** Restarts the backend on the same port with its seeded state, so a test starts from the seed. */
    public static VolunteerServer freshServer() {
        forgetAppCaches();
        int port = server.port();
        server.stop();
        server = startServer(port);
        return server;
    }

    /**
     * Statics outlive a Robolectric test while its data directory and preferences do not, so a new
     * test clears them as a new process would: the app's update data (lines, stations,
     * dictionaries) and its in-flight guard for loading it (a test that ended during the load, or
     * read names before it, left later tests without names), and androidx FileProvider's roots
     * (else a camera start fails: "Failed to find configured root").
     */
    private static void forgetAppCaches() {
        BaseActivity.info = null;
        BaseActivity.lineMap = null;
        BaseActivity.stationMap = null;
        BaseActivity.listcarriage = null;
        BaseActivity.zhiyeMap = null;
        try {
            java.lang.reflect.Field loading = MainActivity.class.getDeclaredField("loadingLatestInfo");
            loading.setAccessible(true);
            loading.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        freshFileProvider();
    }

    /** Logs in through the login screen as a user does; returns the screen it opens (home). */
    public static Activity login(String account, String password) {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        settle(1500);
        return next(login);
    }

    /** Starts the activity the launcher intent names, as the home screen does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torreren.volunteer");
        return start(intent);
    }

    /** Starts the activity an intent names and lets it settle. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            settle(1500);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen made again from its saved state, as after the phone let it go behind another app; not settled. */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> again = CONTROLLERS.remove(activity).recreate();
        CONTROLLERS.put(again.get(), again);
        return again.get();
    }

    /** Starts the screen this one started last (as the system would), or null if it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Forgets the screens started so far (e.g. a holiday popup of home), so next() gives what starts later. */
    public static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Taps a view of a screen and starts the screen that tap opens (null if none). */
    public static Activity tap(Activity from, int id) {
        forgetStarted();
        from.findViewById(id).performClick();
        settle(600);
        return next(from);
    }

    /**
     * Starts the screen this one started last for a result (as the system would); these pickers,
     * scanners and recorders load nothing from the network, so a short settle does.
     */
    @SuppressWarnings("unchecked")
    public static Activity nextForResult(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            settle(300);
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result a closed screen set back to the screen that started it for a result. */
    public static void back(Activity from, Activity closed) {
        shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        settle(500);
    }

    /** Runs the main looper for about the given time, so delayed work and network replies land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown text views under a view (a dialog's window, a list). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Clicks the shown view under root whose text is exactly this, or the nearest clickable view
     * holding it (a button, a card, a dialog row).
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(600);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Forgets the FileProvider roots androidx caches statically: they name the data folder of the
     * JVM's first test, and each test gets a new one (freshServer clears them).
     */
    private static void freshFileProvider() {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The camera app: answers the capture the screen started last by writing a JPEG to the file it
     * was handed (PhotoUtils) and returning RESULT_OK.
     */
    public static void shoot(Activity activity) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            throw new AssertionError("no camera started: " + capture);
        }
        try (FileOutputStream out = new FileOutputStream(PhotoUtils.getPhotoPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        settle(500);
    }

    /**
     * Posts JSON (these fields and the logged-in session's token) to a backend endpoint, as the
     * app's own screens do from another device of the user; returns the reply.
     */
    public static String api(String path, String fields) throws Exception {
        String token = SharedPreferencesUtils.getValue(RuntimeEnvironment.getApplication(), "user", "token", "");
        String body = "{\"token\":\"" + token + "\"," + fields + "}";
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Enrols the logged-in volunteer in these schedules, as the task detail screen does. */
    public static String enrol(long... scheduleIds) throws Exception {
        return api("/volTask/enroll.do", "\"schedules\":" + Arrays.toString(scheduleIds));
    }

    /** Draws a screen into a PNG file (needs native graphics). */
    public static void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
