/*
 * Declares no members, so it adds nothing beyond what DownloadCallbacks provides.
 */
package com.briridor.virtuososdk.internal.impl;

import download.DownloadCallbacks;

public class EmptyImplementation implements DownloadCallbacks {
}
