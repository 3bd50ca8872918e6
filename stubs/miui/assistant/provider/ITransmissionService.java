package miui.assistant.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the phone system's miui.assistant.provider.ITransmissionService: the Binder
 * interface of the assistant app's transmission service, written out the way the aidl tool
 * generates it, so a call works in-process and across processes.
 */
public interface ITransmissionService extends IInterface {
    String DESCRIPTOR = "miui.assistant.provider.ITransmissionService";

    void invokeService(String[] args, String method, String[] extras, String extra) throws RemoteException;

    /** Base class of the service side. */
    abstract class Stub extends Binder implements ITransmissionService {
        static final int TRANSACTION_invokeService = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy. */
        public static ITransmissionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransmissionService) {
                return (ITransmissionService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_invokeService) {
                data.enforceInterface(DESCRIPTOR);
                String[] args = data.createStringArray();
                String method = data.readString();
                String[] extras = data.createStringArray();
                String extra = data.readString();
                invokeService(args, method, extras, extra);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITransmissionService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void invokeService(String[] args, String method, String[] extras, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(args);
                    data.writeString(method);
                    data.writeStringArray(extras);
                    data.writeString(extra);
                    mRemote.transact(TRANSACTION_invokeService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
