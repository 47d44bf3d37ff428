/*
 * EULA text plus a URL for its version; both can be read and set.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IEula extends IBaseType  {

	static enum XmlElementName {
		getEula, eula_content
	}
	
	String getEulaText();

	void setEulaText(String eulaText);

	String getEulaVersionUrl();

	void setEulaVersionUrl(String eulaVersionUrl);

}
