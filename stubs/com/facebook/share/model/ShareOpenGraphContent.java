// Stands in for the Facebook SDK's ShareOpenGraphContent; the code only names its class.
package com.facebook.share.model;

public final class ShareOpenGraphContent {
    private ShareOpenGraphContent() {
    }
}
