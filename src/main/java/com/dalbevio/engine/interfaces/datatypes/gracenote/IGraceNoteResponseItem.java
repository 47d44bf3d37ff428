/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package com.dalbevio.engine.interfaces.datatypes.gracenote;

public interface IGraceNoteResponseItem {
}
