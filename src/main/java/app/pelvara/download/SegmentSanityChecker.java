/*
 * Checks whether a downloaded asset is complete and repairs it when it is not. For segmented
 * assets (types 4 and 10) a SegmentIterator walks the segment table, comparing each segment's
 * recorded current size with its content length and its file on disk; deleteFragment and
 * recoverFragment then reset or promote segments and save each change with updateSegment. For
 * single-file assets (type 1, and type 9 in some checks) the file length is compared with the
 * expected size. handleSanityFailure uses one of three attempts, calls removeBadContent, and may
 * return the code that removeBadContent leaves in the shared errorCode field.
 * validateContentLengths fills downloadedBytes as it checks.
 */
package app.pelvara.download;

import android.util.Log;
import android.content.Context;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import download.LicenseChecker;
import download.service.DownloadAsset;
import download.service.Segment;

import engine.SegmentIterator;

import java.io.File;

public class SegmentSanityChecker {

    /**
     * Running total: validateContentLengths assigns the file length for single-file assets but
     * adds each sound segment's current size for segmented ones, and only the constructor sets it
     * to zero.
     */
    public double downloadedBytes;
    /**
     * Gives incrementAttemptCount and the undersized-file branch of removeBadContent their asset
     * store, and checkSegmentCount its context; most methods also take a PelvaRaLimits parameter
     * named manager that hides this field.
     */
    public PelvaRaLimits.ServiceContext manager;
    public DownloadAsset asset;
    public PelvaRaLimits.UpdateListener updater;
    /**
     * Holds 514 or 10 as set by removeBadContent; handleSanityFailure returns it only when bad
     * content was removed while a retry remains, and it keeps its previous value when
     * removeBadContent changes nothing.
     */
    public int errorCode;
    /**
     * Captured once at construction and used to open every segment iterator.
     */
    public final Context appContext;

    public SegmentSanityChecker(DownloadAsset asset, PelvaRaLimits.ServiceContext context, PelvaRaLimits.UpdateListener updateListener) {
        this.asset = asset;
        this.downloadedBytes = 0;
        this.manager = context;
        this.updater = updateListener;
        this.appContext = CommonUtil.getAppContext();
    }

    /**
     * Removes the fragment's file when its path is set, then resets the record to pending (status
     * 1) with zeroed fields and saves it with updateSegment; the reset and save run even when the
     * path is empty or the delete fails.
     */
    public final void deleteFragment(Segment fragment, PelvaRaLimits manager) {
        // Delete the file then...
        String fileName = fragment.getTitle();
        if (TextUtils.isEmpty(fileName)) {
            Logger.error("Invalid File Path cannot delete file");
        } else {
            File f = new File(fileName);
            if (Logger.isLoggable(Log.INFO))
                Logger.info("Deleting fragment: " + fileName);
            // File.delete returns false rather than throwing when the file is absent, so the
            // outcome is only logged.
            boolean success = f.delete();
            if (Logger.isLoggable(Log.INFO))
                Logger.info("Delete successful? " + (success ? "true" : "false"));
        }

        fragment.setSpeed(0);
        if (Logger.isLoggable(Log.INFO))
            Logger.info("Set size of deleted fragment to 0");

        fragment.setIndex(1);
        fragment.setCompleted(true);
        if (Logger.isLoggable(Log.INFO))
            Logger.info("Set status back to AssetStatus.DOWNLOAD_PENDING");

        fragment.setLatitude(0);
        if (Logger.isLoggable(Log.INFO))
            Logger.info("Set  deleted fragment to 0");

        // The asset is cast to IEngVSegmentedFile, so this method expects a segmented asset; any
        // other asset throws ClassCastException here.
        manager.updateSegment((IEngVSegmentedFile) asset, fragment, updater);
        if (Logger.isLoggable(Log.INFO))
            Logger.info("Called update() on fragment");
    }

    /**
     * Promotes a fragment to complete (status 10) only when its file on disk is exactly
     * currentSize bytes long, returning true; otherwise, or when the path is empty, deleteFragment
     * resets it and false is returned. Example: currentSize 2048.0 with a 2048-byte file recovers;
     * a 2000-byte file is deleted.
     */
    public final boolean recoverFragment(PelvaRaLimits manager, Segment fragment, double contentLength,  double currentSize) {
        boolean recovered = false;
        String fileName = fragment.getTitle();
        if (TextUtils.isEmpty(fileName)) {
            Logger.error("bad fragment: id = " + fragment.getId() + ", parent UUID =  " + fragment.getSegmentType() + ", url = " + fragment.getUrl() + ", contentLength = " + contentLength + ", currentSize: " + currentSize + "- INVALID FILE PATH");
            deleteFragment(fragment, manager);
        } else {
            File f = new File(fileName);
            // The long file length is widened to double and compared exactly, with no tolerance,
            // unlike the isEqual checks in the callers.
            if (f.length() == currentSize) {
                fragment.setIndex(10);
                fragment.setCompleted(false);
                manager.updateSegment((IEngVSegmentedFile) asset, fragment, updater);
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Recovering fragment: id = " + fragment.getId() + ", parent UUID = " + fragment.getSegmentType() + ", contentLength = " + contentLength + ", currentSize: " + currentSize);
                }
                recovered = true;
            } else {
                deleteFragment(fragment, manager);
            }
        }
        return recovered;
    }

    /**
     * Counts 0, 1 and 2 allow a retry; 3 or more do not.
     */
    public boolean canRetry() {
        return asset.getCount() < 3;
    }

    /**
     * Decides whether a segmented asset's completed segments account for all its segments. Types 1
     * and 9 pass at once; any type other than 1, 4, 9 or 10 fails.
     */
    public boolean checkSegmentCount(int maxErrors) {

        boolean result = false;

        // All other types are N/A to playlist check
        if (this.asset.getType() == 4 || this.asset.getType() == 10) {
            // Get count of files derived from segmented manifest
            IEngVSegmentedFile internal = (IEngVSegmentedFile) asset;
            internal.deleteSegments(manager.context);
            int files = internal.getTotalSegmentCount();
            // Get number of segments marked completed from the segment table
            int entries = internal.getCompletedSegmentCount();
            manager.context.getContentResolver();
            // On a mismatch the segment information is rebuilt with prepare and the completed
            // count is re-read from getSegmentIndex before deciding.
            if (files != entries) {
                // If inconsistent, update segment information in internal representation then
                // re-fetch file count
                internal.prepare(manager.context);
                entries = internal.getSegmentIndex();
            }
            int errors = -1;
            if (files != entries) {
                errors = ((IEngVSegmentedFile) asset).getErroredSegmentCount();
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("checkCount total = "+files+" completed = "+entries+" errored = "+errors+"permitted errs = "+maxErrors );
                }
                // Passes only when errors stay within maxErrors and completed plus errored equals
                // the total. Example: 100 total, 97 completed, 3 errored passes with maxErrors 5
                // but fails with 2; 95 completed with 3 errored fails either way.
                if (maxErrors >= errors) {
                    // we can progress if the count of segments + errors is equal to the total number of segments
                    result = entries + errors == files;
                } else {
                    result = false;
                }
            } else {
                result = true;
            }
        } else if (this.asset.getType() == 1 || this.asset.getType() == 9) {
            result = true;
        }
        return result;

    }

    public double getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Starts from 514 while retries remain, spending one attempt, or 10 once they are exhausted,
     * and removes bad content in both cases. If content was removed with a retry left, the asset
     * is flagged deleted and errorCode is returned. Example: count 1 and an oversized single file
     * give 514, count 2, errorCode 10, so 10 is returned.
     */
    public int handleSanityFailure(PelvaRaLimits manager) {
        int quality;
        // Is there a remaining retry?
        if (this.canRetry()) {
            quality = 514;
            Logger.warn("Not sane but more attempts remain: EDownloadSanityCheckedFailed");
            // The attempt is counted before removal, so the stored count rises even when nothing
            // turns out to be bad.
            incrementAttemptCount();
        } else {
            Logger.warn("Manifest not sane -- attempts exhausted: EDownloadBlockedErrorFileExpectedSize");
            quality = 10;
        }

        Logger.warn("Removing bad fragments");
        boolean badFragmentsRemoved = removeBadContent(manager);
        if (badFragmentsRemoved && quality == 514) {
            asset.setDeleted(true);
            quality = errorCode;
        }

        return quality;
    }

    public void incrementAttemptCount() {
        asset.setDownloadCount(asset.getCount() + 1);
        // Saves through the field manager's asset store, not through any PelvaRaLimits passed to
        // the caller.
        manager.registry.getAssetStore().update(asset, true);
    }

    /**
     * Returns true when it deleted or reset anything, leaving errorCode set for
     * handleSanityFailure. Type 9 and other unlisted types are not examined and return false.
     */
    public boolean removeBadContent(PelvaRaLimits manager) {
        Logger.warn("removeBadContent");
        boolean changed = false;
        // For a segmented asset, go through and identify bad fragments and remove them
        if (this.asset.getType() == 4 || this.asset.getType() == 10) {
            // Set before the scan, so segmented assets get 514 even when no bad fragment is found.
            errorCode = 514;
            changed = (removeBadFragments(manager) > 0);
        }
        // For a non-segmented asset, check that the size of the file matches
        // what the headers are reporting the size should be
        else if (this.asset.getType() == 1) {
            IEngVFile internalAsset =  ((IEngVFile) asset);
            String fileName = internalAsset.getFilePath2();
            File f = new File(fileName);
            // The expected size is truncated to long before the comparison.
            long expectedSizeOfFile = (long) internalAsset.getExpectedSize();
            long actualSizeOfFile = f.length();
            // Did we download everything that was expected?
            if (actualSizeOfFile != expectedSizeOfFile) {
                Logger.warn("Content size for file: "+internalAsset.getAssetId()+" is invalid " +
                        "[reported: "+expectedSizeOfFile+", actual:"+actualSizeOfFile+"]");
                // An oversized file is deleted and its current size set to 0 with code 10; an
                // undersized one is kept, set to status 1 and pending, and saved, with code 514.
                if (actualSizeOfFile > expectedSizeOfFile) {
                    // More data than expected: delete the file and restart
                    if (Logger.isLoggable(Log.INFO)) Logger.info("Deleting file: " + fileName);
                    boolean success = f.delete();
                    if (Logger.isLoggable(Log.INFO)) Logger.info("Delete successful? " + (success ? "true" : "false"));
                    internalAsset.setCurrentSize(0);
                    errorCode = 10;
                } else {
                    // Less data than expected: set back to pending
                    errorCode = 514;
                    internalAsset.setDownloadStatus(1);
                    internalAsset.setPending(true);
                    this.manager.registry.getAssetStore().update(asset, true);
                }
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Classifies each segment by status: complete ones whose current size differs from content
     * length are deleted; downloading ones are recovered when sizes match, else deleted; pending,
     * not downloaded ones are recovered when both sizes are positive and match, else reset to
     * pending without deleting their file. Returns the number deleted or failing recovery; reset
     * pending ones are not counted.
     */
    public int removeBadFragments(PelvaRaLimits manager) {
        // Snapshot taken before the walk; afterwards the completed count is rewritten from it
        // minus the bad fragments.
        int originalFragments = ((IEngVSegmentedFile)asset).getCompletedSegmentCount();
        int badVideoFragments = 0;
        int badFragments = 0;
        SegmentIterator it = null;
        try {
            it = ((IEngVSegmentedFile) asset).getSegmentIterator(appContext);

            // Fragment status 10 = complete, 2 = downloading, 1 = pending; fragment type 2 = video
            while (it.hasNext()) {

                ISegment fragment = it.next();

                // No more fragments
                if (fragment == null) break;

                // Delete completed fragments that were not downloaded completely
                if (fragment.getIndex() == 10) {
                    double contentLength = fragment.getSegmentDuration();
                    double currentSize = fragment.getStartOffset();
                    // Sizes are doubles, so equality uses CommonUtil's tolerance check rather than
                    // ==.
                    if (!CommonUtil.DoubleTolerance.isEqual(currentSize, contentLength)) {
                        Segment f = (Segment) fragment;
                        String path = f.getTitle();
                        if (TextUtils.isEmpty(path)) {
                            Logger.error("bad fragment: id = " + fragment.getId() + ", parent UUID =  " + fragment.getSegmentType() + ", url = " + fragment.getUrl() + ", contentLength = " + contentLength + ", currentSize: " + currentSize + "- INVALID FILE PATH");
                        } else {
                            File tempFile = new File(path);
                            long fileSize = tempFile.length();
                            Logger.warn("bad fragment: id = " + fragment.getId() + ", parent UUID =  " + fragment.getSegmentType() + ", url = " + fragment.getUrl() + ", contentLength = " + contentLength + ", currentSize: " + currentSize + ", fileLength " + fileSize);
                        }
                        // Delete the file then...
                        deleteFragment(f, manager);
                        // Increment the video fragment counter
                        if (f.getType() == 2) {
                            badVideoFragments += 1;
                        }
                        // Increment the counter
                        badFragments += 1;
                    }
                } else if (fragment.getIndex() == 2) {
                    // A downloading fragment that already has its full size may be recovered
                    double contentLength = fragment.getSegmentDuration();
                    double currentSize = fragment.getStartOffset();
                    Segment f = (Segment) fragment;
                    if (CommonUtil.DoubleTolerance.isEqual(currentSize, contentLength)) {
                        // When recoverFragment returns false it has already deleted the fragment,
                        // so only the counters change here.
                        if (!recoverFragment(manager, f, contentLength, currentSize)) {
                            if (f.getType() == 2) {
                                badVideoFragments += 1;
                            }
                            badFragments += 1;
                        }
                    } else {
                        Logger.warn("bad fragment: id = " + fragment.getId() + ", parent UUID =  " + fragment.getSegmentType() + ", url = " + fragment.getUrl() + ", contentLength = " + contentLength + ", currentSize: " + currentSize + ", status: DOWNLOADING");
                        deleteFragment(f, manager);
                        if (f.getType() == 2) {
                            badVideoFragments += 1;
                        }
                        badFragments += 1;
                    }
                } // Pending fragments: recover fully sized ones, reset the rest to pending
                else if (fragment.getIndex() == 1
                        && !fragment.isDownloaded()) {
                    Segment f = (Segment) fragment;
                    double contentLength = fragment.getSegmentDuration();
                    double currentSize = fragment.getStartOffset();
                    // Requiring both sizes to be positive keeps a fragment of 0 of 0 bytes from
                    // counting as fully downloaded.
                    if (currentSize > 0 && contentLength > 0 && CommonUtil.DoubleTolerance.isEqual(currentSize, contentLength)) {
                        if (!recoverFragment(manager, f, contentLength, currentSize)) {
                            if (f.getType() == 2) {
                                badVideoFragments += 1;
                            }
                            badFragments += 1;
                        }
                    } else {
                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.debug("Reseting fragment to pending: " + f.getId() + ", parent = " + f.getSegmentType() + ", contentLength = " + contentLength + ", currentSize: " + currentSize);
                        }
                        f.setIndex(1);
                        // Same status values deleteFragment writes, but the file and sizes are
                        // left untouched.
                        f.setCompleted(true);
                        manager.updateSegment((IEngVSegmentedFile) asset, f, updater);
                    }
                }


            }
        } catch (Exception ex) {
            // An exception ends the walk early and is only logged, so the counts below cover just
            // the fragments seen before it; finally still closes the iterator.
            Logger.warn("Issue in removing bad fragments: " + ex.getMessage());
        } finally {
            if (it != null) {
                it.close();
            }
        }

        ((IEngVSegmentedFile) asset).setCompletedSegmentCount(originalFragments - badFragments);
        ((IEngVSegmentedFile) asset).setCompletedVideoSegmentCount(((IEngVSegmentedFile) asset).getCompletedVideoSegmentCount() - badVideoFragments);
        if (Logger.isLoggable(Log.INFO))
            Logger.info("removeBadFragments: removed " + badFragments + " bad fragments and " + badVideoFragments + "bad video fragments");
        return badFragments;

    }

    /**
     * Deletes and resets every fragment whose status is not complete (10) and returns how many;
     * exceptions are swallowed, so the count covers only fragments handled before a failure.
     */
    public int deleteIncompleteFragments(PelvaRaLimits manager) {
        int badFragments = 0;

        SegmentIterator it = null;
        try {
            it = ((IEngVSegmentedFile) asset).getSegmentIterator(appContext);

            while (it.hasNext()) {
                ISegment fragment = it.next();

                // No more fragments
                if (fragment == null) break;

                // Delete non completed fragments
                if (fragment.getIndex() != 10) {

                    Segment f = (Segment) fragment;

                    // Delete the file then...
                    deleteFragment(f, manager);

                    // Increment the counter
                    badFragments += 1;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (it != null) {
                it.close();
            }
        }
        return badFragments;
    }

    /**
     * Returns false when downloaded content does not match what was expected and records the bytes
     * found in downloadedBytes. Types other than 1, 4, 9 and 10 return true unchecked.
     */
    public boolean validateContentLengths(int acceptableErrors) {

        boolean result = true;

        // Check if file download
        if (this.asset.getType() == 1 || this.asset.getType() == 9) {

            Logger.verbose("validateContentLengths for file");

            IEngVFile internalAsset;
            internalAsset = ((IEngVFile) asset);
            String fileName = internalAsset.getFilePath2();
            File f = new File(fileName);
            long expectedSizeOfFile = (long) internalAsset.getExpectedSize();
            long actualSizeOfFile = f.length();
            // Did we download everything that was expected?
            if (actualSizeOfFile != expectedSizeOfFile)
                result = false;
            // Assigned even when the sizes differ, so it reports what is actually on disk.
            downloadedBytes = actualSizeOfFile;
        } else if (this.asset.getType() == 4 || this.asset.getType() == 10) {

            int errors = 0;
            result = true;

            Logger.verbose("validateContentLengths for segmented");

            SegmentIterator it = null;
            try {
                it = ((IEngVSegmentedFile) asset).getSegmentIterator(appContext);
                while (it.hasNext()) {
                    ISegment fragment = it.next();
                    // No more fragments
                    if (fragment == null) break;
                    //Get fragment lengths and download progress
                    ISegment f = (Segment) fragment;
                    double contentLength = f.getSegmentDuration();
                    double currentSize = f.getStartOffset();
                    int segInd = f.getIndex();

                    // A segment fails when it is not complete or its current size is outside
                    // tolerance of its content length.
                    boolean segFailure = (segInd != 10) || (!CommonUtil.DoubleTolerance.isEqual(currentSize, contentLength));

                    // Sum up total size
                    if (!segFailure) {
                        // Only sound segments add to the total; the field is not cleared first, so
                        // a second call adds onto the first call's sum.
                        downloadedBytes = (downloadedBytes + currentSize);
                    } else if (segInd != 10) {
                        // Only incomplete segments are counted here; a complete segment with the
                        // wrong size is never forgiven. Example: acceptableErrors 2 and three
                        // unencrypted incomplete segments: the first two pass, the third makes
                        // errors 3 and fails.
                        errors++;
                        Logger.warn("validateContentLengths for segmented failure - fragment not complete errorCount:" + errors + " acceptable:" + acceptableErrors + " segment id = " + f.getId() + " status = " + LicenseChecker.DownloadStatus.describeStatus(segInd) + " [ contentLength: " + contentLength + ", currentSize: " + currentSize + " ] equal = " + CommonUtil.DoubleTolerance.isEqual(currentSize, contentLength));
                        // Incomplete fragments are tolerated up to the acceptable count, unless encrypted
                        segFailure = f.isEncrypted() || errors > acceptableErrors;

                    } else {
                        Logger.warn("Current size does not match content length: current size: " + currentSize + ", content length: " + contentLength);
                    }
                    // Any failing segment fails the whole check
                    if (segFailure) {
                        // Once false the result stays false, but the walk continues so every
                        // failing segment is logged.
                        result = false;
                    }
                }
            } catch (Exception ex) {
                Logger.warn("Issue in sanity checking fragments: " + ex.getMessage());
                // Any exception while iterating fails the whole check.
                result = false;
            } finally {
                if (it != null) {
                    it.close();
                }
            }
        }
        return result;
    }
}
