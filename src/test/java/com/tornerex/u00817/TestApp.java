package com.tornerex.u00817;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.callback.AjaxCallback;
import com.tornerex.u00817.activity.IntroActivity;
import com.tornerex.u00817.activity.MainActivity;
import com.tornerex.u00817.utils.CryptoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user would, against the stub server that mvn test starts: the launch through
 * IntroActivity, the main looper idled while AQuery's answers arrive, and the server's test routes.
 */
public final class TestApp {

    /**
     * Set as the line-1 number and the plain text behind phoneKey().
     */
    public static final String PHONE = "01012345678";

    private TestApp() {
    }

    /**
     * Phone number on the telephony stand-in, launcher intent to IntroActivity, followed to
     * MainActivity. The server's state is emptied first, and so are the local broadcast
     * receivers: each test gets a new application, but LocalBroadcastManager's singleton would keep
     * the earlier tests' screens as receivers. AQuery's image fetches still under way from an
     * earlier test are cancelled too: its static queue would hold later requests for the same
     * picture behind an answer that goes to the earlier test.
     */
    public static MainActivity launch() throws Exception {
        // Reset before the launch, so the app's first requests meet an empty server.
        server("POST", "/admin/reset", "");
        AjaxCallback.cancel();
        // Reflection on the library's private static field; this depends on that field name.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launch so the number is there from the app's first screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(Robolectric.buildActivity(IntroActivity.class, launcher).setup().get());
    }

    /**
     * The key the server keeps this phone's coupons, orders and cards under: the phone as the app
     * sends it (PBE-encrypted), URL-encoded for a form.
     */
    public static String phoneKey() throws IOException {
        // URL-encoded so the cipher text survives as one form value.
        return java.net.URLEncoder.encode(CryptoUtil.encryptoPBE(PHONE), "UTF-8");
    }

    /**
     * Waits for IntroActivity to open MainActivity, and opens it with the same intent.
     */
    public static MainActivity follow(IntroActivity intro) {
        Intent[] next = new Intent[1];
        // An array, since the lambda cannot assign a local; getNextStartedActivity removes the
        // intent it returns.
        idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        assertNotNull("IntroActivity opened nothing", next[0]);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Same intent, so its extras reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle(500);
        return main;
    }

    /**
     * Idles the main looper until the condition holds (at most 30 s); false if it never did.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 600 rounds of about 50 ms give the 30 s limit, plus the time the idles take.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            sleep(50);
        }
        return false;
    }

    /**
     * Idles the main looper for about ms milliseconds, so answers on their way arrive.
     */
    public static void idle(int ms) {
        // Rounds down: idle(120) sleeps twice, 100 ms.
        for (int i = 0; i < ms / 50; i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle so even ms under 50 runs the queued work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A call to the stub server's plain port (test routes such as /admin/reset, /received),
     * waiting for the server to come up first. Returns the body.
     */
    public static String server(String method, String path, String form) throws IOException {
        // Up to 121 tries 500 ms apart, about 60 s; only a refused connection is retried.
        for (int i = 0; ; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:3000" + path).openConnection();
                c.setRequestMethod(method);
                if ("POST".equals(method)) {
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // An error status makes getInputStream throw, and that is not retried.
                try (InputStream in = c.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (java.net.ConnectException e) {
                if (i == 120) throw e; // the server takes a few seconds to start with the build
                sleep(500);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
