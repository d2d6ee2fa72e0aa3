/*
 * Defines the reverse channel, through which the playback side reports to a registered listener.
 * It reports song bytes, ad metadata bytes, an integer player state, the current position and
 * total length as longs, and end of file. The structure mirrors the service contract. A listener
 * subclasses Stub and passes it through registerCallback. The service side then holds a Proxy that
 * writes the token and one argument into a Parcel under a fixed code. onTransact on the listener's
 * side checks the token, reads the argument back and calls the matching handler. Each Proxy call
 * uses flags 0, so the reporting side waits until the listener's handler returns or the
 * transaction fails.
 */
package sg.vallavio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRadioactiveServiceCallback extends IInterface {
   /**
    * The array may be null; createByteArray on the receiving side reproduces a null that the
    * sender wrote.
    */
   void onSongUpdated(byte[] song) throws RemoteException;

   void onAdswizzInfoAvailable(byte[] metaData) throws RemoteException;

   /**
    * The int is carried as written; its mapping to player states is not defined in this contract.
    */
   void onMusicStatusUpdated(int playerState) throws RemoteException;

   void onFileCurrentPositionUpdated(long audioFilePosition) throws RemoteException;

   void onFileTotalLengthUpdated(long totalLength) throws RemoteException;

   void onFileEndUpdated() throws RemoteException;

   public abstract static class Stub extends Binder implements IRadioactiveServiceCallback {
      /**
       * The token and local-lookup key; it differs from the service descriptor, so a service
       * binder passed here is not accepted as a callback.
       */
      private static final String DESCRIPTOR = "sg.vallavio.service.IRadioactiveServiceCallback";
      /**
       * Transaction codes shared by the Proxy and the onTransact switch.
       */
      static final int TRANSACTION_onSongUpdated = 1;
      static final int TRANSACTION_onAdswizzInfoAvailable = 2;
      static final int TRANSACTION_onMusicStatusUpdated = 3;
      static final int TRANSACTION_onFileCurrentPositionUpdated = 4;
      static final int TRANSACTION_onFileTotalLengthUpdated = 5;
      static final int TRANSACTION_onFileEndUpdated = 6;

      public Stub() {
         // Registering under DESCRIPTOR lets a listener in the service's own process be called
         // directly, without Parcels.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns null for null, the local listener if one is registered under DESCRIPTOR, or else a
       * new Proxy.
       */
      public static IRadioactiveServiceCallback asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin != null && iin instanceof IRadioactiveServiceCallback?(IRadioactiveServiceCallback)iin:new Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Each handled code reads exactly the one value its Proxy method wrote after the token, or
       * nothing for onFileEndUpdated.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         boolean _result = true;
         switch(code) {
            case TRANSACTION_onSongUpdated:
               // Throws SecurityException if the token is not this descriptor, before the handler
               // runs.
               data.enforceInterface(DESCRIPTOR);
               byte[] _arg0 = data.createByteArray();
               this.onSongUpdated(_arg0);
               reply.writeNoException();
               break;
            case TRANSACTION_onAdswizzInfoAvailable:
               data.enforceInterface(DESCRIPTOR);
               byte[] _arg0_1 = data.createByteArray();
               this.onAdswizzInfoAvailable(_arg0_1);
               reply.writeNoException();
               break;
            case TRANSACTION_onMusicStatusUpdated:
               data.enforceInterface(DESCRIPTOR);
               int _arg0_2 = data.readInt();
               this.onMusicStatusUpdated(_arg0_2);
               reply.writeNoException();
               break;
            case TRANSACTION_onFileCurrentPositionUpdated:
               data.enforceInterface(DESCRIPTOR);
               // readLong pairs with writeLong in the Proxy, so full 64-bit positions arrive
               // intact.
               long _arg0_3 = data.readLong();
               this.onFileCurrentPositionUpdated(_arg0_3);
               reply.writeNoException();
               break;
            case TRANSACTION_onFileTotalLengthUpdated:
               data.enforceInterface(DESCRIPTOR);
               long _arg0_4 = data.readLong();
               this.onFileTotalLengthUpdated(_arg0_4);
               reply.writeNoException();
               break;
            case TRANSACTION_onFileEndUpdated:
               data.enforceInterface(DESCRIPTOR);
               this.onFileEndUpdated();
               reply.writeNoException();
               break;
            // It replies with the descriptor and skips the token check.
            case INTERFACE_TRANSACTION:
               reply.writeString(DESCRIPTOR);
               break;
            default:
               // Unknown codes are delegated to Binder's default handling.
               _result = super.onTransact(code, data, reply, flags);
         }

         return _result;
      }

      /**
       * Used by the service side to call a listener that lives in another process.
       */
      private static class Proxy implements IRadioactiveServiceCallback {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public void onSongUpdated(byte[] song) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeByteArray(song);
               // A two-way transaction: the reporting thread waits for the listener's reply.
               this.mRemote.transact(Stub.TRANSACTION_onSongUpdated, _data, _reply, 0);
               // An exception recorded by the listener's side is rethrown here to the reporting
               // code.
               _reply.readException();
            } finally {
               // Recycling in finally returns both Parcels to the pool even when transact throws.
               _reply.recycle();
               _data.recycle();
            }

         }

         public void onAdswizzInfoAvailable(byte[] metaData) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeByteArray(metaData);
               this.mRemote.transact(Stub.TRANSACTION_onAdswizzInfoAvailable, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void onMusicStatusUpdated(int playerState) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeInt(playerState);
               this.mRemote.transact(Stub.TRANSACTION_onMusicStatusUpdated, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void onFileCurrentPositionUpdated(long audioFilePosition) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeLong(audioFilePosition);
               this.mRemote.transact(Stub.TRANSACTION_onFileCurrentPositionUpdated, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void onFileTotalLengthUpdated(long totalLength) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeLong(totalLength);
               this.mRemote.transact(Stub.TRANSACTION_onFileTotalLengthUpdated, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void onFileEndUpdated() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               // Only the token is sent; the transaction code alone identifies the event.
               _data.writeInterfaceToken(DESCRIPTOR);
               this.mRemote.transact(Stub.TRANSACTION_onFileEndUpdated, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }
      }
   }
}
