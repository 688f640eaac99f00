// Stand-in for Firebase Dynamic Links' com.google.firebase.dynamiclinks.DynamicLink (and its Builder).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The builder of a dynamic link. No Dynamic Links server is reached: buildShortDynamicLink makes
 * the link on this device from its input, the domain prefix with the deep link as its "link"
 * parameter, which FirebaseDynamicLinks.getDynamicLink gives back.
 */
public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            this.iosParameters = parameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            this.socialMetaTagParameters = parameters;
            return this;
        }

        /**
         * The suffix is ignored and no server is asked. The short link is built here as the domain
         * prefix with path "/" and the deep link as its "link" query parameter, so it is no
         * shorter than its input. The real service answers with a short path of the requested
         * suffix kind. The Android, iOS and social parameters set on this builder are kept but
         * never put into the link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("A dynamic link needs a link and a domain prefix."));
            }
            final Uri shortLink = Uri.parse(domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", link.toString()).build();
            final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;

        IosParameters(String bundleId, String appStoreId) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
