/*
 * Defines a callback interface that a download service can call across processes through Android
 * Binder to report UI refreshes, license updates, progress, completion, deletion, errors and
 * events by download id. On the calling side, Proxy writes the interface token and the arguments
 * into a Parcel and sends a one-way transaction. On the receiving side, Stub's onTransact checks
 * the token, reads the arguments in the same order and calls the matching method. Both sides rely
 * on the shared descriptor and transaction codes, so Proxy writes and onTransact reads must stay
 * in step.
 */
package com.dalbevio.dlmgr.iface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadCallback extends IInterface {

	public static abstract class Stub extends Binder implements
			IDownloadCallback {

		/**
		 * Interface token that every Proxy call writes and onTransact checks; both ends must use
		 * the same string.
		 */
		private static final String DESCRIPTOR = "com.dalbevio.dlmgr.iface.IDownloadCallback";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and must map to the same method on both
		 * sides, so inserting a code shifts every later one and breaks peers built with the old
		 * numbering.
		 */
		static final int TRANSACTION_updateUi = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_updateUserLicenses = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_downloadHasFinished = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_fileWasDeleted = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onDownloadFinish = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 7);

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
			// it when caller and callback share a process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDownloadCallback interface,
		 * generating a proxy if needed.
		 */
		public static IDownloadCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder in this process returns its own Stub here, so calls reach it directly
			// without parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDownloadCallback))) {
				return ((IDownloadCallback) iin);
			}
			// Otherwise the binder is remote, and each call goes through a Proxy that parcels the
			// arguments.
			return new IDownloadCallback.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the framework's descriptor query with the interface name.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_updateUi: {
				// Throws if the caller's interface token differs from DESCRIPTOR, before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
				this.updateUi();
				// Nothing is written to reply because every Proxy call is one-way and passes no
				// reply parcel.
				return true;
			}
			case TRANSACTION_updateUserLicenses:
			{
				data.enforceInterface(DESCRIPTOR);
				this.updateUserLicenses();
				return true;
			}
			case TRANSACTION_downloadHasFinished:
			{
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				this.downloadHasFinished(_arg0);
				return true;
			}
			case TRANSACTION_fileWasDeleted:
			{
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				this.fileWasDeleted(_arg0);
				return true;
			}
			case TRANSACTION_onProgress: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0, _arg1, _arg2;
				// The three longs arrive in the order Proxy.onProgress writes them: id, byte
				// count, validated count; swapping them would mix the values without any error.
				_arg0 = data.readLong();
				_arg1 = data.readLong();
				_arg2 = data.readLong();
				this.onProgress(_arg0, _arg1, _arg2);
				return true;
			}
			case TRANSACTION_onDownloadFinish: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				this.onDownloadFinish(_arg0);
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// The string is read before the id, matching Proxy.onError.
				_arg0 = data.readString();
				long _arg1;
				_arg1 = data.readLong();
				this.onError(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onEvent: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.onEvent(_arg0);
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Caller-side implementation that turns each method call into a transaction on mRemote.
		 */
		private static class Proxy implements IDownloadCallback {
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

			@Override
			public void updateUi() throws RemoteException {
				// Each call takes a pooled Parcel and recycles it in finally, so it goes back to
				// the pool even if transact throws.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY makes transact return without waiting for the callback to run,
					// so no reply parcel is needed.
					mRemote.transact(TRANSACTION_updateUi, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override
			public void updateUserLicenses() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_updateUserLicenses, _data,
							null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
			
			@Override
			public void downloadHasFinished(long id) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(id);
					mRemote.transact(TRANSACTION_downloadHasFinished, _data,
							null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
			
			@Override
			public void fileWasDeleted(long id) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(id);
					mRemote.transact(TRANSACTION_fileWasDeleted, _data,
							null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}				
			}
			
			@Override
			public void onProgress(long id, long byteCount, long validatedDataCount) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(id);
					_data.writeLong(byteCount);
					_data.writeLong(validatedDataCount);
					mRemote.transact(TRANSACTION_onProgress, _data,
							null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}				
			}
			
			@Override
			public void onDownloadFinish(long id) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(id);
					mRemote.transact(TRANSACTION_onDownloadFinish, _data,
							null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}				
			}

			@Override
			public void onError(String error, long id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null error string is allowed; readString on the receiving side then
					// returns null.
					_data.writeString(error);
					_data.writeLong(id);
					mRemote.transact(TRANSACTION_onError, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
				
			}

			@Override
			public void onEvent(int EventType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(EventType);
					mRemote.transact(TRANSACTION_onEvent, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
				
			}
		}
	}

	

	/**
	 * All methods return void, which fits the one-way transactions Proxy sends.
	 */
	public void updateUi() throws RemoteException;

	public void updateUserLicenses() throws RemoteException;
	
	public void downloadHasFinished(long id) throws RemoteException;
	
	public void fileWasDeleted(long id) throws RemoteException;
	
	public void onProgress(long id, long byteCount, long mValidatedDataCount) throws RemoteException;
	
	public void onDownloadFinish(long id) throws RemoteException;
	
	public void onError(String error, long id) throws RemoteException;
	
	public void onEvent(int EventType) throws RemoteException;
}
