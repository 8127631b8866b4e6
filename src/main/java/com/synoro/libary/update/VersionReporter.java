/*
 * Sends one report per app version through NetClient. send compares version with the int stored
 * under UPDATE_S and posts only when they differ; since the record is written only from the
 * callback, a post that fails leaves the next send to report again.
 */
package com.synoro.libary.update;

import android.content.Context;

import com.synoro.libary.helper.PreferenceHelper;
import com.synoro.libary.http.NetClient;
import com.synoro.libary.http.RequestArgs;
import com.synoro.libary.util.AppInfoUtil;

import org.json.JSONObject;

/**
 * Reports an upgrade: when the version recorded under UPDATE_S is not the current one, posts the
 * device id and the new version to the checker's update URL; VersionUpdateCallback records the
 * version once the server has taken it.
 */
class VersionReporter {

    final UpdateChecker checker;

    VersionReporter(UpdateChecker checker) {
        this.checker = checker;
    }

    void send(Context context, NetClient client, int version) throws Exception {
        // With nothing stored, the default 0 differs from any positive version, so a first run
        // always reports.
        if (PreferenceHelper.getInstance().getInt(context, "UPDATE_S", 0) == version) {
            return;
        }
        JSONObject info = new JSONObject();
        info.put("did", AppInfoUtil.getDeviceId(context));
        // The JSON carries the version name, while the int version is what gets compared and
        // handed to the callback to record.
        info.put("version", AppInfoUtil.getVersionName(context));
        info.put("ts", System.currentTimeMillis());
        RequestArgs args = new RequestArgs();
        // The whole JSON goes as one string under the parameter key.
        args.put("key", info.toString());
        client.post(context, checker.getUpdateUrl(), args, new VersionUpdateCallback(this, context, version));
    }
}
