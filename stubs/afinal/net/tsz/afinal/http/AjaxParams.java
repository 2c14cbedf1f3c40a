/*
 * A small stand-in for the afinal library (net.tsz.afinal), which no registry serves, written
 * from this app's calls: text fields and files put by name, sent by FinalHttp.post as one
 * multipart/form-data body.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** Like afinal, a file that cannot be read is refused at once. */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(file == null ? "null" : file.getPath());
		}
		if (key != null) {
			fileParams.put(key, file);
		}
	}

	/** Text parts, in the order they were put. */
	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	/** File parts, in the order they were put. */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
