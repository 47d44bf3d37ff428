/*
 * Maps each plugin kind to a factory: every constant overrides getPlugin and builds a new plugin
 * object on each call. Auth groups the two authentication kinds and General the other nine.
 * FILEDOWNLOAD, CATALOG_GROUP, HELP_TEXTS and DOWNLOAD return null, so callers must check the
 * result before use.
 */
package com.dalbevio.engine.enums;

import com.dalbevio.engine.interfaces.IPlugin;
import com.dalbevio.engine.plugins.GraceNoteEnginePlugin;
import com.dalbevio.engine.plugins.SDAuthenticationEnginePlugin;
import com.dalbevio.engine.plugins.SDContentEnginePlugin;
import com.dalbevio.engine.plugins.SDDevicesEnginePlugin;
import com.dalbevio.engine.plugins.SDPaymentEnginePlugin;
import com.dalbevio.engine.plugins.SDUserLicenseEnginePlugin;
import com.dalbevio.engine.plugins.SSOAuthenticationEnginePlugin;

/**
 * 
 *
 * The Plugin types
 * 
 */
public interface PluginType {
	public enum Auth implements PluginType {
		AUTHENTICATION{
			public IPlugin getPlugin(){
				return new SDAuthenticationEnginePlugin();
			}
		},
		SSO_AUTHENTICATION{
			public IPlugin getPlugin(){
				return new SSOAuthenticationEnginePlugin();
			}
		}
	}
	public enum General implements PluginType {
		CONTENT {
			public IPlugin getPlugin() {
				return new SDContentEnginePlugin();
			}
		},
		PAYMENT {
			public IPlugin getPlugin() {
				return new SDPaymentEnginePlugin();
			}
		},
		DEVICES {
			public IPlugin getPlugin() {
				return new SDDevicesEnginePlugin();
			}
		},
		USERLICENSE {
			public IPlugin getPlugin() {
				return new SDUserLicenseEnginePlugin();
			}
		},
		FILEDOWNLOAD {
			public IPlugin getPlugin() {
				return null;
			}
		},
		CATALOG_GROUP {
			public IPlugin getPlugin() {
				return null;
			}
		},
		GRACE_NOTE {
			public IPlugin getPlugin() {
				return new GraceNoteEnginePlugin();
			}
		},
		HELP_TEXTS {
			public IPlugin getPlugin() {
				return null;
			}
		},
		DOWNLOAD {
			public IPlugin getPlugin() {
				return null;
			}
		};
	}

	/**
	 * Implemented per constant; callers choose a constant from either enum and call this to get a
	 * new instance.
	 */
	public IPlugin getPlugin();
}
