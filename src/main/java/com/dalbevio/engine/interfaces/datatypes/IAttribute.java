/*
 * An attribute whose type comes from a fixed enum; both the type and the value can also be read as
 * strings.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IAttribute extends IBaseType
{
	/**
	 * The only types getType can return; the string form can carry other text.
	 */
	static enum AttributeType {
		audio_channels, lang, lang_subtitle, resolution, video_channels, profile
	}

	static enum XmlElementName {
		name
	}

	AttributeType getType();
	String getTypeAsString();
	String getValueAsString();

}
