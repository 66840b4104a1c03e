package app.securestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.util.Base64;
import app.crypto.PlatformKeyStore;
import com.google.android.gms.auth.api.credentials.Credential;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import com.melvato.horizonx.MainActivity;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import di.ListModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * com.melvato.plugins/secure_storage and its two event streams, on an engine whose plugins the app's
 * GeneratedPluginRegistrant registers. The values are encrypted by the app's own code with a key of
 * the (test) platform key store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureStoragePluginTest {

    private static final String CHANNEL = "com.melvato.plugins/secure_storage";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void keyStore() {
        PlatformKeyStore.install();
    }

    @After
    public void noKeyStore() {
        PlatformKeyStore.uninstall();
        if (GlobalContext.getOrNull() != null) GlobalContext.stop();
    }

    private SharedPreferences stored() {
        return context.getSharedPreferences("SECURE_STORAGE", Context.MODE_PRIVATE);
    }

    private static Object call(FlutterEngine engine, String method, Object args) {
        Reply reply = DartSide.callOn(engine, CHANNEL, method, args);
        assertTrue(method + ": " + reply, reply.done && reply.errorCode == null && !reply.notImplemented);
        return reply.value;
    }

    private static List<Object> listen(FlutterEngine engine, String channel) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        engine.getDartExecutor().listenFromDart(channel, null, new EventChannel.EventSink() {
            @Override public void success(Object event) { events.add(event); }
            @Override public void error(String code, String message, Object details) { events.add("error " + code); }
            @Override public void endOfStream() { }
        });
        return events;
    }

    @Test
    public void itemsAreStoredEncryptedReadBackAndCleared() {
        FlutterEngine engine = new FlutterEngine(context);

        assertNull(call(engine, "setItem", Arrays.asList("refreshToken", "secret-token-value")));
        assertEquals("secret-token-value", call(engine, "getItem", "refreshToken"));
        assertNull(call(engine, "getItem", "neverSet"));

        // what lies on disk is the AES-GCM ciphertext and its IV, not the value
        String onDisk = stored().getString("refreshToken", null);
        assertNotNull(onDisk);
        assertFalse(onDisk.contains("secret-token-value"));
        assertFalse(new String(Base64.decode(onDisk, Base64.NO_WRAP), StandardCharsets.ISO_8859_1).contains("secret"));
        assertEquals(12, Base64.decode(stored().getString("refreshToken_iv", ""), Base64.NO_WRAP).length);

        assertNull(call(engine, "clear", null));
        assertNull(call(engine, "getItem", "refreshToken"));
        assertTrue(stored().getAll().isEmpty());
    }

    @Test
    public void itemsOutliveThePluginButALostKeyWipesThemAll() {
        FlutterEngine first = new FlutterEngine(context);
        call(first, "setItem", Arrays.asList("a", "1"));
        call(first, "setItem", Arrays.asList("b", "2"));

        // a new start finds the key under the app's alias and reads the items
        assertEquals("1", call(new FlutterEngine(context), "getItem", "a"));
        assertEquals("SS_AES_" + context.getPackageName(), PlatformKeyStore.KEYS.keySet().iterator().next());

        // the key store lost the key: a new key is made, the old items can't be read and are wiped
        PlatformKeyStore.KEYS.clear();
        FlutterEngine afterLoss = new FlutterEngine(context);
        assertNull(call(afterLoss, "getItem", "a"));
        assertTrue(stored().getAll().isEmpty());
        call(afterLoss, "setItem", Arrays.asList("a", "3"));
        assertEquals("3", call(afterLoss, "getItem", "a"));
    }

    @Test
    public void availableSystemAuthFollowsTheScreenLockAndBiometrics() {
        FlutterEngine engine = new FlutterEngine(context);
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        shadowOf(keyguard).setIsDeviceSecure(false);

        assertEquals(true, call(engine, "canAssociatePinWithSystemAuth", null));
        assertEquals("{\"type\":\"other\",\"isRegistered\":false}", call(engine, "getAvailableSystemAuthType", null));
        shadowOf(keyguard).setIsDeviceSecure(true);
        assertEquals("{\"type\":\"other\",\"isRegistered\":true}", call(engine, "getAvailableSystemAuthType", null));
        shadowOf(keyguard).setIsDeviceSecure(false);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        assertEquals("{\"type\":\"other\",\"isRegistered\":true}", call(engine, "getAvailableSystemAuthType", null));
    }

    @Test
    public void systemAuthPromptAnswersTheCall() {
        // no activity: no prompt, false
        assertEquals(false, call(new FlutterEngine(context), "getAssociatedPinWithSystemAuth", null));

        // the app's host activity is a FlutterActivity, which attaches the registered plugins
        FlutterEngine engine = Robolectric.buildActivity(FlutterActivity.class).setup().get().getFlutterEngine();
        Map<String, Object> dialog = new HashMap<>();
        dialog.put("dialogTitle", "Unlock");
        dialog.put("dialogSubtitle", "Use your PIN");

        Reply pin = prompt(engine, "getAssociatedPinWithSystemAuth", dialog);
        assertEquals("Unlock", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        assertEquals("Use your PIN", ShadowBiometricPrompt.getCurrentPrompt().getSubtitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, pin.value);

        Reply lock = prompt(engine, "getSystemAuthForScreenLock", dialog);
        ShadowBiometricPrompt.cancelCurrentSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, lock.value);

        Reply failed = prompt(engine, "getSystemAuthForScreenLock", dialog);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked out");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, failed.value);
        assertTrue(failed.done);
    }

    /** Calls a method that shows the system prompt and waits until the prompt is up. */
    private static Reply prompt(FlutterEngine engine, String method, Object args) {
        ShadowBiometricPrompt.reset();
        Reply reply = new Reply();
        engine.getDartExecutor().invokeFromDart(CHANNEL, method, args, reply);
        for (int i = 0; i < 400 && ShadowBiometricPrompt.getCurrentPrompt() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(method + " shows no prompt", ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(reply.done);
        return reply;
    }

    @Test
    public void credentialResultsReachTheEventStreams() throws Exception {
        FlutterEngine engine = new FlutterEngine(context);
        List<Object> credentials = listen(engine, "secure_storage/credentials");
        List<Object> results = listen(engine, "secure_storage/result");
        Map<String, Object> login = new HashMap<>();
        login.put("username", "user@example.com");
        login.put("password", "pa55");

        // the save is asked for; its outcome comes back to MainActivity as activity result 12
        assertNull(call(engine, "setSecureCredentials", login));
        activityResult(engine, 12, Activity.RESULT_OK, null);
        activityResult(engine, 12, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(
                "{\"state\":\"PromptToStoreCredentials\",\"result\":\"Success\"}",
                "{\"state\":\"PromptToStoreCredentials\",\"result\":\"Failure\"}"), results);
        assertTrue(credentials.isEmpty());
        results.clear();

        // the saved login is asked for; the picked one comes back as activity result 13
        assertNull(call(engine, "getSecureCredentials", null));
        Intent picked = new Intent().putExtra("com.google.android.gms.credentials.Credential",
                new Credential.Builder("user@example.com").setPassword("pa55").build());
        activityResult(engine, 13, Activity.RESULT_OK, picked);
        activityResult(engine, 13, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("{\"username\":\"user@example.com\",\"password\":\"pa55\"}", null), credentials);
        assertEquals(Arrays.asList(
                "{\"state\":\"Prefilled\",\"result\":\"Success\"}",
                "{\"state\":\"Prefilled\",\"result\":\"Failure\"}"), results);

        // once Dart stops listening, results are dropped
        engine.getDartExecutor().cancelFromDart("secure_storage/result", null);
        activityResult(engine, 12, Activity.RESULT_OK, null);
        assertEquals(2, results.size());
    }

    /** An activity result delivered to the app's MainActivity, whose engine is the given one. */
    private void activityResult(FlutterEngine engine, int requestCode, int resultCode, Intent data) throws Exception {
        if (GlobalContext.getOrNull() == null) {
            // MainActivity takes the app's channel plugin list from Koin
            GlobalContext.start(KoinExtKt.androidContext(KoinApplication.create(), context).modules(ListModule.getModule()));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Field field = FlutterActivity.class.getDeclaredField("flutterEngine");
        field.setAccessible(true);
        field.set(activity, engine);
        activity.onActivityResult(requestCode, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
