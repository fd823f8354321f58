/*
 * Creates a UarConnection whenever the telecom framework requests an incoming or outgoing
 * self-managed call. Both paths read the remote connector id from the request extras, attach the
 * injected profile and set PROPERTY_SELF_MANAGED. Incoming connections use action ringringhello,
 * while outgoing ones use callmemaybe and call start() immediately. A failed incoming request
 * replies BYE_BUSY to the caller, and a failed outgoing one only shows a toast.
 */
package by.zenvelia.uaround.services

import android.annotation.SuppressLint
import android.os.Bundle
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.widget.Toast

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.WssUtils

import dagger.android.AndroidInjection

import javax.inject.Inject

@SuppressLint("NewApi")
class UarConnectionService : ConnectionService() {

    @Inject lateinit var profileHelper: ProfileHelper

    override fun onCreate() {
        // Injection must run before any callback reads profileHelper, and every creation path uses
        // it.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onCreateIncomingConnection(connectionManagerPhoneAccount: PhoneAccountHandle?, request: ConnectionRequest?): Connection {
        val extras = request?.extras
        // Incoming call data sits in a nested bundle under EXTRA_INCOMING_CALL_EXTRAS. A missing
        // bundle or key leaves connector null, so the connection never opens UI or sends BYE_BUSY.
        val incomingExtras = extras?.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS) as? Bundle
        val connector = incomingExtras?.getString("connector.extra")
        // The profile is read once here and kept for the connection's later BYE_BUSY.
        val conn = UarConnection(applicationContext, connector, "ringringhello", profileHelper.getProfile())
        conn.connectionProperties = Connection.PROPERTY_SELF_MANAGED
        return conn
    }

    /**
     * Reached when the incoming call cannot be created, for example while another call is active.
     * The caller is told busy only if a connector is found.
     */
    override fun onCreateIncomingConnectionFailed(connectionManagerPhoneAccount: PhoneAccountHandle?, request: ConnectionRequest?) {
        val extras = request?.extras
        val incomingExtras = extras?.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS) as? Bundle
        val connector = incomingExtras?.getString("connector.extra")
        connector?.let {
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, "PUSH", "concurrent call is active, sending 'busy'")
            WssUtils.sendCallEvent(it, CallEventBusEntity.CALL_EVENT.BYE_BUSY, profileHelper.getProfile())
        }
    }

    override fun onCreateOutgoingConnection(connectionManagerPhoneAccount: PhoneAccountHandle?, request: ConnectionRequest?): Connection {
        // Outgoing ids come straight from the request extras, not from a nested bundle. A null
        // request gives an empty Bundle, and therefore a null connector and display name.
        val extras = request?.extras ?: Bundle()
        val connector = extras.getString("connector.extra")
        val handle = extras.getString("connector.name.extra")
        val conn = UarConnection(applicationContext, connector, "callmemaybe", profileHelper.getProfile())
        conn.connectionProperties = Connection.PROPERTY_SELF_MANAGED
        conn.setCallerDisplayName(handle, TelecomManager.PRESENTATION_ALLOWED)
        conn.start()
        return conn
    }

    /**
     * Nothing is sent to the remote side here; the user only sees the toast.
     */
    override fun onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount: PhoneAccountHandle?, request: ConnectionRequest?) {
        Toast.makeText(this, "Phone is busy", Toast.LENGTH_SHORT).show()
    }
}
