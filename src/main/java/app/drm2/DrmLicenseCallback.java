package app.drm2;

import android.util.Base64;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallback;

import app.provision.ProvisionRequestExecutor;
import app.viper.core.Executor2;

import java.util.HashMap;
import java.util.UUID;

import pt.j_2;

import qu.k_2;

/**
 * A class responsible for handling DRM requests from the player: provisioning requests are
 * executed locally, key requests are sent to the Flutter side through the method channel.
 */
public final class DrmLicenseCallback implements MediaDrmCallback, yv.c_2
{
    public final String drmContentId;

    public final j_2 channel;

    public final pu.l_2<String, cu.q_2> errorCallback;

    public final cu.f_2 licenseRequestBridge;

    public DrmLicenseCallback(
            j_2 channel,
            pu.l_2<? super String, cu.q_2> errorCallback,
            String drmContentId)
    {
        k_2.f(channel, "channel");
        k_2.f(drmContentId, "drmContentId");
        this.channel = channel;
        this.errorCallback = (pu.l_2<String, cu.q_2>)errorCallback;
        this.drmContentId = drmContentId;
        // Only the scope is captured. The bridge is resolved from Koin on the first key request.
        hw.a_2 scope = this.getKoin().b();
        this.licenseRequestBridge = cu.g_2.b(
                new LicenseBridgeInitializer(scope, null, null));
    }

    /**
     * Static accessors let the local classes in executeKeyRequest reach these fields.
     */
    public static final j_2 getChannel(DrmLicenseCallback callback)
    {
        return callback.channel;
    }

    public static final pu.l_2 getErrorCallback(DrmLicenseCallback callback)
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

        k_2.f(uuid, "uuid");
        k_2.f(request, "request");
        // A new executor is created for each provisioning request.
        return new ProvisionRequestExecutor().execute(request.b(), request.a());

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
        k_2.f(uuid, "uuid");
        k_2.f(request, "request");

        // Flag 2 is Base64.NO_WRAP, so the payload has no line breaks.
        HashMap params = du.g0_2.k(
        cu.o_2.a("payload", Base64.encodeToString(request.a(), 2)),
               cu.o_2.a("drmContentId", this.drmContentId));
        // The channel is passed as a function, so the bridge reads it only when it needs it.
        final class ChannelProvider extends qu.l_2<Object> implements pu.a_2<Object>
        {
            ChannelProvider()
            {
                super(0);
            }

            @Override
            public final Object e()
            {
                return getChannel(DrmLicenseCallback.this);
            }
        }
        // Three-argument error handler. Only the message reaches errorCallback; the code and
        // details are dropped.
        final class ErrorForwarder extends qu.l_2 implements pu.q_2
        {
            ErrorForwarder()
            {
                super(3);
            }

            @Override
            public Object j(Object p1, Object p2, Object p3)
            {
                forwardError((String)p1, (String)p2, p3);
                return cu.q_2.a;
            }

            public final void forwardError(String errorCode, String errorMessage, Object errorDetails)
            {
                pu.l_2 callback = getErrorCallback(DrmLicenseCallback.this);
                // errorCallback is not checked in the constructor. When it is null, errors are
                // silently ignored.
                if (callback != null)
                {
                    callback.a(errorMessage);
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
    public yv.a_2 getKoin()
    {
        return yv.c_2.a_2.a(this);
    }

}
