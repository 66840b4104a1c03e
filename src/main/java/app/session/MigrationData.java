/*
 * Holds a welcome-screen flag and a nullable SessionData, with equality, hashing and text form
 * built from both fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class MigrationData {
  public final boolean isWelcomeScreenShown;

  public final SessionData sessionData;

  public MigrationData(boolean isWelcomeScreenShown, SessionData sessionData) {
    this.isWelcomeScreenShown = isWelcomeScreenShown;
    this.sessionData = sessionData;
  }

  public final SessionData getSessionData() {
    return sessionData;
  }

  public final boolean isWelcomeScreenShown() {
    return isWelcomeScreenShown;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other)
      return true;
    if (!(other instanceof MigrationData))
      return false;
    MigrationData that = (MigrationData)other;
    if (this.isWelcomeScreenShown != that.isWelcomeScreenShown)
      return false;
    // Intrinsics.areEqual treats two null session values as equal and otherwise defers to
    // SessionData.equals, so field values, not identity, decide.
    if (!Intrinsics.areEqual(this.sessionData, that.sessionData))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // The flag hashes as 1 or 0, and the result is flag times 31 plus the session hash, with null
    // counting as 0; true with null data gives 31.
    int shownFlag = this.isWelcomeScreenShown ? 1 : 0;
    int shownHash = shownFlag;
    if (shownFlag != 0) {
      shownHash = 1;
    }
    int result = shownHash;
    SessionData data = this.sessionData;
    int dataHash;
    if (data != null) {
      dataHash = data.hashCode();
    } else {
      dataHash = 0;
    }
    return result * 31 + dataHash;
  }

  @Override
  public String toString() {
    return "MigrationData(isWelcomeScreenShown=" + this.isWelcomeScreenShown + ", sessionData=" + this.sessionData + ')';
  }
}
