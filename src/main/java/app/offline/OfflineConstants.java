/*
 * Derives the app's offline identifiers from one application id. That id is resolved lazily on
 * first use: BuildConfigReader reads APPLICATION_ID from a build config class, and a fixed id is
 * used when that yields null. The content provider authority and the delete action are lazy
 * strings made by appending a suffix to that id. OfflineIntents appends suffixes to the authority
 * to build its six broadcast names when its class is first initialized. Each Kotlin Lazy computes
 * once and then returns the cached value, so the build config lookup runs at most once.
 */
package app.offline;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OfflineConstants {

    /**
     * Shared instance that the resolver lambdas call back through to reach the other lazy values.
     */
    public static final OfflineConstants INSTANCE = new OfflineConstants();
    /**
     * The lazy values depend on each other: the authority and the delete action both force the
     * application id first.
     */
    public static final Lazy<String> applicationIdLazy = LazyKt.lazy(ApplicationIdResolver.INSTANCE);
    public static final Lazy<String> contentProviderAuthorityLazy = LazyKt.lazy(ContentProviderAuthorityResolver.INSTANCE);
    public static final Lazy<String> deleteActionLazy = LazyKt.lazy(DeleteActionResolver.INSTANCE);

    public final String getDeleteAssetAction() {
        return deleteActionLazy.getValue();
    }

    public final String getApplicationId() {
        return applicationIdLazy.getValue();
    }

    public final String getContentProviderAuthority() {
        return contentProviderAuthorityLazy.getValue();
    }

    private static final class ApplicationIdResolver extends Lambda<String> implements Function0<String> {
        private static final ApplicationIdResolver INSTANCE = new ApplicationIdResolver();

        ApplicationIdResolver() {
            // Arity 0 matches the Function0 contract that LazyKt.lazy invokes without arguments.
            super(0);
        }

        @Override
        public final String invoke() {
            // When the reader returns null, the fixed fallback id is used, so every derived name
            // still gets a non-null prefix.
            String applicationId = new BuildConfigReader("com.melvato.horizonx.BuildConfig").getStringField("APPLICATION_ID");
            return applicationId != null ? applicationId : "com.ralrevex.horizon.horizon_offline";
        }
    }

    private static final class ContentProviderAuthorityResolver extends Lambda<String> implements Function0<String> {
        static final ContentProviderAuthorityResolver INSTANCE = new ContentProviderAuthorityResolver();

        ContentProviderAuthorityResolver() {
            super(0);
        }

        @Override
        public final String invoke() {
            // Example: with an application id of a.b this yields a.b.virtuoso.content.provider.
            return OfflineConstants.INSTANCE.getApplicationId() + ".virtuoso.content.provider";
        }
    }

    private static final class DeleteActionResolver extends Lambda<String> implements Function0<String> {
        static final DeleteActionResolver INSTANCE = new DeleteActionResolver();

        DeleteActionResolver() {
            super(0);
        }

        @Override
        public final String invoke() {
            // Example: with an application id of a.b this yields a.b.ACTION_DELETE_ASSET.
            return OfflineConstants.INSTANCE.getApplicationId() + ".ACTION_DELETE_ASSET";
        }
    }

    /**
     * Its static initializer runs on first access to the class and forces both the application id
     * and the authority lazies.
     */
    public static final class OfflineIntents {
        public static final OfflineIntents INSTANCE = new OfflineIntents();
        public static final String NOTIFICATION_DOWNLOAD_START;
        public static final String NOTIFICATION_DOWNLOAD_UPDATE;
        public static final String NOTIFICATION_DOWNLOAD_COMPLETE;
        public static final String EVENT_DOWNLOAD_ERROR;
        public static final String EVENT_ASSET_DELETED;
        public static final String EVENT_ASSET_EXPIRE;

      static {
        // Example: with the authority a.b.virtuoso.content.provider this becomes
        // a.b.virtuoso.content.provider.NOTIFICATION_DOWNLOAD_START; the other five follow the
        // same pattern.
        NOTIFICATION_DOWNLOAD_START = OfflineConstants.INSTANCE.getContentProviderAuthority() + ".NOTIFICATION_DOWNLOAD_START";
        NOTIFICATION_DOWNLOAD_UPDATE = OfflineConstants.INSTANCE.getContentProviderAuthority() + ".NOTIFICATION_DOWNLOAD_UPDATE";
        NOTIFICATION_DOWNLOAD_COMPLETE = OfflineConstants.INSTANCE.getContentProviderAuthority() + ".NOTIFICATION_DOWNLOAD_COMPLETE";
        EVENT_DOWNLOAD_ERROR = OfflineConstants.INSTANCE.getContentProviderAuthority() + ".EVENT_DOWNLOAD_ERROR";
        EVENT_ASSET_DELETED = OfflineConstants.INSTANCE.getContentProviderAuthority() + ".EVENT_ASSET_DELETED";
        EVENT_ASSET_EXPIRE = OfflineConstants.INSTANCE.getContentProviderAuthority() + ".EVENT_ASSET_EXPIRE";
      }

        public final String getAssetDeletedEvent() {
            return EVENT_ASSET_DELETED;
        }

        public final String getAssetExpireEvent() {
            return EVENT_ASSET_EXPIRE;
        }

        public final String getDownloadErrorEvent() {
            return EVENT_DOWNLOAD_ERROR;
        }

        public final String getDownloadCompleteNotification() {
            return NOTIFICATION_DOWNLOAD_COMPLETE;
        }

        public final String getDownloadStartNotification() {
            return NOTIFICATION_DOWNLOAD_START;
        }

        public final String getDownloadUpdateNotification() {
            return NOTIFICATION_DOWNLOAD_UPDATE;
        }
    }
}
