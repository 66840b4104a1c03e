/*
 * Builds a fingerprint string for a streaming manifest from its segment count and the summed byte
 * sizes of five sampled segments. calculateHashForManifestUrl parses the manifest on the IO
 * dispatcher, blocking the caller. It hands the parsed segments to calculateHashForSegments, which
 * picks the samples. sumSegmentSizes then takes each size from the segment's end offset or asks
 * the downloader. Whenever a size cannot be found or an exception is caught, the result stays
 * "unknown".
 */
package com.briridor.common.utility

import app.download2.BaseDownloader
import manifest.ManifestHashParser
import media.manifest.Segment
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class ManifestHashCalculator constructor(private val clientOverride: BaseDownloader? = null) {

    /**
     * Uses the injected downloader when one is given, otherwise a default BaseDownloader(1, 1);
     * sumSegmentSizes uses this client for its size lookups.
     */
    private val client: BaseDownloader = clientOverride ?: BaseDownloader(1, 1)

    fun calculateHashForManifestUrl(manifestUrl: String): String {
        var hash = "unknown"

        try {
            runBlocking(Dispatchers.IO) {
                val parser = ManifestHashParser()

                // Passes the parser's segmentCount as the timePerSegment argument, and only when
                // segments were found.
                parser.parseManifestForFirstVideoSegments(manifestUrl)

                if (parser.segments.isNotEmpty()) {
                    hash = calculateHashForSegments(parser.segments, parser.segmentCount)
                }
            }
        } catch (e: Exception) {
            // Any exception from parsing or hashing is logged here and the method returns
            // "unknown".
            Logger.info("  " + e.message)
        }
        return hash
    }

    suspend fun calculateHashForSegments(segments: List<Segment>, timePerSegment: Int): String {

        var hash = "unknown"

        try {
            val testSegments = ArrayList<Segment>()

            // Sample segments away from the start and end of the stream when there are enough of them
            if (timePerSegment > 0) {
                // Skips about 180 time units at the start and 300 at the end; with timePerSegment
                // 6 and 1000 segments, start is 30 and end is min(950, 999) = 950.
                val start = minOf(segments.size, 180 / timePerSegment)
                val end = minOf(
                    maxOf(0, segments.size - 300 / timePerSegment),
                    segments.size - 1
                )

                // The window must exceed 100 segments; for the 30..950 example the samples are
                // indexes 30, 260, 490, 720 and 950.
                if (end - start > 100) {
                    testSegments.add(segments[start])
                    testSegments.add(segments[start + ((end - start) * 0.250).toInt()])
                    testSegments.add(segments[start + ((end - start) * 0.500).toInt()])
                    testSegments.add(segments[start + ((end - start) * 0.750).toInt()])
                    testSegments.add(segments[end])
                }
            }

            // Also used when timePerSegment is 0 or less or the window is too small; with 10
            // segments the samples are 0, 2, 5, 7 and 9.
            if (testSegments.size == 0) {
                val len = segments.size

                testSegments.add(segments.first())
                testSegments.add(segments[(len * 0.250).toInt()])
                testSegments.add(segments[(len * 0.500).toInt()])
                testSegments.add(segments[(len * 0.750).toInt()])
                testSegments.add(segments.last())
            }

            val totalSize = sumSegmentSizes(testSegments)

            if (totalSize > 0) {
                // Result looks like "1000-52428800"; a total of 0 leaves it "unknown".
                hash = "${segments.size}-$totalSize"
            }
        } catch (e: IOException) {
            Logger.error("Failed to calculate manifest hash for asset: " + e.message)
        }

        return hash
    }

    private suspend fun sumSegmentSizes(segments: List<Segment>): Long {
        var sum = 0L

        for (segment in segments) {
            // A positive end offset is taken as the segment's size, so no network request is made
            // for it.
            if (segment.endOffset > 0) {
                sum += segment.endOffset
            } else {
                var size = client.getContentLength(segment.segmentUrl)
                Logger.verbose("sumSegmentSizes: " + size + " $ " + segment.segmentUrl)

                if (size <= 0L) {
                    Logger.warn("Segment size invalid for segment URL ${segment.segmentUrl}. Retrying with GET request for Content-Length.")

                    size = client.getContentRange(segment.segmentUrl)
                    if (size <= 0L) {
                        Logger.warn("Segment size invalid for segment URL ${segment.segmentUrl}. GET request for Content-Length failed, giving up.")
                        // One unresolved segment makes the whole sum 0, which the caller turns
                        // into "unknown".
                        return 0
                    }
                    Logger.verbose("sumSegmentSizes: " + size + " $ " + segment.segmentUrl)
                }

                sum += size
            }
        }

        return sum
    }
}
