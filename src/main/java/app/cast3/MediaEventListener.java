/*
 * Callbacks for a reported CastDomainError and a changed CastSessionState.
 */
package app.cast3;

import cast.CastSessionState;

import app.cast.CastError;

public interface MediaEventListener {

    void onErrorReported(CastError.CastDomainError error);

    void onMediaInfoChanged(CastSessionState state);
}
