package com.google.pixel.camera.services

import android.os.IBinder
import android.os.Parcel
import android.os.ServiceManager

/** Calls a published binder as a client process would: the name's descriptor, then the args. */
fun <T> transact(name: String, code: Int, write: Parcel.() -> Unit, read: Parcel.() -> T): T {
    val binder: IBinder = ServiceManager.getService(name)
    val data = Parcel.obtain()
    val reply = Parcel.obtain()
    try {
        data.writeInterfaceToken(name.substringBefore('/'))
        data.write()
        binder.transact(code, data, reply, 0)
        reply.readException()
        return reply.read()
    } finally {
        data.recycle()
        reply.recycle()
    }
}
