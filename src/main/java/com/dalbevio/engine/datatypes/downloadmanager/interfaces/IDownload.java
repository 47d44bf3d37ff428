/*
 * Carries the download service's calls across a Binder. A client gets an IDownload from
 * asInterface: in the service's own process that is the Stub itself, otherwise a Proxy around the
 * remote binder. The Proxy writes the interface token and the arguments into a Parcel, sends them
 * as one numbered transaction and reads the reply. The Stub's onTransact checks the token, reads
 * the arguments back in the same order, calls the matching method and writes the no-exception
 * marker and any result. Proxy and Stub share only the descriptor, the transaction numbers and the
 * argument layout, so any change has to be made on both sides.
 */
package com.dalbevio.engine.datatypes.downloadmanager.interfaces;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dalbevio.engine.datatypes.downloadmanager.QueueItem;

/**
 * Binder interface of the Uri based download service (AbstractDownloadService), in the standard
 * AIDL shape; calls are synchronous and return a reply.
 */
public interface IDownload extends IInterface {

    static abstract class Stub extends Binder implements IDownload {
        /**
         * Written first in every request and checked by enforceInterface, so a parcel built for
         * another interface is refused; it is also the key that attachInterface and
         * queryLocalInterface use to find a local Stub.
         */
        private static final String DESCRIPTOR = "com.dalbevio.engine.datatypes.downloadmanager.interfaces.IDownload";
        /**
         * Codes run without a gap from 1 to 9. onTransact passes anything outside
         * registerCallback..start on to Binder, so a new call needs a code above 9 and the range
         * check moved to it.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_getDownloadQueue = 3;
        static final int TRANSACTION_getQueueItem = 4;
        static final int TRANSACTION_cancel = 5;
        static final int TRANSACTION_cancelAll = 6;
        static final int TRANSACTION_pause = 7;
        static final int TRANSACTION_pauseAll = 8;
        static final int TRANSACTION_start = 9;

        private static class Proxy implements IDownload {
            /**
             * Binder of the service the calls go to; it is never replaced after construction.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IDownload.Stub.DESCRIPTOR;
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(IDownload.Stub.DESCRIPTOR);
                return data;
            }

            /**
             * A nullable argument goes as a 1 followed by the object, or as a lone 0. This is the
             * layout that readUri and the start case in onTransact expect, so a Uri travels
             * through its own writeToParcel.
             */
            private static Parcel obtain(Parcelable arg) {
                Parcel data = obtain();
                if (arg != null) {
                    data.writeInt(1);
                    arg.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return data;
            }

            private static Parcel obtain(IDownloadCallback cb) {
                Parcel data = obtain();
                // A null callback is sent as a null binder, which the Stub's asInterface turns
                // back into null.
                data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                return data;
            }

            /**
             * Sends data (recycled here) and waits for the reply; a remote exception is rethrown.
             * The caller reads and recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                boolean ok = false;
                try {
                    // Flags 0 make the transaction synchronous: transact returns only after the
                    // service has written the reply.
                    this.mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the Stub side recorded in the reply, before any
                    // result is read.
                    reply.readException();
                    ok = true;
                    return reply;
                } finally {
                    data.recycle();
                    // On success the reply is handed to the caller, who must recycle it; only on
                    // failure is it recycled here.
                    if (!ok) {
                        reply.recycle();
                    }
                }
            }

            public void registerCallback(IDownloadCallback cb) throws RemoteException {
                call(TRANSACTION_registerCallback, obtain(cb)).recycle();
            }

            public void unregisterCallback(IDownloadCallback cb) throws RemoteException {
                call(TRANSACTION_unregisterCallback, obtain(cb)).recycle();
            }

            public QueueItem[] getDownloadQueue() throws RemoteException {
                Parcel reply = call(TRANSACTION_getDownloadQueue, obtain());
                try {
                    // Reads the length and then each element as written by writeTypedArray; a
                    // length of -1 gives null.
                    return reply.createTypedArray(QueueItem.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            public QueueItem getQueueItem(Uri queueItemUri) throws RemoteException {
                Parcel reply = call(TRANSACTION_getQueueItem, obtain(queueItemUri));
                try {
                    // Mirrors the flag the Stub writes: 0 means the service returned no item, and
                    // null is returned.
                    return reply.readInt() != 0 ? QueueItem.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            public void cancel(Uri queueItemUri) throws RemoteException {
                call(TRANSACTION_cancel, obtain(queueItemUri)).recycle();
            }

            public void cancelAll() throws RemoteException {
                call(TRANSACTION_cancelAll, obtain()).recycle();
            }

            public void pause(Uri queueItemUri) throws RemoteException {
                call(TRANSACTION_pause, obtain(queueItemUri)).recycle();
            }

            public void pauseAll() throws RemoteException {
                call(TRANSACTION_pauseAll, obtain()).recycle();
            }

            public void start(QueueItem downloadQueueItem) throws RemoteException {
                call(TRANSACTION_start, obtain(downloadQueueItem)).recycle();
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns the
            // Stub.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownload asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder that is this process's Stub is returned directly, so calls run without
            // parceling; a binder from another process gets a new Proxy.
            return (localInterface == null || !(localInterface instanceof IDownload)) ? new Proxy(binder) : (IDownload) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        private static Uri readUri(Parcel data) {
            return data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
        }

        /**
         * Reads the arguments in the order the Proxy writes them and answers with the
         * no-exception marker followed by the result, if any.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query, which carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_start) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token written by the caller differs from
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCallback:
                    registerCallback(IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_getDownloadQueue: {
                    QueueItem[] result = getDownloadQueue();
                    reply.writeNoException();
                    // The return-value flag tells each item it is being written as a reply.
                    reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_getQueueItem: {
                    QueueItem result = getQueueItem(readUri(data));
                    reply.writeNoException();
                    // The same 1/0 presence flag that the Proxy reads in getQueueItem.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_cancel:
                    cancel(readUri(data));
                    reply.writeNoException();
                    break;
                case TRANSACTION_cancelAll:
                    cancelAll();
                    reply.writeNoException();
                    break;
                case TRANSACTION_pause:
                    pause(readUri(data));
                    reply.writeNoException();
                    break;
                case TRANSACTION_pauseAll:
                    pauseAll();
                    reply.writeNoException();
                    break;
                case TRANSACTION_start:
                    // A 0 flag means the caller passed null, and null reaches start unchanged.
                    start(data.readInt() != 0 ? QueueItem.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
            }
            // Every code in the checked range is answered above, so true tells Binder the
            // transaction was handled.
            return true;
        }
    }

    void registerCallback(IDownloadCallback cb) throws RemoteException;

    void unregisterCallback(IDownloadCallback cb) throws RemoteException;

    QueueItem[] getDownloadQueue() throws RemoteException;

    QueueItem getQueueItem(Uri queueItemUri) throws RemoteException;

    void cancel(Uri queueItemUri) throws RemoteException;

    void cancelAll() throws RemoteException;

    void pause(Uri queueItemUri) throws RemoteException;

    void pauseAll() throws RemoteException;

    void start(QueueItem downloadQueueItem) throws RemoteException;
}
