/*
 * Passes the provider type and plugin type it is given straight to BaseProvider and answers the
 * item-provider interface without asking any plugin or cache. Every query method returns null, and
 * the window filter leaves the list it receives as it was.
 */
package com.dalbevio.gateway.provider;

import android.content.Context;

import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.interfaces.datatypes.IItem;
import com.dalbevio.engine.interfaces.providers.IItemProvider;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;

import java.util.List;

public class ItemSQLProvider extends BaseProvider implements IItemProvider {

	/**
	 * Package-private, so only code in this package can create it. Unlike the other providers
	 * here, it takes both types from the caller instead of fixing them in the constructor.
	 */
	ItemSQLProvider(ProviderType providerType, PluginType pluginType) {
		super(providerType, pluginType);
	}

	@Override
	public ITaskResultSummary getWidgetPromotionItems(Context context) {
		return null;
	}

	@Override
	public ITaskResultSummary getItem(Context context, int itemID) {
		return null;
	}

	@Override
	public ITaskResultSummary getItems(Context context, int[] ids) {
		return null;
	}

	@Override
	public ITaskResultSummary getItemsInWindowOnly(Context context,
			int[] ids) {
		return null;
	}

	@Override
	public void filterItemsOutOfWindow(List<IItem> items) {

	}

	@Override
	public ITaskResultSummary getPromotionItems(Context context) {
		return null;
	}

	@Override
	public ITaskResultSummary getWatchLiteItems(Context context) {
			return null;
	}

	@Override
	public ITaskResultSummary getItemIds(Context context, String searchText) {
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
	public ITaskResultSummary getItemChildrens(Context context, int itemId) {
		return null;
	}

	@Override
	public ITaskResultSummary getImagesForItemId(Context context, int itemId) {
		return null;
	}

}
