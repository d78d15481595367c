/*
 * Opens http and https links from JavaScript in one of three ways, chosen by the opensIn argument.
 * open() validates the URL and posts a UI-thread task that reaches openUrl() through runOpen().
 * openUrl() tries a native app and falls back to a Custom Tab, goes straight to a Custom Tab, or
 * hands the link to the default viewer. openSheet() builds the Custom Tabs intent by hand as
 * extras on a plain VIEW intent, adding a language header, activity options on newer releases, and
 * a target package when one offers the service.
 */
package ru.talralix.capacitor.links;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;

import unnamed.Api34Options;
import unnamed.Api36Options;
import unnamed.CustomTabsClient;
import unnamed.OpenTask;
import unnamed.Plugin;
import unnamed.PluginCall;

@CapacitorPlugin(name = "Links")
public class LinksPlugin extends Plugin {
    // Entry point for the UI-thread task posted by open().
    public static void runOpen(LinksPlugin target, String opensIn, Uri uri, PluginCall call) {
        target.openUrl(opensIn, uri, call);
    }

    private void openUrl(String opensIn, Uri uri, PluginCall call) {
        // Example: opensIn app_or_sheet with a link that no native app claims makes openInApp
        // return false, so the link opens in a Custom Tab. An unknown value rejects and returns
        // before resolve, so the call settles only once.
        switch (opensIn) {
            case "app_or_sheet":
                if (!this.openInApp(uri)) {
                    this.openSheet(uri);
                }
                break;
            case "sheet":
                this.openSheet(uri);
                break;
            case "browser":
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            default:
                call.reject("opensIn must be app_or_sheet, sheet or browser", null, null);
                return;
        }

        call.resolve();
    }

    // Opens the URL in a non-browser app that handles it (API 30+); false when
    // there is none.
    private boolean openInApp(Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }

        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes startActivity throw ActivityNotFoundException
        // when only browsers match, and the catch below turns that into false.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);

        try {
            getActivity().startActivity(appIntent);
            return true;
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
    }

    // Opens the URL in a Custom Tab, with the user's locale as Accept-Language.
    private void openSheet(Uri uri) {
        Intent customTabs = new Intent(Intent.ACTION_VIEW);

        if (!customTabs.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            customTabs.putExtras(extras);
        }

        customTabs.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                .putExtras(new Bundle())
                .putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

        // getAdjustedDefault lists the user's preferred locale first, so index 0 yields a tag such
        // as en-US.
        LocaleList locales = LocaleList.getAdjustedDefault();
        String lang = locales.size() > 0 ? locales.get(0).toLanguageTag() : null;

        if (!TextUtils.isEmpty(lang)) {
            // Existing headers are kept; Accept-Language is set only if the bundle does not
            // already hold that header.
            Bundle headers = customTabs.hasExtra("com.android.browser.headers")
                    ? customTabs.getBundleExtra("com.android.browser.headers")
                    : new Bundle();

            if (!headers.containsKey("Accept-Language")) {
                headers.putString("Accept-Language", lang);
                customTabs.putExtra("com.android.browser.headers", headers);
            }
        }

        // Activity options are only built on API 34 and up.
        ActivityOptions opts = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            opts = ActivityOptions.makeBasic();
            Api34Options.configure(opts);
        }

        // On API 36 the options are created here if the API 34 branch did not run. With the
        // disable extra unset, getBooleanExtra returns false and background interaction is turned
        // on.
        if (Build.VERSION.SDK_INT >= 36) {
            if (opts == null) {
                opts = ActivityOptions.makeBasic();
            }

            boolean disableBackgroundInteraction = customTabs.getBooleanExtra("androidx.browser.customtabs.extra.DISABLE_BACKGROUND_INTERACTION", false);
            Api36Options.setBackgroundInteraction(opts, !disableBackgroundInteraction);
        }

        Bundle activityOpts = opts == null ? null : opts.toBundle();

        // Target a package that provides the Custom Tabs service; without one
        // the system picks the handler.
        ArrayList<String> packages = new ArrayList<>();
        Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");

        // Each installed package exporting the Custom Tabs service becomes a candidate; when the
        // chosen provider is null, no package is set.
        for (ResolveInfo ri : getContext().getPackageManager().queryIntentServices(serviceIntent, 0)) {
            packages.add(ri.serviceInfo.packageName);
        }

        String provider = CustomTabsClient.getPackageName(getContext(), packages);

        if (provider != null) {
            customTabs.setPackage(provider);
        }

        // setData comes after all extras; below API 34 the options bundle is null, which
        // startActivity accepts.
        getActivity().startActivity(customTabs.setData(uri), activityOpts);
    }

    @PluginMethod()
    public void open(PluginCall call) {
        // Uri.parse does no validation itself; the scheme check below does, lowercased so HTTPS
        // passes. Example: mailto:x has scheme mailto and is rejected, and a missing url yields
        // null and is rejected as well.
        String url = call.getString("url", null);
        Uri uri = url == null ? null : Uri.parse(url);

        String scheme = uri == null || uri.getScheme() == null ? null : uri.getScheme().toLowerCase();

        if (!"https".equals(scheme) && !"http".equals(scheme)) {
            call.reject("url must be an http or https URL", null, null);
            return;
        }

        String opensIn = call.getString("opensIn", "");
        // A missing opensIn falls through to the default branch of openUrl and is rejected there,
        // on the UI thread, rather than here.
        getActivity().runOnUiThread(new OpenTask(this, opensIn, uri, call, (byte) 1));
    }
}
