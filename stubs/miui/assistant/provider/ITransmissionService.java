package miui.assistant.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone system's miui.assistant.provider.ITransmissionService: the Binder
 * interface of the assistant app's transmission service, with only the in-process side that the
 * module calls (asInterface on the service's own binder, then invokeService).
 */
public interface ITransmissionService extends IInterface {
    String DESCRIPTOR = "miui.assistant.provider.ITransmissionService";

    void invokeService(String[] args, String method, String[] extras, String extra) throws RemoteException;

    /** Base class of the service side. */
    abstract class Stub extends Binder implements ITransmissionService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when it is none. */
        public static ITransmissionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike a generated AIDL stub, which
            // wraps it in a proxy that forwards calls.
            return local instanceof ITransmissionService ? (ITransmissionService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
