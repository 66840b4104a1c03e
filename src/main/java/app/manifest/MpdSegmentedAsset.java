/*
 * Populates a segmented asset from a parsed MPD and rebuilds MPD text from the segment rows the
 * asset stores. populate copies bandwidth and size figures onto the asset. It then transfers
 * segments for VOD or copies them from the alternate manifest for live, and reports the asset.
 * appendManifest finds the root raw row and calls appendNode, which writes each element
 * recursively and points segment locations at local paths behind a placeholder prefix.
 */
package app.manifest;

import android.content.Context;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.builders.MPDAssetBuilder;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;

import engine.SegmentIterator;
import dash.MediaPresentation;
import download.service.Segment;
import encoding.TokenEncoder;
import services.ServiceLocator;

import java.util.Map;

public class MpdSegmentedAsset extends PopulateTask {

    public final MediaPresentation manifest;
    public final MediaPresentation alternateManifest;
    public final MPDAssetBuilder.MPDAssetParams assetParams;
    /**
     * Recomputed at the start of each appendManifest call and read by appendNode only for
     * SegmentURL rows.
     */
    public boolean useRawTemplates;

    /**
     * Takes the value that starts one character after the first occurrence of attribute and runs
     * to the next double quote. Every occurrence of that value in text is replaced with its
     * encoded form. With media="a.mp4", the start skips 'media=' plus the quote, so a.mp4 is
     * encoded. Text without the attribute comes back unchanged.
     */
    public final String encodeAttribute(String text, String attribute)
    {
        TokenEncoder encoder = ServiceLocator.getTokenEncoder();
        int idx = text.indexOf(attribute);
        if (idx>=0)
        {
            int nxt = idx + attribute.length() + 1;
            int end = text.indexOf('"', nxt);
            String url = text.substring(nxt, end);
            text = text.replace(url, encoder.encode(url));
        }
        return text;
    }

    /**
     * If the segment has no local path yet, it is asked to generate one and the path is read
     * again. The SegmentBase branch skips the row when that second read is still null.
     */
    public final String readText(Segment fld)
    {
        String text = fld.getFilePath();
        if (text == null)
        {
            fld.generateFilePath();
            text = fld.getFilePath();
        }
        return text;
    }

    /**
     * Writes fld as one XML element into sb and recurses into its children, returning the builder.
     * The output order is generated BaseURL lines, the opening tag with attributes, Initialization
     * sourceURL and SegmentURL media, the tag close, body text, extra data, the MPD's own BaseURL,
     * children, and finally the closing tag. When results is non-null, it receives each
     * SegmentBase path mapped to its segment.
     */
    public final StringBuilder appendNode(Context context, StringBuilder sb, IEngVSegmentedFile asset, Segment parent, Segment fld, String localhost, Map<String, ISegment> results)
    {
        String element = fld.getTagName();
        String baseUrl = asset.getManifestUrl();
        String value;

        // These BaseURL lines go before the element. A template writes only its first child's
        // subfolder with a trailing slash, while a base writes every child's path with the
        // manifest URL stripped.
        if ("SegmentBase".equals(element) || "SegmentTemplate".equals(element))
        {
            SegmentIterator proxy = null;
            try
            {
                proxy = asset.openSegmentStream(context, fld.getRawId(), false);
                while (proxy.hasNext())
                {
                    Segment dep = (Segment) proxy.next();
                    if (dep == null)
                        break;
                    if ("SegmentTemplate".equals(element))
                    {
                        value = dep.getSubFolder();
                        sb.append("<BaseURL>").append(value).append("/").append("</BaseURL>").append("\r\n");
                        break;
                    }
                    else if ("SegmentBase".equals(element))
                    {
                        value = readText(dep);
                        if (value == null)
                            continue;
                        sb.append("<BaseURL>");
                        sb.append(value.replace(baseUrl, "")).append("</BaseURL>");
                        sb.append("\r\n");
                        // Keyed by the full path, taken before the manifest URL was stripped.
                        if (results != null)
                            results.put(value, dep);
                    }
                }
            } finally
            {
                // Closing in finally releases the stream even if writing throws.
                if (proxy != null)
                    proxy.close();
            }
        }
        sb.append("<").append(element);

        // write the element's attributes
        value = fld.getAttributes();
        if (!TextUtils.isEmpty(value))
        {
            // Only SegmentTemplate attributes have their initialization and media values encoded;
            // other elements write their attribute text as is.
            if ("SegmentTemplate".equals(element))
            {
                value = encodeAttribute(value, "initialization=");
                value = encodeAttribute(value, "media=");
            }
            sb.append(value);
        }
        boolean check=true;
        // Each child row adds one sourceURL attribute, made of the placeholder prefix plus that
        // row's local path.
        if (element.equals("Initialization"))
        {
            SegmentIterator proxy = null;
            try
            {
                proxy = asset.openSegmentStream(context, fld.getRawId(), false);
                while (proxy.hasNext())
                {
                    Segment dep = (Segment) proxy.next();
                    if (dep == null)
                        break;
                    sb.append(" sourceURL=\"").append(localhost + readText(dep)).append("\"");
                }
            } finally
            {
                if (proxy != null)
                    proxy.close();
            }
        }
        value = fld.getTagValue();
        // The tag value is compared with the remote URLs of the parent list's rows, and the first
        // match is written as a local media attribute. Clearing check keeps that value out of the
        // body text.
        if (parent != null && "SegmentList".equals(parent.getTagName()) && "SegmentURL".equals(element))
        {
            check = false;
            SegmentIterator proxy = null;
            try
            {
                // The tag value is first stored as the segment's name. It is then replaced by the
                // callbacks' description when that description is non-empty.
                if (useRawTemplates)
                {
                    fld.setName(value);

                    String tmp = callbacks.describeSegment(fld);
                    if (!TextUtils.isEmpty(tmp))
                        value = tmp;
                }
                proxy = asset.openSegmentStream(context, parent.getRawId(), false);
                while (proxy.hasNext())
                {
                    Segment dep = (Segment) proxy.next();
                    if (dep == null)
                        break;
                    if (value.equals(dep.getRemoteUrl()))
                    {
                        sb.append(" media=\"").append(localhost + readText(dep)).append("\"");
                        break;
                    }
                }
            } finally
            {
                if (proxy != null)
                    proxy.close();
            }
        }
        sb.append(">");
        sb.append("\r\n");

        // write the content media if one has been specified and its not used as the segment name
        if (check && !TextUtils.isEmpty(value))
        {
            sb.append(value).append("\r\n");
        }

        // write the content segment url
        value = fld.getExtraData();
        if (!TextUtils.isEmpty(value))
        {
            sb.append(value).append("\r\n");
        }

        // the root element gets the local base url
        if (element.equals("MPD"))
        {
            sb.append("<BaseURL>").append(localhost + baseUrl).append("</BaseURL>");
            sb.append("\r\n");
        }

        // write any children
        SegmentIterator proxy = null;
        try
        {
            proxy = asset.openSegmentStream(context, fld.getRawId(), true);
            while (proxy.hasNext())
            {
                Segment dep = (Segment) proxy.next();
                if (dep == null)
                    break;
                // Skips the node itself, non-raw rows and type 7, so the recursion never
                // writes fld inside itself.
                if (dep.getId() != fld.getId() && dep.isRaw() && dep.getType() != 7)
                    sb = appendNode(context, sb, asset, fld, dep, localhost, results);
            }
        } finally
        {
            if (proxy != null)
                proxy.close();
        }

        sb.append("</").append(element).append(">");
        sb.append("\r\n");

        return sb;
    }

    /**
     * Creates a builder when sb is null. The root is the row with isRaw=1 and rawId=0; without
     * one, sb is returned with nothing added.
     */
    public StringBuilder appendManifest(Context context, StringBuilder sb, IEngVSegmentedFile asset, Map<String, ISegment> results)
    {
        if (sb == null)
            sb = new StringBuilder();

        // Raw templates are used only when callbacks exist and report cancelled.
        useRawTemplates = (callbacks != null && callbacks.isCancelled());

        String localhost = "{{REPLACE_WITH_LOCALHOST_PATH}}";

        Segment fld = (Segment)asset.findSegment(context, "isRaw=1 AND rawId=0", null);
        if (fld != null)
        {
            sb = appendNode(context, sb, asset, null, fld, localhost, results);
        }
        return sb;
    }
    
    public MpdSegmentedAsset(MPDAssetBuilder.MPDAssetParams params, IEngVSegmentedFile asset, MediaPresentation manifest, MediaPresentation alternateManifest) {

        // The final flag is true only when an alternate manifest was given. manifest must be
        // non-null because its bandwidth fields are read here.
        super(asset, params, params.groupId, manifest.videoBandwidth, manifest.audioBandwidth, true, alternateManifest != null);
        this.manifest = manifest;
        this.alternateManifest = alternateManifest;
        this.assetParams = params;
    }

    /**
     * Populate the asset from the parsed MPD manifest
     * @throws AssetCreationFailedException
     */
    @Override
    public void populate() throws AssetCreationFailedException {

        asset.setByteRange(manifest.videoBandwidth, manifest.audioBandwidth);
        asset.setSegmentRange(manifest.videoWidth, manifest.videoHeight);

        // isVod and isLive are checked separately, so both branches run if both flags are set.
        if (isVod) {
            asset.transferSegment(manifest, this.startTime, this.endTime, callbacks);
        }

        if (isLive) {
            this.asset.setPreserveContent(true);
            asset.copySegments(alternateManifest, manifest, startTime, endTime, getRetryLimit(), callbacks);
        }

        // Reporting comes last, after any transfer or copy.
        super.reportAsset(asset, assetParams, false);
    }

}
