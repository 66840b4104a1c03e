package app.expiry

import app.offline.callhandlers.logD

/** Debug log of the expiry handlers (see app.offline.callhandlers.logD). */
fun String.d() = logD("OfflineExpiry") { this }
