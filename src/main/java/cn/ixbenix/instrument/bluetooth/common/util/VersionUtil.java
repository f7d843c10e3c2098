/*
 * Checks whether a package is installed, and downloads a JSON list of app versions to find the
 * entry for a package. checkVersion parses the list with Gson into the shared static
 * versionInfoList. It returns the matching entry, or a VersionInfo holding only an error message
 * when anything throws, or null when no entry matches.
 */
package cn.ixbenix.instrument.bluetooth.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import h.a.a.b.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class VersionUtil {
	static String fileName = "version.json";
	static String urlDownload = "https://vendor.example/app-info/version.json";
	/**
	 * Replaced on each checkVersion call that gets as far as parsing.
	 */
	static List<VersionInfo> versionInfoList;

	public static boolean checkAPP(Context context, String packagename) {
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package; the flag
			// also matches packages that were uninstalled with their data kept.
			context.getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	
	public static VersionInfo checkVersion(Context context, String packageName) {
		InputStream in = null;
		try {
			// The list's address is the setting VERSION_URL, the fixed one when that is unset.
			URL url = new URL(new c(context).k("SYSTEM", "VERSION_URL", urlDownload));
			// The connection runs on the calling thread; on Android's main thread it throws, and
			// the caller gets an error VersionInfo.
			URLConnection urlConnection = url.openConnection();
			in = urlConnection.getInputStream();
			String content = inputStream2String(in);
			Gson gson = new Gson();
			Type infoType = new TypeToken<ArrayList<VersionInfo>>() {
			}.getType();
			versionInfoList = gson.fromJson(content, infoType);
			// An empty download makes Gson return null, so this loop throws and the caller
			// receives an error VersionInfo.
			for (VersionInfo info : versionInfoList) {
				if (info.getPackageName().equalsIgnoreCase(packageName))
					return info;
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
			Log.i("Version", msg);
			VersionInfo version = new VersionInfo();
			version.setErrMsg(msg);
			return  version;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		// Decodes with the platform default charset and leaves the stream open for the caller to
		// close.
		return out.toString();
	}

}
