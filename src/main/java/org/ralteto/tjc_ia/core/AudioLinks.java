package org.ralteto.tjc_ia.core;

import android.os.Environment;

/**
 * Helpers for the audio links of sermons and testimonies.
 */
public class AudioLinks {

	/**
	 * A CompleteURL may hold spaces, which MediaPlayer and HttpURLConnection do not take: they are
	 * percent-encoded. A link without spaces or a local file path comes back unchanged.
	 */
	public static String toAudioUrl(String link) {
		if (link.startsWith("http://") || link.startsWith("https://"))
			return link.replace(" ", "%20");
		return link;
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
