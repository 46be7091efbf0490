/*
 * Binder base returned by the services' onBind. It registers itself under the IBTSrvStartApp
 * descriptor and answers only the descriptor query itself.
 */
package com.ZenlaVan.BT;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BTSrvStartAppStub extends Binder implements IInterface
{
    public BTSrvStartAppStub()
    {
        // Lets in-process callers get this object back through queryLocalInterface with the same
        // descriptor.
        this.attachInterface( (IInterface)this, "com.ZenlaVan.BT.IBTSrvStartApp" );
    }

    public IBinder asBinder()
    {
        return this;
    }

    public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException
    {
        switch ( code )
        {
            case Binder.INTERFACE_TRANSACTION:
                reply.writeString( "com.ZenlaVan.BT.IBTSrvStartApp" );
                return true;
        }

        // Every other transaction code goes to Binder's default handling.
        return super.onTransact( code, data, reply, flags );
    }
}
