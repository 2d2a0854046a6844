/*
 * Declares the Binder interface of a service that takes three requests: translate a VivoProtocal
 * and answer through a callback, installT a path with a callback, and MoveApp, which returns an
 * int. Stub decodes incoming transactions and dispatches them to the abstract methods, while Proxy
 * encodes the caller's arguments. Callbacks travel as strong binders and are turned back into
 * ICallback objects through ICallback.Stub.asInterface, so the service can call into the client
 * later. Argument order in each Proxy method must match the read order in onTransact.
 */
package com.vivo.BGPCTools.Service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteVivoService extends IInterface 
{
	public void TranslateProtocal(VivoProtocal paramProtocal,
			ICallback TranslateCb) throws RemoteException;

	public void installT(String path, ICallback cb) throws RemoteException;

	public int MoveApp(String packageName, int moveFlags) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IRemoteVivoService
	{
		private static final String DESCRIPTOR = "com.vivo.BGPCTools.Service.IRemoteVivoService";
		
		/**
		 * Each code selects one method in onTransact. The Proxy and Stub must share these values.
		 */
		static final int TRANSACTION_TranslateProtocal = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_installT = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_MoveApp = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder and the local object for an in-process binder. Any other
		 * binder is wrapped in a Proxy.
		 */
		public static IRemoteVivoService asInterface(IBinder binder)
		{
			if (binder == null)
			{
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof IRemoteVivoService)
			{
				return (IRemoteVivoService) iInterface;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) 
			{
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_TranslateProtocal:
			{
				data.enforceInterface(DESCRIPTOR);
				VivoProtocal protocal;
				// Reads the presence flag first: 0 yields a null protocal, and any other value
				// means a parcelled VivoProtocal follows.
				if (0 != data.readInt()) {
					protocal = VivoProtocal.CREATOR.createFromParcel(data);
				} else {
					protocal = null;
				}
				// A null binder written by the Proxy becomes a null callback here, because
				// asInterface returns null.
				ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
				TranslateProtocal(protocal, callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_installT:
			{
				data.enforceInterface(DESCRIPTOR);
				String path;
				path = data.readString();
				// The path string is read before the callback binder, matching installT in the
				// Proxy.
				ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
				installT(path, cb);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_MoveApp:
			{
				data.enforceInterface(DESCRIPTOR);
				String packageName;
				packageName = data.readString();
				int moveFlags = data.readInt();
				// The Proxy reads the exception status before the int, so writeNoException has to
				// come before writeInt.
				int _result = MoveApp(packageName, moveFlags);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IRemoteVivoService
		{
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
			public void TranslateProtocal(VivoProtocal inProtocal, ICallback TranslateCb) throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            if (inProtocal !=null) {
		            	_data.writeInt(1);
		            	inProtocal.writeToParcel(_data, 0);
		            } else {
		                _data.writeInt(0);
		            }
		            // A null callback is sent as a null binder rather than being skipped, which
		            // keeps the parcel layout fixed.
		            _data.writeStrongBinder((null != TranslateCb ? TranslateCb.asBinder() : null));
		            mRemote.transact(TRANSACTION_TranslateProtocal, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}
			@Override
			public void installT(String path, ICallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeString(path);
		            _data.writeStrongBinder((null != cb ? cb.asBinder() : null));
		            mRemote.transact(TRANSACTION_installT, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}
			@Override
			public int MoveApp(String packageName, int moveFlags) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// _result is only set inside try. If transact or readException throws, the
				// exception propagates and the return is never reached.
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(moveFlags);
					mRemote.transact(TRANSACTION_MoveApp, _data, _reply, 0);
		            _reply.readException();
		            _result = _reply.readInt();
				} finally {
		            _reply.recycle();
		            _data.recycle();
		        }
				return _result;
			}
		}
	}
}
