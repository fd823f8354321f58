/*
 * Shows the coin shop: three links to promotion screens and buy buttons for coin packs, with the
 * payment path chosen by BuildConfig.IN_APP_ENABLED. When it is false, a click sends the pack's
 * CoinsPurchase body to makePayment, and any URL that later arrives in paymentUrl opens in the
 * browser. When it is true, onCreate binds Google Play's billing service, the two largest packs
 * are hidden, and a click runs buyGoogle, which starts the Play purchase screen. That result
 * returns to onActivityResult, which consumes the purchase and hands the signed data to the view
 * model for server validation.
 */
package by.zenvelia.uaround.ui.fragment

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import by.zenvelia.uaround.BuildConfig
import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.entity.purchases.CoinsPurchase
import by.zenvelia.uaround.entity.purchases.Monetization
import by.zenvelia.uaround.ui.activity.PhotoToTopActivity
import by.zenvelia.uaround.ui.activity.UpAnketActivity
import by.zenvelia.uaround.ui.activity.UpGroupActivity
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.Utils
import by.zenvelia.uaround.view.BuyCoinsView
import by.zenvelia.uaround.wm.MainViewModel

import com.android.vending.billing.IInAppBillingService
import com.google.firebase.crashlytics.FirebaseCrashlytics

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

class FragmentCoins : Fragment(), View.OnClickListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Activity-scoped model, set once by initViewModel; it stays null if there was no activity
     * then, and every mainViewModel?. call here becomes a no-op.
     */
    private var mainViewModel: MainViewModel? = null
    /**
     * Billing binder, set on connect and cleared on disconnect; buyGoogle and onActivityResult
     * only reach Play while it is non-null.
     */
    private var inAppService: IInAppBillingService? = null
    /**
     * True only when bindService returned true, which onDestroy relies on to decide whether to
     * unbind.
     */
    private var bound = false

    /**
     * Unbinds whenever bindService succeeded, whether or not the service is connected now.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bound) {
            activity?.unbindService(serviceConn)
        }
    }

    private val serviceConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            inAppService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Wraps the raw binder in the AIDL proxy; a null binder yields a null service.
            inAppService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so viewModelFactory is already set when
        // onViewCreated asks for the view model.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
        if (BuildConfig.IN_APP_ENABLED == true) {
            val serviceIntent =
                Intent("com.android.vending.billing.InAppBillingService.BIND")
            // The package is set because bindService rejects implicit intents on Android 5.0 and
            // later.
            serviceIntent.setPackage("com.android.vending")
            // The connection arrives later through serviceConn, so inAppService is still null
            // right after this call.
            bound = activity?.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE) == true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the observer below, which reads paymentUrl from the model.
        initViewModel()
        requireView().findViewById<TextView>(R.id.anket_up).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.get_to_relation_center)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.up_group).setOnClickListener(this)
        requireView().findViewById<BuyCoinsView>(R.id.coins_50)
            .setOnClickListener(this)
        requireView().findViewById<BuyCoinsView>(R.id.coins_150)
            .setOnClickListener(this)
        requireView().findViewById<BuyCoinsView>(R.id.coins_500)
            .setOnClickListener(this)
        requireView().findViewById<BuyCoinsView>(R.id.coins_2000)
            .setOnClickListener(this)
        requireView().findViewById<BuyCoinsView>(R.id.coins_2500)
            .setOnClickListener(this)
        // Each non-null URL is cleared before the browser opens, so a later view that observes the
        // LiveData again does not receive the old URL and reopen it.
        mainViewModel?.paymentUrl?.observe(viewLifecycleOwner, Observer { data: String? ->
            if (data != null) {
                mainViewModel?.paymentUrl?.postValue(null)
                Utils.openBrowser(
                    context, data
                )
            }
        })
        // With Play billing on, only the 50, 150 and 500 packs stay visible.
        if (BuildConfig.IN_APP_ENABLED == true) {
            requireView().findViewById<BuyCoinsView>(R.id.coins_2000).visibility = View.GONE
            requireView().findViewById<BuyCoinsView>(R.id.coins_2500).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so getAccount(1) is called again after the user returns from the
        // browser, the Play purchase screen or a promotion screen.
        mainViewModel?.getAccount(1)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.get_to_relation_center -> startActivity(
                Intent(
                    context,
                    PhotoToTopActivity::class.java
                )
            )
            R.id.anket_up -> startActivity(
                Intent(
                    context,
                    UpAnketActivity::class.java
                )
            )
            R.id.up_group -> startActivity(
                Intent(
                    context,
                    UpGroupActivity::class.java
                )
            )
            // With IN_APP_ENABLED false, the view's own operation goes to makePayment; with it
            // true, the Play product comes from the view id, so coins_150 gives COINS150 while
            // coins_500, coins_2000 and coins_2500 all give COINS500. Both paths first record the
            // click in Crashlytics with the operation token under the key value.
            R.id.coins_500, R.id.coins_150, R.id.coins_2000, R.id.coins_2500 -> {
                if (BuildConfig.IN_APP_ENABLED == false) {
                    if (v is BuyCoinsView) {
                        val operation = v.operation
                        if (operation != null) {
                            FirebaseCrashlytics.getInstance()
                                .log("Buy Coins Click")
                            FirebaseCrashlytics.getInstance()
                                .setCustomKey("value", operation.token)
                            mainViewModel?.makePayment(CoinsPurchase(operation).body)
                        }
                    }
                } else {
                    if (v is BuyCoinsView) {
                        val operation = v.operation
                        if (operation != null) {
                            FirebaseCrashlytics.getInstance()
                                .log("Buy Coins Click")
                            FirebaseCrashlytics.getInstance()
                                .setCustomKey("value", operation.token)
                        }
                    }
                    // buyGoogle runs even when the view has no operation, because the product is
                    // picked from the id, not from v.operation.
                    buyGoogle(
                        when(v.id){
                            R.id.coins_50 -> Monetization.OPERATION.COINS50
                            R.id.coins_150 -> Monetization.OPERATION.COINS150
                            else -> Monetization.OPERATION.COINS500
                        }
                    )
                }
            }
            // Same two paths as above; here the id is coins_50, so Play billing buys COINS50.
            R.id.coins_50 -> {
                if (BuildConfig.IN_APP_ENABLED == false) {
                    if (v is BuyCoinsView) {
                        val operation = v.operation
                        if (operation != null) {
                            FirebaseCrashlytics.getInstance()
                                .log("Buy Coins Click")
                            FirebaseCrashlytics.getInstance()
                                .setCustomKey("value", operation.token)
                            mainViewModel?.makePayment(CoinsPurchase(operation).body)
                        }
                    }
                } else {
                    if (v is BuyCoinsView) {
                        val operation = v.operation
                        if (operation != null) {
                            FirebaseCrashlytics.getInstance()
                                .log("Buy Coins Click")
                            FirebaseCrashlytics.getInstance()
                                .setCustomKey("value", operation.token)
                        }
                    }
                    buyGoogle(
                        when(v.id){
                            R.id.coins_50 -> Monetization.OPERATION.COINS50
                            R.id.coins_150 -> Monetization.OPERATION.COINS150
                            else -> Monetization.OPERATION.COINS500
                        }
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTIVITY_FOR_RESULT_CODE) {
            try {
                // A missing extra gives 0; a null data gives null, but then purchaseData is null
                // too and nothing below runs.
                val responseCode = data?.getIntExtra("RESPONSE_CODE", 0)
                val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
                val dataSignature = data?.getStringExtra("INAPP_DATA_SIGNATURE")
                // Cancelled or failed purchases, and results lacking either the purchase data or
                // the signature, are dropped without any message to the user.
                if (resultCode == Activity.RESULT_OK && purchaseData != null && dataSignature != null) {
                    val jo = JSONObject(purchaseData)
                    // getString throws JSONException if productId or, further down, purchaseToken
                    // is missing; the catch then skips both consumption and server validation.
                    val sku = jo.getString("productId")
                    UaroundApplication.LOG(
                        Enums.LOG_TYPE.DEFAULT,
                        TAG,
                        "sku= $sku"
                    )
                    UaroundApplication.LOG(
                        Enums.LOG_TYPE.DEFAULT,
                        TAG,
                        "purchase data= $purchaseData"
                    )
                    UaroundApplication.LOG(
                        Enums.LOG_TYPE.DEFAULT,
                        TAG,
                        "responseCode= $responseCode"
                    )
                    UaroundApplication.LOG(
                        Enums.LOG_TYPE.DEFAULT,
                        TAG,
                        "dataSignature= $dataSignature"
                    )
                    val obj = JSONObject()
                    obj.put("data", purchaseData)
                    obj.put("dataSignature", dataSignature)
                    // Packs the purchase JSON and its signature into one object such as
                    // {"data":"...","dataSignature":"..."} and Base64-encodes its UTF-8 bytes;
                    // DEFAULT mode wraps lines every 76 characters and ends with a newline.
                    val _count = Base64.encodeToString(obj.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                    if (inAppService != null){
                        // Consumes with billing API version 3 using the token from the purchase
                        // data, so the product can be bought again; this runs before the
                        // validation call below and is skipped while the service is disconnected.
                        inAppService?.consumePurchase(3,activity?.packageName,jo.getString("purchaseToken"))
                    }
                    // sku names the bought product and _count carries the encoded data and
                    // signature built above.
                    mainViewModel?.validateMonetBuyPaymentOnServer(sku, _count)
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun initViewModel() {
        // Keeps an existing model, so repeated onViewCreated calls reuse the same instance.
        mainViewModel = mainViewModel ?: getViewModel()
    }

    private fun getViewModel(): MainViewModel? {
        activity?.let {
            // Scoped to the activity, so other fragments of that activity get this same instance.
            mainViewModel =
                ViewModelProviders.of(it, viewModelFactory)[MainViewModel::class.java]
        }
        return mainViewModel
    }

    private fun buyGoogle(operation: Monetization.OPERATION) {
        // The remote billing calls run on a new thread rather than on the thread that handled the
        // click.
        Thread(Runnable {
            try {
                // Arguments are API version 3, the app package, the operation token as the product
                // id, the inapp item type and a fixed developer payload. If inAppService is null,
                // for example before the connection arrives or after a disconnect, the bundle is
                // null and the toast below is shown.
                val buyIntentBundle: Bundle? = inAppService?.getBuyIntent(
                    3,
                    activity?.packageName,
                    operation.token,
                    "inapp",
                    "developerRandomKeyHereHello228"
                )
                val pendingIntent = buyIntentBundle?.getParcelable<PendingIntent>("BUY_INTENT")
                if (pendingIntent == null) {
                    // No buy intent available: tell the user on the UI thread
                    activity?.runOnUiThread {
                        Toast.makeText(context, "Google Play billing is unavailable", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Launches the Play purchase screen; its outcome comes back to
                    // onActivityResult under ACTIVITY_FOR_RESULT_CODE, which is the value that
                    // method checks.
                    startIntentSenderForResult(
                        pendingIntent.intentSender,
                        ACTIVITY_FOR_RESULT_CODE,
                        Intent(),
                        0,
                        0,
                        0,
                        null
                    )
                    // Read only after the screen is launched and used just for logging; non-zero
                    // codes are not reported.
                    val responseCode = buyIntentBundle?.getInt("RESPONSE_CODE")
                    if (responseCode == 0) {
                        // Success
                        UaroundApplication.LOG(
                            Enums.LOG_TYPE.DEFAULT,
                            TAG,
                            "success"
                        )
                    }
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        }).start()
    }

    companion object {
        /**
         * Tag passed to UaroundApplication.LOG for the purchase entries in this class.
         */
        private const val TAG = "IN APP Purchase"
        // Request code of the Google Play purchase flow
        private const val ACTIVITY_FOR_RESULT_CODE = 1001
    }

}
