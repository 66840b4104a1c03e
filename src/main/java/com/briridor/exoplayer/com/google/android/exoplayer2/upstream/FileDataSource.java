/*
 * Reads a byte range of a local file for media3 loading. open() turns the DataSpec's uri into a
 * RandomAccessFile, seeks to the start position and works out how many bytes may still be read;
 * read() counts that figure down; close() releases the file. The expected order is open, any
 * number of reads, then close. The BaseDataSource callbacks bracket this: transferInitializing and
 * transferStarted in open, bytesTransferred per read, and transferEnded in close only when the
 * opened flag is set.
 */
package com.briridor.exoplayer.com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.text.TextUtils;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import androidx.media3.common.util.Util;

/**
 * A data source that reads from a local file.
 */
public final class FileDataSource extends BaseDataSource {

  /**
   * {@link IOException} wrapping exception thrown during file operations using
   * {@link FileDataSource}.
   */
  public static class FileDataSourceException extends IOException {

    public FileDataSourceException(IOException cause) {
      super(cause);
    }

    public FileDataSourceException(String message, IOException cause) {
      super(message, cause);
    }

  }

  /**
   * Null until open() succeeds and again after close().
   */
  public RandomAccessFile file;
  public Uri uri;
  /**
   * Bytes still allowed in this transfer; read() reports end of input once it reaches 0.
   */
  public long bytesRemaining;
  public boolean opened;

  public FileDataSource() {
    // false tells BaseDataSource that this source is not a network source.
    super(false);
  }

  /**
   * Only the uri's path names the file. On FileNotFoundException, a non-empty query or fragment
   * gets its own message, since those parts were split off the path and may hold part of the real
   * name.
   */
  public static RandomAccessFile openFile(Uri uri) throws FileDataSourceException {
    try {
      // checkNotNull throws NullPointerException for a uri without a path; only
      // FileNotFoundException is caught below.
      return new RandomAccessFile(androidx.media3.common.util.Assertions.checkNotNull(uri.getPath()), "r");
    } catch (FileNotFoundException e) {
      if (!TextUtils.isEmpty(uri.getQuery()) || !TextUtils.isEmpty(uri.getFragment())) {
        throw new FileDataSourceException(
            String.format(
                "uri has query and/or fragment, which are not supported. Did you call Uri.parse() on a string"
                    + " containing '?' or '#'? Use Uri.fromFile(new File(path)) to avoid this. path=%s,query=%s,fragment=%s",
                uri.getPath(), uri.getQuery(), uri.getFragment()),
            e);
      }
      throw new FileDataSourceException(e);
    }
  }

  @Override
  public long open(DataSpec dataSpec) throws FileDataSourceException {
    try {
      uri = dataSpec.uri;
      transferInitializing(dataSpec);
      file = openFile(uri);
      file.seek(dataSpec.position);
      // A length of -1 means read to the end of the file: a 1000-byte file opened at position 200
      // gives 800. At position 1200 it gives -200, which is turned into an EOFException.
      bytesRemaining =
          dataSpec.length == -1L ? file.length() - dataSpec.position : dataSpec.length;
      if (bytesRemaining < 0) {
        throw new EOFException();
      }
    } catch (IOException e) {
      // Every IOException here, including that EOFException, reaches the caller as a
      // FileDataSourceException.
      throw new FileDataSourceException(e);
    }
    // Set only after every step above succeeded, so close() calls transferEnded() only for a source that fully
    // opened.
    opened = true;
    transferStarted(dataSpec);
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
    // A zero-length request returns 0 before the end check, so it never reports end of input.
    if (readLength == 0) {
      return 0;
    } else if (bytesRemaining == 0) {
      return -1;
    } else {
      int bytesRead;
      try {
        // The min caps the read at what remains (100 left, 4096 asked reads at most 100), and
        // because the result is never above readLength the int cast cannot overflow.
        bytesRead = Util.castNonNull(file).read(buffer, offset,
            (int) Math.min(bytesRemaining, readLength));
      } catch (IOException e) {
        throw new FileDataSourceException(e);
      }
      // RandomAccessFile returns -1 at end of file; that value is passed back as is and leaves the
      // counters untouched.
      if (bytesRead > 0) {
        bytesRemaining -= bytesRead;
        bytesTransferred(bytesRead);
      }
      return bytesRead;
    }
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public void close() throws FileDataSourceException {
    // Cleared before closing, so getUri() returns null even if file.close() throws.
    uri = null;
    try {
      if (file != null) {
        file.close();
      }
    } catch (IOException e) {
      throw new FileDataSourceException(e);
    } finally {
      // Runs even if file.close() throws, so the file is always dropped and transferEnded() still runs once
      // for an opened source.
      file = null;
      if (opened) {
        opened = false;
        transferEnded();
      }
    }
  }

}
