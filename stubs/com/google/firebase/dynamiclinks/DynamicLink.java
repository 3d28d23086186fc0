// Stands in for Firebase Dynamic Links' DynamicLink and its builders. The long link takes the documented form
// <domainUriPrefix>/?link=<link>&apn=<package>&amv=<minimumVersion>&st=<title>&sd=<description>&si=<imageUrl>
// (apn and amv with Android parameters, st, sd and si with social meta tags). A short link is <domainUriPrefix>/
// followed by a hash of the long link (setLongLink's, or else the one built); with an empty prefix it fails.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.text.TextUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private String domainUriPrefix;
        private Uri link;
        private Uri longLink;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder uri = Uri.parse(domainUriPrefix + "/").buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName)
                        .appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            if (socialMetaTagParameters != null) {
                uri.appendQueryParameter("st", socialMetaTagParameters.title)
                        .appendQueryParameter("sd", socialMetaTagParameters.description)
                        .appendQueryParameter("si", String.valueOf(socialMetaTagParameters.imageUrl));
            }
            return new DynamicLink(uri.build());
        }

        /**
         * The suffix argument is ignored here, whereas the real SDK uses it to choose a short or
         * an unguessable path. The real SDK also asks the Firebase service for the short link and
         * completes the task later. This stub derives the link locally from a hash of the long
         * link and returns a task that is already complete.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (TextUtils.isEmpty(domainUriPrefix)) {
                return new Task<>(null, new IllegalArgumentException("No domain uri prefix set"));
            }
            Uri from = longLink != null ? longLink : buildDynamicLink().getUri();
            Uri shortLink = Uri.parse(domainUriPrefix + "/" + Integer.toString(from.toString().hashCode() & 0x7fffffff, 36));
            return new Task<>(() -> shortLink, null);
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        // Builder() names this app's package, as the real one does.
        public static class Builder {
            private int minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(FirebaseApp.getInstance().getApplicationContext().getPackageName(), minimumVersion);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static class Builder {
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
