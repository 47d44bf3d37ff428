/*
 * Looks up a help text by its code. It checks the cache content provider first and falls back to
 * the database on a miss. A text found in the database is written into the cache, so the next call
 * for the same code is served from the cache.
 */
package com.dalbevio.gateway.provider;

import android.database.Cursor;
import android.net.Uri;

import com.dalbevio.database.CacheContentProvider;
import com.dalbevio.database.SDDatabaseHelper;
import com.dalbevio.database.tablebuilders.HelpTextDataTableBuilder;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.HelpText;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.interfaces.datatypes.IHelpText;
import com.dalbevio.engine.interfaces.datatypes.IMutableHelpText;
import com.dalbevio.engine.interfaces.providers.IHelpTextProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.sdjcore.MiscUtils;

public class HelpTextProvider extends BaseProvider implements IHelpTextProvider {

	/**
	 * The constructor is package-private, so only code in this package can create the provider.
	 */
	HelpTextProvider() {
		super(ProviderType.HELP_TEXTS, PluginType.General.HELP_TEXTS);
	}

	@Override
	public ITaskResultSummary getHelpText(final String code) {
		ITaskResultSummary taskSummary = new TaskResultSummary();
		// The code is appended to the help-text content URI, so the cache is queried for that
		// single entry. mContext is inherited from BaseProvider and must be set before this call.
		Cursor resultCursor = CacheContentProvider.getInstance(mContext).query(
				Uri.withAppendedPath(HelpTextDataTableBuilder.CONTENT_URI, code), null, null, null, null);
		// A null cursor or an empty one both count as a cache miss.
		if (resultCursor != null && resultCursor.moveToFirst()) {
			IHelpText helpText = new HelpText();
			helpText.loadFromCursor(resultCursor);
			taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
			taskSummary.setContent(helpText);
		} else {
			String helpTextString = SDDatabaseHelper.getText(mContext, code);
			int helpTextId = SDDatabaseHelper.getTextId(mContext, code);
			// Both the text and its id must be found. An id of -1 means no row, and then the
			// summary is returned without a result or content.
			if (helpTextString != null && helpTextId != -1) {
				IMutableHelpText helpText = new HelpText();
				helpText.setId(helpTextId);
				helpText.setCode(code);
				helpText.setText(helpTextString);
				// Storing the new object means a later query on the same URI finds it and skips
				// the database.
				CacheContentProvider.getInstance(mContext).addObjectToCache(helpText);
				taskSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
				taskSummary.setContent(helpText);
			}
		}
		// The cursor is closed after both branches, including when it was null or empty.
		MiscUtils.closeCursor(resultCursor);
		return taskSummary;
	}
}
