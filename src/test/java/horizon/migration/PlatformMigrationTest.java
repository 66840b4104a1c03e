package horizon.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import app.crypto.PlatformKeyStore;
import app.prefs2.AppConfig;
import com.melvato.horizon_platform_migration.session.mobile.utils.AccountAuthenticatorService;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * com.melvato.plugins/horizon_platform_migration (the session a previous version of the app left
 * behind) and the system account authenticator those sessions were kept with.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformMigrationTest {

    private static final String CHANNEL = "com.melvato.plugins/horizon_platform_migration";
    private final Application context = RuntimeEnvironment.getApplication();
    private final String accountType = context.getString(new AppConfig(context).getTitleRes());
    private DartSide dart;

    @After
    public void stop() {
        if (dart != null) dart.finish();
        else GlobalContext.stop(); // no activity was started: the process ends all the same
    }

    /** What the started app answers Dart's getMigrationData (SessionManager2 reads the account type from LaunchConfig). */
    private Object migrationData() {
        dart = DartSide.start(null);
        Reply reply = dart.call(CHANNEL, "getMigrationData", null);
        assertTrue(reply.toString(), reply.done && reply.errorCode == null && !reply.notImplemented);
        return reply.value;
    }

    private static Map<String, Object> session(Object anonymous, String user, String profile, String rt, String rte, String cookie) {
        Map<String, Object> m = new HashMap<>();
        m.put("isAnonymous", anonymous);
        m.put("username", user);
        m.put("profileId", profile);
        m.put("refreshToken", rt);
        m.put("refreshTokenExpiry", rte);
        m.put("accessTokenCookie", cookie);
        return m;
    }

    private static Map<String, Object> migration(boolean welcomeShown, Map<String, Object> session) {
        Map<String, Object> m = new HashMap<>();
        m.put("isWelcomeScreenShown", welcomeShown);
        m.put("sessionData", session);
        return m;
    }

    @Test
    public void nothingStoredGivesNull() {
        assertNull(migrationData());
    }

    @Test
    public void legacySettingsSessionIsMigrated() {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("pref_last_version", 412)
                .putString("LastLoggedInUserName", "jan@example.com")
                .putString("VIRTUAL_PROFILE_ID", "profile-7")
                .putString("pref_session", "{\"refreshToken\":\"rt-1\",\"refreshTokenExpiry\":\"1893456000\",\"customer\":{\"id\":3}}")
                .commit();
        context.getSharedPreferences("cookies", Context.MODE_PRIVATE).edit()
                .putString("c1", "SESSION=s; Path=/")
                .putString("c2", "ACCESSTOKEN=at-9; Path=/; Secure")
                .commit();

        assertEquals(migration(true, session(false, "jan@example.com", "profile-7", "rt-1", "1893456000", "at-9")),
                migrationData());
    }

    @Test
    public void legacySessionWithoutTokensIsTakenFromTheAccount() {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("LastLoggedInUserName", "jan@example.com")
                .putString("pref_session", "{\"refreshToken\":null}")
                .commit();
        Bundle data = new Bundle();
        data.putString("key_refresh_token", "rt-account");
        data.putString("key_refresh_token_expiry", "1700000000");
        AccountManager.get(context).addAccountExplicitly(new Account("jan@example.com", accountType), null, data);

        // no "customer" in the session: an anonymous (oAuth) session; no stored version: welcome not shown
        assertEquals(migration(false, session(true, "jan@example.com", null, "rt-account", "1700000000", null)),
                migrationData());
    }

    @Test
    public void encryptedSessionStoreWinsOverTheLegacySettings() throws Exception {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("LastLoggedInUserName", "old@example.com").commit();
        String jwt = "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString("{\"exp\":1893456000}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        Map<String, String> values = new HashMap<>();
        values.put("refreshToken", jwt);
        values.put("userName", "jan@example.com");
        values.put("customerId", "c-1");
        values.put("profileId", "profile-7");
        values.put("cookies", "SESSION=s; ACCESSTOKEN=at-9");
        values.put("knownSuccessfulUsernames", "true");
        storeEncrypted(values);

        assertEquals(migration(true, session(false, "jan@example.com", "profile-7", jwt, "1893456000", "at-9")),
                migrationData());
    }

    /** Writes values as the earlier app version did: key and value AES-CBC encrypted with the "storage" master key. */
    private void storeEncrypted(Map<String, String> values) throws Exception {
        KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
        aes.init(256);
        SecretKey key = aes.generateKey();
        PlatformKeyStore.KEYS.put("storage.master_key", key);
        SharedPreferences.Editor prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : values.entrySet()) {
            prefs.putString(encrypt(key, e.getKey()), encrypt(key, e.getValue()));
        }
        prefs.commit();
    }

    private static String encrypt(SecretKey key, String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        int flags = Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), flags) + "." + Base64.encodeToString(iv, flags);
    }

    @Test
    public void accountAuthenticatorIsBoundAndAnswersFromTheStoredToken() throws Exception {
        // the system finds the authenticator of the app's account type as the manifest declares it
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.getPackageName());
        ServiceInfo service = context.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(AccountAuthenticatorService.class.getName(), service.name);
        XmlResourceParser xml = service.loadXmlMetaData(context.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
        while (xml.next() != XmlResourceParser.START_TAG) { }
        assertEquals(accountType, context.getString(xml.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "accountType", 0)));

        IBinder binder = Robolectric.setupService(AccountAuthenticatorService.class).onBind(bind);
        assertNotNull(binder);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(binder);
        shadowOf(context).grantPermissions("android.permission.ACCOUNT_MANAGER");

        // new accounts are not made here
        Bundle added = answer(r -> authenticator.addAccount(r, accountType, null, null, new Bundle()));
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, added.getInt(AccountManager.KEY_ERROR_CODE));

        Account account = new Account("jan@example.com", accountType);
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        Bundle none = answer(r -> authenticator.getAuthToken(r, account, "access", new Bundle()));
        assertEquals(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, none.getInt(AccountManager.KEY_ERROR_CODE));

        AccountManager.get(context).setAuthToken(account, "access", "token-1");
        Bundle token = answer(r -> authenticator.getAuthToken(r, account, "access", new Bundle()));
        assertEquals("token-1", token.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("jan@example.com", token.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(accountType, token.getString(AccountManager.KEY_ACCOUNT_TYPE));
    }

    interface Request {
        void send(IAccountAuthenticatorResponse response) throws Exception;
    }

    /** What the account manager receives for one request to the authenticator. */
    private static Bundle answer(Request request) throws Exception {
        Bundle[] got = new Bundle[1];
        request.send(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { got[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int code, String message) {
                got[0] = new Bundle();
                got[0].putInt(AccountManager.KEY_ERROR_CODE, code);
                got[0].putString(AccountManager.KEY_ERROR_MESSAGE, message);
            }
        });
        assertNotNull(got[0]);
        return got[0];
    }
}
