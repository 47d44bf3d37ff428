/*
 * Help text whose id, code, text and Uri can be set.
 */
package com.dalbevio.engine.interfaces.datatypes;

import android.net.Uri;

public interface IMutableHelpText extends IHelpText {

	void setId( int id );

	void setCode( String code );

	void setText( String text );

	void setUrl( Uri url );

}
