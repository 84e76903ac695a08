package com.dradarex.u3dcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * The start: plays the Unity host. Android's part is Robolectric: DHApplication from the manifest,
 * DHMainActivity created, started and resumed. Then each line of the calls file (-Dcalls=FILE) is
 * one Unity call, `<class> <method> [arg ...]`, made the way AndroidJavaObject makes it: on what
 * the class's static getInstance() returns, else on a new instance, else statically. An Activity
 * parameter gets the activity in front (write `activity`). `@activity <method> [arg ...]` calls a
 * method of the activity in front. Blank lines and lines starting with # are skipped.
 * Run: mvn -q test -Dtest=UnityHostExample -Dcalls=examples/unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** The intent each activity above the launcher was started for a result with, else null. */
    private final Deque<Intent> requests = new LinkedList<>();
    private int unityShown = 0;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls", "examples/unity-calls.txt");
        activities.push(Robolectric.buildActivity(DHMainActivity.class).setup());
        com.dh.social.server.CommunityServer.start(front());
        settle();
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                call(split(line));
            } catch (Throwable e) {
                System.out.println("< failed: " + e);
            }
            settle();
        }
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
        settle();
    }

    private void call(List<String> words) throws Exception {
        Object target;
        Class<?> cls;
        if (words.get(0).equals("@activity")) {
            target = front();
            cls = target.getClass();
        } else {
            cls = Class.forName(words.get(0));
            Method getInstance = findMethod(cls, "getInstance", 0);
            if (getInstance != null && Modifier.isStatic(getInstance.getModifiers())) {
                target = getInstance.invoke(null);
            } else {
                target = newInstance(cls);
            }
        }
        List<String> args = words.subList(2, words.size());
        Method m = findMethod(cls, words.get(1), args.size());
        if (m == null) {
            throw new NoSuchMethodException(cls.getName() + "." + words.get(1) + " with " + args.size() + " args");
        }
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), m.getParameterTypes()[i]);
        }
        m.setAccessible(true);
        Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, values);
        String shown = result instanceof Object[] ? Arrays.toString((Object[]) result) : String.valueOf(result);
        System.out.println("< " + (m.getReturnType() == void.class ? "(void)" : shown));
    }

    /** Like new AndroidJavaObject(class): an instance made with the public no-argument constructor, if any. */
    private static Object newInstance(Class<?> cls) {
        try {
            return cls.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Method findMethod(Class<?> cls, String name, int count) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                return m;
            }
        }
        return null;
    }

    private Object convert(String arg, Class<?> type) {
        if (type.isAssignableFrom(Activity.class)) {
            return activities.peek().get();
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == float.class) {
            return Float.parseFloat(arg);
        }
        return arg;
    }

    /** Splits on spaces; a word in double quotes keeps its spaces, and "" is an empty string. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        String[] parts = line.split(" +");
        for (int i = 0; i < parts.length; i++) {
            String word = parts[i];
            if (word.startsWith("\"")) {
                while ((word.length() < 2 || !word.endsWith("\"")) && i + 1 < parts.length) {
                    word += " " + parts[++i];
                }
                word = word.substring(1, Math.max(1, word.length() - 1));
            }
            words.add(word);
        }
        return words;
    }

    private Activity front() {
        return activities.peek().get();
    }

    /**
     * Runs the main looper and gives background work a moment, answers permission requests by
     * granting them, starts the activities that the app starts and hands finished ones' results
     * back, then prints what reached Unity.
     */
    private void settle() throws InterruptedException {
        boolean changed = true;
        // Two rounds at least (background answers such as a first HTTP call take a few hundred ms),
        // then on while something still changes.
        for (int round = 0; round < 20 && (changed || round < 2); round++) {
            int sent = ShadowLog.getLogsForTag("Unity").size();
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(40);
            }
            shadowOf(Looper.getMainLooper()).idle();
            changed = ShadowLog.getLogsForTag("Unity").size() > sent
                    | (!activities.isEmpty() && (grantPermissions() | startActivities() | finishActivities()));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; unityShown < logs.size(); unityShown++) {
            System.out.println("  Unity: " + logs.get(unityShown).msg);
        }
        if (!activities.isEmpty()) {
            showPage(front().getWindow().getDecorView());
        }
    }

    private String pageShown = "";

    /** A web page in front: the address it loaded and the JavaScript the app last ran in it (the answers to the page). */
    private void showPage(View view) {
        if (view instanceof WebView) {
            String page = "loaded " + shadowOf((WebView) view).getLastLoadedUrl() + ", ran " + shadowOf((WebView) view).getLastEvaluatedJavascript();
            if (!page.equals(pageShown)) {
                System.out.println("  page: " + page);
                pageShown = page;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showPage(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private ShadowActivity.PermissionsRequest answered;

    private boolean grantPermissions() {
        Activity activity = front();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("  (granted " + String.join(", ", request.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean startActivities() {
        // Robolectric logs an activity's start for the app too (startActivity as request code -1).
        ShadowActivity.IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        started = started != null && started.requestCode >= 0 ? started : null;
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("  (started " + cls.getSimpleName() + ")");
            activities.peek().pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            requests.push(started != null ? intent : null);
            activities.push(controller);
        } catch (ClassNotFoundException e) {
            System.out.println("  (no activity " + intent.getComponent().getClassName() + ")");
        }
        return true;
    }

    private boolean finishActivities() {
        if (activities.size() < 2 || !front().isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> done = activities.pop();
        ShadowActivity shadow = shadowOf(done.get());
        Intent request = requests.pop();
        System.out.println("  (finished " + done.get().getClass().getSimpleName() + ")");
        done.pause().stop().destroy();
        if (request != null) {
            shadowOf(front()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        }
        activities.peek().resume();
        return true;
    }
}
