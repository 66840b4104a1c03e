/*
 * Handles the account manager's requests for one account type. Adding an account gives back an
 * unsupported-operation error bundle, and editing properties throws. Confirming or updating
 * credentials returns a null result. A token request only reads the token the account manager
 * already holds for that account and token type, so no sign-in is started from here.
 */
package account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the app's account type. Accounts of this type are only kept so that the
 * session stored in them can be migrated (SessionManager2 reads their user data); no new account
 * is added or re-authenticated here. A token request answers with the token the account manager
 * already holds, if any.
 */
public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept so that getAuthToken can reach the AccountManager; the superclass is given the same
     * context.
     */
    public final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException("Account properties cannot be edited");
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        // An error bundle, not an intent, so the caller gets the failure at once and no screen is
        // opened to add an account.
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "Accounts are only kept for migration");
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        Bundle result = new Bundle();
        // peekAuthToken only reads the cached token for this account and token type. It never
        // prompts the user, so a token that is missing or invalidated stays missing.
        String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        // With no cached token the request fails with BAD_AUTHENTICATION instead of asking the
        // user to sign in again.
        if (token == null) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "No stored token");
            return result;
        }
        // A successful result carries the account name, the account type and the token.
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type string doubles as its own label.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // A feature counts as present only when none is asked for: a null or empty array gives
        // true, and any named feature gives false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }
}
