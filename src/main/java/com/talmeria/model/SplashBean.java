/*
 * Holds one splash entry's fields as plain strings, with no parsing or checks on the days or the
 * version.
 */
package com.talmeria.model;

/**
 * @ClassName: SplashBean
 * @Description: 启动图 (one splash picture: where to download it, its days and version, its file name)
 */
public class SplashBean {

	private String download;
	private String start;
	private String end;
	private String version;
	private String filename;

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** The key of the server's pictures in SplashManager: the version's hash. */
	@Override
	public int hashCode() {
		// Only version counts: two beans with the same version hash alike whatever their other
		// fields, and a null version hashes to 0.
		return version == null ? 0 : version.hashCode();
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
