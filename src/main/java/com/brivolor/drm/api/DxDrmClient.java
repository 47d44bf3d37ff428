package com.brivolor.drm.api;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.brivolor.drm.api.exceptions.DrmAssetExistException;
import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drm.api.exceptions.DrmHttpAuthenticationRequired;
import com.brivolor.drm.api.exceptions.DrmInvalidFormatException;
import com.brivolor.drm.api.exceptions.DrmNotProtectedException;
import com.brivolor.drm.api.exceptions.DrmProvisioningFailureException;
import com.brivolor.drm.api.exceptions.DrmTagExistsException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Brivolor DRM client.
 * <p>
 * <strong>Play drm protected files</strong>
 * <p>
 * First obtain the drm client
 * 
 * <pre>
 * DxDrmClient client = DxDrmClient.getDxDrmClient();
 * </pre>
 * 
 * <p>
 * From files:
 * 
 * <pre>
 * DxDrmFile dxFile = client.openDrmContent(&quot;/data/data/test.drm&quot;);
 * </pre>
 * 
 * <p>
 * From a file descriptor:
 * 
 * <pre>
 * ParcelFileDescriptor pfd = getParcelFileDescriptor(url);
 * DxDrmFile fileStream = client.openDrmContent(pfd);
 * </pre>
 * 
 * 
 * <p>
 * <strong>Import drm protected files</strong>
 * 
 * <pre>
 * DxDrmClient client = DxDrmClient.getDxDrmClient();
 * String uri = &quot;http://127.0.0.1&quot;;
 * String newFilePath = client.importDrmObject(context, uri);
 * </pre>
 */
public final class DxDrmClient {

    private IDxDrmCoreClient mDrmClient;

    private static DxDrmClient g_dxDrmClient = null;

    private DxDrmClient() throws DrmGeneralFailureException {

        /* Create drm client implementation */
        EDxDrmStatus drmStatus = EDxDrmStatus.DX_DRM_SUCCESS;
        // The core returns the client through a one-element array used as an out parameter.
        IDxDrmCoreClient[] drmCoreClient = new IDxDrmCoreClient[1];
        drmCoreClient[0] = null;
        // Any non-success status aborts construction, so mDrmClient is never left null in a
        // created instance.
        drmStatus = DxDrmCore.DxDrmCoreClient_Get(drmCoreClient);

        /* Check if engine client was created */
        if (drmStatus != EDxDrmStatus.DX_DRM_SUCCESS) {

            /* Deliver error status to the application */
            throw new DrmGeneralFailureException(drmStatus);
        }

        /* Set drm client implementation */
        mDrmClient = drmCoreClient[0];
    }

    /**
     * Get available instance of DxDrmClient.
     * 
     * @return Instance of DxDrmClient.
     * 
     * @throws DrmGeneralFailureException
     */
    public static synchronized DxDrmClient getDxDrmClient()
            throws DrmGeneralFailureException {

     /* Create on demand */
        if (g_dxDrmClient == null) {
            // Creation is lazy and guarded by the synchronized method; if the constructor throws,
            // the field stays null and the next call retries.
            g_dxDrmClient = new DxDrmClient();
        }

        return g_dxDrmClient;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning is refused so that the single shared instance cannot be duplicated.
        throw new CloneNotSupportedException();
    }

    /**
     * Detect mime type of input stream. Use this method before open drm stream
     * or file, especially if you have no knowledge about this content! If you
     * don't know, what kind of content you have.
     * 
     * @param pfd
     *            ParcelFileDescriptor from that to detect mime type.
     * 
     * @return Detected mime type or <code>null</code> otherwise.
     */
    public final String detectMimeType(ParcelFileDescriptor pfd) {

        // Only the first 1024 bytes are read; detection relies on the header being within that
        // prefix.
        byte[] dataBuffer = new byte[1024];
        long[] dataOffset = new long[1];
        dataOffset[0] = 0;
        // The buffer is filled by the core; an empty result after the call means no mime type was
        // detected and null is returned.
        StringBuffer localMimeType = new StringBuffer(514);
        int dataLen = 0;
        String mimeType = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(pfd.getFileDescriptor());
            // A single read may return fewer bytes than the buffer holds; dataLen passes the real
            // count so stale bytes are ignored.
            dataLen = fis.read(dataBuffer);

            // check if end of stream was reached or error occurred
            if (dataLen <= 0) {
                // An empty or unreadable descriptor yields null without calling the core.
                return null;
            }

            mDrmClient.DetectMimeType(dataBuffer, dataLen, localMimeType,
                    dataOffset);

            if (null != localMimeType && localMimeType.length() != 0) {
                mimeType = localMimeType.toString();
            }

        } catch (IOException ex) {

        } finally {
            if (null != fis) {
                try {
                    // Closing this stream closes the descriptor it wraps, so the pfd cannot be
                    // reused afterwards.
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return mimeType;
    }

    /**
     * Get interface to perform method advanced DRM authentication and decrypt
     * using a device certificate
     * 
     * @return DRM DLA interface
     * 
     */
    public final IDxWmDrmDLA getWmDrmDLA() {
        return mDrmClient.GetWmDrmDLA();
    }

    /**
     * Open a DRM protected file by file handle.
     * 
     * @param pfd
     *            ParcelFileDescriptor to open drm content from location file
     * @return an object of DxDrmFile that may be used to read, write and access
     *         clear content
     * 
     * @throws FileNotFoundException
     * @throws IOException
     * @throws DrmNotProtectedException
     * @throws DrmInvalidFormatException
     * @throws DrmGeneralFailureException
     * @throws IllegalArgumentException
     */
    public final DxDrmFile openDrmContent(final ParcelFileDescriptor pfd)
            throws FileNotFoundException, IOException,
            DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {
        /* Local holder of DRM client content */
        IDxDrmCoreFile[] drmFile = new IDxDrmCoreFile[1];

        /* Initialize file handle to null */
        drmFile[0] = null;
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        if (null != pfd) {

            /* execute drm content open */
            result = mDrmClient.OpenDrmFileByHandle(drmFile,
                    pfd.getFileDescriptor(), pfd.toString());
        } else {
            // The null check comes first because pfd is dereferenced to build the core call
            // arguments.
            throw new IllegalArgumentException();
        }

        // check for file access error
        if (result == EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR) {
            throw new FileNotFoundException();
        }
        // check for invalid format error
        if (result == EDxDrmStatus.DX_ERROR_INVALID_FORMAT) {
            throw new DrmInvalidFormatException();
        }
        // check for content is not managed by drm
        if (result == EDxDrmStatus.DX_ERROR_CONTENT_NOT_RECOGNIZED) {
            throw new DrmNotProtectedException(pfd.toString());
        }
        // check for general failure
        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new IOException();
        }

        /* return new drm file instance */
        return new DxDrmFile(drmFile[0]);
    }

    /**
     * Open a DRM protected content resolved from the given uri.
     */
    public final DxDrmFile openDrmContent(final Context context, final Uri uri)
            throws FileNotFoundException, IOException,
            DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        // The uri is resolved to a path, so it follows the path overload's '?' and streaming
        // rules.
        String path = DxDrmUtils.resolveFile(context, uri);
        return openDrmContent(path);
    }

    /**
     * Open a DRM protected content resolved from the given uri with the given
     * open mode.
     */
    public final DxDrmFile openDrmContent(final Context context,
            final Uri uri, final EDxFileOpenMode openMode)
            throws FileNotFoundException, IOException,
            DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        String path = DxDrmUtils.resolveFile(context, uri);
        return openDrmContent(path, openMode);
    }

    private boolean checkStreaming(String name) {
        boolean isStream = false;
        String schemeStr;
        
        if(name != null) {
            Uri fileUri = Uri.parse(name);
            schemeStr = fileUri.getScheme();
            // Do not continue for any of these schemas as they typically work with files
            if (schemeStr != null && (!schemeStr.equals("file") && !schemeStr.equals("content"))) {
                isStream = true;
            }
        }
        return isStream;
    }
    public final DxDrmFile openDrmContent(final String name)
            throws FileNotFoundException, IOException,
            DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        if (name == null) {
            throw new IllegalArgumentException();
        }

        // Streaming URLs are reported as not protected rather than opened, so callers can fall
        // back to ordinary playback.
        if (checkStreaming(name)) {
            throw new DrmNotProtectedException();
        }

        // The last '?' splits the path from a content selector, so a path that itself contains '?'
        // keeps all but the final one in the file name.
        int contentIndx = name.lastIndexOf('?');

        // if first char we have no fileName
        if (contentIndx == 0) {
            throw new IllegalArgumentException();
        }

        // Read the file name from filter string. Without a '?'
        // contentIndx = -1 and name is not changed
        String fileName = (contentIndx != -1) ? name.substring(0, contentIndx)
                : name;

        /* Local holder of DRM client content */
        IDxDrmCoreContent[] drmFile = new IDxDrmCoreContent[1];

        /* Initialize file handle to null */
        drmFile[0] = null;

        /* execute drm content open */
        EDxDrmStatus result = mDrmClient.OpenDrmContentByName(drmFile,
                fileName, EDxFileOpenMode.DX_OPEN_FOR_READ);

        // check for file access error
        if (result == EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR) {
            throw new FileNotFoundException();
        }
        // check for invalid format error
        if (result == EDxDrmStatus.DX_ERROR_INVALID_FORMAT) {
            throw new DrmInvalidFormatException();
        }
        // check for content is not managed by drm
        if (result == EDxDrmStatus.DX_ERROR_CONTENT_NOT_RECOGNIZED) {
            throw new DrmNotProtectedException(fileName);
        }
        // check for general failure
        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new IOException();
        }

        /* create new drm file instance */
        DxDrmFile dxDrmFile = new DxDrmFile(drmFile[0]);

        // The index is advanced past the '?' here, so content below starts after it; "a.dcf?" with
        // nothing after has ++contentIndx equal to the length and yields no active content, while
        // "a.dcf?2" selects content index 2.
        boolean isContent = (contentIndx != -1 && ++contentIndx < name.length()) ? true
                : false;

        // if there is more in the filter string set active content
        if (isContent) {

            String content = name.substring(contentIndx);

            // The whole suffix, including the "cid:" prefix, is passed as the content id.
            if (content.startsWith("cid:")) {
                dxDrmFile.setActiveContentById(content);
            } else if (!content.startsWith(".")) {
                // Any suffix not starting with "cid:" or "." must be a decimal index; anything
                // else throws NumberFormatException after the file has already been opened, and
                // that DxDrmFile is not returned to the caller.
                dxDrmFile.setActiveContent(Integer.parseInt(content));
            }
        }

        return dxDrmFile;
    }

    /**
     * Open a DRM protected file in stream mode
     * 
     * @param name
     *            Path to the file
     * @return an object of DxDrmStream that may be used to access clear
     *         content
     * @throws FileNotFoundException
     * @throws IOException
     * @throws DrmNotProtectedException
     * @throws DrmInvalidFormatException
     * @throws DrmGeneralFailureException
     * @throws IllegalArgumentException
     */
    public final DxDrmStream openDrmStream(final String name)
            throws FileNotFoundException, IOException,
            DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        // A null name passes this check and is rejected below with IllegalArgumentException, after
        // the '?' handling skips it.
        if (checkStreaming(name)) {
            throw new DrmNotProtectedException();
        }

        String fileName = name;
        // Only the file part is opened as a stream; any content selector after the last '?' is
        // dropped, unlike openDrmContent(String).
        if (name != null && name.lastIndexOf('?') != -1) {
            fileName = name.substring(0, name.lastIndexOf('?'));
        }

        /* Local holder of DRM client content */
        IDxDrmCoreStream[] drmStream = new IDxDrmCoreStream[1];

        /* Initialize file handle to null */
        drmStream[0] = null;

        /* Check input */
        if (null != fileName) {

            result = mDrmClient.OpenDrmStreamByName(drmStream, fileName);

        } else {

            throw new IllegalArgumentException();
        }

        // check for file access error
        if (result == EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR) {
            throw new FileNotFoundException();

            // check for invalid format error
        }
        if (result == EDxDrmStatus.DX_ERROR_INVALID_FORMAT) {
            throw new DrmInvalidFormatException();

            // check for content is not managed by drm
        }
        if (result == EDxDrmStatus.DX_ERROR_CONTENT_NOT_RECOGNIZED) {
            throw new DrmNotProtectedException(fileName);

            // check for general failure
        }
        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new IOException();
        }

        /* return new drm stream instance */
        return new DxDrmStream(drmStream[0]);
    }

    /**
     * Open a drm protected content
     * 
     * @param name
     *           Resource identifier.
     * @param mode
     *           Open mode.
     * @return an object of DxDrmFile that may be used to read, write and access
     *         clear content
     * @throws FileNotFoundException
     * @throws IOException
     * @throws DrmNotProtectedException
     * @throws DrmInvalidFormatException
     * @throws DrmGeneralFailureException
     */
    public final DxDrmFile openDrmContent(final String name,
            final EDxFileOpenMode mode) throws FileNotFoundException,
            IOException, DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        /* Local holder of DRM client content */
        IDxDrmCoreContent[] drmFile = new IDxDrmCoreContent[1];

        /* Initialize file handle to null */
        drmFile[0] = null;

        /* Check input */
        if (null != name) {

            // Unlike openDrmContent(String), this overload passes the name through unchanged, so a
            // '?' selector becomes part of the file name given to the core.
            if (checkStreaming(name)) {
                throw new DrmNotProtectedException();
            }

            result = mDrmClient.OpenDrmContentByName(drmFile, name, mode);

        } else {
            // A null name here throws FileNotFoundException, whereas the other open methods throw
            // IllegalArgumentException.
            throw new FileNotFoundException();
        }

        // check for file access error
        if (result == EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR) {
            throw new FileNotFoundException();
            // check for invalid format error
        }
        if (result == EDxDrmStatus.DX_ERROR_INVALID_FORMAT) {
            throw new DrmInvalidFormatException();
            // check for content is not managed by drm
        }
        if (result == EDxDrmStatus.DX_ERROR_CONTENT_NOT_RECOGNIZED) {
            throw new DrmNotProtectedException(name);
            // check for general failure
        }
        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new IOException();
        }

        /* return new drm file instance */
        return new DxDrmFile(drmFile[0]);
    }

    /**
     * @deprecated use {@link #openDrmContent(Context, Uri)} instead.
     */
    @Deprecated
    public final DxDrmFile openDrmFileByUri(final Context context,
            final Uri uri) throws FileNotFoundException, IOException,
            DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        return openDrmContent(context, uri);
    }

    /**
     * @deprecated use {@link #openDrmContent(Context, Uri, EDxFileOpenMode)}
     *             instead.
     */
    @Deprecated
    public final DxDrmFile openDrmFileByUri(final Context context,
            final Uri uri, final EDxFileOpenMode mode)
            throws FileNotFoundException, IOException,
            DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        return openDrmContent(context, uri, mode);
    }

    /**
     * @deprecated use {@link #openDrmContent(String)} instead.
     */
    @Deprecated
    public final DxDrmFile openDrmFileByName(String fileName)
            throws FileNotFoundException, IOException,
            DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        return openDrmContent(fileName);
    }

    /**
     * @deprecated use {@link #openDrmContent(String, EDxFileOpenMode)} instead.
     */
    @Deprecated
    public final DxDrmFile openDrmFileByName(String fileName,
            EDxFileOpenMode openMode) throws FileNotFoundException,
            IOException, DrmNotProtectedException, DrmInvalidFormatException,
            DrmGeneralFailureException {

        return openDrmContent(fileName, openMode);
    }

    /**
     * Delete assets to support provisioning process. Only assets with the
     * correct mask will be deleted.
     * 
     * @param assetBitMask
     *            , see EDxAssetBitMask for all assets.
     * 
     * @throws DrmGeneralFailureException
     */
    public final void deleteAssets(long assetBitMask)
            throws DrmGeneralFailureException {

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        /* execute the DeleteAssets */
        result = mDrmClient.DeleteAssets(assetBitMask);

        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(result);
        }
    }

    public final void provisioningStore(EDxStoreAsset assetID, String assetTag,
            byte[] asset, int assetLen) throws DrmInvalidFormatException,
            DrmGeneralFailureException, DrmTagExistsException,
            DrmAssetExistException {

        // The tag is encoded with the platform default charset and its byte length, not its
        // character count, is passed to the core; a null tag throws NullPointerException.
        byte[] assetTagAsBytes = assetTag.getBytes();
        final int assetTagLen = assetTagAsBytes.length;

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        /* execute ProvisioningStore */
        result = mDrmClient.ProvisioningStore(assetID, assetTagAsBytes,
                assetTagLen, asset, assetLen);

        // check for tag exists error
        if (result == EDxDrmStatus.DX_ERROR_TAG_ALREADY_EXIST) {
            throw new DrmTagExistsException();
        }

        // check for asset exists error
        if (result == EDxDrmStatus.DX_ERROR_ASSET_ALREADY_EXIST) {
            throw new DrmAssetExistException();
        }
        // check for invalid format error
        if (result == EDxDrmStatus.DX_ERROR_INVALID_FORMAT) {
            throw new DrmInvalidFormatException();
        }

        // check for general failure
        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(result);
        }
    }

    public final void provisioningDeviceCredentials(String assetTag,
            byte[] cert, int certLen, byte[] prvKeyMod, int prvKeyModLen,
            byte[] prvKeyExpo, int prvKeyExpoLen)
            throws DrmGeneralFailureException, DrmTagExistsException,
            DrmAssetExistException, DrmInvalidFormatException {

        byte[] assetTagAsBytes = assetTag.getBytes();
        int assetTagLen = assetTagAsBytes.length;

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        /* execute ProvisioningDeviceCredentials */
        result = mDrmClient.ProvisioningDeviceCredentials(assetTagAsBytes,
                assetTagLen, cert, certLen, prvKeyMod, prvKeyModLen, prvKeyExpo,
                prvKeyExpoLen);

        // check for tag exists error
        if (result == EDxDrmStatus.DX_ERROR_TAG_ALREADY_EXIST) {
            throw new DrmTagExistsException();
        }

        // check for asset exists error
        if (result == EDxDrmStatus.DX_ERROR_ASSET_ALREADY_EXIST) {
            throw new DrmAssetExistException();
        }
        // check for invalid format error
        if (result == EDxDrmStatus.DX_ERROR_INVALID_FORMAT) {
            throw new DrmInvalidFormatException();
        }

        // check for general failure
        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(result);
        }
    }

    public final void provisioningVerify(EDxDrmScheme scheme, String assetTag)
            throws DrmGeneralFailureException,
            DrmProvisioningFailureException {

        byte[] assetTagAsBytes = assetTag.getBytes();
        int assetTagLen = assetTagAsBytes.length;

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        /* execute ProvisioningVerify */
        result = mDrmClient.ProvisioningVerify(scheme, assetTagAsBytes,
                assetTagLen);

        // A failed verification is signalled separately from other errors, which still become
        // DrmGeneralFailureException.
        if (result == EDxDrmStatus.DX_ERROR_VERIFICATION_FAILURE) {
            throw new DrmProvisioningFailureException();
        }

        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(result);
        }
    }

    public final void provisioningDelete(EDxDrmScheme scheme, String assetTag)
            throws DrmGeneralFailureException {

        byte[] assetTagAsBytes = assetTag.getBytes();
        int assetTagLen = assetTagAsBytes.length;

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        /* execute ProvisioningDelete */
        result = mDrmClient.ProvisioningDelete(scheme, assetTagAsBytes,
                assetTagLen);

        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(result);
        }
    }

    /**
     * Set the value of a DRM settings item.
     * 
     * @param item
     *            EDxDrmSettingsItem to set value
     * @param val
     *            Value of EDxDrmSettingsItem
     * 
     * @throws DrmGeneralFailureException
     */
    public final void setDrmSettingsValue(final EDxDrmSettingsItem item,
            final long val) throws DrmGeneralFailureException {

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        /* Set the value of the required DRM settings Item */
        result = mDrmClient.SetDrmSettingsValue(item, val);

        // check for general failure
        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(result);
        }
    }

    /**
     * Get the value of a DRM settings item.
     * 
     * @param item
     *            EDxDrmSettingsItem to get value
     * 
     * @return value Of EDxDrmSettingsItem
     * 
     * @throws DrmGeneralFailureException
     */
    public final long getDrmSettingsValue(final EDxDrmSettingsItem item)
            throws DrmGeneralFailureException {

        /* Initialize result to success */
        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;

        // The value is returned through a one-element array; it is only read after the status
        // check succeeds.
        long[] val = new long[1];

        /* Get the value of the required DRM settings Item */
        val[0] = 0;
        result = mDrmClient.GetDrmSettingsValue(item, val);

        // check for general failure
        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(result);
        }

        return val[0];
    }

    /**
     * DRM content download and installation. Imports the drm protected
     * object found at the given location.
     * 
     * If context is not null, the media scanner is notified about the
     * imported file.
     * 
     * @param context
     * @param contentUri - URI of drm protect file/object
     * @return the new file path
     */
    public final String importDrmObject(final Context context,
            final String contentUri) throws DrmGeneralFailureException,
            FileNotFoundException {

        if (contentUri == null) {
            throw new IllegalArgumentException();
        }

        // The context is stored before the import engine is created, and may be null.
        DxPlatformUtils.setContext(context);

        DrmImportEngine importEngine = new DrmImportEngine(contentUri, null,
                null);

        return importDrmObject(importEngine, context);
    }

    /**
     * DRM content installation. Imports the given drm protected content.
     * 
     * If context is not null, the media scanner is notified about the
     * imported file.
     * 
     * @param context
     * @param drmProtectContent - drm protected content
     * @return the new file path
     */
    public final String importDrmObject(final Context context,
            byte[] drmProtectContent) throws DrmGeneralFailureException {

        // Empty content is rejected as well as null.
        if (drmProtectContent == null || drmProtectContent.length == 0) {
            throw new IllegalArgumentException();
        }

        DxPlatformUtils.setContext(context);

        DrmImportEngine importEngine = new DrmImportEngine(drmProtectContent,
                null, null);

        return importDrmObject(importEngine, context);
    }

    // in case of non null context notify the system that drm file has been
    // imported
    // so it will appear in gallery
    private final String importDrmObject(final DrmImportEngine importEngine,
            Context context) throws DrmGeneralFailureException {

        EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;
        String outputUri = null;
        String contentmimeType = null;

        /* Set import listener */
        DrmImportListener importListener = new DrmImportListener();
        // The listener must be set before start() so import events are delivered.
        importEngine.setImportListener(importListener);

        try {
            /* Start activities */
            result = importEngine.start();

            outputUri = importEngine.getDestFileName();
            contentmimeType = importEngine.getContentMimeType();

        } catch (DrmHttpAuthenticationRequired e) {
            Log.e("DxDrmClient", "", e);
            result = EDxDrmStatus.DX_ERROR_FILE_ACCESS_ERROR;
        } finally {
            // The engine is destroyed on every path, after its output name and mime type have been
            // read.
            importEngine.destroy();
        }

        if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
            throw new DrmGeneralFailureException(result);
        }

        // The scanner is notified only when a file was produced and a context was given.
        if (outputUri != null && context != null) {
            // notify system that file has been added so it will appear in
            // gallery
            @SuppressWarnings("unused")
            MediaScannerNotifier notifier = new MediaScannerNotifier(context,
                    outputUri, contentmimeType);
        }

        return outputUri;
    }

    /**
     * Returns the content info of DRM content.
     * 
     * @param path
     *            - content path.
     *            <p>
     *            This method invokes IsDrmContentByFileName.
     */
    public final DxContentInfo getContentInfo(String path)
            throws DrmGeneralFailureException {

        EDxDrmStatus drmStatus = EDxDrmStatus.DX_DRM_SUCCESS;

        EDxDrmContentType[] contentType = new EDxDrmContentType[1];
        EDxDrmScheme[] scheme = new EDxDrmScheme[1];
        StringBuffer fileMimeType = new StringBuffer(514);
        StringBuffer contentMimeType = new StringBuffer(514);
        // Rights status is passed as null, so it is not requested from the core.
        EDxRightsStatus[] rightsStatus = null;

        /* Check if path corresponds to DRM protected content */
        drmStatus = mDrmClient.IsDrmContentByFileName(path, scheme,
                fileMimeType, contentMimeType, rightsStatus, contentType);

        if (drmStatus != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(drmStatus);
        }

        // The buffers and out arrays are read only after a success status.
        return new DxContentInfo(path, scheme[0], fileMimeType.toString(),
                contentMimeType.toString(), contentType[0]);
    }

    /**
     * Returns the content info of DRM content.
     * 
     * @param pfd
     *            - content file handle.
     *            <p>
     *            This method invokes IsDrmContentByFileHandle.
     */
    public final DxContentInfo getContentInfo(final ParcelFileDescriptor pfd)
            throws DrmGeneralFailureException {

        EDxDrmStatus drmStatus = EDxDrmStatus.DX_DRM_SUCCESS;

        EDxDrmContentType[] contentType = new EDxDrmContentType[1];
        EDxDrmScheme[] scheme = new EDxDrmScheme[1];
        StringBuffer fileMimeType = new StringBuffer(514);
        StringBuffer contentMimeType = new StringBuffer(514);

        /* Check if fd corresponds to DRM protected content */
        drmStatus = mDrmClient.IsDrmContentByFileHandle(
                pfd.getFileDescriptor(), scheme, fileMimeType, contentMimeType,
                contentType);

        if (drmStatus != EDxDrmStatus.DX_DRM_SUCCESS) {
            // report error
            throw new DrmGeneralFailureException(drmStatus);
        }

        // The descriptor's string form stands in for a path in the returned info.
        return new DxContentInfo(pfd.toString(), scheme[0],
                fileMimeType.toString(), contentMimeType.toString(),
                contentType[0]);
    }

    // Returns the requested text attribute, or an empty string on failure
    public String GetTextAttribute(EDxTextAttribute attribute) {

        StringBuffer val = new StringBuffer(1024);

        EDxDrmStatus drmStatus = mDrmClient.GetTextAttribute(attribute, val);

        if (drmStatus != EDxDrmStatus.DX_DRM_SUCCESS) {
            // On failure any partial text written by the core is cleared, so the result is the
            // empty string.
            val.delete(0, val.length());
        }

        return val.toString();
    }

    boolean isDrmMimeType(String mimeType, EDxDrmScheme[] scheme) {
        return mDrmClient.IsDrmMimeType(mimeType, scheme);
    }

    EDxRightsStatus getRightsStatus(String uri) {
        return mDrmClient.GetRightsStatus(uri);
    }
    
    EDxDrmStatus AddHttpAuthenticationInfo(String website, String realm, String usrName, String passwd)
    {
    	return mDrmClient.AddHttpAuthenticationInfo(website, realm, usrName, passwd);
    }

    EDxDrmStatus GetHttpAuthenticationInfo(String website, String realm, StringBuffer usrName, StringBuffer passwd)
    {
    	return mDrmClient.GetHttpAuthenticationInfo(website, realm, usrName, passwd);
    }

    /**
     * This can be called to request the system immediately to scan a single
     * file.
     */
    private static class MediaScannerNotifier implements
            MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mConnection;
        private String mFileName;
        private String mContentmimeType;
        Context mContext;

        public MediaScannerNotifier(Context context, String filename,
                String mimeType) {
            mContext = context;
            mFileName = filename;
            // The connection is opened in the constructor; scanning starts in
            // onMediaScannerConnected once it is up.
            mConnection = new MediaScannerConnection(mContext, this);
            mConnection.connect();
            // The mime type is assigned after connect(); a connection callback arriving first
            // would scan with a null type.
            mContentmimeType = mimeType;
        }

        @Override
        public void onMediaScannerConnected() {
            mConnection.scanFile(mFileName, mContentmimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection is released after the single scan finishes.
            mConnection.disconnect();
        }
    }

}
