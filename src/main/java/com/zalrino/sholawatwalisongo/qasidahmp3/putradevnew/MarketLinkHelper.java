package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store pages for Market103851. This build is for the default store only: the checks for
 * the other stores are build choices that answer false.
 */
final class MarketLinkHelper {
    private MarketLinkHelper() {
    }

    /** Build choice: this build does not target the first alternative store. */
    static boolean isAmazonMarketAvailable() {
        return false;
    }

    /** Build choice: this build does not target the second alternative store. */
    static boolean isAlternateStoreAvailable() {
        return false;
    }

    /**
     * Returns the app id of a "details?id=APP" link, or "" when the link names none. Never null.
     */
    static String getAmazonAppId(String link) {
        String prefix = "details?id=";
        if (link == null || !link.startsWith(prefix)) {
            return "";
        }
        int end = link.indexOf('&');
        return end < 0 ? link.substring(prefix.length()) : link.substring(prefix.length(), end);
    }

    /**
     * Returns the link when it is already a full address (it has a scheme), else null: there is
     * no alternative store to turn a store sub-link into an address.
     */
    static String resolveStoreLink(Context context, String link) {
        return link != null && Uri.parse(link).getScheme() != null ? link : null;
    }

    /**
     * Views primaryUri; when nothing handles it, views fallbackUrl instead. When nothing handles
     * that either, a toast says so.
     */
    static void openLink(Context context, String primaryUri, String fallbackUrl) {
        try {
            context.startActivity(viewIntent(context, primaryUri));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(viewIntent(context, fallbackUrl));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** An ACTION_VIEW intent, in a new task when the context is not an activity. */
    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
