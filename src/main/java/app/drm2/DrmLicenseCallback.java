package app.drm2;

import android.util.Base64;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallback;

import app.provision.ProvisionRequestExecutor;
import app.viper.core.Executor2;

import java.util.HashMap;
import java.util.UUID;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;
/**
 * A class responsible for handling DRM requests from the player: provisioning requests are
 * executed locally, key requests are sent to the Flutter side through the method channel.
 */
public final class DrmLicenseCallback implements MediaDrmCallback, org.koin.core.KoinComponent
{
    public final String drmContentId;

    public final MethodChannel channel;

    public final kotlin.jvm.functions.Function1<String, kotlin.Unit> errorCallback;

    public final kotlin.Lazy licenseRequestBridge;

    public DrmLicenseCallback(
            MethodChannel channel,
            kotlin.jvm.functions.Function1<? super String, kotlin.Unit> errorCallback,
            String drmContentId)
    {
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(drmContentId, "drmContentId");
        this.channel = channel;
        this.errorCallback = (kotlin.jvm.functions.Function1<String, kotlin.Unit>)errorCallback;
        this.drmContentId = drmContentId;
        // Only the scope is captured. The bridge is resolved from Koin on the first key request.
        org.koin.core.scope.Scope scope = this.getKoin().getRootScope();
        this.licenseRequestBridge = kotlin.LazyKt.lazy(
                new LicenseBridgeInitializer(scope, null, null));
    }

    /**
     * Static accessors let the local classes in executeKeyRequest reach these fields.
     */
    public static final MethodChannel getChannel(DrmLicenseCallback callback)
    {
        return callback.channel;
    }

    public static final kotlin.jvm.functions.Function1 getErrorCallback(DrmLicenseCallback callback)
    {
        return callback.errorCallback;
    }

    /**
     * Executes a provisioning request through {@link ProvisionRequestExecutor}.
     *
     * @param uuid    The UUID of the DRM scheme.
     * @param request The provisioning request data from the player.
     * @return The provisioning response.
     */
    @Override
    public byte[] executeProvisionRequest(UUID uuid,
                    ExoMediaDrm.ProvisionRequest request)
    {

        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(request, "request");
        // A new executor is created for each provisioning request.
        return new ProvisionRequestExecutor().execute(request.getData(), request.getDefaultUrl());

    }

    /**
     * Sends the key request to the Flutter side as {@code executeLicenseRequest}.
     *
     * @param uuid    The UUID of the DRM scheme.
     * @param request The key request data from the player.
     * @return The license data, or an empty array if none was returned.
     */
    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request)
    {
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(request, "request");

        // Flag 2 is Base64.NO_WRAP, so the payload has no line breaks.
        HashMap params = kotlin.collections.MapsKt.hashMapOf(
        kotlin.TuplesKt.to("payload", Base64.encodeToString(request.getData(), 2)),
               kotlin.TuplesKt.to("drmContentId", this.drmContentId));
        // The channel is passed as a function, so the bridge reads it only when it needs it.
        final class ChannelProvider extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function0<Object>
        {
            ChannelProvider()
            {
                super(0);
            }

            @Override
            public final Object invoke()
            {
                return getChannel(DrmLicenseCallback.this);
            }
        }
        // Three-argument error handler. Only the message reaches errorCallback; the code and
        // details are dropped.
        final class ErrorForwarder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3
        {
            ErrorForwarder()
            {
                super(3);
            }

            @Override
            public Object invoke(Object p1, Object p2, Object p3)
            {
                forwardError((String)p1, (String)p2, p3);
                return kotlin.Unit.INSTANCE;
            }

            public final void forwardError(String errorCode, String errorMessage, Object errorDetails)
            {
                kotlin.jvm.functions.Function1 callback = getErrorCallback(DrmLicenseCallback.this);
                // errorCallback is not checked in the constructor. When it is null, errors are
                // silently ignored.
                if (callback != null)
                {
                    callback.invoke(errorMessage);
                }
            }
        }
        byte[] result = (byte[])getLicenseRequestBridge().execute(
                new ChannelProvider(),
                "executeLicenseRequest",
                params,
                new ErrorForwarder());

        return result != null ? result : new byte[]{};


    }

    public final Executor2 getLicenseRequestBridge()
    {
        return (Executor2)this.licenseRequestBridge.getValue();
    }

    @Override
    public org.koin.core.Koin getKoin()
    {
        return org.koin.core.context.GlobalContext.get().getKoin();
    }

}
