/*
 * Binder interface for the billing service's five calls, with the marshalling for both ends.
 * Stub.asInterface returns the in-process object if there is one, and otherwise a Proxy. The Proxy
 * writes the interface token, the API version, the package name, the call's strings and, for
 * getSkuDetails only, a trailing Bundle, then transacts. Stub.onTransact reads those values back
 * in the same order and dispatches them to the implementing method. Both ends share writeBundle,
 * readBundle and the TRANSACTION_ codes, so the argument order and the codes must agree on each
 * side. Every reply is a no-exception header followed by an int or a flagged Bundle.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app's copy of Google Play's in-app billing service interface (version 3), with the calls that
 * IabHelper makes. The descriptor and the transaction codes must match the service's.
 */
public interface IInAppBillingService extends android.os.IInterface {
    /**
     * Server end of the binder: a subclass implements the five calls, and onTransact unpacks
     * incoming parcels into them.
     */
    public static abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * Interface token: enforceInterface checks it, INTERFACE_TRANSACTION answers with it, and
         * queryLocalInterface looks local objects up by it.
         */
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder in
            // this process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** A binder of this process is used directly; one from another process is wrapped in a Proxy. */
        public static IInAppBillingService asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object registered under this descriptor from
            // being returned unless it really implements this interface.
            if (iin instanceof IInAppBillingService) {
                return (IInAppBillingService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder serves; the answer is the
            // descriptor alone, with no exception header.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the five calls go to Binder's default handling, for example
            // FIRST_CALL_TRANSACTION + 5 or a system code. This lets the switch's default branch
            // assume consumePurchase.
            if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_consumePurchase) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException before any argument is read when the parcel does not start
            // with this descriptor's token.
            data.enforceInterface(DESCRIPTOR);
            // Every call starts with the API version and the package name.
            int apiVersion = data.readInt();
            String packageName = data.readString();
            Bundle result;
            switch (code) {
                case TRANSACTION_isBillingSupported:
                    // The item type is the only further argument, and the int result follows the
                    // no-exception header directly.
                    int supported = this.isBillingSupported(apiVersion, packageName, data.readString());
                    reply.writeNoException();
                    reply.writeInt(supported);
                    return true;
                case TRANSACTION_getSkuDetails: {
                    // The type string is read before the Bundle because Proxy.call writes every
                    // string first and the Bundle last.
                    String type = data.readString();
                    result = this.getSkuDetails(apiVersion, packageName, type, readBundle(data));
                    break;
                }
                case TRANSACTION_getBuyIntent:
                    // Java evaluates arguments left to right, so the strings are read as sku,
                    // type, developerPayload, the order the Proxy writes them in.
                    result = this.getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_getPurchases:
                    // Reads type, then continuationToken.
                    result = this.getPurchases(apiVersion, packageName, data.readString(), data.readString());
                    break;
                // Reached only for TRANSACTION_consumePurchase, because the range check admits
                // just the five consecutive codes.
                default:
                    int consumed = this.consumePurchase(apiVersion, packageName, data.readString());
                    reply.writeNoException();
                    reply.writeInt(consumed);
                    return true;
            }
            // Shared tail of the Bundle results: the no-exception header, then the flagged bundle
            // that Proxy's readBundle expects.
            reply.writeNoException();
            writeBundle(reply, result);
            return true;
        }

        /** A Bundle travels as a flag (0 for null) followed by its contents. */
        static void writeBundle(Parcel parcel, Bundle bundle) {
            // The flag lets null survive the trip, so readBundle must consume the same int before
            // it reads any contents.
            if (bundle != null) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        static Bundle readBundle(Parcel parcel) {
            // Any nonzero flag counts as present, and the parcel's position must sit on the flag
            // that writeBundle wrote.
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        /** Codes are offsets from FIRST_CALL_TRANSACTION, in the order of the service's interface. */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        /**
         * The range check in onTransact relies on these five codes being consecutive, with
         * consumePurchase the highest.
         */
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        /** Calls the service in another process. */
        private static class Proxy implements IInAppBillingService {
            /**
             * The binder handed to asInterface: every call transacts on it, and asBinder returns
             * it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Writes the call's arguments after the interface token, runs it and returns the reply. */
            private Parcel call(int code, int apiVersion, String packageName, Bundle bundle, String... args) throws RemoteException {
                // Both parcels come from the pool. data is always recycled in finally, while reply
                // is recycled here only on failure and otherwise passes to the caller, which must
                // recycle it.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    // Only getSkuDetails sends a Bundle, and only after the strings, matching the
                    // read order in onTransact; for every other code the bundle argument is
                    // ignored.
                    if (code == TRANSACTION_getSkuDetails) {
                        writeBundle(data, bundle);
                    }
                    // Flags 0 make the call synchronous, so transact returns once reply holds the
                    // service's answer.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply, so the result is
                    // read only on success.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // The caller never receives reply on failure, so it goes back to the pool
                    // here.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int callInt(int code, int apiVersion, String packageName, String... args) throws RemoteException {
                // reply is already past the exception header, so the next int is the result;
                // finally recycles it even if that read fails.
                Parcel reply = call(code, apiVersion, packageName, null, args);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private Bundle callBundle(int code, int apiVersion, String packageName, Bundle bundle, String... args) throws RemoteException {
                // After the header, the reply holds the flagged Bundle that onTransact wrote with
                // writeBundle.
                Parcel reply = call(code, apiVersion, packageName, bundle, args);
                try {
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                return callInt(TRANSACTION_isBillingSupported, apiVersion, packageName, type);
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                // The type goes as the single string, and skusBundle as the trailing Bundle.
                return callBundle(TRANSACTION_getSkuDetails, apiVersion, packageName, skusBundle, type);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                // Passes a null bundle, because call sends a Bundle only for getSkuDetails.
                return callBundle(TRANSACTION_getBuyIntent, apiVersion, packageName, null, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                return callBundle(TRANSACTION_getPurchases, apiVersion, packageName, null, type, continuationToken);
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                return callInt(TRANSACTION_consumePurchase, apiVersion, packageName, purchaseToken);
            }
        }
    }

    /** RESPONSE_CODE 0 when the API version supports the item type. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** Details (JSON) of the products whose ids skusBundle's ITEM_ID_LIST holds: RESPONSE_CODE and DETAILS_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** RESPONSE_CODE and BUY_INTENT, the PendingIntent of the purchase screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** Owned purchases: RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST and INAPP_CONTINUATION_TOKEN. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** Consumes the purchase with this token; answers a response code. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
