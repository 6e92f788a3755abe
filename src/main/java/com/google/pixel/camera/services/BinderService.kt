/*
 * Publishes an IServiceBinder implementation in the system service manager when the service is
 * created, so other processes can ask it to bind services in the Pixel Camera Services package for
 * them. Each bindService call wraps the caller's IServiceConnection in a ServiceConnectionImpl,
 * binds through the service's Context and stores the pair in connectionMap, keyed by the caller's
 * binder. unbindService, or the death of the caller, removes that entry and releases the binding.
 * Every binding callback runs on one shared single-thread executor and reaches the caller by class
 * name.
 */
package com.google.pixel.camera.services

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.os.ServiceManager
import android.util.Log
import com.google.pixel.camera.services.PersistentApplication.Companion.PIXEL_CAMERA_SERVICES_PACKAGE
import com.google.pixel.camera.services.PersistentApplication.Companion.TAG
import com.google.pixel.camera.services.binder.IServiceBinder
import com.google.pixel.camera.services.binder.IServiceConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode.PUBLICATION

/**
 * Background service for handling Pixel Camera Services bindings.
 */
class BinderService : Service() {

    /**
     * Keyed by the binder of the caller's IServiceConnection, so a later unbindService or death
     * notice from the same caller finds its binding. The map is concurrent because binder calls
     * can arrive on several threads of the binder pool.
     */
    private val connectionMap = ConcurrentHashMap<IBinder, ServiceConnection>()
    /**
     * A single thread delivers all ServiceConnection callbacks in order. PUBLICATION lets racing
     * threads each build an executor, but only the first one stored is used.
     */
    private val callbackExecutor: Executor by lazy(PUBLICATION) {
        Executors.newSingleThreadExecutor { runnable -> Thread(runnable) }
    }

    override fun onCreate() {
        super.onCreate()
        try {
            // Clients find the binder by this name because onBind returns null. If the process may
            // not add services, the SecurityException ends the service through stopSelf.
            ServiceManager.addService(
                SERVICE_DESCRIPTOR,
                ServiceBinderImpl(this, callbackExecutor, connectionMap)
            )
        } catch (e: SecurityException) {
            Log.e(
                TAG,
                "Cannot add $SERVICE_DESCRIPTOR!",
                e
            )
            stopSelf()
        }
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Log.d(TAG, "BinderService::onStartCommand()")
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and the registration again.
        return START_STICKY
    }

    /**
     * Binding by Intent is refused, so clients reach this service only through the service manager
     * entry.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Implementation of the [IServiceBinder] interface.
     */
    internal class ServiceBinderImpl(
        private val serviceContext: Context,
        private val callbackExecutor: Executor,
        private val connectionMap: ConcurrentHashMap<IBinder, ServiceConnection>
    ) : IServiceBinder.Stub() {

        /**
         * name is a class name inside PIXEL_CAMERA_SERVICES_PACKAGE. On success the binding lives
         * until unbindService or the caller's death. On failure it is released and
         * IllegalStateException is thrown to the caller.
         */
        override fun bindService(name: String, connection: IServiceConnection) {
            val intent = Intent().apply {
                component = ComponentName(PIXEL_CAMERA_SERVICES_PACKAGE, name)
            }
            val serviceConnection = ServiceConnectionImpl(connection)
            val binder = connection.asBinder()
            Log.d(TAG, "Binding PCS service $name...")
            // Releases the failed binding and reports the failure to the caller.
            val onBindFailure: (Throwable?) -> Nothing = { e ->
                Log.e(TAG, "PCS service $name cannot be bound!", e)
                try {
                    // The connection may be registered with the system even though binding failed.
                    // The IllegalArgumentException thrown when it is not registered is ignored.
                    serviceContext.unbindService(serviceConnection)
                } catch (_: IllegalArgumentException) {
                }
                throw IllegalStateException("Cannot bind PCS service $name", e)
            }
            // A false return and a SecurityException both go to onBindFailure, which never
            // returns, so the code below runs only after a successful bind.
            if (!try {
                    // BIND_AUTO_CREATE starts the target if needed. BIND_IMPORTANT and
                    // BIND_INCLUDE_CAPABILITIES pass this service's importance and capabilities on
                    // to it. Callbacks run on callbackExecutor.
                    serviceContext.bindService(
                        intent,
                        Context.BIND_AUTO_CREATE or
                            Context.BIND_IMPORTANT or
                            Context.BIND_INCLUDE_CAPABILITIES,
                        callbackExecutor,
                        serviceConnection
                    )
                } catch (e: SecurityException) {
                    onBindFailure(e)
                }
            ) {
                onBindFailure(null)
            }
            Log.d(
                TAG,
                "Number of existing PCS service connections: ${connectionMap.size}"
            )
            // put returns any connection already stored for the same caller binder. The new
            // binding replaces it in the map, the earlier binding is unbound, and the method
            // returns before linking to death again.
            connectionMap.put(binder, serviceConnection)?.let {
                Log.w(TAG, "Unbinding orphaned PCS connection...")
                serviceContext.unbindService(it)
                return
            }
            // A dead caller can no longer call unbindService, so the recipient does it, which
            // removes the map entry and releases the binding.
            val deathRecipient = object : IBinder.DeathRecipient {
                override fun binderDied() {
                    Log.w(TAG, "PCS connection callback client is dead!")
                    unbindService(connection)
                }
            }
            try {
                // linkToDeath throws RemoteException when the caller is already dead, and the
                // binding just made is then released at once.
                binder.linkToDeath(deathRecipient, 0)
            } catch (_: RemoteException) {
                Log.w(TAG, "PCS connection callback client already dead!")
                unbindService(connection)
            }
        }

        /**
         * Matches only the binder of a connection that was passed to bindService; an unknown
         * connection, or a second call, just logs. remove is atomic, so when a death notice and an
         * explicit unbind race, unbindService on the Context runs once.
         */
        override fun unbindService(connection: IServiceConnection) {
            connectionMap.remove(connection.asBinder())?.let {
                Log.d(TAG, "Unbinding PCS connection...")
                serviceContext.unbindService(it)
                return
            }
            Log.d(TAG, "PCS connection not found")
        }

        /**
         * Version and hash reported to clients that check which IServiceBinder interface they are
         * talking to.
         */
        override fun getInterfaceVersion() = 1

        override fun getInterfaceHash() = "7e37bb16a0d491b584888e709f15760cf15ce6ba"
    }

    /**
     * Forwards each binding callback to the remote IServiceConnection and passes only the class
     * name, since each binding comes from an Intent built for PIXEL_CAMERA_SERVICES_PACKAGE.
     */
    private class ServiceConnectionImpl(
        private val connection: IServiceConnection
    ) : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Log.i(
                TAG,
                "PCS service connected: ${name.className}"
            )
            try {
                // A failing client callback is only logged, so an unreachable caller never throws
                // back into the callbackExecutor thread.
                connection.onServiceConnected(name.className, binder)
            } catch (e: RemoteException) {
                handleRemoteException(e)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.w(
                TAG,
                "PCS service disconnected: ${name.className}"
            )
            try {
                connection.onServiceDisconnected(name.className)
            } catch (e: RemoteException) {
                handleRemoteException(e)
            }
        }

        override fun onBindingDied(name: ComponentName) {
            Log.w(
                TAG,
                "PCS binding died: ${name.className}"
            )
            try {
                connection.onBindingDied(name.className)
            } catch (e: RemoteException) {
                handleRemoteException(e)
            }
        }

        override fun onNullBinding(name: ComponentName) {
            Log.w(
                TAG,
                "PCS null binding: ${name.className}"
            )
            try {
                connection.onNullBinding(name.className)
            } catch (e: RemoteException) {
                handleRemoteException(e)
            }
        }

        /**
         * DeadObjectException means the caller's process is gone and is logged as a warning; the
         * death recipient from bindService releases that binding. Any other RemoteException is
         * logged as an error and the binding is kept.
         */
        private fun handleRemoteException(e: RemoteException) {
            when (e) {
                is DeadObjectException -> {
                    Log.w(
                        TAG,
                        "PCS connection callback client is dead!"
                    )
                }
                else -> {
                    Log.e(
                        TAG,
                        "PCS connection callback client cannot be reached!",
                        e
                    )
                }
            }
        }
    }

    private companion object {

        /**
         * Name used both to register the binder and to look it up in the service manager.
         */
        const val SERVICE_DESCRIPTOR =
            "com.google.pixel.camera.services.binder.IServiceBinder/default"
    }
}
