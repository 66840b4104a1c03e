/*
 * Robolectric tests that start the app through DartSide.start and drive its secure storage channel
 * as the Dart side would. Each test checks the replies and one of four other things: the
 * "SECURE_STORAGE" preferences file, the keyguard and biometric shadows, the biometric prompt
 * shadow, or the two event streams. Calls that must succeed go through call(), which fails the
 * test on any error, unanswered or unimplemented reply. Calls that open the system prompt go
 * through prompt() instead, which returns the pending reply so the test can answer the prompt
 * first. The dart field holds the running side and is finished after every test.
 */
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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * com.melvato.plugins/secure_storage and its two event streams, called from the Dart side of the
 * started app. The values are encrypted by the app's own code with a key of the (test) platform key
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStoragePluginTest {

    /**
     * Shared by call() and prompt(), so both reach the same handler.
     */
    private static final String CHANNEL = "com.melvato.plugins/secure_storage";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null until a test starts the app, which is why teardown checks it.
     */
    private DartSide dart;

    @After
    public void noKeyStore() {
        // The null check covers a test that failed before it started the app.
        if (dart != null) dart.finish();
    }

    /**
     * The plugin's own preferences file, read directly to see what is kept on disk, including the
     * per-key "_iv" entries.
     */
    private SharedPreferences stored() {
        return context.getSharedPreferences("SECURE_STORAGE", Context.MODE_PRIVATE);
    }

    /**
     * The assertion message joins the method name and the whole reply, so a failure shows its
     * error code. The result is the reply value, which is null for void methods such as setItem
     * and clear.
     */
    private Object call(String method, Object args) {
        Reply reply = dart.call(CHANNEL, method, args);
        assertTrue(method + ": " + reply, reply.done && reply.errorCode == null && !reply.notImplemented);
        return reply.value;
    }

    @Test
    public void itemsAreStoredEncryptedReadBackAndCleared() {
        dart = DartSide.start(null);

        // setItem takes a two-element list: the key, then the value.
        assertNull(call("setItem", Arrays.asList("refreshToken", "secret-token-value")));
        assertEquals("secret-token-value", call("getItem", "refreshToken"));
        // An unknown key is answered with null, not with an error.
        assertNull(call("getItem", "neverSet"));

        // what lies on disk is the AES-GCM ciphertext and its IV, not the value
        String onDisk = stored().getString("refreshToken", null);
        assertNotNull(onDisk);
        assertFalse(onDisk.contains("secret-token-value"));
        // ISO-8859-1 maps each decoded byte to one char, so a plaintext fragment would still show
        // inside binary ciphertext.
        assertFalse(new String(Base64.decode(onDisk, Base64.NO_WRAP), StandardCharsets.ISO_8859_1).contains("secret"));
        // The IV is kept beside the value under the key plus "_iv"; 12 bytes is the standard GCM
        // nonce length.
        assertEquals(12, Base64.decode(stored().getString("refreshToken_iv", ""), Base64.NO_WRAP).length);

        assertNull(call("clear", null));
        assertNull(call("getItem", "refreshToken"));
        // clear also removes the "_iv" entries, so the file ends up with no keys at all.
        assertTrue(stored().getAll().isEmpty());
    }

    @Test
    public void itemsOutliveThePluginButALostKeyWipesThemAll() {
        dart = DartSide.start(null);
        call("setItem", Arrays.asList("a", "1"));
        call("setItem", Arrays.asList("b", "2"));
        // Ends this activity's lifecycle before the next start, so the items must come back from
        // disk and the key store.
        dart.controller.pause().stop().destroy();

        // a new start finds the key under the app's alias and reads the items
        dart = DartSide.start(null);
        assertEquals("1", call("getItem", "a"));
        // KEYS maps aliases to keys; its first entry must be the "SS_AES_" alias built from the
        // package name.
        assertEquals("SS_AES_" + context.getPackageName(), PlatformKeyStore.KEYS.keySet().iterator().next());

        // the key store lost the key: a new key is made, the old items can't be read and are wiped
        PlatformKeyStore.KEYS.clear();
        dart.controller.pause().stop().destroy();
        dart = DartSide.start(null);
        // The unreadable item reads as null and no error reaches Dart.
        assertNull(call("getItem", "a"));
        // Every entry is gone, not only the one that failed to decrypt.
        assertTrue(stored().getAll().isEmpty());
        // Writing works again, under the newly made key.
        call("setItem", Arrays.asList("a", "3"));
        assertEquals("3", call("getItem", "a"));
    }

    @Test
    public void availableSystemAuthFollowsTheScreenLockAndBiometrics() {
        dart = DartSide.start(null);
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        shadowOf(keyguard).setIsDeviceSecure(false);

        // Answered true even with no lock screen and no biometrics.
        assertEquals(true, call("canAssociatePinWithSystemAuth", null));
        // The reply is a JSON string; type stays "other" in every case below. isRegistered turns
        // true once either the lock screen is secure or biometrics can authenticate.
        assertEquals("{\"type\":\"other\",\"isRegistered\":false}", call("getAvailableSystemAuthType", null));
        shadowOf(keyguard).setIsDeviceSecure(true);
        assertEquals("{\"type\":\"other\",\"isRegistered\":true}", call("getAvailableSystemAuthType", null));
        shadowOf(keyguard).setIsDeviceSecure(false);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        assertEquals("{\"type\":\"other\",\"isRegistered\":true}", call("getAvailableSystemAuthType", null));
    }

    @Test
    public void systemAuthPromptAnswersTheCall() {
        // no activity: no prompt, false
        dart = DartSide.start(null);
        // With no activity attached, the call is answered false at once, so the plain call()
        // helper can wait for it.
        dart.engine.detachFromActivity();
        assertEquals(false, call("getAssociatedPinWithSystemAuth", null));

        // MainActivity, the app's host activity, attaches the registered plugins
        dart.engine.attachToActivity(dart.activity);
        Map<String, Object> dialog = new HashMap<>();
        dialog.put("dialogTitle", "Unlock");
        dialog.put("dialogSubtitle", "Use your PIN");

        Reply pin = prompt("getAssociatedPinWithSystemAuth", dialog);
        // The dialog map's title and subtitle are shown on the prompt.
        assertEquals("Unlock", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        assertEquals("Use your PIN", ShadowBiometricPrompt.getCurrentPrompt().getSubtitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Idling the main looper delivers the prompt callback, which completes the reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, pin.value);

        Reply lock = prompt("getSystemAuthForScreenLock", dialog);
        // A cancelled prompt answers false.
        ShadowBiometricPrompt.cancelCurrentSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, lock.value);

        Reply failed = prompt("getSystemAuthForScreenLock", dialog);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked out");
        shadowOf(Looper.getMainLooper()).idle();
        // An error such as lockout also answers false.
        assertEquals(false, failed.value);
        // The reply is completed rather than left pending.
        assertTrue(failed.done);
    }

    /** Calls a method that shows the system prompt and waits until the prompt is up. */
    private Reply prompt(String method, Object args) {
        // Clears any earlier prompt so the loop below waits for the prompt of this call.
        ShadowBiometricPrompt.reset();
        Reply reply = new Reply();
        // Sent straight to the executor, so the reply comes back while it is still pending.
        dart.engine.getDartExecutor().invokeFromDart(CHANNEL, method, args, reply);
        // Runs the main looper up to 400 times until the prompt appears; if it never does, the
        // assertion below names the method.
        for (int i = 0; i < 400 && ShadowBiometricPrompt.getCurrentPrompt() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(method + " shows no prompt", ShadowBiometricPrompt.getCurrentPrompt());
        // Nothing answers the call until the prompt is resolved.
        assertFalse(reply.done);
        return reply;
    }

    @Test
    public void credentialResultsReachTheEventStreams() throws Exception {
        dart = DartSide.start(null);
        // Both streams are listened to before any event, because events with no listener are
        // dropped.
        dart.listen("secure_storage/credentials", null);
        dart.listen("secure_storage/result", null);
        Map<String, Object> login = new HashMap<>();
        login.put("username", "user@example.com");
        login.put("password", "pa55");

        // the save is asked for; its outcome comes back to MainActivity as activity result 12
        assertNull(call("setSecureCredentials", login));
        // Request code 12 is the store prompt: RESULT_OK yields Success and RESULT_CANCELED yields
        // Failure, in that order.
        activityResult(12, Activity.RESULT_OK, null);
        activityResult(12, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(
                "{\"state\":\"PromptToStoreCredentials\",\"result\":\"Success\"}",
                "{\"state\":\"PromptToStoreCredentials\",\"result\":\"Failure\"}"), dart.events("secure_storage/result"));
        // Storing adds nothing to the credentials stream.
        assertTrue(dart.events("secure_storage/credentials").isEmpty());

        // the saved login is asked for; the request fails here (no Play services), which Dart hears as no login
        // and a failure; the picked one comes back as activity result 13
        assertNull(call("getSecureCredentials", null));
        // Waits up to 10 s for the failed request's null event.
        DartSide.await("the request's failure", 10_000, () -> dart.events("secure_storage/credentials").size() == 1);
        Intent picked = new Intent().putExtra("com.google.android.gms.credentials.Credential",
                new Credential.Builder("user@example.com").setPassword("pa55").build());
        // Request code 13 with a Credential extra becomes a JSON login; the cancelled result that
        // follows becomes another null.
        activityResult(13, Activity.RESULT_OK, picked);
        activityResult(13, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, "{\"username\":\"user@example.com\",\"password\":\"pa55\"}", null), dart.events("secure_storage/credentials"));
        assertEquals(Arrays.asList(
                "{\"state\":\"Prefilled\",\"result\":\"Failure\"}",
                "{\"state\":\"Prefilled\",\"result\":\"Success\"}",
                "{\"state\":\"Prefilled\",\"result\":\"Failure\"}"), dart.events("secure_storage/result").subList(2, 5));

        // once Dart stops listening, results are dropped
        dart.cancel("secure_storage/result");
        activityResult(12, Activity.RESULT_OK, null);
        // The count stays at five.
        assertEquals(5, dart.events("secure_storage/result").size());
    }

    /** An activity result delivered to the app's MainActivity. */
    private void activityResult(int requestCode, int resultCode, Intent data) {
        ((MainActivity) dart.activity).onActivityResult(requestCode, resultCode, data);
        // The handler may post to the main thread, so the looper is idled before the events are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
