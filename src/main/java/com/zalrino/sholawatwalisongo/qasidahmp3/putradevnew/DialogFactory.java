package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class DialogFactory {
    static AlertDialog createAboutDialog(Context context) {
	String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

	// The same themed wrapper inflates the view and builds the dialog, so both share the
	// AboutDialog style.
	ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
	View view = View.inflate(themedContext, R.layout.about_dialog, null);

	TextView appVersion = (TextView) view.findViewById(R.id.app_version);
	// Each lookup is null-checked, so a layout lacking any of these ids still yields a dialog
	// without that part.
	if (appVersion != null) {
	    // Html.fromHtml lets the format string carry markup, such as the bold tags around the
	    // developer name below.
	    appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
	}
	TextView appDev = (TextView) view.findViewById(R.id.app_developer);
	if (appDev != null) {
	    appDev.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
	    appDev.setVisibility(View.VISIBLE);
	}
	TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
	if (buildVersion != null) {
	    buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
	}
	TextView copyrightTV = (TextView) view.findViewById(R.id.copyright);
	if (copyrightTV != null) {
	    copyrightTV.setText(context.getString(R.string.about_dialog_copyright, "2016"));
	}
	View separator = view.findViewById(R.id.about_separator);
	if (separator != null) {
	    separator.setVisibility(View.VISIBLE);
	}
	View andr = view.findViewById(R.id.about_andromo);
	if (andr != null) {
	    andr.setVisibility(View.GONE);
	}
	View andrLink = view.findViewById(R.id.andromo_logo);
	if (andrLink != null) {
	    andrLink.setVisibility(View.GONE);
	}
	View andrBanner = view.findViewById(R.id.andromo_banner);
	if (andrBanner != null) {
	    andrBanner.setVisibility(View.GONE);
	}
	TextView customTV = (TextView) view.findViewById(R.id.custom_text);
	if (customTV != null) {
	    customTV.setVisibility(View.GONE);
	}
	AnalyticsSettings.init();
	View analytics = view.findViewById(R.id.analytics_notice);
	if (analytics != null) {
	    analytics.setVisibility(View.GONE);
	}

	// A null listener on the positive button means OK only dismisses the dialog.
	AlertDialog.Builder builder = new AlertDialog.Builder(themedContext).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon);

	return builder.create();
    }

    /**
     * Reads versionName from this package's PackageInfo. If the package cannot be found, the
     * exception is swallowed and the initial default is returned.
     */
    private static String getAppVersion(Context context) {
	String version = "";
	try {
	    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    version = pInfo.versionName;
	} catch (PackageManager.NameNotFoundException e) {
	}
	return version;
    }
}
