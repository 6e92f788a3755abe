/*
 * Receives binder calls for the maintenance task scheduler and hands each one to the abstract
 * method that a subclass implements. onTransact checks the interface token and unpacks any
 * arguments from the data parcel. It then calls the matching method and writes a no-exception
 * header followed by the result into reply. Codes it does not recognize fall through to Binder.
 * getDefaultTransactionName maps the same codes back to method names.
 */
package com.google.pixel.camera.services.lyricmaintenancetaskscheduler;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public abstract class ILyricMaintenanceTaskScheduler$Stub extends Binder implements ILyricMaintenanceTaskScheduler {
    public ILyricMaintenanceTaskScheduler$Stub() {
        // Marks the binder VINTF-stable, then attaches it under DESCRIPTOR so that lookups made in
        // this process find this object directly.
        this.markVintfStability();
        this.attachInterface(this, DESCRIPTOR);

    }

    /**
     * Any code other than the six listed below yields null.
     */
    public static String getDefaultTransactionName (int code)

    {

        switch (code) {

            case TRANSACTION_registerTask:

                return "registerTask";

            case TRANSACTION_unregisterTask:

                return "unregisterTask";

            case TRANSACTION_unregisterAllTasks:

                return "unregisterAllTasks";

            case TRANSACTION_getRegisteredTasks:

                return "getRegisteredTasks";

            case TRANSACTION_getInterfaceVersion:

            {

                return "getInterfaceVersion";

            }

            case TRANSACTION_getInterfaceHash:

            {

                return "getInterfaceHash";

            }

        }

        return null;

    }


    @Override
    public String getTransactionName (int transactionCode)

    {

        return getDefaultTransactionName(transactionCode);

    }


    @Override
    public boolean onTransact (int code, Parcel data, Parcel reply, int flags)
    {

        try {

            // The range runs from FIRST_CALL_TRANSACTION + 0 to + 16777214, so it covers all six
            // codes, including getInterfaceHash at + 16777213. A caller with a mismatched token
            // therefore gets an exception before any method runs.
            if (((code >= TRANSACTION_registerTask) && (code <= TRANSACTION_getInterfaceVersion)))

            {

                data.enforceInterface(DESCRIPTOR);

            }

            // The version and hash queries take no arguments and are answered before the switch.
            if (code == TRANSACTION_getInterfaceVersion)

            {

                reply.writeNoException();

                reply.writeInt(getInterfaceVersion());

                return true;

            } else if (code == TRANSACTION_getInterfaceHash)

            {

                reply.writeNoException();

                reply.writeString(getInterfaceHash());

                return true;

            }

            switch (code) {

                case TRANSACTION_registerTask:

                {

                    LyricMaintenanceTaskInfo info;

                    // A typed object can be written as null, so info may reach registerTask as
                    // null.
                    info = data.readTypedObject(LyricMaintenanceTaskInfo .CREATOR);

                    // Throws if bytes remain after the expected arguments, which rejects a parcel
                    // carrying more than this method reads.
                    data.enforceNoDataAvail();

                    boolean _result = registerTask(info);

                    reply.writeNoException();

                    reply.writeBoolean(_result);

                    return true;

                }

                case TRANSACTION_unregisterTask:

                {

                    String taskId;

                    // readString may yield null, and that null is passed on to unregisterTask
                    // unchanged.
                    taskId = data.readString();

                    data.enforceNoDataAvail();

                    boolean _result = unregisterTask(taskId);

                    reply.writeNoException();

                    reply.writeBoolean(_result);

                    return true;

                }


                case TRANSACTION_unregisterAllTasks:

                {

                    boolean _result = unregisterAllTasks();

                    reply.writeNoException();

                    reply.writeBoolean(_result);

                    return true;

                }


                case TRANSACTION_getRegisteredTasks:

                {

                    List _result = getRegisteredTasks();

                    reply.writeNoException();

                    // Writes the element count and then each element; a null list is written as a
                    // count of -1.
                    reply.writeTypedList(_result, 1);

                    return true;

                }


                default:

                    // Binder handles its own system codes here and returns false for any other
                    // code.
                    return super.onTransact(code, data, reply, flags);

            }


        }

        catch (Throwable t)

        {

            // Lets checked exceptions from the implementation leave unwrapped, without declaring
            // them.
            throw rethrow(t);

        }

    }


    @Override
    public IBinder asBinder () {

        return this;

    }


    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {

        throw (T) thrown;

    }


    static final int TRANSACTION_registerTask = (IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_unregisterTask = (IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_unregisterAllTasks = (IBinder.FIRST_CALL_TRANSACTION + 2);

    static final int TRANSACTION_getRegisteredTasks = (IBinder.FIRST_CALL_TRANSACTION + 3);

    /**
     * Since FIRST_CALL_TRANSACTION is 1, this code is 16777215, and the hash code sits one below
     * it, far above the method codes 1 to 4.
     */
    static final int TRANSACTION_getInterfaceVersion = (IBinder.FIRST_CALL_TRANSACTION + 16777214);

    static final int TRANSACTION_getInterfaceHash = (IBinder.FIRST_CALL_TRANSACTION + 16777213);


}
