/*
 * Answers catalog-group queries for the content plugin. Only the four-argument
 * getCatalogGroupsOfType builds a result: it asks SDDatabaseHelper for the group ids that match a
 * type name under a parent group. Every other method returns null, so callers must check for null
 * before reading a summary.
 */
package com.dalbevio.gateway.provider;

import android.content.Context;

import com.dalbevio.database.SDDatabaseHelper;
import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.interfaces.providers.IGroupItemsProvider;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.ProviderType;

public class GroupItemProvider extends BaseProvider implements IGroupItemsProvider {

	/**
	 * Lets the caller choose the provider and plugin type handed to BaseProvider.
	 */
	public GroupItemProvider(ProviderType type, PluginType pluginType) {
		super(type, pluginType);
	}

	/**
	 * The default binding is the GROUP_ITEM provider on the general CONTENT plugin.
	 */
	public GroupItemProvider() {
		super(ProviderType.GROUP_ITEM, PluginType.General.CONTENT);
	}

	@Override
	public ITaskResultSummary getGroups(Context context) {
		return null;
	}

	@Override
	public ITaskResultSummary getGroups(Context context, String codeName) {
		return null;
	}

	@Override
	public ITaskResultSummary getRootGroup(Context context) {
		return null;
	}

	@Override
	public ITaskResultSummary getGroupsByName(Context context, String catalogName, int maxLevels) {
		return null;
	}

	@Override
	public ITaskResultSummary getImagesForGroupId(Context context, int groupID) {
		return null;
	}

	@Override
	public ITaskResultSummary getChildGroupsByGroupId(Context context, int groupID) {
		return null;
	}

	@Override
	public ITaskResultSummary getCatalogGroupsOfType(Context context, ICatalogGroup parentCatalogGroup,
			String catalogType, int maxLevels) {
		TaskResultSummary taskResultSummary = new TaskResultSummary();
		// NO_ERROR is set before the query runs, so the summary reports success even when no group
		// matches and the array is empty.
		taskResultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
		// parentCatalogGroup must not be null, because its name is read here. maxLevels is not
		// passed on, so the lookup depth does not depend on it.
		int[] resultIds = SDDatabaseHelper.getGroupIdsByGroupTypeName(context, catalogType, parentCatalogGroup.getName());
		taskResultSummary.setContent(resultIds);
		return taskResultSummary;
	}

	@Override
	public ITaskResultSummary getChildItemsByGroupId(Context context, int groupID) {
		return null;
	}

	@Override
	public ITaskResultSummary getCatalogGroupsOfType(Context context, String groupType, int maxLevels) {
		return null;
	}

}
