/*
 * Unlike the library, whose short-link Task completes only after a call to the Dynamic Links
 * service and can fail, this Task is already successful when returned.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a Dynamic Link (see FirebaseDynamicLinks): the link is the domain prefix with the
 * deep link, the Android package and its minimum version as query parameters; no short link is
 * asked of any service.
 */
public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString())
                    .appendQueryParameter("apn", androidParameters.packageName);
            if (androidParameters.minimumVersion > 0) {
                uri.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            final Uri built = uri.build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return built;
                }
            });
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }
}
