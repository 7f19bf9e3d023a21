/*
 * Starts ad handling: logging turns on only if log.txt exists in the files directory, the handler
 * initializes only when a shell config exists, and any Throwable is logged.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.shell.AdConfigHelper;

import java.io.File;

public class AdShellInitializer {
	public void initialize(Context context) {
		try {
			File file = new File(context.getFilesDir(), "log.txt");
			AdLogger.setEnabled(file.exists());
			// 拿不到配置则不初始化
			if (AdConfigHelper.getShellConfig(context) != null) {
				AdHandler.getInstance().init(context.getApplicationContext());
				AdLogger.debug("at extra event imp init success");
			}
		} catch (Throwable throwable) {
			AdLogger.error("at init error", throwable);
		}
	}
}
