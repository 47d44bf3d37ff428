/*
 * Declares a provider with no methods of its own, handing the file-download provider and plugin
 * types to BaseProvider.
 */
package com.dalbevio.gateway.provider;

import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.gateway.enums.ProviderType;

public class FileDownloadProvider extends BaseProvider {

    /**
     * Package-private, so only code in this package can create it.
     */
    FileDownloadProvider() {
        super(ProviderType.FILE_DOWNLOAD,
                PluginType.General.FILEDOWNLOAD);

    }

}
