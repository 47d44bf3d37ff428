/*
 * Defines the download manager's remote calls together with their Binder plumbing. A client turns
 * the service's IBinder into an IDownload with asInterface; the Proxy writes each call's arguments
 * into a Parcel and sends it with a transaction code, and Stub.onTransact in the service reads
 * them back and calls the service's implementation. Both sides must agree on the codes and on the
 * order and encoding of the arguments, so adding or reordering a method means changing Stub, Proxy
 * and the code constants together. Queue items travel as a presence flag followed by the item's
 * parcel form.
 */
package com.dalbevio.dlmgr.iface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dalbevio.dlmgr.queue.QueueItem;

/**
 * Binder contract of the download manager service (DownloadManager); its canonical name is also
 * the action clients bind with. Calls are synchronous: each one waits for the reply.
 */
public interface IDownload extends IInterface {

	public static abstract class Stub extends Binder implements IDownload {

		/**
		 * Written as the interface token of every call and checked by enforceInterface, so a
		 * parcel meant for another interface is rejected.
		 */
		private static final String DESCRIPTOR = "com.dalbevio.dlmgr.iface.IDownload";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; the client and the
		 * service must use the same values.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getDownloadQueue = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getQueueItem = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_cancelWithoutDelete = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_cancelAll = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_pauseAll = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_flushQueueItem = (IBinder.FIRST_CALL_TRANSACTION + 10);

		public Stub() {
			// Registers this object as the local implementation, so queryLocalInterface in the
			// same process returns it directly.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDownload interface, generating a proxy if needed.
		 */
		public static IDownload asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the service's own process the Stub itself is returned and calls become direct
			// method calls with no parceling; otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDownload))) {
				return ((IDownload) iin);
			}
			return new IDownload.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case reads the arguments in the order the Proxy writes them, then writes the
		 * reply: the no-exception marker and the result, if any.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the framework's descriptor query, which carries no interface token to
				// enforce.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				// A null binder becomes a null callback, which the service method receives as it
				// is.
				this.registerCallback(IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				this.unregisterCallback(IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getDownloadQueue: {
				data.enforceInterface(DESCRIPTOR);
				QueueItem[] _result = this.getDownloadQueue();
				reply.writeNoException();
				// writeTypedArray writes the length and each element with its null marker, and
				// Proxy.getDownloadQueue reads them back with createTypedArray; the flag tells
				// writeToParcel that the item is a return value.
				reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_getQueueItem: {
				data.enforceInterface(DESCRIPTOR);
				QueueItem _result = this.getQueueItem(data.readLong());
				reply.writeNoException();
				if (_result != null) {
					// A 1 followed by the item, or a 0 for an unknown id, which Proxy.getQueueItem
					// turns back into null.
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_cancel: {
				data.enforceInterface(DESCRIPTOR);
				this.cancel(data.readLong());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancelWithoutDelete: {
				data.enforceInterface(DESCRIPTOR);
				this.cancelWithoutDelete(data.readLong());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_cancelAll: {
				data.enforceInterface(DESCRIPTOR);
				this.cancelAll();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pause: {
				data.enforceInterface(DESCRIPTOR);
				this.pause(data.readLong());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_pauseAll: {
				data.enforceInterface(DESCRIPTOR);
				this.pauseAll();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				// Mirrors writeItem: a 0 flag gives a null item, which the service's start
				// receives.
				QueueItem _arg0 = (0 != data.readInt()) ? QueueItem.CREATOR.createFromParcel(data) : null;
				// The boolean arrives as an int, and any non-zero value is true.
				boolean _arg1 = (0 != data.readInt());
				this.start(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_flushQueueItem: {
				data.enforceInterface(DESCRIPTOR);
				QueueItem _arg0 = (0 != data.readInt()) ? QueueItem.CREATOR.createFromParcel(data) : null;
				this.flushQueueItem(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed here go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownload {
			/**
			 * The service's binder; every call through it blocks until the service replies.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Sends the call written into _data (which starts with the interface token, see
			 * obtain), waits for the reply and rethrows a remote exception. Returns the reply for
			 * reading the result; the caller recycles it.
			 */
			private Parcel call(int code, Parcel _data) throws RemoteException {
				Parcel _reply = Parcel.obtain();
				boolean ok = false;
				try {
					mRemote.transact(code, _data, _reply, 0);
					// readException rethrows an exception that the service wrote into the reply;
					// after writeNoException in onTransact it just reads the no-error marker.
					_reply.readException();
					ok = true;
					return _reply;
				} finally {
					// _data is always recycled here, so callers must not use it after call().
					_data.recycle();
					if (!ok) {
						// On failure the reply is recycled here, because the caller never receives
						// it.
						_reply.recycle();
					}
				}
			}

			private Parcel obtain() {
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			private void writeItem(Parcel _data, QueueItem item) {
				if (item != null) {
					_data.writeInt(1);
					// Flags 0 because the item is an argument; onTransact reads it with
					// QueueItem.CREATOR right after the 1.
					item.writeToParcel(_data, 0);
				} else {
					_data.writeInt(0);
				}
			}

			@Override
			public void registerCallback(IDownloadCallback cb) throws RemoteException {
				Parcel _data = obtain();
				// The callback's binder is sent rather than the object, and the service side wraps
				// it again with IDownloadCallback.Stub.asInterface.
				_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				// The reply holds no result, so it is recycled at once; the same goes for the
				// other void calls.
				call(TRANSACTION_registerCallback, _data).recycle();
			}

			@Override
			public void unregisterCallback(IDownloadCallback cb) throws RemoteException {
				Parcel _data = obtain();
				_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				call(TRANSACTION_unregisterCallback, _data).recycle();
			}

			@Override
			public QueueItem[] getDownloadQueue() throws RemoteException {
				Parcel _reply = call(TRANSACTION_getDownloadQueue, obtain());
				try {
					return _reply.createTypedArray(QueueItem.CREATOR);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public QueueItem getQueueItem(long id) throws RemoteException {
				Parcel _data = obtain();
				_data.writeLong(id);
				Parcel _reply = call(TRANSACTION_getQueueItem, _data);
				try {
					// Reads the presence flag written by onTransact before rebuilding the item.
					return (0 != _reply.readInt()) ? QueueItem.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void cancel(long id) throws RemoteException {
				Parcel _data = obtain();
				_data.writeLong(id);
				call(TRANSACTION_cancel, _data).recycle();
			}

			@Override
			public void cancelWithoutDelete(long id) throws RemoteException {
				Parcel _data = obtain();
				_data.writeLong(id);
				call(TRANSACTION_cancelWithoutDelete, _data).recycle();
			}

			@Override
			public void cancelAll() throws RemoteException {
				call(TRANSACTION_cancelAll, obtain()).recycle();
			}

			@Override
			public void pause(long id) throws RemoteException {
				Parcel _data = obtain();
				_data.writeLong(id);
				call(TRANSACTION_pause, _data).recycle();
			}

			@Override
			public void pauseAll() throws RemoteException {
				call(TRANSACTION_pauseAll, obtain()).recycle();
			}

			@Override
			public void start(QueueItem queueItem, boolean needCheckFreeSpace) throws RemoteException {
				Parcel _data = obtain();
				writeItem(_data, queueItem);
				// Written after the item, in the order onTransact reads them.
				_data.writeInt(needCheckFreeSpace ? 1 : 0);
				call(TRANSACTION_start, _data).recycle();
			}

			@Override
			public void flushQueueItem(QueueItem queueItem) throws RemoteException {
				Parcel _data = obtain();
				writeItem(_data, queueItem);
				call(TRANSACTION_flushQueueItem, _data).recycle();
			}
		}
	}

	public void registerCallback(IDownloadCallback cb) throws RemoteException;

	public void unregisterCallback(IDownloadCallback cb) throws RemoteException;

	public QueueItem[] getDownloadQueue() throws RemoteException;

	public QueueItem getQueueItem(long id) throws RemoteException;

	public void cancel(long id) throws RemoteException;

	public void cancelWithoutDelete(long id) throws RemoteException;

	public void cancelAll() throws RemoteException;

	public void pause(long id) throws RemoteException;

	public void pauseAll() throws RemoteException;

	public void start(QueueItem queueItem, boolean needCheckFreeSpace) throws RemoteException;

	public void flushQueueItem(QueueItem queueItem) throws RemoteException;
}
