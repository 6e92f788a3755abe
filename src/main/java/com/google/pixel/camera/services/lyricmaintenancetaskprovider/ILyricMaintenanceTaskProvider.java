/*
 * Binder interface for registering, unregistering and listing maintenance tasks, each tied to a
 * callback binder, plus version and hash queries. The nested Stub is the service side. Its
 * onTransact checks the interface token and reads arguments from the parcel in the order the
 * caller wrote them. It then calls the abstract method and writes a no-exception header followed
 * by the result. Callback binders arriving in a parcel become local objects or proxies through the
 * callback stub's asInterface.
 */
package com.google.pixel.camera.services.lyricmaintenancetaskprovider;

import android.os.IInterface;

import java.util.List;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Service to register maintenance tasks.
 */
public interface ILyricMaintenanceTaskProvider extends IInterface {
public static final String DESCRIPTOR = "com$google$pixel$camera$services$lyricmaintenancetaskprovider$ILyricMaintenanceTaskProvider".replace('$', '.');
  /**
   * Registers the client's maintenance task.
   */
    boolean registerTask(LyricMaintenanceTaskInfo taskInfo,
            ILyricMaintenanceTaskCallback callback);

  /**
   * Unregisters the client's maintenance task.
   */
    boolean unregisterTask(ILyricMaintenanceTaskCallback callback);

  /**
   * Unregisters all the client's maintenance tasks.
   */
  boolean unregisterAllTasks();

  /**
   * Get all registered maintenance tasks.
   */
    List<LyricMaintenanceTaskInfo> getRegisteredTasks();

  /**
   * Output the version indicating this interface number.
   */
    int getInterfaceVersion();

  /**
   * The interface hash indicating the interface of this version.
   */
    String getInterfaceHash();

/**
 * Subclass this and implement the six interface methods; incoming transactions are dispatched to
 * them by code.
 */
public static abstract class Stub extends Binder implements ILyricMaintenanceTaskProvider {
  static final int TRANSACTION_registerTask = 1;
  static final int TRANSACTION_unregisterTask = 2;
  static final int TRANSACTION_unregisterAllTasks = 3;
  static final int TRANSACTION_getRegisteredTasks = 4;
  /**
   * The version and hash codes sit at the top of the user code range, away from the task codes
   * numbered from 1.
   */
  static final int TRANSACTION_getInterfaceVersion = 16777215;  // 0xffffff
    static final int TRANSACTION_getInterfaceHash = 16777214;  // 0xfffffe

  public Stub() {
      // The binder is marked stable across the vendor interface before it is registered locally
      // under DESCRIPTOR.
      this.markVintfStability();
      this.attachInterface(this, DESCRIPTOR);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

    /**
     * Maps a transaction code to its method name, or null for any code this interface does not
     * define.
     */
    public static String getDefaultTransactionName(int transactionCode) {
        switch (transactionCode) {
            case TRANSACTION_registerTask:
                return "registerTask";
            case TRANSACTION_unregisterTask:
                return "unregisterTask";
            case TRANSACTION_unregisterAllTasks:
                return "unregisterAllTasks";
            case TRANSACTION_getRegisteredTasks:
                return "getRegisteredTasks";
            case TRANSACTION_getInterfaceVersion:
                return "getInterfaceVersion";
            case TRANSACTION_getInterfaceHash:
                return "getInterfaceHash";
            default:
                return null;
        }
    }

    @Override
    public String getTransactionName(int transactionCode) {
        return getDefaultTransactionName(transactionCode);
    }

    @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      {
        try {
          // Every defined code, including the hash code 16777214, lies within 1 to 16777215, so
          // each is checked against DESCRIPTOR. Codes outside that range reach the superclass
          // unchecked.
          if (code >= TRANSACTION_registerTask && code <= TRANSACTION_getInterfaceVersion) {
              data.enforceInterface(ILyricMaintenanceTaskProvider.DESCRIPTOR);
          }
          switch (code) {
              // Version and hash return at once; the other cases break to the shared return true
              // below.
              case TRANSACTION_getInterfaceVersion:
                  reply.writeNoException();
                  reply.writeInt(this.getInterfaceVersion());
                  return true;
              case TRANSACTION_getInterfaceHash:
                  reply.writeNoException();
                  reply.writeString(this.getInterfaceHash());
                  return true;
              case TRANSACTION_registerTask: {
                  // readTypedObject reads a presence marker first, so a task sent as null arrives
                  // as null.
                  LyricMaintenanceTaskInfo _arg0 =
                          data.readTypedObject(LyricMaintenanceTaskInfo.CREATOR);
                  ILyricMaintenanceTaskCallback _arg1 = ILyricMaintenanceTaskCallback$Stub.asInterface(data.readStrongBinder());
                  // Fails the call if the parcel holds bytes beyond the expected arguments.
                  data.enforceNoDataAvail();
                  boolean _result = this.registerTask(_arg0, _arg1);
                  reply.writeNoException();
                  reply.writeBoolean(_result);
                  break;
              }
              case TRANSACTION_unregisterTask: {
                  ILyricMaintenanceTaskCallback _arg0;
                  _arg0 = ILyricMaintenanceTaskCallback$Stub.asInterface(data.readStrongBinder());
                  data.enforceNoDataAvail();
                  boolean _result = this.unregisterTask(_arg0);
                  reply.writeNoException();
                  reply.writeBoolean(_result);
                  break;
              }
              case TRANSACTION_unregisterAllTasks: {
                  boolean _result = this.unregisterAllTasks();
                  reply.writeNoException();
                  reply.writeBoolean(_result);
                  break;
              }
              case TRANSACTION_getRegisteredTasks: {
                  List<LyricMaintenanceTaskInfo> _result = this.getRegisteredTasks();
                  reply.writeNoException();
                  // The flag marks each element as being written as a return value.
                  reply.writeTypedList(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                  break;
              }
              default:
                  // Unknown codes, and system codes such as the interface query, are left to
                  // Binder's default handling.
                  return super.onTransact(code, data, reply, flags);
          }
          return true;
        } catch (Throwable thrown) {
            // onTransact declares no exceptions here, so failures from the implementation or the
            // parcel reach the binder runtime unchanged.
            throw rethrow(thrown);
        }
      }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    }
}
