/*
 * Parses a refreshed HLS manifest through HlsManifestParser. It uses an observer that keeps
 * selected tracks and tracks to store and drops the hash and output-line callbacks. v() runs
 * processManifest. That method takes the cue points from p(), merges them with the existing
 * document's cue points, and compares both lists pairwise. For each selected track it then gets
 * segments from asset.Z0 and keeps what daiProcessor.h returns in downloadSegments.
 * mergeExistingCuePoints and fillGaps both append to and sort the shared updatedCuePoints list.
 */
package com.briridor.virtuososdk.manifestparsing

import com.briridor.virtuososdk.ads.googledai.VirtuosoCuePoint
import com.briridor.virtuososdk.client.ads.IServerDAICuePoint
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile
import app.manifest.i_2
import app.manifest.j_2
import java.net.URL
import java.util.ArrayList

internal class AdRefreshManifestParser(
    originalManifestUrl: URL,
    assetUuid: String,
    trackSelector: j_2,
    private val existingDaiDocument: nr.c_2,
    private val asset: IEngVSegmentedFile,
    private val startTime: Long
) : HlsManifestParser(
        originalManifestUrl, assetUuid, trackSelector,
        AdRefreshParserObserver(trackSelector.i())
    ) {

    /**
     * Records the selected tracks and the tracks to store; the hash and output line
     * callbacks are ignored, everything else goes to [delegate].
     */
    class AdRefreshParserObserver(
        private val delegate: i_2,
    ) : i_2 by delegate {
        val selectedTracks: MutableList<cs.i_2> = ArrayList()
        val tracksToStore: MutableList<cs.i_2> = ArrayList()

        override fun c(hash: String) {
            // ignored
        }

        override fun e(outputLines: MutableList<String>) {
            // ignored
        }

        override fun f(outputLines: MutableList<String>) {
            // ignored
        }

        override fun j(item: cs.i_2, outputLines: MutableList<String>) {
            selectedTracks.add(item)
        }

        override fun d(tracksToStore: List<cs.i_2>) {
            this.tracksToStore.addAll(tracksToStore)
        }
    }

    /**
     * The cast succeeds only if r() returns the observer passed to the base constructor; otherwise
     * construction throws ClassCastException.
     */
    private val observer2 = super.r() as AdRefreshParserObserver

    /** true when the refreshed cue points match the existing ones one by one */
    var daiChanged: Boolean = false
        private set

    private val updatedCuePoints: MutableList<IServerDAICuePoint> = ArrayList()

    val selectedTracks: List<cs.i_2>
        get() = observer2.selectedTracks

    val downloadSegments: MutableList<pq.d_2> = ArrayList()

    private val daiProcessor = nr.a_2()

    fun processManifest() {
        val updatedDaiDocument = p()
        if (updatedDaiDocument != null) {
            val list = updatedDaiDocument.cuePoints
            updatedCuePoints.addAll(list)
            mergeExistingCuePoints(updatedDaiDocument)
            // Pairwise comparison runs only when both lists have equal size. Otherwise daiChanged
            // keeps its previous value, false on first use.
            if (updatedCuePoints.size == existingDaiDocument.cuePoints.size) {
                val originalCuePoints = existingDaiDocument.cuePoints
                daiChanged = true
                for (i in updatedCuePoints.indices) {
                    val updated = updatedCuePoints[i]
                    val original = originalCuePoints[i] as IServerDAICuePoint
                    if (updated.a() != original.a() || updated.f() != original.f()) {
                        daiChanged = false
                        break
                    }
                }
            }
            // selectedTracks is filled through the observer's j callback while the base parses, so
            // it must run before this loop.
            for (item in selectedTracks) {
                val segments = asset.Z0(
                    item,
                    startTime,
                    observer2.tracksToStore
                )
                val segmentsToDownload = daiProcessor.h(updatedCuePoints, segments)
                if (!segmentsToDownload.isEmpty()) {
                    downloadSegments.addAll(segmentsToDownload)
                }
            }
        }
    }

    override fun v() {
        processManifest()
    }

    /**
     * For every existing cue point that no refreshed cue point (or merge of overlapping ones)
     * matches exactly, adds cue points for the uncovered parts.
     */
    fun mergeExistingCuePoints(updatedDaiDocument: nr.c_2) {
        var newList = updatedDaiDocument.cuePoints
        // A null list from the document is treated as empty, so every existing cue point then goes
        // to fillGaps with no items.
        if (newList == null) {
            newList = emptyList()
        }
        val tempNewItems: MutableList<IServerDAICuePoint> = ArrayList()
        for (existing in existingDaiDocument.cuePoints) {
            existing as VirtuosoCuePoint
            var foundMatch = false
            // The collected list is reset for each existing cue point, so matches never carry over
            // between them.
            tempNewItems.clear()
            for (new in newList) {
                // Only new cue points for which existing.d(new) holds are collected. After each
                // one is added, the single point or the merge of all collected points is tested
                // against existing's a() and f().
                if (existing.d(new)) {
                    tempNewItems.add(new as VirtuosoCuePoint)
                    var newOrMerged: IServerDAICuePoint = new
                    if (tempNewItems.size > 1) {
                        newOrMerged = mergeCuePoints(tempNewItems)
                    }
                    if ((newOrMerged as VirtuosoCuePoint).a() == existing.a() && newOrMerged.f() == existing.f()) {
                        foundMatch = true
                        break
                    }
                }
            }
            if (!foundMatch) {
                fillGaps(tempNewItems, existing)
            }
        }
        sortCuePoints(updatedCuePoints)
    }

    fun mergeCuePoints(tempNewItems: MutableList<IServerDAICuePoint>): VirtuosoCuePoint {
        // An empty list gives VirtuosoCuePoint(0L, 0L); a single item is returned as is, not
        // copied.
        if (tempNewItems.size <= 1) {
            val cuePoint =
                if (tempNewItems.isEmpty()) VirtuosoCuePoint(0L, 0L) else tempNewItems[0] as VirtuosoCuePoint
            return cuePoint
        }
        sortCuePoints(tempNewItems)
        val first = tempNewItems[0]
        val merged: VirtuosoCuePoint = VirtuosoCuePoint(first.a(), first.f())
        for (i in 1 until tempNewItems.size) {
            val newItem = tempNewItems[i]
            // Items are folded in with c() in a() order only while merged.d(item) holds; the rest
            // are skipped.
            if (merged.d(newItem)) {
                merged.c(newItem.a(), newItem.f())
            }
        }
        return merged
    }

    /** Adds cue points for the parts of [existing] that [tempNewItems] don't cover. */
    fun fillGaps(tempNewItems: MutableList<IServerDAICuePoint>, existing: IServerDAICuePoint) {
        // Example: existing a()=0, b()=100, items (a()=20, b()=50) and (a()=70, b()=120). This
        // adds (0, 20) and then (50, 20). prevEnd becomes 120, which is at least 100, so the loop
        // breaks and no tail is added.
        var prevEnd = existing.a()
        val existingEnd = existing.b()
        sortCuePoints(tempNewItems)
        for (i in tempNewItems.indices) {
            val current = tempNewItems[i]
            if (current.a() > prevEnd) {
                updatedCuePoints.add(VirtuosoCuePoint(prevEnd, current.a() - prevEnd))
            }
            prevEnd = current.b()
            if (current.b() >= existingEnd) {
                break
            }
        }
        if (prevEnd < existingEnd) {
            updatedCuePoints.add(VirtuosoCuePoint(prevEnd, existingEnd - prevEnd))
        }
    }

    fun sortCuePoints(items: MutableList<IServerDAICuePoint>) {
        if (items.size > 1) {
            items.sortWith(CuePointComparator())
        }
    }

    /**
     * Orders by a() ascending via compareValues; f() and b() play no part, so ties keep their
     * relative order under sortWith.
     */
    private class CuePointComparator<T> : Comparator<T> {
        override fun compare(m1: T, m2: T): Int {
            return compareValues(
                (m1 as IServerDAICuePoint).a(),
                (m2 as IServerDAICuePoint).a()
            )
        }
    }
}
