/*
 * Binds an item provider to a provider type and plugin type through BaseProvider. Every query
 * method returns null, and filterItemsOutOfWindow does nothing, so callers receive no summary and
 * no filtering from this class.
 */
package com.dalbevio.gateway.provider;

import android.content.Context;

import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.providers.IItemProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;

import java.util.List;

/**
 * @see IItemProvider
 * @see BaseProvider
 */
public class ItemProvider extends BaseProvider implements IItemProvider {

	/**
	 * The constructor is package-private, so instances come from this package, which chooses both
	 * types.
	 */
	ItemProvider(ProviderType providerType, PluginType pluginType) {
		super(providerType, pluginType);
	}

	@Override
	public ITaskResultSummary getItems(Context context, int[] ids) {

		return null;
	}

	@Override
	public ITaskResultSummary getItemIds(Context context, String where) {
		return null;
	}

	@Override
	public ITaskResultSummary getItem(Context context, int itemId) {
		return null;
	}

	@Override
	public ITaskResultSummary getItemChildrens(Context context, int itemId) {
		return null;
	}

	/**
	 * The list is returned to the caller exactly as passed in, because the method body does
	 * nothing.
	 */
	@Override
	public void filterItemsOutOfWindow(List<IItem> itemList) {

	}

	@Override
	public ITaskResultSummary getPromotionItems(Context context) {
		return null;
	}

	@Override
	public ITaskResultSummary getItemsInWindowOnly(Context context, int[] groupIDs) {
		return null;
	}

	@Override
	public ITaskResultSummary getImagesForItemId(Context context, int itemID) {
		return null;
	}

	@Override
	public ITaskResultSummary getLicensesForItemId(Context context, int itemId) {

		return null;
	}

	@Override
	public ITaskResultSummary getPersonsForItemId(Context context, int itemId) {

		return null;
	}

	@Override
	public ITaskResultSummary getWidgetPromotionItems(Context context) {
		return null;
	}

	@Override
	public ITaskResultSummary getWatchLiteItems(Context context) {
		return null;
	}

}
