/*
 * Defines a Binder callback through which a remote side reports an int result or hands back a
 * VivoProtocal message. Stub runs in the receiving process, where onTransact unpacks each
 * transaction code and calls the abstract methods. Proxy runs in the calling process and packs
 * arguments into a Parcel in the same order Stub reads them. asInterface chooses between the local
 * object and a Proxy.
 */
package com.vivo.BGPCTools.Service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface 
{

	public void showResult(int result) throws RemoteException;

	public void SendProtocalToPc(VivoProtocal paramProtocal)
			throws RemoteException;
	
	public static abstract class Stub extends Binder implements ICallback
	{
		private static final String DESCRIPTOR = "com.vivo.BGPCTools.Service.ICallback";
		/**
		 * Stub and Proxy both use these codes to name the calls, so both ends must be built with
		 * the same values.
		 */
		static final int TRANSACTION_showResult = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_SendProtocalToPc = IBinder.FIRST_CALL_TRANSACTION + 1;
		
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A null binder gives null. A binder living in this process returns the local ICallback
		 * directly, so calls skip parceling. Any other binder is wrapped in a Proxy.
		 */
		public static ICallback asInterface(IBinder binder)
		{
			if (binder == null)
			{
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof ICallback)
			{
				return (ICallback) iInterface;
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
			// Answers descriptor queries from the framework without calling any method.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_showResult:
			{
				// Throws unless the token written by writeInterfaceToken matches this descriptor.
				// This check runs before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int result;
				result = data.readInt();
				showResult(result);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SendProtocalToPc:
			{
				data.enforceInterface(DESCRIPTOR);
				VivoProtocal protocal;
				// A leading int flag, 0 for null and anything else for present, mirrors the
				// Proxy's writeInt(1)/writeInt(0) in SendProtocalToPc.
				if (0 != data.readInt()) {
					protocal = VivoProtocal.CREATOR.createFromParcel(data);
				} else {
					protocal = null;
				}
				SendProtocalToPc(protocal);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements ICallback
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
			public void showResult(int result) throws RemoteException {
				// Both parcels come from the framework pool and are recycled in finally, even when
				// transact throws.
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeInt(result);
		            mRemote.transact(TRANSACTION_showResult, _data, _reply, 0);
		            // Rethrows any exception the Stub side recorded in the reply instead of
		            // writeNoException.
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}
			@Override
			public void SendProtocalToPc(VivoProtocal paramProtocal) throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            if (paramProtocal!=null) {
		                _data.writeInt(1);
		                paramProtocal.writeToParcel(_data, 0);
		            } else {
		                _data.writeInt(0);
		            }
		            mRemote.transact(TRANSACTION_SendProtocalToPc, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}
			
		}
	}

}
