/*
 * Fetches and updates a list of content partners through the gateway's content service and caches
 * the result for a fragment. Both start methods hand the shared mUiCallback to the gateway. Its
 * progress and post-execute handlers act only while the fragment has an activity and reports
 * itself attached. GET results go to handleOnGetContentPartenr and SET results go to
 * handleOnSetContentPartenr. The GET path copies the list, derives the enabled subset, and
 * compares that subset with the previous one to set the data-changed flag. It then notifies the
 * registered OnContentAppServicesEvent. The other methods read the cached lists, or check and
 * launch packages through PackageManager and the fragment's activity.
 */
package com.dalbevio.watch.model;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IContentPartner;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.exceptions.GatewayException;

import java.util.ArrayList;

public class ContentAppServicesHelper {
    private static final String  TAG = ContentAppServicesHelper.class.getSimpleName();
    
    /**
     * Shared by every gateway task this helper starts. A successful GET or SET result is
     * dispatched from both the progress and the post-execute handlers, so the handle methods may
     * run more than once for one task.
     */
    final UICallbackBuilder.UICallback mUiCallback=new UICallbackBuilder()
    .withOnPreExecuteCallbackEvent(new UICallbackBuilder.OnPreExecuteCallbackEvent() {
        @Override
        public void dispatch(Constants.ServiceCallType serviceCallType) {
            if(mFgm != null 
                    && mFgm.getActivity() != null
                    && !((MediaStoreFgmHelper)mFgm).isAttached()){
                
            }
        }
    })
    .withOnProgressCallbackEvent(new UICallbackBuilder.OnProgressCallbackEvent() {
        @Override
        public void dispatch(ITaskResultSummary iTaskResultSummary) {
            // The cast requires mFgm to be a MediaStoreFgmHelper, or a ClassCastException is
            // thrown. Results that arrive once the fragment has lost its activity or is detached
            // are dropped.
            if(mFgm != null 
                    && mFgm.getActivity() != null 
                    && ((MediaStoreFgmHelper)mFgm).isAttached()){
                
                // A null summary is logged and ignored. Only NO_ERROR and CONTENT_UNCHANGED
                // results are acted on at the progress stage.
                if(iTaskResultSummary == null){
                    Log.e(TAG,"iTaskResultSummary == null");
                    return;
                } else if(iTaskResultSummary.getTaskResult() == Constants.TaskResult.NO_ERROR
                    || iTaskResultSummary.getTaskResult() == Constants.TaskResult.CONTENT_UNCHANGED){
                   
                    // Both checks run, but a summary carries one call type, so at most one handler
                    // fires.
                    if(iTaskResultSummary.getServiceCallType() == Constants.ServiceCallType.GET_CONTENT_PARTNER){
                        handleOnGetContentPartenr(iTaskResultSummary);
                    }
                    
                    if(iTaskResultSummary.getServiceCallType() == Constants.ServiceCallType.SET_CONTENT_PARTNER){
                        handleOnSetContentPartenr(iTaskResultSummary);
                    }
                }
            }
            
        }
    })
    .withOnPostExecuteCallbackEvent(new UICallbackBuilder.OnPostExecuteCallbackEvent() {
        @Override
        public void dispatch(ITaskResultSummary iTaskResultSummary) {
           
            // At post-execute, any result other than NO_ERROR or CONTENT_UNCHANGED is logged and
            // dropped without notifying the listener. TERRITORY_NOT_SUPPORTED logs only a warning.
            if(mFgm != null 
                    && mFgm.getActivity() != null 
                    && ((MediaStoreFgmHelper)mFgm).isAttached()){
                
                if(iTaskResultSummary == null){
                    Log.e(TAG,"iTaskResultSummary == null");
                    return;
                } else if (iTaskResultSummary.getTaskResult() != Constants.TaskResult.NO_ERROR
                        && iTaskResultSummary.getTaskResult() != Constants.TaskResult.CONTENT_UNCHANGED){
                    
                    if (iTaskResultSummary.getTaskResult() == Constants.TaskResult.TERRITORY_NOT_SUPPORTED){
                        Log.w(TAG,"ContentAppServices TaskResult() is TERRITORY_NOT_SUPPORTED");
                    } else {
                        Log.e(TAG,"ContentAppServices TaskResult() is "+iTaskResultSummary.getTaskResult());
                    }
                    return;
                }
                                
                // Success at this stage is routed exactly as in the progress handler.
                if(iTaskResultSummary.getServiceCallType() == Constants.ServiceCallType.GET_CONTENT_PARTNER){
                    handleOnGetContentPartenr(iTaskResultSummary);
                }
                
                if(iTaskResultSummary.getServiceCallType() == Constants.ServiceCallType.SET_CONTENT_PARTNER){
                    handleOnSetContentPartenr(iTaskResultSummary);
                }
            }
        }
    })
    .build();
    
    /*
     * Members
     */
    private Context mContext = null;
    /**
     * Supplies the activity for launches and the attached check in the callbacks. It must be a
     * MediaStoreFgmHelper.
     */
    private Fragment mFgm = null;
    
    /**
     * A shallow copy of the last list received. It is null until setContentAppServices first gets
     * a non-null list.
     */
    private ArrayList<IContentPartner> mAppServiceList = null;
    private OnContentAppServicesEvent      mEvent = null;
    
    /**
     * Written only when a previous enabled list exists to compare against, so the first load
     * leaves it false.
     */
    private boolean                       mIsDataChanged  = false;
    /**
     * The enabled subset from the previous load. The next load compares against it in order.
     */
    private ArrayList<IContentPartner> mEnabledList = null;
        
    /*
     * Public 
     */
    public void setContentAppServicesEvent(OnContentAppServicesEvent event){
        mEvent = event;
    }
    
    /**
     * The context is used for gateway lookups and PackageManager queries. The fragment is used for
     * starting activities.
     */
    public ContentAppServicesHelper(Context conext,Fragment fgm){
        mContext = conext;
        mFgm = fgm;
    }

    /**
     * The summary's content is ignored; completion of a set task is only forwarded to the
     * listener.
     */
    private void handleOnSetContentPartenr(ITaskResultSummary iTaskResultSummary){
        if(mEvent != null)
            mEvent.onSetAppServiceListFinish();
    }
    
    /**
     * instanceof checks only the list type, not the element types. Before the listener is called,
     * the cache and the data-changed flag are already updated, so callbacks can read them.
     */
    @SuppressWarnings("unchecked")
    private void handleOnGetContentPartenr(ITaskResultSummary iTaskResultSummary){
        
        if(iTaskResultSummary.getContent() instanceof ArrayList<?>){
            ArrayList<IContentPartner> contentPartnerArray = (ArrayList<IContentPartner>)iTaskResultSummary.getContent();
            if(contentPartnerArray != null){
                setContentAppServices(contentPartnerArray);
                
                // Fires only for a non-empty list. The enabled-list callback below can fire as
                // well, on the same call.
                if(isContentAppServicesAvailable()){
                    if (mEvent != null) mEvent.onGetAppServiceListFinish();
                    else Log.w(TAG,"Client didn't pass event callback");
                }
                
                if(isAnyEnabledItemExist()){
                    if (mEvent != null) mEvent.onGetEnalbedListFinsh();
                    else Log.w(TAG,"Client didn't pass event callback");
                }
            }
        } else {
            Log.w(TAG,"ContentPartnerTaskComplete,getContent() is not ArrayList<?>");
        }
    }
    
    /**
     * Gateway.getInstance is queried on each check. If an exception is thrown, it is printed and
     * no callback arrives, so the listener hears nothing.
     */
    public void startGettingAppServicesTask(){
        Log.d(TAG, "startGettingAppServicesTask");
        try {
            if(Gateway.getInstance(mContext)!=null && Gateway.getInstance(mContext).getContentGateway()!=null) {
                Gateway.getInstance(mContext).getContentGateway().getContentPartner(mUiCallback, mContext);
            }
        } catch (EngineException e) {
            e.printStackTrace();
        } catch (GatewayException e) {
            e.printStackTrace();
        } 
    }
    
    /**
     * The list is passed to the gateway as given. Completion is reported through
     * onSetAppServiceListFinish.
     */
    public void startSettingAppServicesTask(ArrayList<IContentPartner> list){
        Log.d(TAG, "startSettingAppServicesTask");
        try {
            if(Gateway.getInstance(mContext)!=null &&Gateway.getInstance(mContext).getContentGateway()!=null) {
                Gateway.getInstance(mContext).getContentGateway().setContentPartnerInfo(list, mUiCallback, mContext);
            }
        } catch (EngineException e) {
            e.printStackTrace();
        } catch (GatewayException e) {
            e.printStackTrace();
        } 
    }
    
    public void setContentAppServices(ArrayList<IContentPartner> list){
        Log.d(TAG, "setContentAppServices");
        
        // A null list leaves both cached lists and the change flag untouched.
        if(list == null)
        {
            Log.e(TAG, "list is null");
            return;
        }
        
        // ArrayList.clone copies the list but shares the IContentPartner elements with the caller.
        mAppServiceList = (ArrayList<IContentPartner>)list.clone();
        
        ArrayList<IContentPartner> tEnabledList =new ArrayList<IContentPartner>();
        for(IContentPartner content : mAppServiceList) {
            if(content.isEnable()) {
                tEnabledList.add(content);
            }
        }
        
        // On the first load mEnabledList is null, so no comparison is made and the flag keeps its
        // value.
        if (mEnabledList != null && tEnabledList != null) {
            // With equal sizes, entries are compared by position: the name first, then the
            // package. Example: the previous list is [A, B] and the new list is [B, A]. The names
            // differ at index 0, so the flag is set to true and the loop stops.
            if (mEnabledList.size() == tEnabledList.size()) {
                setDataChange(false);
                for(int index = 0;index < mEnabledList.size();index++){
                    // new String throws on a null argument, so every enabled partner needs a
                    // non-null name and package.
                    String lastTitle = new String(mEnabledList.get(index).getName());
                    String lastPackageName= new String(mEnabledList.get(index).getPackage());
                    String title = new String(tEnabledList.get(index).getName());
                    String packageName = new String(tEnabledList.get(index).getPackage());
                    
                    if(!lastTitle.equals(title)){
                        setDataChange(true);
                        break;
                    }
                    
                    if(!lastPackageName.equals(packageName)){
                        setDataChange(true);
                        break;
                    }
                    
                    if(mEnabledList.get(index).isEnable() != tEnabledList.get(index).isEnable()){
                        setDataChange(true);
                        break;
                    }
                }
            } else {
                // Any change in the number of enabled entries counts as changed, whatever the
                // entries are.
                Log.d(TAG,String.format("mEnabledList.size:%d, tEnabledList.size:%d", mEnabledList.size(), tEnabledList.size()));
                
                setDataChange(true);
            }
        }
        // Stored after the comparison, so the next load is compared with this one.
        mEnabledList =  (ArrayList<IContentPartner>)tEnabledList.clone();
    }
    
    /**
     * True only when the cached list exists and holds at least one entry.
     */
    public boolean isContentAppServicesAvailable(){
        boolean result = false;
        
        if((mAppServiceList != null) && (mAppServiceList.size() > 0)){
            Log.d(TAG,"isContentAppServicesAvailable is true");
            Log.d(TAG,String.format("AppServiceList size is %d", mAppServiceList.size()));
            result = true;
        } else {
            Log.d(TAG,"isContentAppServicesAvailable is false");
        }
        
        return result;
    }
    
    /**
     * True only when the enabled list exists and holds at least one entry.
     */
    public boolean isAnyEnabledItemExist(){
        boolean result = false;
        
        if((mEnabledList != null) && (mEnabledList.size() > 0)){
            Log.d(TAG,"isEnabledlistExist is true");
            Log.d(TAG,String.format("mEnabledList size is %d", mEnabledList.size()));
            result = true;
        } else {
            Log.d(TAG,"isEnabledlistExist is false");
        }
        return result; 
    }
    
    public ArrayList<IContentPartner> getAllContentAppServices(){
        Log.d(TAG,"getAllContentAppServices");
        // Returns the cached list itself, so caller edits change the cache. When nothing is
        // cached, a fresh empty list is returned and not stored.
        return mAppServiceList != null ? mAppServiceList : new ArrayList<IContentPartner>();
    }
    
    public ArrayList<IContentPartner> getEnabledContentAppServices(){
        Log.d(TAG,"getEnabledContentAppServices");
        return mEnabledList != null ? mEnabledList : new ArrayList<IContentPartner>();
    }
    
    /**
     * Returns null when no entry is enabled. Otherwise index must lie within the enabled list, or
     * ArrayList.get throws IndexOutOfBoundsException.
     */
    public IContentPartner getItemFromEnabledList(int index){
        Log.d(TAG,"getItemFromEnabledList");
        IContentPartner appServices = null;
        if(isAnyEnabledItemExist()){
            appServices = mEnabledList.get(index);
        } else {
            Log.w(TAG,"No Item in enabledlist");
        }
        return appServices;
    }
    
    public boolean isDataChanged(){
        Log.d(TAG,"isDataChanged:"+mIsDataChanged);
        return mIsDataChanged;
    }
    
    /**
     * Public so that callers can clear the flag after acting on a change; setContentAppServices
     * also writes it.
     */
    public void setDataChange(boolean isChaged){
        Log.d(TAG,"setDataChange isChaged "+isChaged);
        mIsDataChanged = isChaged;
    }
        
    /**
     * Returns null when nothing is cached. Otherwise index must lie within the full list.
     */
    public IContentPartner getContentAppService(int index){
        Log.d(TAG,"getContentAppService");
        IContentPartner appServices = null;
        if(isContentAppServicesAvailable()){
            appServices = mAppServiceList.get(index);
        } else {
            Log.w(TAG,"ContentAppService is not available");
        }
        return appServices;
    }

    /**
     * Tries the store app's URI first and falls back to the web page when no activity handles it.
     * A null packageName is logged, but the launch is still attempted.
     */
    public void openDetailOnGooglePlay(String packageName){
        if(packageName == null) Log.e(TAG,"packageName is null");
        
        StringBuilder sb = new StringBuilder();
        try{
            sb.append("market://details?id=").append(packageName);
            
            // A null activity raises a NullPointerException here, which the generic catch below
            // logs.
            mFgm.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                       Uri.parse(sb.toString())));
        }
        catch(ActivityNotFoundException e){
            // no market app, fall back to the web store page
            sb.setLength(0);
            // Any exception from this fallback launch is not covered by the sibling catch, so it
            // propagates to the caller.
            sb.append("http://play.google.com/store/apps/details?id=");
            sb.append(packageName);
            
            mFgm.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(sb.toString())));
        }
        catch(Exception e){
            Log.e(TAG, "Exception, but not ActivityNotFoundException");
        }
    }
    
    public void openInstalledActivity(String packageName){
        PackageManager pm = mContext.getPackageManager();
        // getLaunchIntentForPackage returns null for a package that has no launch activity. Any
        // failure to start the activity is logged and swallowed.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        try
        {
            mFgm.getActivity().startActivity(launchIntent);
        }catch(Exception e){
            Log.e(TAG,"openInstalledActivity fail");
            e.printStackTrace();
        }
    }
    
    public boolean isPackageInstalled(String packageName){
        boolean isInstalled = false;
        
         PackageManager pm = mContext.getPackageManager();
         try {
             // Success alone means the package is installed; the returned PackageInfo is not used.
             pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
             
             isInstalled = true;
             
        }catch (PackageManager.NameNotFoundException e) {
            // A missing package yields false; any other exception also yields false after its
            // stack trace is printed.
            Log.e(TAG,String.format("Package %s is not installed", packageName));
        }catch(Exception e){
            Log.e(TAG,"isPackageInstalled fail");
            e.printStackTrace();
        }
         
        if ( isInstalled )  {
            Log.d(TAG, packageName + " application exists.");
            isInstalled = true;
        } else {
            Log.e(TAG, packageName + " application does not exist.");
        }
        
        return isInstalled;
    }
    
    /*
     * Callback
     */
    abstract public static class OnContentAppServicesEvent {
        /**
         * Only this callback must be implemented. The enabled-list and set-finished callbacks
         * default to no-ops.
         */
        public abstract void onGetAppServiceListFinish();
        public void onGetEnalbedListFinsh(){}
        public void onSetAppServiceListFinish(){}
    }
}
