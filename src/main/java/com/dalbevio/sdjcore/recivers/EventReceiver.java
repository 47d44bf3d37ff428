/*
 * Base receiver for the app's own event broadcasts. sendBroadcast wraps an action and optional
 * extras in an Intent, and onReceive sends each known action to one abstract hook that a subclass
 * implements. Actions that match no constant are ignored.
 */
package com.dalbevio.sdjcore.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalbevio.sdjcore.Log;

public abstract class EventReceiver extends BroadcastReceiver {
	
	/** My tag constant */
	private static final String TAG = EventReceiver.class.getSimpleName();
	
	/**
	 * Event action names.
	 */
	public interface Action
	{
		/**
		 * The prefix shared by every action; changing it changes every action string that senders
		 * and receivers must agree on.
		 */
		public static final String BASE = "com.dalbevio.watch.event.";
		
		/**
		 * Each action is BASE plus the name, e.g. "com.dalbevio.watch.event.CATALOG_CHANGED".
		 */
		public static final String USER_LICENSES_CHANGED	= getActionString("USER_LICENSES_CHANGED" );
		public static final String CATALOG_CHANGED			= getActionString("CATALOG_CHANGED"       );
		public static final String TERRITORY_CHANGED		= getActionString("TERRITORY_CHANGED"     );
		public static final String APP_MODE_CHANGED			= getActionString("APP_MODE_CHANGED"      );
		public static final String DOWNLOAD_COMPLETED		= getActionString("DOWNLOAD_COMPLETED"    );
		public static final String EULA_ACCEPTED			= getActionString("EULA_ACCEPTED"         );
		public static final String ACCOUNT_LOGOUT			= getActionString("ACCOUNT_LOGOUT"		  );		
		
		
	}
	
	
	/** Get action string
	 * @param action
	 * @return
	 */
	protected static String getActionString( String action )
	{
		// Plain concatenation with no separator, so callers pass only the suffix name.
		return Action.BASE + action;
	}
	
	
	/** Send broadcast
	 * @param ctx - context
	 * @param action - action
	 * @param userData - user data
	 */
	public static void sendBroadcast( Context ctx, String action, Bundle userData )
	{
		// Checked up front, so a missing argument fails here with a clear message instead of
		// inside the platform call.
		if( ctx == null ) throw new NullPointerException( "context is null" );
		if( action == null ) throw new NullPointerException( "action is null" );
		
		Log.v( TAG, "sendBroadcast() - action: " + action + "  userData: " + userData );
		
		Intent intent = new Intent();
		intent.setAction(action);
		
		// With a null userData, the broadcast carries the action only and no extras.
		if( userData != null )
			intent.putExtras(userData);
		
		ctx.sendBroadcast(intent);
	}
	
	
	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Only checked when assertions are enabled; otherwise a null intent fails at the getAction
		// call below.
		assert( intent != null ) : "onReceive() - get null intent";
		
		Log.v( TAG, "onReceive() - action: " + intent.getAction()+ "  intent: " + intent );
		
		// Exact string comparisons in order. The first match calls its hook, and at most one hook
		// runs per intent.
		if( intent.getAction().equals( Action.USER_LICENSES_CHANGED ) )
			this.onUserLicensesChanged(context, intent);
		else
		if( intent.getAction().equals( Action.CATALOG_CHANGED ) )
			this.onCatalogChanged(context, intent);
		else
		if( intent.getAction().equals( Action.TERRITORY_CHANGED ) )
			this.onTerritoryChanged(context, intent);
		else
		if( intent.getAction().equals( Action.APP_MODE_CHANGED ) )
			this.onAppModeChanged(context, intent);	
		else
		if( intent.getAction().equals( Action.DOWNLOAD_COMPLETED ) )
			this.onDownloadCompleted(context, intent);
		else
		if( intent.getAction().equals( Action.EULA_ACCEPTED ) )
			this.onEulaAccepted(context, intent);
	
		else
	   if( intent.getAction().equals( Action.ACCOUNT_LOGOUT ) )
			this.onAccountLogout(context, intent);
		
		
	}
	
	/** Called when the USER_LICENSES_CHANGED event is received.
	 * @param context
	 * @param intent
	 */
	protected abstract void onUserLicensesChanged( Context context, Intent intent );
	
	/**
	 * Called for CATALOG_CHANGED.
	 */
	protected abstract void onCatalogChanged( Context context, Intent intent );
	
	
	/**
	 * Called for TERRITORY_CHANGED.
	 */
	protected abstract void onTerritoryChanged( Context context, Intent intent );
	
	
	/**
	 * Called for APP_MODE_CHANGED.
	 */
	protected abstract void onAppModeChanged( Context context, Intent intent );
	
	
	/**
	 * Called for DOWNLOAD_COMPLETED.
	 */
	protected abstract void onDownloadCompleted( Context context, Intent intent );
	
	/**
	 * Called for EULA_ACCEPTED.
	 */
	protected abstract void onEulaAccepted( Context context, Intent intent );
	
	/**
	 * Called for ACCOUNT_LOGOUT.
	 */
	protected abstract void onAccountLogout( Context context, Intent intent );
}
