package app.pelvara;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;

import events.FastPlayEvent;

import java.util.HashSet;
import java.util.List;

import download.service.Monitor;

import app.download3.DownloadStore;

import events.EventRecord;

/**
 * Collects download reports for the current fast-play segment and, after a short quiet period,
 * saves one initiated event for it, skipping repeats within FP_TIMEOUT_MS.
 */
public class PelvaRaEventTracker
{
	/**
	 * Lookback window for duplicate initiated events: 300000 ms is 5 minutes.
	 */
	public static long FP_TIMEOUT_MS = 300000;
	/**
	 * Quiet period after the first download report before the pending event is sent.
	 */
	public static long TIMER_DELAY_MS = 5000;
	
	/**
	 * Holds one segment's file details and the running totals of download reports received for it.
	 */
	public static class SegmentState {


        public final String url;
        public final String segmentId;
        public final int fileId;
        public final String fileName;
        public final String fileTag;
        public final int fileSize;
        public final long fileDuration;
        public final int fileQuality;
        public final long fileBitrate;

        public int reportedCount;
        public long reportedTotal;

        public final boolean isDownloadRequested;
        public final boolean isDownloaded;

        public HashSet<String> reportedKeys;

        public SegmentState(IEngVSegmentedFile segment,
                int segmentSize,
                long durationMS,
                int maxQuality,
                long minBandwidth,
                boolean isDR,
                boolean isDownloaded){
            this.url = segment.getAssetId();
            this.segmentId = segment.getIdentifierString();
            this.fileId = segment.getId();
            this.fileName = segment.getManifestUrl();
            this.fileTag = segment.getFileName();
            this.fileSize = segmentSize;
            this.fileDuration = durationMS;
            this.fileQuality = maxQuality;
            this.fileBitrate = minBandwidth;

            this.reportedCount = 0;
            this.reportedTotal = 0;

            this.isDownloadRequested = isDR;
            this.isDownloaded = isDownloaded;

            this.reportedKeys = new HashSet<>();
        }

        /**
         * Synchronized so the key set, count and total always change together. A repeated key
         * changes neither count nor total.
         */
        public synchronized void recordReport(String reportKey, long fileSize){
            //Only count each report key once
            if(reportedKeys.contains(reportKey))
                return;

            reportedKeys.add(reportKey);
            reportedCount++;
            reportedTotal+=fileSize;
        }
    }

    public final DownloadStore eventManager;

    public final Monitor timeSource;

    /**
     * Segment id of the last initiated event handled, paired with whether an event was saved for
     * it.
     */
    public Pair<String,Boolean> initiatedSegment = null;
    public ResetTimerTask pendingTimer = null;
    public SegmentState pendingSegment = null;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Object initiatedLock = new Object();

    public PelvaRaEventTracker(DownloadStore eventManager, Monitor timeSource){
        this.eventManager = eventManager;
        this.timeSource = timeSource;
    }

    /**
     * Runs on its own thread from scheduleInitiatedEvent and does not hold the tracker lock.
     */
    private void sendInitiatedEvent(SegmentState state){

        boolean isDupeCheckRequired = false;

        if(initiatedSegment != null)
        {
            if(!state.segmentId.equals(initiatedSegment.first))
            {
                //No event sent, reset state and send
                initiatedSegment = new Pair<>(state.segmentId, false);
                //Check the store for an earlier event of this segment
                isDupeCheckRequired = true;

            } else {
                if(initiatedSegment.second)
                {
                    //Dupe check required based on events sent
                    isDupeCheckRequired = true;

                    if(Logger.isLoggable(Log.DEBUG))
                        Logger.debug("Event already sent for FP initiated for "+ state.segmentId+", checking time");

                } else {
                    //No dupe check needed, we have a match, first event of this name
                    isDupeCheckRequired = false;
                }
            }
        } else {
            //Nothing tracked yet: set for first and check for an earlier event
            initiatedSegment = new Pair<>(state.segmentId, false);
            // With nothing tracked in memory, the store is checked so an event saved earlier
            // within the window is not repeated.
            isDupeCheckRequired = true;
        }

        //Need to calculate lookback
        long checkTime = timeSource.getElapsed() - FP_TIMEOUT_MS;

        //Check if we have sent a FP Initiated for this segment id in the last 5
        //minutes.
        if(isDupeCheckRequired)
        {
            // Any record newer than checkTime suppresses the event. For example, elapsed 900000 ms
            // gives checkTime 600000, a look back of 5 minutes.
            List<EventRecord> results = eventManager.queryAssets(107,
                    state.segmentId,checkTime);

            if(results != null && results.size()>0)
            {
                if(Logger.isLoggable(Log.DEBUG))
                    Logger.debug("Skipping creation of FP initiated event for "+ state.segmentId+", check time: "+checkTime);

                //Existing FP Initiated found within the lookback window
                return;
            }
        }
        //If we reach here, we want to send a new Initiated event.

        String tag = (state.fileTag !=null) ? state.fileTag : "";

        // DOWNLOADED and NOT_DOWNLOADED apply only when a download was requested; otherwise the
        // state is NOT_NEEDED.
        DownloadStore.DownloadState downloadState =
        state.isDownloadRequested ?
                state.isDownloaded ? DownloadStore.DownloadState.DOWNLOADED: DownloadStore.DownloadState.NOT_DOWNLOADED
                :DownloadStore.DownloadState.NOT_NEEDED;


       // Count and total are read as they stand when this thread reaches here.
       FastPlayEvent initiatedEvent = new FastPlayEvent(
               state.fileBitrate,
               state.fileQuality,
               downloadState,
               state.fileDuration,
               state.reportedTotal,
               state.reportedCount,
               tag,
               state.fileName,
               state.fileSize);

       eventManager.setDrmType(state.url,state.segmentId, initiatedEvent);

       // Marks the segment as sent, so later calls for the same id fall back to the store check.
       if(!initiatedSegment.second)
           initiatedSegment = new Pair<>(state.segmentId, true);
    }

    public void scheduleInitiatedEvent(SegmentState state)
    {

        if(Logger.isLoggable(Log.DEBUG))
            Logger.debug("Checking creation of FP initiated event for "+ state.segmentId);

        //Can be called on the main thread, so the work is offloaded to a background thread.

        new Thread(() -> {
            synchronized (initiatedLock){
                sendInitiatedEvent(state);
            }
        }).start();
    }


    /**
     * Posts at most one timer, and only while a segment is pending. Later reports within the delay
     * do not restart it.
     */
    public synchronized void startTimer(){
        if(pendingSegment != null && pendingTimer == null)
        {
            //Setup the timer
            if(Logger.isLoggable(Log.DEBUG))
                Logger.debug("Setting up FP Initiated timer");

            pendingTimer = new ResetTimerTask(this);
            mainHandler.postDelayed(pendingTimer, TIMER_DELAY_MS);
        }
    }

    /**
     * Reports that arrive with no pending segment are dropped with a warning.
     */
    public synchronized void onSegmentDownloaded(String reportKey, long fileSize){
        //Record the segment on the pending event and start the timer. When the timer
        // fires, the event is sent with the recorded information.
        if(pendingSegment == null)
        {
            //No pending segment: don't make events, just print a warning.
            Logger.warn("Pelvara segment reported downloaded but not initiated or arrived too late!");

        } else {
            pendingSegment.recordReport(reportKey,fileSize);
            startTimer();
        }
    }

    /**
     * One-shot task. hasRun stops a second run when it is both flushed directly and fired by the
     * handler.
     */
    public static class ResetTimerTask implements Runnable{
        public PelvaRaEventTracker owner;
        public boolean hasRun;


        public ResetTimerTask(PelvaRaEventTracker owner){
            this.owner = owner;
            hasRun = false;
        }

        @Override
        public void run() {
            // Holds the tracker lock so the run check, the handoff and the clearing of pending
            // state happen together.
            synchronized (owner){
                if(hasRun)
                    return;

                hasRun = true;

                if(owner.pendingSegment !=null)
                {
                    owner.scheduleInitiatedEvent(owner.pendingSegment);

                    if(Logger.isLoggable(Log.DEBUG))
                        Logger.debug("FP Sent - Resetting");

                    owner.pendingSegment = null;
                    owner.pendingTimer = null;
                }
            }
        }
    }

    /**
     * Runs the timer at once on the caller's thread. The queued handler post then returns early
     * through hasRun.
     */
    public void flushTimer(){
        if(pendingSegment != null && pendingTimer != null){
            //Run the timer now to force flush of any open pelvara events
            pendingTimer.run();
        }
    }

    public synchronized void setPendingSegment(SegmentState state){
        if(Logger.isLoggable(Log.DEBUG))
            Logger.debug("Setting up FP Initiated event for "+ state.segmentId);

        //Flush an old timer instance if we get a new segment reporting
        // before the timer expires
        if(pendingSegment != null)
        {
            // Sends the previous segment's event first, so its reports are not merged into the new
            // segment.
            flushTimer();
        }
        pendingSegment = state;
    }
}
