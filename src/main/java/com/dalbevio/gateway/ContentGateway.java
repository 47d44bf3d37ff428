package com.dalbevio.gateway;

import android.content.Context;

import com.dalbevio.database.interfaces.IDataPager;
import com.dalbevio.engine.exceptions.FuseLengthException;
import com.dalbevio.engine.interfaces.datatypes.ICatalogGroup;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.gateway.exceptions.TaskBlockedException;
import com.dalbevio.gateway.interfaces.IContentGateway;
import com.dalbevio.gateway.task.TaskManager;
import com.dalbevio.gateway.task.TaskThreadBuilder;
import com.dalbevio.gateway.task.plugins.ContentStore.GetCatalogGroupsOfType;
import com.dalbevio.gateway.task.plugins.ContentStore.GetContentPartner;
import com.dalbevio.gateway.task.plugins.ContentStore.GetCursorGroupsAndItemsForId;
import com.dalbevio.gateway.task.plugins.ContentStore.GetCursorGroupsOfType;
import com.dalbevio.gateway.task.plugins.ContentStore.GetCursorItemsForItemId;
import com.dalbevio.gateway.task.plugins.ContentStore.GetCursorItemsForSearch;
import com.dalbevio.gateway.task.plugins.ContentStore.GetCusorGroupsForId;
import com.dalbevio.gateway.task.plugins.ContentStore.GetCusorItemsForGroupId;
import com.dalbevio.gateway.task.plugins.ContentStore.GetGroupsForGroupId;
import com.dalbevio.gateway.task.plugins.ContentStore.GetImagesByGroupGeometryType;
import com.dalbevio.gateway.task.plugins.ContentStore.GetImagesByItemGeometryType;
import com.dalbevio.gateway.task.plugins.ContentStore.GetItemForItemId;
import com.dalbevio.gateway.task.plugins.ContentStore.GetItemIdForXID;
import com.dalbevio.gateway.task.plugins.ContentStore.GetItemsForItemId;
import com.dalbevio.gateway.task.plugins.ContentStore.GetParentForItemId;
import com.dalbevio.gateway.task.plugins.ContentStore.GetParentItemForItemId;
import com.dalbevio.gateway.task.plugins.ContentStore.SetContentPartnerInfo;
import com.dalbevio.sdjcore.utils.UUID;

import java.util.List;
import java.util.Locale;

/**
 * This class is used to instantiate a Task to retrieve general content
 * information from the Engine.
 *
 */
public class ContentGateway implements IContentGateway {

    /**
     * Shared queue that runs every task this gateway builds. Each public method only packages
     * parameters and hands a built TaskThread to it.
     */
    private TaskManager mTaskManager;
    /**
     * Counter appended to task names so each named task gets a distinct suffix. For example, the
     * first named task is "GetCursorItemsForItemId100000" and the next any-method call uses
     * 100001. It is incremented without synchronization.
     */
    int mIncID = 100000;

    public ContentGateway(TaskManager taskManager) {
        mTaskManager = taskManager;
    }

    /**
     * Add a task to load group and item objects for a group
     *
     * @param groupId
     * @param imageGeometry
     * @param excludeSearchFields
     * @param dataPager
     * @param callbacks
     * @param context
     * @return UUID
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getCursorGroupsAndItemsForGroupId(int groupId, String imageGeometry,
                                                  String[] excludeSearchFields, IDataPager dataPager,
                                                  UICallbackBuilder.UICallback callbacks,
                                                  Context context)
            throws TaskBlockedException, FuseLengthException {

        // Parameters is an inner class, so it must be created through this task instance with
        // task.new; the same instance then creates the Task.
        GetCursorGroupsAndItemsForId task = new GetCursorGroupsAndItemsForId();
        // The data pager and context travel inside the parameters, not the builder, so the task
        // reads them when it runs.
        GetCursorGroupsAndItemsForId.Parameters taskParameters = task.new Parameters(groupId, imageGeometry, excludeSearchFields, dataPager, context);

        // Manage the task using the GetCursorGroupsAndItemsForId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callbacks).build());

    }

    /**
     * Add a task to load the items for an item from the engine
     *
     * @param itemId
     * @param imageGeometry
     * @param dataPager
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getCursorItemsForId(int itemId, String imageGeometry,
                                    IDataPager dataPager,
                                    UICallbackBuilder.UICallback callbacks,
                                    Context context)
            throws TaskBlockedException, FuseLengthException {

        // Unlike getCursorGroupsAndItemsForGroupId, this Task gets an explicit name built from the
        // class name plus the counter.
        GetCursorItemsForItemId gwTask = new GetCursorItemsForItemId();
        GetCursorItemsForItemId.Parameters taskParameters = gwTask.new Parameters(itemId, imageGeometry, dataPager, context);

        // Manage the task using the GetCursorItemsForItemId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetCursorItemsForItemId.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());
    }

    /**
     * Add a task to get groups for a groupId
     *
     * @param groupId
     * @param imageGeometry
     * @param dataPager
     * @param callbacks
     * @param context
     * @return UUID
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */

    @Override
    public UUID getCursorGroupsForGroupId(int groupId,
                                          String imageGeometry,
                                          IDataPager dataPager,
                                          UICallbackBuilder.UICallback callbacks,
                                          Context context)

            throws TaskBlockedException, FuseLengthException {

        // Same pattern as the other cursor lookups: parameters and task come from one gateway task
        // instance.
        GetCusorGroupsForId gwTask = new GetCusorGroupsForId();
        GetCusorGroupsForId.Parameters taskParameters = gwTask.new Parameters(groupId, imageGeometry, dataPager, context);

        // Manage the task using the GetCusorGroupsForId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetCusorGroupsForId.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());

    }

    /**
     * Add a task to retrieve the list of groups for a Group
     *
     * @param groupId
     * @param geometry
     * @param dataPager
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getGroupsForGroupId(int groupId,
                                    String geometry,
                                    IDataPager dataPager,
                                    UICallbackBuilder.UICallback callbacks,
                                    Context context)
            throws TaskBlockedException, FuseLengthException {
        // The task is named with GetCusorGroupsForId's simple name rather than its own class, so
        // names alone do not identify which lookup ran.
        GetGroupsForGroupId gwTask = new GetGroupsForGroupId();
        GetGroupsForGroupId.Parameters taskParameters = gwTask.new Parameters(groupId, geometry, dataPager, context);

        // Manage the task using the GetGroupsForGroupId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetCusorGroupsForId.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());


    }

    /**
     * Add a task to load a set of groups
     *
     * @param groupType
     * @param rootCatalogGroup
     * @param dataPager
     * @param imageGeometry
     * @param callbacks
     * @param context
     * @return UUID
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getGroupsforType(String groupType,
                                 ICatalogGroup rootCatalogGroup,
                                 IDataPager dataPager,
                                 String imageGeometry,
                                 UICallbackBuilder.UICallback callbacks,
                                 Context context)
            throws TaskBlockedException, FuseLengthException {

        // The root catalog group is passed through unchanged in the parameters; this method does
        // not check it for null.
        GetCatalogGroupsOfType gwTask = new GetCatalogGroupsOfType();
        GetCatalogGroupsOfType.Parameters taskParameters = gwTask.new Parameters(groupType, rootCatalogGroup, dataPager, imageGeometry, context);

        // Manage the task using the GetCatalogGroupsOfType class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetCatalogGroupsOfType.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());
    }

    /**
     * Add a task to load an item from the engine
     *
     * @param itemId
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getItemForId(int itemId,
                             UICallbackBuilder.UICallback callbacks,
                             Context context
    ) throws TaskBlockedException, FuseLengthException {

        // Delegates with no extended metadata id and the device's default locale as a three-letter
        // ISO language code, for example "eng" for English. getISO3Language throws
        // MissingResourceException when no three-letter code exists for the locale.
        return getItemForId(itemId, null, Locale.getDefault().getISO3Language(), callbacks, context);

    }


    /**
     * Loads child items of an item. The task name borrows GetItemForItemId's class name plus the
     * counter.
     */
    @Override
    public UUID getItemsForItemId(int itemId,
                                  String geomery,
                                  IDataPager dataPager,
                                  UICallbackBuilder.UICallback callbacks,
                                  Context context
    ) throws TaskBlockedException, FuseLengthException {

        // The parameter name is spelled geomery; it is passed on as the image geometry.
        GetItemsForItemId gwTask = new GetItemsForItemId();
        GetItemsForItemId.Parameters taskParameters = gwTask.new Parameters(itemId, geomery, dataPager, context);

        // Manage the task using the GetItemsForItemId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetItemForItemId.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());

    }

    /**
     * Add a task to get groups for a group type
     *
     * @param groupType
     * @param parentCatalogGroup
     * @param dataPager
     * @param imageGeometry
     * @param callbacks
     * @param context
     * @return UUID
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */

    @Override
    public UUID getCursorGroupsForType(String groupType,
                                       ICatalogGroup parentCatalogGroup,
                                       IDataPager dataPager,
                                       String imageGeometry,
                                       UICallbackBuilder.UICallback callbacks,
                                       Context context)

            throws TaskBlockedException, FuseLengthException {

        // The task name uses GetCatalogGroupsOfType's name even though this runs
        // GetCursorGroupsOfType.
        GetCursorGroupsOfType gwTask = new GetCursorGroupsOfType();
        GetCursorGroupsOfType.Parameters taskParameters = gwTask.new Parameters(groupType, parentCatalogGroup, dataPager, imageGeometry, context);

        // Manage the task using the GetCursorGroupsOfType class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetCatalogGroupsOfType.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());

    }

    /**
     * Add a task to load the items of the specified groupID
     *
     * @param groupId
     * @param imageGeomertry
     * @param dataPager
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getCursorItemsForGroupId(int groupId,
                                         String imageGeomertry,
                                         IDataPager dataPager,
                                         UICallbackBuilder.UICallback callbacks,
                                         Context context)
            throws TaskBlockedException, FuseLengthException {

        // The task name uses GetCusorGroupsForId's name, shared with several other lookups.
        GetCusorItemsForGroupId gwTask = new GetCusorItemsForGroupId();
        GetCusorItemsForGroupId.Parameters taskParameters = gwTask.new Parameters(groupId, imageGeomertry, dataPager, context);

        // Manage the task using the GetCusorItemsForGroupId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetCusorGroupsForId.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());
    }

    /**
     * Add a task to load the items matching a search term
     *
     * @param searchTerm
     * @param imageGeometry
     * @param dataPager
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getCursorItemsForSearch(String searchTerm,
                                        String imageGeometry,
                                        IDataPager dataPager,
                                        UICallbackBuilder.UICallback callbacks,
                                        Context context)
            throws TaskBlockedException, FuseLengthException {

        // The search term is handed to the task as given; no trimming or empty check happens here.
        GetCursorItemsForSearch gwTask = new GetCursorItemsForSearch();
        GetCursorItemsForSearch.Parameters taskParameters = gwTask.new Parameters(searchTerm, imageGeometry, dataPager, context);

        // Manage the task using the GetCursorItemsForSearch class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetCusorGroupsForId.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());
    }

    /**
     * Add a task to load a catalog item based on a set of
     * extended metaData identifiers
     *
     * @param itemId
     * @param extendedMetaDataId
     * @param languageISO
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getItemForId(int itemId, String extendedMetaDataId,
                             String languageISO,
                             UICallbackBuilder.UICallback callbacks,
                             Context context) throws TaskBlockedException, FuseLengthException {
        // Every public item lookup ends here, including the three-argument overload that supplies
        // defaults.
        GetItemForItemId gwTask = new GetItemForItemId();
        GetItemForItemId.Parameters taskParameters = gwTask.new Parameters(itemId, extendedMetaDataId, languageISO, context);

        // Manage the task using the GetItemForItemId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(gwTask.new Task(GetItemForItemId.class.getSimpleName() + mIncID++))
                .withCallbacks(callbacks).build());
    }

    /**
     * Add a task to retrieve an itemId that is identified
     * by an xid value
     *
     * @param serviceName
     * @param xidName
     * @param xidValue
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getItemIdForXID(String serviceName,
                                String xidName,
                                String xidValue,
                                UICallbackBuilder.UICallback callbacks,
                                Context context)
            throws TaskBlockedException, FuseLengthException {

        // This task, like the parent and image lookups, uses the no-argument Task constructor, so
        // it does not consume the counter.
        GetItemIdForXID task = new GetItemIdForXID();
        GetItemIdForXID.Parameters taskParameters = task.new Parameters(serviceName, xidName, xidValue, context);

        // Manage the task using the GetItemIdForXID class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callbacks).build());

    }

    /**
     * Add a task to get a parent catalogItemID for the
     * given parameters
     *
     * @param itemId
     * @param callbacks
     * @param context
     * @return A UUID referencing the task
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getParentIdForItemId(int itemId,
                                     UICallbackBuilder.UICallback callbacks,
                                     Context context)
            throws TaskBlockedException, FuseLengthException {

        // Returns only the parent id; getParentItemForItemId loads the full parent item.
        GetParentForItemId task = new GetParentForItemId();
        GetParentForItemId.Parameters taskParameters = task.new Parameters(itemId, context);

        // Manage the task using the GetParentForItemId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callbacks).build());

    }

    /**
     * Add a task to get a parent item for the
     * given parameters
     *
     * @param itemId
     * @param callbacks
     * @param context
     * @return A UUID referencing the task
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getParentItemForItemId(int itemId,
                                       UICallbackBuilder.UICallback callbacks,
                                       Context context)
            throws TaskBlockedException, FuseLengthException {

        GetParentItemForItemId task = new GetParentItemForItemId();
        GetParentItemForItemId.Parameters taskParameters = task.new Parameters(itemId, context);

        // Manage the task using the GetParentItemForItemId class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callbacks).build());

    }

    /**
     * Add a task to get images from the engine for the specified criteria
     *
     * @param groupId
     * @param imageGeometry
     * @param imageType
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getImagesByGroupGeometryType(int groupId,
                                             String imageGeometry,
                                             String imageType,
                                             UICallbackBuilder.UICallback callbacks,
                                             Context context)
            throws TaskBlockedException, FuseLengthException {

        GetImagesByGroupGeometryType task = new GetImagesByGroupGeometryType();
        // The callbacks are passed both into the parameters and to the builder, so the task itself
        // can reach them while running.
        GetImagesByGroupGeometryType.Parameters taskParameters = task.new Parameters(groupId, imageGeometry, imageType, callbacks, context);

        // Manage the task using the GetImagesByGroupGeometryType class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callbacks).build());

    }

    /**
     * Add task to get images, specified by the criteria supplied as parameters.
     *
     * @param itemId
     * @param imageGeomertry
     * @param imageType
     * @param callbacks
     * @param context
     * @return
     * @throws TaskBlockedException
     * @throws FuseLengthException
     */
    @Override
    public UUID getImagesByItemGeometryType(int itemId,
                                            String imageGeomertry,
                                            String imageType,
                                            UICallbackBuilder.UICallback callbacks,
                                            Context context)
            throws TaskBlockedException, FuseLengthException {

        GetImagesByItemGeometryType task = new GetImagesByItemGeometryType();
        // Same as the group variant: callbacks appear in the parameters and again on the builder.
        GetImagesByItemGeometryType.Parameters taskParameters = task.new Parameters(itemId, imageGeomertry, imageType, callbacks, context);

        // Manage the task using the GetImagesByItemGeometryType class
        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callbacks).build());

    }

    /**
     * Needs no input beyond callbacks and context. The callbacks are also carried in the
     * parameters.
     */
    @Override
    public UUID getContentPartner(UICallbackBuilder.UICallback callbacks, Context context)
            throws TaskBlockedException, FuseLengthException {

        GetContentPartner task = new GetContentPartner();
        GetContentPartner.Parameters taskParameters = task.new Parameters(callbacks, context);

        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callbacks).build());

    }

    /**
     * The list is handed to the task as given, so a change to it before the task runs may be seen
     * by the task.
     */
    @Override
    public UUID setContentPartnerInfo(List<IContentPartner> contentPatnerList, UICallbackBuilder.UICallback callbacks, Context context)
            throws TaskBlockedException, FuseLengthException {

        SetContentPartnerInfo task = new SetContentPartnerInfo();
        SetContentPartnerInfo.Parameters taskParameters = task.new Parameters(contentPatnerList, callbacks, context);

        return mTaskManager.addTask(new TaskThreadBuilder()
                .withFuse(30000L)
                .withParams(taskParameters)
                .withTask(task.new Task())
                .withCallbacks(callbacks).build());

    }

}
