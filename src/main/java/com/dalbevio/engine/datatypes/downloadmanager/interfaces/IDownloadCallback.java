/*
 * Defines a one-way callback channel carried over Android Binder, so that one process can report
 * download progress, completion, deletion, errors and events to another. A receiver extends Stub.
 * A sender gets an IDownloadCallback from Stub.asInterface and calls its methods like local calls.
 * Across processes, the Proxy writes the interface token and the arguments into a Parcel.
 * Stub.onTransact then checks that token, reads the arguments back in the same order, and calls
 * the matching abstract method. The transaction codes and the argument order must therefore agree
 * exactly on both sides.
 */
package com.dalbevio.engine.datatypes.downloadmanager.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadCallback extends IInterface {
    static abstract class Stub extends Binder implements IDownloadCallback {
        /**
         * Written by writeInterfaceToken on the sending side and checked by enforceInterface on
         * the receiving side, so both copies of this string must be identical or every call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownloadCallback";
        /**
         * Each method has a fixed code from 1 to 8, used both by Proxy.transact and by the switch
         * in onTransact; a peer built with different numbers would run the wrong method or fall
         * through to the default branch.
         */
        static final int TRANSACTION_downloadHasFinished = 3;
        static final int TRANSACTION_fileWasDeleted = 4;
        static final int TRANSACTION_onDownloadFinish = 6;
        static final int TRANSACTION_onError = 7;
        static final int TRANSACTION_onEvent = 8;
        static final int TRANSACTION_onProgress = 5;
        static final int TRANSACTION_updateUi = 1;
        static final int TRANSACTION_updateUserLicenses = 2;

        /**
         * Sender-side wrapper that turns each interface call into a Binder transaction on the held
         * remote IBinder.
         */
        private static class Proxy implements IDownloadCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Every Proxy method follows the same steps: take a pooled Parcel, write the token and
             * then the arguments, transact, and recycle the Parcel in finally so it goes back to
             * the pool even when transact throws.
             */
            public void downloadHasFinished(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDownloadCallback.Stub.DESCRIPTOR);
                    data.writeLong(id);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver to run
                    // the method, which is why no reply Parcel is passed and every method returns
                    // void.
                    this.mRemote.transact(TRANSACTION_downloadHasFinished, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void fileWasDeleted(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDownloadCallback.Stub.DESCRIPTOR);
                    data.writeLong(id);
                    this.mRemote.transact(TRANSACTION_fileWasDeleted, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IDownloadCallback.Stub.DESCRIPTOR;
            }

            public void onDownloadFinish(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDownloadCallback.Stub.DESCRIPTOR);
                    data.writeLong(id);
                    this.mRemote.transact(TRANSACTION_onDownloadFinish, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * writeString also accepts null, and readString on the receiving side then gives null
             * back.
             */
            public void onError(String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDownloadCallback.Stub.DESCRIPTOR);
                    data.writeString(error);
                    this.mRemote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onEvent(int eventType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDownloadCallback.Stub.DESCRIPTOR);
                    data.writeInt(eventType);
                    this.mRemote.transact(TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The three longs are written as id, byteCount, validatedDataCount; onTransact reads
             * them back in this exact order, so reordering either side swaps the values.
             */
            public void onProgress(long id, long byteCount, long validatedDataCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDownloadCallback.Stub.DESCRIPTOR);
                    data.writeLong(id);
                    data.writeLong(byteCount);
                    data.writeLong(validatedDataCount);
                    this.mRemote.transact(TRANSACTION_onProgress, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void updateUi() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDownloadCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_updateUi, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void updateUserLicenses() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDownloadCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_updateUserLicenses, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it when the
         * binder is used inside the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder from the same process yields the Stub itself, so calls run
         * directly without parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IDownloadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IDownloadCallback)) ? new Proxy(binder) : (IDownloadCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each handled code; enforceInterface runs before any argument is read,
         * so a Parcel with another token is rejected before the method is called.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_updateUi /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    updateUi();
                    return true;
                case TRANSACTION_updateUserLicenses /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    updateUserLicenses();
                    return true;
                case TRANSACTION_downloadHasFinished /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    downloadHasFinished(data.readLong());
                    return true;
                case TRANSACTION_fileWasDeleted /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    fileWasDeleted(data.readLong());
                    return true;
                case TRANSACTION_onProgress /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three readLong calls pick up
                    // id, byteCount and validatedDataCount in the order the Proxy wrote them.
                    onProgress(data.readLong(), data.readLong(), data.readLong());
                    return true;
                case TRANSACTION_onDownloadFinish /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadFinish(data.readLong());
                    return true;
                case TRANSACTION_onError /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readString());
                    return true;
                case TRANSACTION_onEvent /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    onEvent(data.readInt());
                    return true;
                // Answers the framework's descriptor query by writing DESCRIPTOR into the reply;
                // this is the one code that writes a reply, and it is not token-checked.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling instead of being treated as
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * The abstract methods a Stub subclass implements; they run on the receiving side when the
     * matching transaction arrives.
     */
    void downloadHasFinished(long id) throws RemoteException;

    void fileWasDeleted(long id) throws RemoteException;

    void onDownloadFinish(long id) throws RemoteException;

    void onError(String error) throws RemoteException;

    void onEvent(int eventType) throws RemoteException;

    void onProgress(long id, long byteCount, long validatedDataCount) throws RemoteException;

    void updateUi() throws RemoteException;

    void updateUserLicenses() throws RemoteException;
}
