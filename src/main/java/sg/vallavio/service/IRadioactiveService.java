/*
 * Defines the Binder contract through which a client drives playback in another process: start a
 * station stream from two byte arrays, start a queue from two strings, pause, resume, stop, seek,
 * and register or unregister a callback. A client passes the IBinder it holds to Stub.asInterface.
 * If the binder lives in the same process it gets the local object back; otherwise it gets a
 * Proxy. The Proxy writes the interface token, then the arguments, into a Parcel and sends them
 * under a fixed transaction code, waiting for the reply. On the serving side, onTransact checks
 * the token, reads the arguments back in the same order, calls the matching abstract method of the
 * Stub subclass, and writes a success marker that the Proxy consumes.
 */
package sg.vallavio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRadioactiveService extends IInterface {
   /**
    * Station and configuration cross the process boundary as raw byte arrays, so this layer never
    * interprets them; sender and receiver must agree on their encoding.
    */
   void doStartPlaybackWithStation(byte[] station, byte[] configuration) throws RemoteException;

   void doStartPlayQueue(String productId, String authority) throws RemoteException;

   void doPausePlayback() throws RemoteException;

   void doResumePlayback() throws RemoteException;

   void doStopPlayback() throws RemoteException;

   void doSeekToAudioFilePosition(int position) throws RemoteException;

   /**
    * The callback crosses as a binder, so a service in another process receives a Proxy wrapping
    * the caller's Stub rather than the caller's own object.
    */
   void registerCallback(IRadioactiveServiceCallback callback) throws RemoteException;

   void unregisterCallback(IRadioactiveServiceCallback callback) throws RemoteException;

   public abstract static class Stub extends Binder implements IRadioactiveService {
      /**
       * The descriptor is written as the interface token, checked by enforceInterface and used as
       * the key for queryLocalInterface, so both ends must hold the identical string.
       */
      private static final String DESCRIPTOR = "sg.vallavio.service.IRadioactiveService";
      /**
       * These codes are the wire contract. The Proxy sends them and onTransact switches on them,
       * so both sides of a connection must be built with the same numbers.
       */
      static final int TRANSACTION_doStartPlaybackWithStation = 1;
      static final int TRANSACTION_doStartPlayQueue = 2;
      static final int TRANSACTION_doPausePlayback = 3;
      static final int TRANSACTION_doResumePlayback = 4;
      static final int TRANSACTION_doStopPlayback = 5;
      static final int TRANSACTION_doSeekToAudioFilePosition = 6;
      static final int TRANSACTION_registerCallback = 7;
      static final int TRANSACTION_unregisterCallback = 8;

      public Stub() {
         // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
         // asInterface find it, so calls inside one process skip Parcel marshalling entirely.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns null for a null binder, the local object when one is registered under DESCRIPTOR,
       * and otherwise a newly created Proxy on every call.
       */
      public static IRadioactiveService asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin != null && iin instanceof IRadioactiveService?(IRadioactiveService)iin:new Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Returns true for every code handled here; all methods are void, so a handled reply holds
       * only the success marker.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         boolean _result = true;
         switch(code) {
            case TRANSACTION_doStartPlaybackWithStation:
               // enforceInterface reads the token the Proxy wrote first and throws
               // SecurityException on a mismatch, before any argument is read.
               data.enforceInterface(DESCRIPTOR);
               // createByteArray returns null when the sender wrote a null array, so the
               // implementation can receive a null station or configuration.
               byte[] _arg0 = data.createByteArray();
               byte[] _arg1 = data.createByteArray();
               this.doStartPlaybackWithStation(_arg0, _arg1);
               // Pairs with readException in the Proxy, which consumes this marker on the normal
               // path.
               reply.writeNoException();
               break;
            case TRANSACTION_doStartPlayQueue:
               data.enforceInterface(DESCRIPTOR);
               // readString yields null when the sender wrote null, so productId and authority can
               // arrive as null.
               String _arg0_1 = data.readString();
               String _arg1_1 = data.readString();
               this.doStartPlayQueue(_arg0_1, _arg1_1);
               reply.writeNoException();
               break;
            case TRANSACTION_doPausePlayback:
               data.enforceInterface(DESCRIPTOR);
               this.doPausePlayback();
               reply.writeNoException();
               break;
            case TRANSACTION_doResumePlayback:
               data.enforceInterface(DESCRIPTOR);
               this.doResumePlayback();
               reply.writeNoException();
               break;
            case TRANSACTION_doStopPlayback:
               data.enforceInterface(DESCRIPTOR);
               this.doStopPlayback();
               reply.writeNoException();
               break;
            case TRANSACTION_doSeekToAudioFilePosition:
               data.enforceInterface(DESCRIPTOR);
               // Read at the same position the Proxy wrote it, directly after the token.
               int _arg0_2 = data.readInt();
               this.doSeekToAudioFilePosition(_arg0_2);
               reply.writeNoException();
               break;
            case TRANSACTION_registerCallback:
               data.enforceInterface(DESCRIPTOR);
               // A null binder from the sender becomes a null callback, because asInterface
               // returns null for null.
               IRadioactiveServiceCallback _arg0_3 = sg.vallavio.service.IRadioactiveServiceCallback.Stub.asInterface(data.readStrongBinder());
               this.registerCallback(_arg0_3);
               reply.writeNoException();
               break;
            case TRANSACTION_unregisterCallback:
               data.enforceInterface(DESCRIPTOR);
               // For a remote caller this is a new Proxy on each transaction, so it is not the
               // same object passed to registerCallback. An implementation matching callbacks to
               // unregister must compare their asBinder() values, not the wrappers.
               IRadioactiveServiceCallback _arg0_4 = sg.vallavio.service.IRadioactiveServiceCallback.Stub.asInterface(data.readStrongBinder());
               this.unregisterCallback(_arg0_4);
               reply.writeNoException();
               break;
            // This answers a descriptor query without an interface token check.
            case INTERFACE_TRANSACTION:
               reply.writeString(DESCRIPTOR);
               break;
            default:
               // Unknown codes fall through to Binder's default handling and its return value.
               _result = super.onTransact(code, data, reply, flags);
         }

         return _result;
      }

      private static class Proxy implements IRadioactiveService {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         /**
          * Answers from the local constant without a round trip to the remote side.
          */
         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public void doStartPlaybackWithStation(byte[] station, byte[] configuration) throws RemoteException {
            // Both Parcels come from the platform pool and are recycled in finally, so they return
            // to the pool even when transact throws RemoteException.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               // The token goes first because onTransact's enforceInterface reads it before
               // anything else.
               _data.writeInterfaceToken(DESCRIPTOR);
               // Station is written before configuration, matching the two createByteArray reads
               // in onTransact.
               _data.writeByteArray(station);
               _data.writeByteArray(configuration);
               // Flags 0 makes this a two-way call: the caller waits until the remote onTransact
               // has finished.
               this.mRemote.transact(Stub.TRANSACTION_doStartPlaybackWithStation, _data, _reply, 0);
               // Rethrows an exception recorded in the reply; on success it just consumes the
               // no-exception marker.
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void doStartPlayQueue(String productId, String authority) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeString(productId);
               _data.writeString(authority);
               this.mRemote.transact(Stub.TRANSACTION_doStartPlayQueue, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void doPausePlayback() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               this.mRemote.transact(Stub.TRANSACTION_doPausePlayback, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void doResumePlayback() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               this.mRemote.transact(Stub.TRANSACTION_doResumePlayback, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void doStopPlayback() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               this.mRemote.transact(Stub.TRANSACTION_doStopPlayback, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void doSeekToAudioFilePosition(int position) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               // The int is passed unchanged; any range check is left to the implementation.
               _data.writeInt(position);
               this.mRemote.transact(Stub.TRANSACTION_doSeekToAudioFilePosition, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void registerCallback(IRadioactiveServiceCallback callback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               // A local Stub's asBinder is the Stub itself, while a Proxy's is the binder it
               // wraps, so a forwarded callback still reaches its original owner.
               _data.writeStrongBinder(callback != null?callback.asBinder():null);
               this.mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void unregisterCallback(IRadioactiveServiceCallback callback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeStrongBinder(callback != null?callback.asBinder():null);
               this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }
      }
   }
}
