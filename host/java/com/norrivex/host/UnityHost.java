// Example host: does Unity's part and no more. Robolectric creates tapmegaApplication from the
// manifest and launches the Unity activity; the script's calls then run on the main thread, as
// Unity's AndroidJavaClass / AndroidJavaObject / AndroidJavaProxy would make them. Not a test.
package com.norrivex.host;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Array;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Script lines ({@code #} starts a comment):
 * <pre>
 * [v =] call a.b.Class.method(args)   static call
 * [v =] new a.b.Class(args)           object made with arguments
 * [v =] $obj.method(args)             call on an object
 * v = field a.b.Class.NAME            static field
 * v = proxy a.b.Interface             listener that prints each callback
 * wait MS                             lets the main looper and background work run for MS
 * advance MS                          moves the main looper's clock on by MS at once
 * background / foreground             the app goes to the background and comes back
 * server stop / server start          the mediation server stand-in (data: host/server)
 * </pre>
 * Arguments: "text", 12, 12L, 1.5f, true, null, $v, long[]{1,2}, int[]{0}, String[]{"a"}.
 * Predefined: $app, $activity;
 * ${dir} in a line is the script's folder.
 */
public class UnityHost {
    /**
     * Takes the script path as args[0]. JUnit builds Run itself and passes it nothing, so the path
     * travels in the host.script system property. The server is stopped either way, and the exit
     * code is 0 only when the run had no failures.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("host.script", args[0]);
        // The mediation server stand-in, before Robolectric creates the app, which calls it at once.
        System.out.println("[server] " + mediationserver.MediationServer.start(0, new java.io.File("host/server")));
        Result r = JUnitCore.runClasses(Run.class);
        r.getFailures().forEach(f -> System.out.println("HOST FAILED: " + f.getTrace()));
        mediationserver.MediationServer.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Leaves the server stand-in's class to this JVM's loader, so a script can stop and restart it. */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
            // Classes under mediationserver come from the parent loader, not Robolectric's
            // instrumenting one, so the server started in main and the one the script stops or
            // starts share the same static state.
            return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("mediationserver").build();
        }
    }

    @RunWith(HostRunner.class)
    public static class Run {
        /**
         * Maps a name, without its $, to the last value assigned to it. An unknown name looks up
         * as null, the same as a stored null.
         */
        private final Map<String, Object> vars = new HashMap<>();
        /**
         * Kept so the background and foreground lines drive the same activity's lifecycle.
         */
        private ActivityController<UnityPlayerActivity> unity;

        @Test
        public void run() throws Exception {
            // Sends android.util.Log output to stdout, interleaved with the script's own lines.
            ShadowLog.stream = System.out;
            vars.put("app", RuntimeEnvironment.getApplication());
            // setup() takes the activity through create, start and resume before the first script
            // line.
            unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            vars.put("activity", unity.get());
            java.nio.file.Path script = Paths.get(System.getProperty("host.script")).toAbsolutePath();
            for (String line : Files.readAllLines(script)) {
                // Trimming comes before the blank and # checks, so indented comments are skipped;
                // a # later in a line is not a comment.
                line = line.trim().replace("${dir}", script.getParent().toString());
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println(">> " + line);
                    try {
                        // A failing line is printed as !! and the script goes on to the next line.
                        exec(line);
                    } catch (Exception e) {
                        System.out.println("!! " + e);
                    }
                }
            }
        }

        /**
         * Splits off an optional leading "name =" target. For example, "ad = new a.b.C(1)" sets
         * target ad and runs "new a.b.C(1)". Only a bare identifier directly followed by = counts,
         * so "call a.b.C.m(x=1)" has no target.
         */
        private void exec(String line) throws Exception {
            String target = null;
            Matcher m = Pattern.compile("^(\\w+)\\s*=\\s*(.*)$").matcher(line);
            if (m.matches() && !line.startsWith("wait")) {
                target = m.group(1);
                line = m.group(2);
            }
            String[] w = line.split("\\s+", 2);
            Object result;
            try {
                switch (w[0]) {
                    case "wait":
                        // Alternates a real 20 ms sleep, which gives background threads time, with
                        // 20 ms of main-looper time, so work they post to the main thread runs
                        // too. "wait 100" makes about five rounds.
                        long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                        while (System.currentTimeMillis() < end) {
                            Thread.sleep(20);
                            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                        }
                        return;
                    case "advance":
                        // Runs every main-looper task due within the span at once, with no real
                        // sleep, so background threads get no time here.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
                        return;
                    case "background":
                        // The same order Android uses when an app leaves and returns: pause before
                        // stop, and restart before resume.
                        unity.pause().stop();
                        return;
                    case "foreground":
                        unity.restart().resume();
                        return;
                    case "server":
                        if (w[1].equals("stop")) {
                            mediationserver.MediationServer.stop();
                        } else {
                            // Takes the port from the mediation.server property by dropping
                            // everything up to the last colon, so "host:8080" gives 8080. Any word
                            // other than stop starts the server.
                            int port = Integer.parseInt(System.getProperty("mediation.server").replaceAll(".*:", ""));
                            mediationserver.MediationServer.start(port, new java.io.File("host/server"));
                        }
                        return;
                    case "field":
                        int d = w[1].lastIndexOf('.');
                        // Text before the last dot is the class and the rest is the field, so
                        // a.b.C.NAME reads NAME from a.b.C. get(null) needs a public static field.
                        result = Class.forName(w[1].substring(0, d)).getField(w[1].substring(d + 1)).get(null);
                        break;
                    case "proxy":
                        // Captures the variable name so each callback prints as name.method.
                        // Without a target it prints as null.method.
                        String name = target;
                        Class<?> type = Class.forName(w[1]);
                        result = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, a) -> {
                            if (method.getDeclaringClass() == Object.class) {
                                // toString, equals and hashCode are answered here by identity, so
                                // they never print as callbacks.
                                return method.getName().equals("toString") ? "proxy " + type.getSimpleName() : method.getName().equals("equals") ? p == a[0] : System.identityHashCode(p);
                            }
                            System.out.println("<< " + name + "." + method.getName() + (a == null ? "()" : java.util.Arrays.toString(a)));
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                        });
                        break;
                    case "new":
                        result = invoke(line.substring(4), true);
                        break;
                    case "call":
                        result = invoke(line.substring(5), false);
                        break;
                    default:
                        result = invoke(line, false);
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                // An exception from the called code is printed with its cause and nothing is
                // stored. Parse and lookup errors instead reach run and print there.
                System.out.println("!! threw " + e.getCause());
                return;
            }
            if (target != null) {
                vars.put(target, result);
            }
            // Wrapping the result in one-element array lets deepToString show array contents, and
            // then the outer brackets are stripped. For example, long[]{1,2} prints [1, 2] and
            // "abc" prints abc.
            System.out.println("= " + java.util.Arrays.deepToString(new Object[]{result}).replaceAll("^\\[|]$", ""));
        }

        /** "a.b.C.m(args)", "a.b.C(args)" (constructor) or "$v.m(args)". */
        private Object invoke(String expr, boolean constructor) throws Exception {
            // Arguments lie between the first ( and the last ), so a.b.C.m(1, "x") gives head
            // a.b.C.m. Text without ( throws here and becomes an error line.
            int open = expr.indexOf('(');
            String head = expr.substring(0, open).trim();
            Object[] args = parseArgs(expr.substring(open + 1, expr.lastIndexOf(')')));
            if (constructor) {
                return ((java.lang.reflect.Constructor<?>) pick(Class.forName(head).getConstructors(), args)).newInstance(args);
            }
            int d = head.lastIndexOf('.');
            String name = head.substring(d + 1);
            // For "$ad.show", self is the value of ad and the method name is show. An unknown or
            // null variable leaves self null, so the $ head goes to Class.forName and fails.
            Object self = head.startsWith("$") ? vars.get(head.substring(1, d)) : null;
            Class<?> cls = self != null ? self.getClass() : Class.forName(head.substring(0, d));
            List<Method> found = new ArrayList<>();
            // Collects public methods of that name from the class up through its superclasses,
            // subclass first, so an override is tried before the method it overrides. Interfaces
            // are not searched.
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getName().equals(name) && Modifier.isPublic(method.getModifiers())) {
                        found.add(method);
                    }
                }
            }
            Method method = pick(found.toArray(new Method[0]), args);
            // Reflection would otherwise refuse a public method declared on a class that is not
            // itself public, such as an anonymous class.
            method.setAccessible(true);
            return method.invoke(self, args);
        }

        /**
         * Returns the first candidate whose arity matches and whose every parameter accepts its
         * argument. A null fits any reference type; other values must be instances of the boxed
         * type. There is no widening, so 12 fits m(int) but not m(long), which needs 12L.
         */
        private <T extends Executable> T pick(T[] candidates, Object[] args) {
            for (T c : candidates) {
                Class<?>[] p = c.getParameterTypes();
                boolean ok = p.length == args.length;
                for (int i = 0; ok && i < p.length; i++) {
                    ok = args[i] == null ? !p[i].isPrimitive() : box(p[i]).isInstance(args[i]);
                }
                if (ok) {
                    return c;
                }
            }
            throw new IllegalArgumentException("no member takes " + java.util.Arrays.toString(args));
        }

        private static Class<?> box(Class<?> c) {
            return java.lang.invoke.MethodType.methodType(c).wrap().returnType();
        }

        private Object[] parseArgs(String s) {
            List<Object> out = new ArrayList<>();
            // Each match is a quoted string with no inner quotes, a typed array up to its first },
            // or anything up to the next comma.
            Matcher m = Pattern.compile("\\s*(\"[^\"]*\"|\\w+\\[]\\{[^}]*}|[^,]+)\\s*(,|$)").matcher(s);
            while (!s.trim().isEmpty() && m.find() && !m.group(1).isEmpty()) {
                String a = m.group(1).trim();
                if (a.startsWith("\"")) {
                    out.add(a.substring(1, a.length() - 1));
                } else if (a.matches("(long|int|String)\\[]\\{.*")) {
                    String kind = a.substring(0, a.indexOf('['));
                    String inner = a.substring(a.indexOf('{') + 1, a.length() - 1).trim();
                    String[] parts = inner.isEmpty() ? new String[0] : inner.split(",");
                    // int[]{0} builds an int array of length 1 holding 0. An empty {} gives a
                    // zero-length array, and String elements lose their quotes.
                    Object arr = Array.newInstance(kind.equals("long") ? long.class : kind.equals("int") ? int.class : String.class, parts.length);
                    for (int i = 0; i < parts.length; i++) {
                        String p = parts[i].trim();
                        Array.set(arr, i, kind.equals("long") ? (Object) Long.parseLong(p) : kind.equals("int") ? (Object) Integer.parseInt(p) : p.replace("\"", ""));
                    }
                    out.add(arr);
                } else if (a.startsWith("$")) {
                    out.add(vars.get(a.substring(1)));
                } else if (a.equals("null")) {
                    out.add(null);
                } else if (a.equals("true") || a.equals("false")) {
                    out.add(Boolean.parseBoolean(a));
                } else if (a.endsWith("L")) {
                    out.add(Long.parseLong(a.substring(0, a.length() - 1)));
                } else if (a.endsWith("f")) {
                    out.add(Float.parseFloat(a.substring(0, a.length() - 1)));
                } else {
                    out.add(Integer.parseInt(a));
                }
                // An empty separator means the match reached the end of the text.
                if (m.group(2).isEmpty()) {
                    break;
                }
            }
            return out.toArray();
        }
    }
}
