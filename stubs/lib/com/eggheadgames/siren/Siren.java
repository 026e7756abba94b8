// Stand-in for Siren, the forced version check (not served by a registry here). It fetches the
// versioning JSON, reads this package's minVersionName / minVersionCode and, when either is newer
// than the installed version, shows an alert that cannot be dismissed and whose button opens the
// package's store page. JSON form: {"<package>": {"minVersionName": "1.2.0", "minVersionCode": 3}}.
package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Siren {
    private static final String TAG = "Siren";
    private static Siren instance;

    private final Context context;
    private final Map<String, SirenAlertType> alertTypes = new HashMap<>();
    private SirenSupportedLocales locale;

    private Siren(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Siren getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Siren(context);
        }
        return instance;
    }

    public void setLanguageLocalization(SirenSupportedLocales locale) {
        this.locale = locale;
    }

    public void setVersionCodeUpdateAlertType(SirenAlertType type) {
        alertTypes.put("code", type);
    }

    public void setMajorUpdateAlertType(SirenAlertType type) {
        alertTypes.put("major", type);
    }

    public void setMinorUpdateAlertType(SirenAlertType type) {
        alertTypes.put("minor", type);
    }

    public void setPatchUpdateAlertType(SirenAlertType type) {
        alertTypes.put("patch", type);
    }

    /**
     * The check type is ignored and every call fetches and compares. The real Siren is unlike
     * this: its DAILY and WEEKLY types skip checks made recently.
     */
    public void checkVersion(final Activity activity, SirenVersionCheckType type, final String jsonUrl) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final String update = findUpdate(fetch(jsonUrl));
                if (update != null) {
                    handler.post(() -> showAlert(activity, alertTypes.get(update)));
                } else {
                    Log.i(TAG, "no update needed");
                }
            } catch (Exception e) {
                Log.w(TAG, "version check failed: " + e);
            }
        }, "siren").start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** Which kind of update the JSON asks for ("major", "minor", "patch" or "code"), or null. */
    String findUpdate(String json) throws Exception {
        JSONObject entry = new JSONObject(json).optJSONObject(context.getPackageName());
        if (entry == null) {
            return null;
        }
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String minName = entry.optString("minVersionName", null);
        if (minName != null && info.versionName != null) {
            String[] wanted = minName.split("\\.");
            String[] installed = info.versionName.split("\\.");
            String[] kinds = {"major", "minor", "patch"};
            for (int i = 0; i < kinds.length; i++) {
                int want = i < wanted.length ? Integer.parseInt(wanted[i].trim()) : 0;
                int have = i < installed.length ? Integer.parseInt(installed[i].trim()) : 0;
                if (want != have) {
                    if (want > have) {
                        return kinds[i];
                    }
                    break;
                }
            }
        }
        if (entry.has("minVersionCode") && entry.getInt("minVersionCode") > info.versionCode) {
            return "code";
        }
        return null;
    }

    private void showAlert(final Activity activity, SirenAlertType type) {
        if (type == null || activity.isFinishing()) {
            return;
        }
        boolean ja = locale == SirenSupportedLocales.JA;
        new AlertDialog.Builder(activity)
                .setTitle(ja ? "アップデートのお知らせ" : "Update Available")
                .setMessage(ja ? "新しいバージョンがあります。アップデートしてください。"
                        : "A new version is available. Please update now.")
                .setCancelable(false)
                .setPositiveButton(ja ? "アップデート" : "Update", (dialog, which) -> {
                    String packageName = activity.getPackageName();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                })
                .show();
    }
}
