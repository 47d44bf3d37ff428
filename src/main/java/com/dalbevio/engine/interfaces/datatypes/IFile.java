/*
 * A fetched file: its path, captions by language and ranges that each carry their own file URL.
 */
package com.dalbevio.engine.interfaces.datatypes;

import java.util.List;

public interface IFile extends IBaseType {

	static enum XmlElementName {
		getFile, url, fileUrl, range, caption
	}

	/**
	 * Range text paired with the URL of the file it belongs to.
	 */
	public interface IRange {

		String getRange();

		String getFileUrl();

		void setRange(String range);

		void setFileUrl(String fileUrl);
	}

	/**
	 * A caption track, given as a language and a URL.
	 */
	public interface ICaption {

		String getLang();

		String getURL();

		void setLang(String lang);

		void setURL(String url);
	}

	List<IRange> getRanges();

	String getFilePath();

	void setFilePath(String filePath);

	List<ICaption> getCaptions();
}
