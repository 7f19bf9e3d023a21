/*
 * Combines many device checks into one yes or no answer for isRooted, which stops at the first
 * check that reports a finding. The checks read system properties by reflection, look for a VPN
 * transport, test the app's debuggable flag, scan the process's own memory-map file, test for
 * files built from stored path fragments, run commands, look up an installed package, inspect a
 * stack trace and probe a field by reflection. Most strings they use are built at call time from
 * the static byte arrays. The checks catch their own failures and report false instead of
 * throwing.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ALL")
public class RootDetector {
    /**
     * Path prefixes that hasSuPaths and hasSuPathsWithAltSuffix each join with their suffix. An
     * empty outer array makes both checks return false without touching the file system.
     */
    private static byte[][] suPaths     = new byte[][]{};
    /**
     * Appended to each prefix by hasSuPaths. Like every array here, it becomes a String through
     * the platform default charset.
     */
    private static byte[] suffix        = new byte[]{
        115, 117
    };
    private static byte[] altSuffix     = new byte[]{
    };
    private static byte[] commandA      = new byte[]{
    };
    private static byte[] commandB      = new byte[]{
    };
    private static byte[] markerA       = new byte[]{
    };
    private static byte[] markerB       = new byte[]{
    };
    private static byte[] hookClassName = new byte[]{
    };
    private static byte[] hookFieldName = new byte[]{
    };
    private static byte[] packageName   = new byte[]{
    };
    private static byte[] idCommand     = new byte[]{
    };
    private static byte[] procMapsPath  = new byte[]{
    };
    private static byte[] hookMapToken    = new byte[]{
    };
    private static byte[] propClassName   = new byte[]{
    };
    private static byte[] propMethodName  = new byte[]{
    };
    private static byte[] propKey         = new byte[]{
    };
    private static byte[] propKeyAlt      = new byte[]{
    };
    private static byte[] expectedValue   = new byte[]{
    };

    // Returns true as soon as any of the checks reports a finding.
    public static boolean isRooted(Context context) {
        // Each check returns early, so later checks, including the two command runs and the full
        // package listing, happen only when every earlier check found nothing.
        if (hasTestBuildTags()) return true;
        if (isVpnActive(context)) return true;
        if (isDebuggable(context)) return true;
        if (isRunningAsRoot()) return true;
        if (scanProcessMaps()) return true;
        if (hasSuPaths()) return true;
        if (hasSuPathsWithAltSuffix()) return true;
        // Any non-empty output counts as a finding, whatever it says. A failed exec yields an
        // empty string and so no finding.
        String output1 = runCommand(new String(commandA));
        if (!TextUtils.isEmpty(output1)) return true;
        String output2 = runCommand(new String(commandB));
        if (!TextUtils.isEmpty(output2)) return true;
        boolean hasPackage = isPackageInstalled(context, new String(packageName));
        if (hasPackage) return true;
        if (hasHookTrace()) return true;
        return hasReflectionHook();
    }

    private static boolean isVpnActive(Context context) {
        if (context == null) {
            return false;
        }
        // API 23 and up asks ConnectivityManager. API 16 to 22 falls back to the names of network
        // interfaces. Anything older returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final Network[] networks = cm.getAllNetworks();
                for (Network activeNetwork : networks) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                    // A network counts only when it uses the VPN transport and lacks NOT_VPN. The
                    // first match returns true. Any failure is logged and falls through to the
                    // final false.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                            && !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable t) {
                AdLogger.logThrowable("Failed collecting ivc data", t);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            List<String> interfaces = new ArrayList<>();
            try {
                List<NetworkInterface> ifaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface iface : ifaceList) {
                    // Only interfaces that are up are collected for the name test below.
                    if (iface.isUp()) interfaces.add(iface.getName());
                }
                return interfaces.contains("");
            } catch (Throwable t) {
                AdLogger.logThrowable("Failed collecting ivc data", t);
            }
        }
        return false;
    }

    private static boolean hasSuPaths() {
        for (byte[] pathBytes : suPaths) {
            // The prefix and suffix are joined with no separator, so any path separator must
            // already end the prefix.
            if (fileExists(new String(pathBytes) + new String(suffix))) return true;
        }
        return false;
    }

    private static boolean hasSuPathsWithAltSuffix() {
        for (byte[] pathBytes : suPaths) {
            if (fileExists(new String(pathBytes) + new String(altSuffix))) return true;
        }
        return false;
    }

    /**
     * A failure such as a SecurityException from exists() is treated as the file being absent.
     */
    private static boolean fileExists(String path) {
        try {
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    // Runs the command and returns its standard output with the line breaks removed.
    private static String runCommand(String command) {
        // Only standard output is read, not standard error. On an exception, whatever was read so
        // far is returned. isRooted tests this result for emptiness, and isRunningAsRoot parses it
        // as an integer.
        StringBuilder output = new StringBuilder();
        try {
            // exec(String) splits the command on whitespace into arguments without a shell, so
            // pipes or redirections in the text are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                output.append(line);
            }
            bufferedReader.close();
            process.destroy();
        } catch (Exception e) {
            return output.toString();
        }
        return output.toString();
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // The package name must match exactly and case-sensitively. A failure to list
            // packages, including a null context, gives false.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packageName)) return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static boolean hasHookTrace() {
        try {
            // "[]" is never a number, so this always throws and yields a stack trace to inspect
            Integer.valueOf(Arrays.toString(new byte[]{}));
        } catch (Exception e) {
            // The trace is lowercased before searching, so markerA and markerB only match if they
            // are lowercase. A NumberFormatException has no UnknownHostException cause, so the
            // full trace text is searched.
            String trace = getStackTraceText(e).toLowerCase();
            if (trace.contains(new String(markerB)) || trace.contains(new String(markerA))) return true;
        }
        return false;
    }

    private static boolean hasReflectionHook() {
        try {
            // The result is true only if the class loads, the declared field exists and a static
            // read of it succeeds. The value read is discarded. A missing class or field, or an
            // instance field read with a null target, all give false.
            Field f = ClassLoader.getSystemClassLoader().loadClass(new String(hookClassName))
                    .getDeclaredField(new String(hookFieldName));
            f.setAccessible(true);
            f.get(null);
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    // Returns an empty string when the cause chain contains an UnknownHostException.
    private static String getStackTraceText(Throwable t) {
        if (t == null) {
            return "";
        }
        Throwable cause = t;
        while (cause != null) {
            if (cause instanceof UnknownHostException) {
                return "";
            }
            cause = cause.getCause();
        }
        // printStackTrace writes the whole trace, including the "Caused by" sections, into the
        // string buffer.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static boolean isDebuggable(Context context) {
        try {
            int flags = context.getApplicationInfo().flags;
            // A null context throws inside the try and is reported as not debuggable.
            return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean isRunningAsRoot() {
        try {
            // The joined output must parse as an int, and only exactly 1 is a finding. For
            // example, "1" gives true, while "0", "" or any non-numeric text gives false.
            return Integer.valueOf(runCommand(new String(idCommand))).intValue() == 1;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean scanProcessMaps() {
        try {
            // replaceAll treats "0" as a regex and replaces every zero character in the stored
            // path with the current process id. For example, with pid 4321 the path text "a0b"
            // becomes "a4321b".
            String maps = new String(procMapsPath).replaceAll(String.valueOf(0), String.valueOf(android.os.Process.myPid()));
            InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(maps)));
            BufferedReader bufferedReader = new BufferedReader(reader);
            String token = new String(hookMapToken);
            String line;
            // Stops at the first line whose lowercased text contains the token. At end of file it
            // stops with line set to empty, so the emptiness test below returns false.
            while (true) {
                line = bufferedReader.readLine();
                if (line == null) {
                    line = "";
                    break;
                }
                if (line.toLowerCase().contains(token)) {
                    break;
                }
            }

            reader.close();
            bufferedReader.close();
            if (TextUtils.isEmpty(line)) return false;

            Matcher matcher = Pattern.compile("").matcher(line);
            if (!matcher.find()) return false;

            // group(0) is the whole first match, which must parse as an int. A value of zero or a
            // parse failure gives false, and any other integer gives true.
            String inodeStr = matcher.group(0);
            int inode = Integer.valueOf(inodeStr);
            return inode != 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean hasTestBuildTags() {
        try {
            // The method is looked up as a public method taking one String and invoked with a null
            // receiver, so it must be static. Otherwise the call throws and the check gives false.
            Class<?> cls = ClassLoader.getSystemClassLoader().loadClass(new String(propClassName));
            Method method;
            method = cls.getMethod(new String(propMethodName), String.class);
            // String.valueOf turns a null result into the text "null", which passes the emptiness
            // test below.
            String value = String.valueOf(method.invoke(null, new String(propKey)));
            String testType = String.valueOf(method.invoke(null, new String(propKeyAlt)));
            // Each key separately gives a finding when its value is non-empty and differs from
            // expectedValue. An empty value is never a finding.
            if (!TextUtils.isEmpty(value) && !value.equals(new String(expectedValue))) return true;
            if (!TextUtils.isEmpty(testType) && !testType.equals(new String(expectedValue))) return true;
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }
}
