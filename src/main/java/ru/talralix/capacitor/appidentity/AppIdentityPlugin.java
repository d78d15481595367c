/*
 * Reports to JavaScript how the app was installed and which runtime fingerprint its resources
 * carry. get() calls the two private lookups and resolves one object holding both values, either
 * of which may be null.
 */
package ru.talralix.capacitor.appidentity;

import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import unnamed.JSObject;
import unnamed.Plugin;
import unnamed.PluginCall;

@CapacitorPlugin(name = "AppIdentity")
public class AppIdentityPlugin extends Plugin {
    // The installer package: getInstallSourceInfo() from API 30,
    // getInstallerPackageName() below it. Null when it cannot be resolved.
    private String installer() {
        PackageManager pm = getContext().getPackageManager();
        String self = getContext().getPackageName();
        try {
            // API 30 added getInstallSourceInfo; older releases only offer
            // getInstallerPackageName, so the branch picks whichever the running system has.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(self).getInstallingPackageName();
            }
            return pm.getInstallerPackageName(self);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            // Both caught exception types become null, so JavaScript sees no installer instead of
            // a rejected call.
            return null;
        }
    }

    // The runtime_fingerprint string resource, looked up by name; null when
    // the resource is missing or empty.
    private String runtimeFingerprint() {
        int resId = getContext()
                .getResources()
                .getIdentifier("runtime_fingerprint", "string", getContext().getPackageName());
        // getIdentifier returns 0 when no such resource exists; mapping that to empty lets the
        // single isEmpty check cover both the missing and the blank case.
        String value = resId == 0 ? "" : getContext().getString(resId);

        return value.isEmpty() ? null : value;
    }

    @PluginMethod
    public void get(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("installer", installer());
        ret.put("runtimeFingerprint", runtimeFingerprint());
        call.resolve(ret);
    }
}
