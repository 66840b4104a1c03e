/*
 * Opens a content URI, picks a media3 extractor for it and reads the stream only until the first
 * sample bytes arrive, passing any DRM init data found in track formats to a DrmInitCallback. The
 * loader is its own ExtractorOutput and the TrackOutput for every track, so every format and every
 * sample write lands here. Any sample write sets loadCanceled, which ends the read loop in
 * loadUrl. The chosen extractor and positionHolder persist between loadUrl calls, so a later call
 * resumes at the stored position with the same extractor. Errors go to the listener's onError
 * instead of being thrown from loadUrl.
 */
package app.media;

import android.content.Context;
import android.net.Uri;

import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData;

import app.drm.callback.DrmInitCallback;
import androidx.media3.common.Format;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.DataReader;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.ContentDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Reads a media stream only until its DRM init data is known; sample data stops the load.
 */
public class ProgressiveMediaLoader implements ExtractorOutput, TrackOutput {

    public final ExtractorsFactory extractorsFactory;
    public final PositionHolder positionHolder;
    /**
     * Set by any sample write and never cleared in this class; once true, the read loop in loadUrl
     * does not run again.
     */
    public volatile boolean loadCanceled = false;
    public Context context;
    public DrmInitCallback listener;
    public DataSpec dataSpec;
    public Extractor extractor;
    public long endPosition;

    public ProgressiveMediaLoader(DrmInitCallback listener, Context context) {
        this.context = context;
        this.listener = listener;
        this.extractorsFactory = new StoragePaths();
        this.positionHolder = new PositionHolder();
    }

    @Override
    public void seekMap(SeekMap map) {

    }

    @Override
    public TrackOutput track(int id, int type) {
        // Every track id shares this single output, so formats from all tracks reach format() and
        // samples from any track stop the load.
        return this;
    }

    @Override
    public void endTracks() {
        listener.onReady();
    }

    @Override
    public void format(Format format) {
        // Each scheme entry keeps its UUID, MIME type and raw bytes; a format without DRM data
        // reports nothing.
        if (format.drmInitData != null) {
            ArrayList<VirtuosoDrmInitData.SchemeInitData> schemeInitDatas = new ArrayList<>();
            for (int i = 0; i < format.drmInitData.schemeDataCount; i++) {
                DrmInitData.SchemeData sdata = format.drmInitData.get(i);
                schemeInitDatas.add(new VirtuosoDrmInitData.SchemeInitData(sdata.uuid, sdata.mimeType, sdata.data));
            }
            VirtuosoDrmInitData initData = new VirtuosoDrmInitData(
                    schemeInitDatas
            );
            listener.onInitData(initData);
        }
    }

    @Override
    public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
        return readBytes(input, length, allowEndOfInput, 0);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, TrackOutput.CryptoData cryptoData) {

    }

    @Override
    public void sampleData(ParsableByteArray data, int length) {
        sampleData(data, length, 0);
    }

    @Override
    public void sampleData(ParsableByteArray data, int length, int offset) {
        // The bytes are skipped instead of kept, so the extractor's buffer advances as if the
        // sample had been consumed while the load winds down.
        cancelLoad();
        data.skipBytes(length);
    }

    public final DataSpec createDataSpec(long position, Uri uri) {
        return new DataSpec.Builder()
                .setUri(uri)
                .setPosition(position)
                .setKey(null)
                .setFlags(DataSpec.FLAG_DONT_CACHE_IF_LENGTH_UNKNOWN | DataSpec.FLAG_ALLOW_CACHE_FRAGMENTATION)
                .build();
    }

    public void cancelLoad() {
        loadCanceled = true;
    }

    public final void selectExtractor(
            DataReader input,
            Uri uri,
            Map<String, List<String>> responseHeaders,
            long positionBefore,
            long positionAfter,
            ExtractorInput extractorInput
    )
            throws Exception {
        // Once chosen, the extractor is reused and init runs only once, which lets loadUrl resume
        // with the same parser.
        if (this.extractor != null) {
            return;
        }

        Extractor[] extractors = extractorsFactory.createExtractors(uri, responseHeaders);
        // A single candidate is used without sniffing; with several, each sniffs from the same
        // start and the first to accept wins.
        if (extractors.length == 1) {
            this.extractor = extractors[0];
        } else {
            for (Extractor extractor : extractors) {
                try {
                    if (extractor.sniff(extractorInput)) {
                        this.extractor = extractor;
                        break;
                    }
                } catch (EOFException e) {
                    if (this.extractor == null && extractorInput.getPosition() != positionBefore) {
                        // The input ended while sniffing; try the next extractor.
                        continue;
                    }
                } finally {
                    Assertions.checkState(this.extractor != null || extractorInput.getPosition() == positionBefore);
                    // Resetting the peek position makes the next extractor sniff the same bytes
                    // from positionBefore.
                    extractorInput.resetPeekPosition();
                }
            }

            if (this.extractor == null) {
                throw new Exception(
                        "None of the available extractors ("
                                + android.text.TextUtils.join(", ", extractors)
                                + ") could read the stream." + uri);
            }
        }

        // Registers this object as the output, so the extractor will call track, format and
        // endTracks here.
        this.extractor.init(this);
    }

    public final void reportError(Exception e) {
        this.listener.onError(e);
    }

    public boolean loadUrl(String url) {
        Uri uri = Uri.parse(url);
        DataSource dataSource = new ContentDataSource(context);
        ExtractorInput extractorInput = null;
        boolean success = false;
        boolean seekRequested = false;

        try {
            // Resumes from the position that the previous call stored: its read position, or the
            // position the extractor asked to seek to.
            long position = positionHolder.position;
            dataSpec = createDataSpec(position, uri);
            long length = dataSource.open(dataSpec);
            // Example: resuming at 1000 with 5000 bytes remaining gives an end position of 6000,
            // which is the total stream length.
            endPosition = length;
            // An unknown length (-1) is kept as the end position.
            if (length != -1L) {
                endPosition = position + length;
            }
            extractorInput = new DefaultExtractorInput(dataSource, position, endPosition);

            selectExtractor(
                    dataSource,
                    uri,
                    dataSource.getResponseHeaders(),
                    position,
                    endPosition,
                    extractorInput
            );

            // 0 means the extractor wants to continue reading
            int result = 0;
            // Each read returns 0 while it wants more input; the loop also stops after a read in
            // which sample data set loadCanceled, or on end of input or a seek request.
            while (result == 0 && !loadCanceled) {
                result = extractor.read(extractorInput, positionHolder);
            }
            seekRequested = result == Extractor.RESULT_SEEK;
            // Success also covers a canceled load or a seek request; only an exception makes the
            // call return false.
            success = true;
        } catch (IOException ie) {
            reportError(ie);
        } catch (Exception e) {
            reportError(e);
        } finally {
            // On a seek the extractor has already put its target in positionHolder, so only other
            // outcomes store the read position for the next call.
            if (extractorInput != null && !seekRequested) {
                positionHolder.position = extractorInput.getPosition();
            }
            androidx.media3.datasource.DataSourceUtil.closeQuietly(dataSource);
        }

        return success;
    }

    public int readBytes(DataReader input, int length, boolean allowEndOfInput, int unusedOffset) throws IOException {
        // Cancels before reading so the loop stops after this read. Up to length bytes go into a
        // throwaway buffer and the count read is returned. At end of input it returns -1 only when
        // allowEndOfInput is true, and otherwise throws EOFException.
        cancelLoad();
        byte[] buf = new byte[length];
        int bytesRead = input.read(buf, 0, length);
        if (bytesRead == -1) {
            if (allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        }
        return bytesRead;
    }
}
