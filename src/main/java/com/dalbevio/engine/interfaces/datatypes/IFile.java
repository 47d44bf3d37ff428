package com.dalbevio.engine.interfaces.datatypes;

import java.util.List;

/**
 * File locations: ranged file URLs and caption tracks by language.
 */
public interface IFile extends IBaseType {

	static enum XmlElementName {
		getFile, url, fileUrl, range, caption
	}

	public interface IRange {

		String getRange();

		String getFileUrl();

		void setRange(String range);

		void setFileUrl(String fileUrl);
	}

	public interface ICaption {

		String getLang();

		String getURL();

		/**
		 * The parameter names say range and fileUrl, but the values are the language and the
		 * caption URL.
		 */
		void setLang(String range);

		void setURL(String fileUrl);
	}

	List<IRange> getRanges();

	String getFilePath();

	void setFilePath(String filePath);

	List<ICaption> getCaptions();
}
