/*
 * Defines a four-call Binder contract for controlling the touch service across processes: ask
 * whether it runs, start it, stop it and reload its settings. Callers turn an IBinder into this
 * interface with Stub.asInterface. If the binder lives in the same process, they get the local
 * object; otherwise they get it wrapped in Proxy. Proxy writes the interface token, sends the
 * call's transaction code, then reads the exception marker and any result. Stub.onTransact checks
 * the token, runs the matching method and writes the reply in that same order, so descriptor and
 * codes must match on both sides.
 */
package com.bravoria.assistive.touch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 *  Binder interface of the assistive touch service:
 *
 *  - isRunning()
 *  - start()
 *  - stop()
 *  - reloadSettings()
 */
public interface IAssistiveTouchService extends IInterface {

    /**
     * Over a proxy the answer travels as an int, where any nonzero value means true.
     */
    public boolean isRunning() throws RemoteException;

    public void start() throws RemoteException;

    public void stop() throws RemoteException;

    /**
     * The call carries no data, so whatever the service rereads must already be stored before it
     * is made, as MainActivity does.
     */
    public void reloadSettings() throws RemoteException;


    // Local-side IPC implementation stub class.
    public static abstract class Stub extends Binder implements IAssistiveTouchService {
        /**
         * Used when the binder belongs to another process; each method blocks in transact until
         * the service replies, because the flags are 0 rather than one-way.
         */
        private static class Proxy implements IAssistiveTouchService {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isRunning() throws RemoteException {
                boolean result = false;

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token must be written first, because enforceInterface in onTransact
                    // reads it before anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isRunning, data, reply, 0);
                    // Rethrows here an exception recorded in the reply; on success it consumes the
                    // no-exception marker that onTransact writes ahead of the value.
                    reply.readException();
                    // Reads the 1 or 0 that onTransact wrote for the boolean.
                    result = reply.readInt() != 0;
                } finally {
                    // Both parcels come from a pool through obtain and go back to it even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reloadSettings() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reloadSettings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Used both in the tokens and in queryLocalInterface; a caller and a service with
         * different descriptors fail enforceInterface.
         */
        private static final String DESCRIPTOR = "com.bravoria.assistive.touch.IAssistiveTouchService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must be numbered the same on both
         * sides; swapping two would run the wrong method.
         */
        static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_reloadSettings = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        // Cast an IBinder object into an IAssistiveTouchService interface,
        // generating a proxy if needed.
        public static IAssistiveTouchService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IAssistiveTouchService)) {
                return ((IAssistiveTouchService) iin);
            }
            // Any other binder, such as one from another process, gets a fresh Proxy on every
            // call.
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Standard descriptor query used by the framework's interface checks; it needs no
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_isRunning: {
                    // enforceInterface throws SecurityException when the token does not match
                    // DESCRIPTOR, so the method is not run.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_reloadSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reloadSettings();
                    reply.writeNoException();
                    return true;
                }

            }
            // Codes not listed here fall to Binder's default handling, which serves its built-in
            // transactions and otherwise returns false.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
