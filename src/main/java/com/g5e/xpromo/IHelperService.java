/*
 * Defines a two-call binder interface, getPlaygroundJson and sendReport, together with its Binder
 * plumbing. The service side extends Stub, whose onTransact unpacks each call from a Parcel and
 * runs the implementation. Clients get a Proxy from asInterface, which packs the arguments into a
 * Parcel and sends them through IBinder.transact. Both sides must agree on the descriptor string,
 * the transaction codes and the order in which values are written and read.
 */
package com.g5e.xpromo;

import android.os.Binder;

public interface IHelperService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IHelperService {
        private static final java.lang.String DESCRIPTOR = "com.g5e.xpromo.IHelperService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process can return it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.g5e.xpromo.IHelperService interface,
         * generating a proxy if needed.
         */
        public static IHelperService asInterface(android.os.IBinder obj) {
            // A null binder gives null. A binder that answers the descriptor locally is returned
            // as is, with no proxy, and any other binder, such as one from another process, is
            // wrapped in a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IHelperService)) {
                return ((IHelperService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // The standard interface query is answered with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPlaygroundJson: {
                    // enforceInterface checks the interface token that the Proxy writes first, and
                    // throws SecurityException if it does not match.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getPlaygroundJson();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_sendReport: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in the same order the Proxy writes them: filename, then
                    // data.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.sendReport(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy.sendReport
                    // maps any non-zero value back to true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION, and Stub and Proxy must use the same
         * values.
         */
        static final int TRANSACTION_getPlaygroundJson = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_sendReport = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Proxy class for accessing IHelperService remotely.
         */
        private static class Proxy implements com.g5e.xpromo.IHelperService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String getPlaygroundJson() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPlaygroundJson, _data, _reply, 0);
                    // readException rethrows any exception that the remote side wrote in place of
                    // a result.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Parcels taken from obtain are returned to the pool in finally, whether the
                    // call succeeds or fails.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean sendReport(java.lang.String filename, java.lang.String data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filename);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_sendReport, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    return _result;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public java.lang.String getPlaygroundJson() throws android.os.RemoteException;

    public boolean sendReport(java.lang.String filename, java.lang.String data) throws android.os.RemoteException;
}
